/*
 * Closes the web view's overlay, or its fallback overlay when there is none, and only warns when
 * neither exists.
 */
package unnamed;

import java.util.Map;

/**
 * Close overlay handles GMSG's that tell the controller to close the overlay.
 */

public final class CloseOverlayHandler implements GmsgHandler {
    @Override
    public final void handle(Object obj, Map map) {
        // The handler assumes obj is an AdWebView; any other object throws ClassCastException
        // here.
        AdWebView webView = (AdWebView) obj;
        AdOverlay overlay = webView.getOverlay();
        if (overlay != null) {
            overlay.close();
            return;
        }
        AdOverlay fallbackOverlay = webView.getFallbackOverlay();
        if (fallbackOverlay != null) {
            fallbackOverlay.close();
        } else {
            AdLogger.warn("A GMSG tried to close something that wasn't an overlay.");
        }
    }
}
