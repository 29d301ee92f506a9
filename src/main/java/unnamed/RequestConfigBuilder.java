/*
 * Collects ad request options in mutable public fields, with -1 marking unset numbers, and build
 * packs them into a new request parcel together with fixed values for its remaining arguments.
 */
package unnamed;

import android.os.Bundle;

import com.google.android.gms.internal.ads.zzxz;

import java.util.ArrayList;
import java.util.List;

@AdsComponent
public final class RequestConfigBuilder {
    public long timestamp = -1L;
    public Bundle extras = new Bundle();
    public int childDirected = -1;

    public List<String> testDeviceIds = new ArrayList();
    
    public int orientation = -1;
    
    public Bundle publisherExtras = new Bundle();
    public Bundle customTargeting = new Bundle();

    public List<String> keywords = new ArrayList();

    public int maxAdContentCount = -1;

    public final zzxz build() {
        return new zzxz(8, this.timestamp, this.extras, this.childDirected, this.testDeviceIds, false, this.orientation, false, null, null, null, null, this.publisherExtras, this.customTargeting, this.keywords, null, null, false, null, this.maxAdContentCount, null);
    }
}
