package com.velbeto.firetube.player.utilities;

/**
 * The format of one stream on a watch page: its itag, container, height (-1 for sound only),
 * audio bitrate in kbit/s (-1 for picture only), and whether it is a DASH stream (picture or sound
 * alone) rather than one with both.
 */
public class Meta {
    private final int itag;
    private final String ext;
    private final int height;
    private final int audioBitrate;
    private final boolean dash;

    /**
     * Formats are built only inside this package.
     */
    Meta(int itag, String ext, int height, int audioBitrate, boolean dash) {
        this.itag = itag;
        this.ext = ext;
        this.height = height;
        this.audioBitrate = audioBitrate;
        this.dash = dash;
    }

    public int getItag() {
        return itag;
    }

    public String getExt() {
        return ext;
    }

    public int getHeight() {
        return height;
    }

    public int getAudioBitrate() {
        return audioBitrate;
    }

    public boolean isDash() {
        return dash;
    }

    /**
     * Sound-only streams carry -1, so only a positive height means picture; a height of 0 also
     * counts as no picture.
     */
    public boolean isVideo() {
        return height > 0;
    }
}
