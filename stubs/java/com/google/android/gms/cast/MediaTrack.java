// Stand-in for Google Play services' cast framework (play-services-cast-framework), which loads its code from
// the Play services app that no machine here has; the members the program calls, under their real names.
package com.google.android.gms.cast;

public final class MediaTrack {

    private final long id;
    private String contentId;

    MediaTrack(long id) {
        this.id = id;
    }

    public long getId() {
        return id;
    }

    public String getContentId() {
        return contentId;
    }

    public static class Builder {
        private final MediaTrack track;

        public Builder(long trackId, int trackType) {
            track = new MediaTrack(trackId);
        }

        public Builder setContentId(String contentId) {
            track.contentId = contentId;
            return this;
        }

        public MediaTrack build() {
            return track;
        }
    }
}
