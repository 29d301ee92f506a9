// Stand-in for Google Play services' cast framework (play-services-cast-framework), which loads its code from
// the Play services app that no machine here has; the members the program calls, under their real names.
package com.google.android.gms.cast;

public final class MediaTrack {

    public static class Builder {
        private final MediaTrack track;

        public Builder(long trackId, int trackType) {
            track = new MediaTrack();
        }

        public Builder setContentId(String contentId) {
            return this;
        }

        public MediaTrack build() {
            return track;
        }
    }
}
