package com.velbeto.firetube.framework.cast;

import android.content.Context;

import com.google.android.gms.cast.framework.CastOptions;

import java.util.List;

import unnamed.CastOptionsSupplier;
import unnamed.CastSessionProvider;

/**
 * Supplies the cast receiver settings used when the cast framework starts.
 */
public class CastOptionsProvider implements CastOptionsSupplier {
    @Override
    public CastOptions getCastOptions(Context context) {
        CastOptions.Builder builder = new CastOptions.Builder();
        // The receiver id must match a registered receiver application or sessions will not start.
        builder.setReceiverApplicationId("CAST_APP_ID");
        return builder.build();
    }

    @Override
    public List<CastSessionProvider> getAdditionalSessionProviders(Context context) {
        // Null here means no extra session providers are offered.
        return null;
    }
}
