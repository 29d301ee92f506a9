/*
 * Turns media button broadcasts into calls on one static listener, which the player screen
 * registers with setListener. Only key-down events are acted on, so a press and its release count
 * once.
 */
package com.velbeto.firetube.player.utilities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

/**
 * Passes the media buttons (headset, lock screen, Bluetooth) to the player screen that listens.
 */
public class MediaButtonIntentReceiver extends BroadcastReceiver {

    public interface Listener {
        void togglePlayPause();

        void skipNext();

        void skipPrevious();
    }

    /**
     * The listener is static, so every receiver instance the system creates reaches the same
     * screen. While it is null, keys are dropped.
     */
    private static Listener listener;

    public static void setListener(Listener newListener) {
        listener = newListener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
        if (listener == null || event == null || event.getAction() != KeyEvent.ACTION_DOWN) {
            return;
        }
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_HEADSETHOOK:
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
            case KeyEvent.KEYCODE_MEDIA_PLAY:
            case KeyEvent.KEYCODE_MEDIA_PAUSE:
                // The headset hook and the play, pause and play/pause keys all toggle.
                listener.togglePlayPause();
                break;
            case KeyEvent.KEYCODE_MEDIA_NEXT:
                listener.skipNext();
                break;
            case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                listener.skipPrevious();
                break;
        }
    }
}
