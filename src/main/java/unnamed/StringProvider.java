/*
 * Supplies the string read from its source on each get, refusing to return null.
 */
package unnamed;

public final class StringProvider implements Factory {
    public final StringSource source;

    public StringProvider(StringSource source) {
        this.source = source;
    }

    @Override
    public final Object get() {
        String value = source.getValue();
        Preconditions.checkNotNull(value, "Cannot return null from a non-@Nullable @Provides method");
        return value;
    }
}
