/*
 * Sets an ad container's custom-close flag from a message map: only the string "1" enables it, and
 * a missing or any other value disables it.
 */
package unnamed;

import java.util.Map;

public final class CustomCloseListener implements AdMessageHandler {
    @Override
    public final void handleCustomClose(Object target, Map map) {
        AdContainerView container = (AdContainerView) target;
        container.setUseCustomClose("1".equals(map.get("custom_close")));
    }
}
