/*
 * Carries a single integer latest version, read back through getLatestVersion.
 */
package com.velbeto.firetube.apis.php.model;

public class Latest {

    public int latest;

    public int getLatestVersion() {
        return latest;
    }
}
