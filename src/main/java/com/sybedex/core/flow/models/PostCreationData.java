package com.sybedex.core.flow.models;

import android.graphics.Bitmap;
import android.net.Uri;

import com.sybedex.core.api.Models.SunnyAskModel;
import com.sybedex.core.api.Models.YouTubeProps;
import com.sybedex.core.api.callbacks.IChat;

/**
 * Mutable holder for everything a post creation flow carries between capture, edit and share
 * steps.
 */
public class PostCreationData {

    /**
     * The capture mode
     */
    String captureMode;
    /**
     * The friend uid
     */
    String friendUid;
    /**
     * interface to ichat
     */
    IChat iChat;
    /**
     * post type to create
     */
    String postType;
    /**
     * The CUID
     */
    String CUID;
    /**
     * The you tube properties
     */
    YouTubeProps youTubeProps;
    /**
     * The video file uri
     */
    Uri videoFileUri;
    /**
     * The video upload final path
     */
    String videoUploadFinalPath;
    /**
     * The captured image
     */
    Bitmap capturedImage;
    /**
     * The video cover image
     */
    Bitmap videoCoverImage;
    /**
     * The snap mode
     */
    String snapMode = "snap";
    /**
     * The share to
     */
    Boolean shareTo = false;
    /**
     * The camera id
     */
    int cameraId;
    /**
     * The video rotation
     */
    int videoRotation;
    /**
     * The sunny ask model
     */
    SunnyAskModel sunnyAskModel;
    /**
     * Maximum video length in seconds used by constructors that take no explicit limit.
     */
    static int defaultVideoDurationSeconds = 20;
    /**
     * Stays 0 when the no-argument constructor is used and it is not set.
     */
    int maxSecondsVideo;

    /**
     * All fields start at their defaults: snapMode "snap", shareTo false, maxSecondsVideo 0.
     */
    public PostCreationData(){

    }

    /**
     * Copies field references, so bitmaps, Uri, IChat and model objects are shared with origin,
     * not duplicated.
     */
    public PostCreationData(PostCreationData origin){
        setSnapMode(origin.getSnapMode());
        setVideoUploadFinalPath(origin.getVideoUploadFinalPath());
        setShareTo(origin.getShareTo());
        setCUID(origin.getCUID());
        setYouTubeProps(origin.getYouTubeProps());
        setVideoFileUri(origin.getVideoFileUri());
        setCapturedImage(origin.getCapturedImage());
        setCaptureMode(origin.getCaptureMode());
        setFriendUid(origin.getFriendUid());
        setIChat(origin.getIChat());
        setMaxSecondsVideo(origin.getMaxSecondsVideo());
        setPostType(origin.getPostType());
        setSunnyAskModel(origin.getSunnyAskModel());
        setCameraId(origin.getCameraId());
        setVideoRotation(origin.getVideoRotation());
        setVideoCoverImage(origin.getVideoCoverImage());
    }



    public PostCreationData(String CUID, String postType, String friendUid, IChat ichat) {
        // Uses the 20-second default video limit.
        this(CUID,postType,friendUid,ichat,defaultVideoDurationSeconds);
    }
    public PostCreationData(String CUID, String postType) {
        // Uses the 20-second default limit and leaves friendUid and iChat null.
        this(CUID,postType,defaultVideoDurationSeconds);
    }

    // full
    public PostCreationData(String CUID, String postType, String friendUid, IChat ichat, int maxSecondsVideo) {
        this.friendUid = friendUid;
        this.postType = postType;
        this.CUID = CUID;
        this.maxSecondsVideo = maxSecondsVideo;
        this.iChat = ichat;
    }
    /**
     * Leaves friendUid and iChat null.
     */
    public PostCreationData(String CUID, String postType, int maxSeconds) {
        this.postType = postType;
        this.CUID = CUID;
        this.maxSecondsVideo = maxSeconds;
    }


    /**
     * Get snap mode string.
     *
     * @return the string
     */
    public String getSnapMode() {
        return snapMode;
    }

    /**
     * Sets snap mode.
     *
     * @param snapMode the snap mode
     */
    public void setSnapMode(String snapMode) {
        this.snapMode = snapMode;
    }

