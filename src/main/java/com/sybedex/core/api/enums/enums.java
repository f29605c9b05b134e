package com.sybedex.core.api.enums;

/*
--> In CaptureMode
   - Use this enum to tell whether an image or a video is captured.
--> In PostType
   - Use this enum to pass if it's a post or a message
--> In MessageType
   - Use this enum to pass if a message is a post or a text
 */
public class enums {

    /**
     * toString returns the lowercase type string, so any code that uses that string depends on it
     * staying unchanged.
     */
    public enum CaptureMode {

        //image capture
        IMAGE_MODE("image_mode"),

        //video capture
        VIDEO_MODE("video_mode");

        String type;
        CaptureMode(String type){
            this.type = type;
        }

        @Override
        public String toString() {
            return this.type;
        }
    }


    /**
     * The strings are plural, "posts" and "messages", unlike MessageType's singular values.
     */
    public enum PostType {

        //regular post
        POST("posts"),

        //post sent inside a message
        MESSAGE_POST("messages");

        String type;
        PostType(String type){
            this.type = type;
        }

        @Override
        public String toString() {
            return this.type;
        }
    }

    /**
     * Values are singular, "post" and "text", and are distinct from PostType's strings.
     */
    public enum MessageType {

        //post message
        POST("post"),

        //text message
        TEXT("text");

        String messageType;
        MessageType(String type){
            this.messageType = type;
        }

        @Override
        public String toString() {
            return this.messageType;
        }
    }
}
