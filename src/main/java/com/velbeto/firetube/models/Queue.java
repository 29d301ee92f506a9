/*
 * Keeps one process-wide play queue, made of a list of videos plus the index of the current track.
 * getInstance creates it lazily with an empty list at index 0. Callers change the list in place
 * and then call the update methods so the index keeps pointing at the same video.
 */
package com.velbeto.firetube.models;

import java.util.ArrayList;
import java.util.List;

public class Queue {

    public static Queue sQueue;

    public int mCurrentTrack;
    public List<Video> mVideos;

    public synchronized static Queue getInstance() {
        if (sQueue == null) {
            sQueue = new Queue();
            sQueue.setQueue(new ArrayList<Video>(), 0);
        }

        return sQueue;
    }

    public void addVideo(Video video) {
        mVideos.add(video);
    }

    public void addVideos(List<Video> videos) {
        // Inserts the videos right after the current track, so with current 2 they start at index
        // 3 and the later tracks move further back.
        mVideos.addAll(mCurrentTrack + 1, videos);
    }

    public int getCurrentTrack() {
        return mCurrentTrack;
    }

    public List<Video> getVideos() {
        return mVideos;
    }

    public void setCurrentTrack(int currentTrack) {
        mCurrentTrack = currentTrack;
    }

    /**
     * Shares the other queue's list rather than copying it, so changes through either queue show
     * in both.
     */
    public void setQueue(Queue toCopy) {
        this.mVideos = toCopy.getVideos();
        this.mCurrentTrack = toCopy.getCurrentTrack();
    }

    public void setQueue(List<Video> videos, int currentIndex) {
        mVideos = videos;
        mCurrentTrack = currentIndex;
    }

    public void setVideos(List<Video> videos) {
        mVideos = videos;
    }

    /**
     * Notify the queue of a dismissed track.
     * Shifts the current track index back when the dismissed track
     * was placed before it.
     *
     * @param dismissedIndex index of the dismissed track
     */
    public void updateDismissedTrack(int dismissedIndex) {

        // recalculate current index
        if (dismissedIndex < mCurrentTrack) {
            setCurrentTrack(mCurrentTrack - 1);
        }
    }

    /**
     * Reads and writes the singleton's index, not this instance's. Example: with current 2, a
     * track moved from 4 to 1 lands before it, so current becomes 3.
     */
    public void updateMovedTrack(int oldPosition, int newPosition) {

        // update current index
        int currentIndex = getInstance().getCurrentTrack();

        int newIndex = currentIndex;

        if (oldPosition > currentIndex && newPosition <= currentIndex) {
            newIndex++;
        } else if (oldPosition < currentIndex && newPosition >= currentIndex) {
            newIndex--;
        } else if (oldPosition == currentIndex) {
            newIndex = newPosition;
        }

        getInstance().setCurrentTrack(newIndex);
    }
}
