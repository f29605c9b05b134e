package com.sybedex.core.api.Models;

/**
 * One "sunny ask" question shown over a capture: the question text, an optional hint line and the
 * hashtag shown after it.
 */
public class SunnyAskModel {
    private String text;
    private String secondLine;
    private String hashtag = "";

    public SunnyAskModel(String text) {
        this.text = text;
    }

    public SunnyAskModel(String text, String secondLine) {
        this.text = text;
        this.secondLine = secondLine;
    }

    public String getText() {
        return text;
    }

    public String getSecondLine() {
        return secondLine;
    }

    public String getHashtag() {
        return hashtag;
    }

    public void setHashtag(String hashtag) {
        this.hashtag = hashtag;
    }
}
