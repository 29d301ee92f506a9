/*
 * Models a profile whose nested cover holds a cover photo URL; getCoverPhoto walks that nesting
 * and returns null when the cover or the photo is absent.
 */
package com.velbeto.firetube.apis.youtube.model;

public class PlusProfile {

    public Cover cover;

    public String getCoverPhoto() {
        if (cover == null) return null;
        if (cover.coverPhoto == null) return null;
        return cover.coverPhoto.url;
    }

    public class Cover {

        public Cover.CoverPhoto coverPhoto;

        public class CoverPhoto {

            public String url;
        }
    }
}
