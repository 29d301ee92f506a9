package unnamed;

public final class AdFlagProvider implements Factory {
    public final Provider<AdSettings> settingsProvider;

    public AdFlagProvider(Provider<AdSettings> settingsProvider) {
        this.settingsProvider = settingsProvider;
    }

    @Override
    public final Object get() {
        boolean bool;
        // A placement on the settings selects the manual-load flag. Otherwise the flag for
        // non-placeholder ads is read.
        if (this.settingsProvider.get().getPlacement() != null) {
            Flag<Boolean> adPlacementManualLoad = Flags.AD_PLACEMENT_MANUAL_LOAD;
            bool = FlagConfig.getReader().read(adPlacementManualLoad).booleanValue();
        } else {
            Flag<Boolean> adPlacementManualLoadForNonPlaceholders = Flags.AD_PLACEMENT_MANUAL_LOAD_FOR_NON_PLACEHOLDERS;
            bool = FlagConfig.getReader().read(adPlacementManualLoadForNonPlaceholders).booleanValue();
        }
        // Boxed to Boolean because get() returns Object.
        return bool;
    }
}
