package com.velbeto.firetube;

import android.app.Application;

import com.velbeto.firetube.utilities.Settings;

/**
 * The application: a process-wide handle on the app's settings.
 */
public class MainApp extends Application {

    /**
     * Null until onCreate runs. Content providers are created before that, so they cannot use it.
     */
    private static MainApp instance;

    public static MainApp getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    /**
     * The playback engine setting: "exoplayer" picks the ExoPlayer engine, anything else the
     * MediaPlayer one.
     */
    public String getMediaPlayer() {
        return Settings.Singleton(this).getMediaPlayer();
    }
}
