/*
 * Receives an event by name, together with a Bundle of its data.
 */
package unnamed;

import android.os.Bundle;

public interface BundleEventListener
{

    public abstract void onEvent(String name, Bundle bundle);
}
