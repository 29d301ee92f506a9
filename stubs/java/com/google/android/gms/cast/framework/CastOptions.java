// Stand-in for Google Play services' cast framework (play-services-cast-framework), which loads its code from
// the Play services app that no machine here has; the members the program calls, under their real names.
package com.google.android.gms.cast.framework;

public class CastOptions {

    public static final class Builder {
        private final CastOptions options = new CastOptions();

        /**
         * Ignored here; the real options keep it.
         */
        public Builder setReceiverApplicationId(String receiverApplicationId) {
            return this;
        }

        public CastOptions build() {
            return options;
        }
    }
}
