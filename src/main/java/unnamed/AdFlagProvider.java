/*
 * Reads a boolean flag: when the current ad settings have a placement, it reads the manual-load
 * flag; otherwise it reads the manual-load flag for non-placeholders.
 */
package unnamed;

public final class AdFlagProvider implements Factory {
    public final Provider<AdSettings> settingsProvider;

    public AdFlagProvider(Provider<AdSettings> settingsProvider) {
        this.settingsProvider = settingsProvider;
    }

    @Override
    public final Object get() {
        boolean manualLoad;
        if (this.settingsProvider.get().getPlacement() != null) {
            manualLoad = FlagConfig.getReader().read(Flags.AD_PLACEMENT_MANUAL_LOAD).booleanValue();
        } else {
            manualLoad = FlagConfig.getReader().read(Flags.AD_PLACEMENT_MANUAL_LOAD_FOR_NON_PLACEHOLDERS).booleanValue();
        }
        // The primitive is boxed because get returns Object.
        return manualLoad;
    }
}
