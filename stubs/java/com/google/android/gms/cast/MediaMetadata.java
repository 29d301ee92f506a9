// Stand-in for Google Play services' cast framework (play-services-cast-framework), which loads its code from
// the Play services app that no machine here has; the members the program calls, under their real names.
package com.google.android.gms.cast;

import com.google.android.gms.common.images.WebImage;

public class MediaMetadata {

    public MediaMetadata(int mediaType) {
    }

    /**
     * Stores nothing, unlike the real class.
     */
    public void putString(String key, String value) {
    }

    public void addImage(WebImage image) {
    }
}
