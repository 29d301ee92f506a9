// Stand-in for Google Play services' cast framework (play-services-cast-framework), which loads its code from
// the Play services app that no machine here has; the members the program calls, under their real names.
package com.google.android.gms.cast;

public final class MediaTrack {

    private final long id;
    private final int type;
    private String contentId;

    MediaTrack(long id, int type) {
        this.id = id;
        this.type = type;
    }

    public long getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public String getContentId() {
        return contentId;
    }

    public static class Builder {
        private final MediaTrack track;

        public Builder(long trackId, int trackType) {
            track = new MediaTrack(trackId, trackType);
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
