package com.velbeto.firetube.models;

import java.util.ArrayList;
import java.util.List;

/**
 * One of the user's playlists on the app's server: its id there, its title and its videos.
 */
public class Playlist {

    public int id;
    public String title;
    public ArrayList<Video> videos;

    public Playlist(int id, String title, List<Video> videos) {
        this.id = id;
        this.title = title;
        // The videos are copied, so later changes to the caller's list do not reach this playlist;
        // a null list throws here.
        this.videos = new ArrayList<>(videos);
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public ArrayList<Video> getVideos() {
        return videos;
    }
}