    /**
     * Gets share to.
     *
     * @return the share to
     */
    public Boolean getShareTo() {
        return shareTo;
    }

    /**
     * Sets share to.
     *
     * @param shareTo the share to
     */
    public void setShareTo(Boolean shareTo) {
        this.shareTo = shareTo;
    }

    /**
     * Gets video file uri.
     *
     * @return the video file uri
     */
    public Uri getVideoFileUri() {
        return videoFileUri;
    }

    /**
     * Sets video file uri.
     *
     * @param videoFileUri the video file uri
     */
    public void setVideoFileUri(Uri videoFileUri) {
        this.videoFileUri = videoFileUri;
    }

    /**
     * Gets video upload final path.
     *
     * @return the video upload final path
     */
    public String getVideoUploadFinalPath() {
        return videoUploadFinalPath;
    }

    /**
     * Sets video upload final path.
     *
     * @param videoUploadFinalPath the video upload final path
     */
    public void setVideoUploadFinalPath(String videoUploadFinalPath) {
        this.videoUploadFinalPath = videoUploadFinalPath;
    }

    /**
     * Gets captured image.
     *
     * @return the captured image
     */
    public Bitmap getCapturedImage() {
        return capturedImage;
    }

    /**
     * Sets captured image.
     *
     * @param capturedImage the captured image
     */
    public void setCapturedImage(Bitmap capturedImage) {
        this.capturedImage = capturedImage;
    }

    /**
     * Gets video cover image.
     *
     * @return the video cover image
     */
    public Bitmap getVideoCoverImage() {
        return videoCoverImage;
    }

    /**
     * Sets video cover image.
     *
     * @param videoCoverImage the video cover image
     */
    public void setVideoCoverImage(Bitmap videoCoverImage) {
        this.videoCoverImage = videoCoverImage;
    }

    /**
     * Gets camera id.
     *
     * @return the camera id
     */
    public int getCameraId() {
        return cameraId;
    }

    /**
     * Sets camera id.
     *
     * @param cameraId the camera id
     */
    public void setCameraId(int cameraId) {
        this.cameraId = cameraId;
    }

    /**
     * Gets video rotation.
     *
     * @return the video rotation
     */
    public int getVideoRotation() {
        return videoRotation;
    }

    /**
     * Sets video rotation.
     *
     * @param videoRotation the video rotation
     */

    public void setVideoRotation(int videoRotation) {
        this.videoRotation = videoRotation;
    }

    /**
     * Gets you tube props.
     *
     * @return the you tube props
     */
    public YouTubeProps getYouTubeProps() {
        return youTubeProps;
    }

    /**
     * Sets you tube props.
     *
     * @param youTubeProps the you tube props
     */
    public void setYouTubeProps(YouTubeProps youTubeProps) {
        this.youTubeProps = youTubeProps;
    }

    /**
     * Sets capture mode.
     *
     * @param captureMode the capture mode
     */
    public void setCaptureMode(String captureMode) {
        this.captureMode = captureMode;
    }

    /**
     * Gets capture mode.
     *
     * @return the capture mode
     */
    public String getCaptureMode() {
        return captureMode;
    }

    public void setFriendUid(String friendUid) {
        this.friendUid = friendUid;
    }

    public String getFriendUid() {
        return friendUid;
    }

    public IChat getIChat() {
        return iChat;
    }

    public void setIChat(IChat ichat) {
        this.iChat = ichat;
    }


    public void setPostType(String postType) {
        this.postType = postType;
    }

    public String getPostType() {
        return postType;
    }

    public void setCUID(String CUID) {
        this.CUID = CUID;
    }

    public String getCUID() {
        return CUID;
    }

    public void setSunnyAskModel(SunnyAskModel sunnyAskModel) {
        this.sunnyAskModel = sunnyAskModel;
    }

    public SunnyAskModel getSunnyAskModel() {
        return sunnyAskModel;
    }

    public int getMaxSecondsVideo() {
        return maxSecondsVideo;
    }

    public void setMaxSecondsVideo(int maxSecondsVideo) {
        this.maxSecondsVideo = maxSecondsVideo;
    }
}
