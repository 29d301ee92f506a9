/*
 * Models a page of YouTube list results along with the nextPageToken that a caller passes back to
 * fetch the following page. Each Item wraps a snippet and optional content details. Its getters
 * flatten these into an id, title, description, high thumbnail URL, duration in seconds and live
 * flag. Durations arrive as ISO 8601 periods and are parsed with Joda-Time.
 */
package com.velbeto.firetube.apis.youtube.model;

import com.velbeto.firetube.models.Video;

import java.util.ArrayList;
import java.util.Map;

import org.joda.time.format.ISOPeriodFormat;

public class YouTubeItems {

    public String nextPageToken;
    public ArrayList<Video> videos;
    public ArrayList<Item> items;

    public ArrayList<YouTubeItems.Item> getItems() {
        return items;
    }

    public String getNextPageToken() {
        return nextPageToken;
    }

    public void setNextPageToken(String nextPageToken) {
        this.nextPageToken = nextPageToken;
    }

    public class Item {

        public Object id;
        public Snippet snippet;
        public ContentDetails contentDetails;

        public String getDescription() {
            return snippet.description;
        }

        /**
         * Prefers contentDetails.videoId; otherwise id is either a plain string, or a map whose
         * videoId entry holds the id.
         */
        public String getId() {
            if (contentDetails != null && contentDetails.videoId != null)
                return contentDetails.videoId;
            if (id instanceof String) return (String) id;
            else
                return (String) ((Map) id).get("videoId");
        }

        /**
         * Parses an ISO 8601 duration such as PT4M13S into 253 seconds, and returns -1 when no
         * duration is present.
         */
        public int getDuration() {
            if (contentDetails != null && contentDetails.duration != null) {
                return ISOPeriodFormat.standard()
                        .parsePeriod(contentDetails.duration)
                        .toStandardSeconds()
                        .getSeconds();
            }
            return -1;
        }

        public String getThumbUrl() {
            return snippet.thumbnails.high.url;
        }

        public String getTitle() {
            return snippet.title;
        }

        /**
         * True only when liveBroadcastContent equals "live".
         */
        public boolean isLiveBroadcast() {
            return snippet.liveBroadcastContent.equals("live");
        }

        public class ContentDetails {

            public String duration;
            public String videoId;
        }

        public class Snippet {

            public String title;
            public String description;
            public Thumbnails thumbnails;
            public String liveBroadcastContent;


            public class Thumbnails {

                public High high;

                public class High {
                    public String url;
                }
            }
        }
    }

}
