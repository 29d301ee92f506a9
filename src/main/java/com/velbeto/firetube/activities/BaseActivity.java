package com.velbeto.firetube.activities;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the app's screens.
 */
public abstract class BaseActivity extends AppCompatActivity {

    /**
     * The height of the status bar in pixels, 0 when the system does not say.
     */
    public int readStatusBarHeight() {
        // Looks up the platform's dimen by name. An id of 0 means it is absent, hence the
        // fallback.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resourceId > 0 ? getResources().getDimensionPixelSize(resourceId) : 0;
    }
}
