/*
 * Holds a fixed set of three values: a kw2 request, a dw2 size and an adapter class name, with a
 * default adapter name used when none is given.
 */
package unnamed;

public final class AdapterConfig {
    public final kw2 adRequest;
    public final dw2 adSize;
    public final String adapterClassName;

    public AdapterConfig(kw2 request, dw2 size, String className) {
        this.adRequest = request;
        this.adSize = size;
        // A null class name falls back to the AdMob adapter name, so getAdapterClassName never
        // returns null.
        if (className == null) {
            this.adapterClassName = "com.google.ads.mediation.admob.AdMobAdapter";
        } else {
            this.adapterClassName = className;
        }
    }

    public final kw2 getAdRequest() {
        return this.adRequest;
    }

    public final dw2 getAdSize() {
        return this.adSize;
    }

    public final String getAdapterClassName() {
        return this.adapterClassName;
    }
}
