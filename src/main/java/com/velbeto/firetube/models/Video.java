/*
 * Describes one playable video by its yid, title, thumbnail URL, description, duration, play
 * count, size, track number and live flag. Each constructor fills a different subset of fields and
 * leaves the rest at 0, null or false. Because it is Serializable, an instance can be passed or
 * stored as a whole.
 */
package com.velbeto.firetube.models;

import java.io.Serializable;

public class Video implements Serializable {

    /**
     * Pinned so the serialized form does not depend on a computed class hash; changing it makes
     * previously serialized instances unreadable.
     */
    public static final long serialVersionUID = -4960093298988928374L;
    public int track;
    public String title;
    public String yid;
    public String thumbUrl;
    public int playCount;
    public int size;
    public int duration;
    public String description;
    public boolean liveVideo;

    public Video() {
    }

    public Video(int track, String yid, String title) {
        this.track = track;
        this.yid = yid;
        this.title = title;
    }

    public Video(int track, String title, String yid, int playCount) {
        this.track = track;
        this.title = title;
        this.yid = yid;
        this.playCount = playCount;
    }

    public Video(String yid) {
        this.yid = yid;
    }

    /**
     * Used where the duration is known; size, track and playCount stay 0.
     */
    public Video(String title, String yid, String thumbUrl, int duration, String description) {
        this.title = title;
        this.yid = yid;
        this.thumbUrl = thumbUrl;
        this.duration = duration;
        this.description = description;
    }

    public Video(String title, String yid, String thumbUrl, String description) {
        this.title = title;
        this.yid = yid;
        this.thumbUrl = thumbUrl;
        this.description = description;
    }

    /**
     * Takes description before size, whereas the duration constructor takes duration before
     * description.
     */
    public Video(String title, String yid, String thumbUrl, String description, int size) {
        this.title = title;
        this.yid = yid;
        this.thumbUrl = thumbUrl;
        this.size = size;
        this.description = description;
    }

    /**
     * Delegates to the five-argument constructor and then sets the live flag; this is the only
     * constructor that sets liveVideo.
     */
    public Video(String title, String yid, String thumbUrl, int duration, String description, boolean liveVideo) {
        this(title, yid, thumbUrl, duration, description);
        this.liveVideo = liveVideo;
    }

    public String getDescription() {
        return description;
    }

    public int getDuration() {
        return duration;
    }

    public int getPlayCount() {
        return playCount;
    }

    public int getSize() {
        return size;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public String getTitle() {
        return title;
    }

    public int getTrack() {
        return track;
    }

    public String getYid() {
        return yid;
    }

    public boolean isLiveVideo() {
        return liveVideo;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setPlayCount(int playCount) {
        this.playCount = playCount;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTrack(int track) {
        this.track = track;
    }

    public void setYid(String yid) {
        this.yid = yid;
    }

    @Override
    public String toString() {
        // Gives only yid, title and track, for example "id: abc,title: Song,track: 2".
        return "id: " + yid + ",title: " + title + ",track: " + track;
    }
}
