/*
 * Builds a LocalServerManager on each get call by asking the helper from its provider to create
 * one from the application context and the ad unit id of the current ad settings. Each of the
 * three providers is queried anew on every call. A null manager is rejected with the given message
 * instead of being returned.
 */
package unnamed;

public final class LocalServerManagerProvider implements Factory {

    public final Provider<AppContextHolder> applicationContextProvider;

    public final Provider<LocalServerHelper> localServerHelperProvider;

    public final Provider<AdSettings> settingsProvider;

    public LocalServerManagerProvider(Provider<AppContextHolder> applicationContextProvider, Provider<LocalServerHelper> localServerHelperProvider, Provider<AdSettings> settingsProvider) {
        this.applicationContextProvider = applicationContextProvider;
        this.localServerHelperProvider = localServerHelperProvider;
        this.settingsProvider = settingsProvider;
    }

    /**
     * Static factory doing the same as the constructor.
     */
    public static LocalServerManagerProvider create(Provider<AppContextHolder> applicationContextProvider, Provider<LocalServerHelper> localServerHelperProvider, Provider<AdSettings> settingsProvider) {
        return new LocalServerManagerProvider(applicationContextProvider, localServerHelperProvider, settingsProvider);
    }

    @Override
    public final Object get() {
        AppContextHolder applicationContext = this.applicationContextProvider.get();
        LocalServerManager localServerManager = this.localServerHelperProvider.get().createManager(applicationContext, this.settingsProvider.get().adUnitId);
        // Rejects a null manager from createManager, using the given message.
        Preconditions.checkNotNull(localServerManager, "Cannot return null from a non-@Nullable @Provides method");
        return localServerManager;
    }
}
