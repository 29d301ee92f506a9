package unnamed;

/**
 * Maps Operation values to switch indices starting at 1; entries left 0 match no case.
 */
public final class EnumOrdinalMap
{

    public static final int ordinalToIndex[];

    static 
    {
        // Sized by the current count of Operation values, so every valid slot fits.
        ordinalToIndex = new int[ProtoMessage.Operation.values().length];
        try
        {
            ordinalToIndex[ProtoMessage.Operation.NEW_MUTABLE_INSTANCE.ordinal()] = 1;
        }
        catch (NoSuchFieldError nosuchfielderror)
        {
        }
        try
        {
            ordinalToIndex[ProtoMessage.Operation.NEW_BUILDER.ordinal()] = 2;
        }
        catch (NoSuchFieldError nosuchfielderror1)
        {
        }
        try
        {
            ordinalToIndex[ProtoMessage.Operation.BUILD_MESSAGE_INFO.ordinal()] = 3;
        }
        catch (NoSuchFieldError nosuchfielderror2)
        {
        }
        try
        {
            ordinalToIndex[ProtoMessage.Operation.GET_DEFAULT_INSTANCE.ordinal()] = 4;
        }
        catch (NoSuchFieldError nosuchfielderror3)
        {
        }
        try
        {
            ordinalToIndex[ProtoMessage.Operation.GET_PARSER.ordinal()] = 5;
        }
        catch (NoSuchFieldError nosuchfielderror4)
        {
        }
        try
        {
            ordinalToIndex[ProtoMessage.Operation.GET_MEMOIZED_IS_INITIALIZED.ordinal()] = 6;
        }
        catch (NoSuchFieldError nosuchfielderror5)
        {
        }
        try
        {
            ordinalToIndex[ProtoMessage.Operation.SET_MEMOIZED_IS_INITIALIZED.ordinal()] = 7;
        }
        catch (NoSuchFieldError nosuchfielderror6) { }
    }
}
