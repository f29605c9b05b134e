package com.sybedex.core.api.Models;

import com.google.api.services.youtube.model.SearchResult;
import com.google.api.services.youtube.model.Video;

import java.io.Serializable;

/**
 * Serializable holder of one YouTube video's id, cover URLs, title, channel and duration.
 */
@SuppressWarnings("FieldCanBeLocal")
public class YouTubeProps implements Serializable {

    String youtube_cue;
    String youtube_cover_image_meduim;
    String youtube_cover_image_high;
    String youtube_cover_image_default;
    String youtube_description;
    String youtube_channel;
    String song_duration;

    public String getYoutube_cue() {
        return youtube_cue;
    }

    public void setYoutube_cue(String youtube_cue) {
        this.youtube_cue = youtube_cue;
    }

    public String getYoutube_cover_image_meduim() {
        return youtube_cover_image_meduim;
    }

    public void setYoutube_cover_image_meduim(String youtube_cover_image_meduim) {
        this.youtube_cover_image_meduim = youtube_cover_image_meduim;
    }

    public String getYoutube_cover_image_high() {
        return youtube_cover_image_high;
    }

    public void setYoutube_cover_image_high(String youtube_cover_image_high) {
        this.youtube_cover_image_high = youtube_cover_image_high;
    }

    public String getYoutube_cover_image_default() {
        return youtube_cover_image_default;
    }

    public void setYoutube_cover_image_default(String youtube_cover_image_default) {
        this.youtube_cover_image_default = youtube_cover_image_default;
    }

    public String getYoutube_description() {
        return youtube_description;
    }

    public void setYoutube_description(String youtube_description) {
        this.youtube_description = youtube_description;
    }

    public String getYoutube_channel() {
        return youtube_channel;
    }

    public void setYoutube_channel(String youtube_channel) {
        this.youtube_channel = youtube_channel;
    }

    public String getSong_duration() {
        return song_duration;
    }

    public void setSong_duration(String song_duration) {
        this.song_duration = song_duration;
    }

    /**
     * Empty constructor leaves youtube_cue null, and equals then returns false when the argument is
     * such an object.
     */
    public YouTubeProps() {

    }

    /**
     * The cue, medium cover and description are set; high and default covers, channel and duration
     * stay null.
     */
    public YouTubeProps(String youtube_cue, String youtube_cover_image_meduim, String youtube_description){
        this.youtube_cue = youtube_cue;
        this.youtube_cover_image_meduim = youtube_cover_image_meduim;
        this.youtube_description = youtube_description;
    }


    /**
     * --> The youtube video provides the video ID as string and different cover images for the video as url.
     * @param video : The video object from the youtube api.
     */
    public YouTubeProps(Video video){

        //save the videoId from youtube
        this.youtube_cue = video.getId();

        //getThumbnails will give us links to the covers of the video of specific size.
        //different qualities for different cover images
        this.youtube_cover_image_meduim = video.getSnippet().getThumbnails().getMedium().getUrl();
        // Each thumbnail size is read without a null check; a missing size throws
        // NullPointerException.
        this.youtube_cover_image_high = video.getSnippet().getThumbnails().getHigh().getUrl();
        this.youtube_cover_image_default = video.getSnippet().getThumbnails().getDefault().getUrl();

        //save the title of the video as its description
        this.youtube_description = video.getSnippet().getTitle().toString();

        //save the channel title for the video
        this.youtube_channel = video.getSnippet().getChannelTitle().toString();

        //save the video duration
        this.song_duration = video.getContentDetails().getDuration();

    }

    /**
     * A search result carries no content details, so song_duration and the high and default covers
     * stay null here.
     */
    public YouTubeProps(SearchResult searchResult){

        //save the videoId from youtube
        this.youtube_cue = searchResult.getId().getVideoId();

        //getThumbnails will give us links to the covers of the video of specific size.
        this.youtube_cover_image_meduim = searchResult.getSnippet().getThumbnails().getMedium().getUrl();

        //save the title of the video as its description
        this.youtube_description = searchResult.getSnippet().getTitle().toString();

        //save the channel title for the video
        this.youtube_channel = searchResult.getSnippet().getChannelTitle().toString();

    }

    //two props objects are equal when they point to the same youtube video
    @Override
    public boolean equals(Object obj) {
        if (obj == null)
            return false;

        if (obj == this)
            return true;

        if (!(obj instanceof YouTubeProps))
            return false;

        YouTubeProps other = (YouTubeProps) obj;

        // Equality is by video id only; the other fields never affect it.
        return other.youtube_cue != null && other.youtube_cue.equals(this.youtube_cue);
    }

    @Override
    public int hashCode() {
        return youtube_cue != null ? youtube_cue.hashCode() : 0;
    }
}
