/*
 * Supplies ServiceHolder.service through one shared factory instance. provideValue throws via
 * Preconditions if that field is still null.
 */
package unnamed;

public final class SingletonProvider
    implements Factory
{

    public static final SingletonProvider INSTANCE = new SingletonProvider();

    public static SingletonProvider create()
    {
        return INSTANCE;
    }

    public static ProvidedService provideValue()
    {
        Object obj = ServiceHolder.service;
        Preconditions.checkNotNull(obj, "Cannot return null from a non-@Nullable @Provides method");
        return (ProvidedService)obj;
    }

    /**
     * Each call reads the holder again, so the result is not cached.
     */
    public final Object get()
    {
        return provideValue();
    }

}
