/*
 * Builds a table once, when the class loads, that maps each GeneratedMessageLite.MethodToInvoke
 * constant's ordinal to a fixed case number. A switch on that enum can then use stable case values
 * even if the runtime enum orders or omits constants differently.
 */
package unnamed;

import com.google.protobuf.GeneratedMessageLite;

/**
 * Maps MethodToInvoke values to switch indices starting at 1; entries left 0 match no case.
 */
public final class EnumOrdinalMap
{

    /**
     * Indexed by ordinal. For example, the slot at NEW_BUILDER's ordinal holds 2, wherever that
     * constant sits in the enum.
     */
    public static final int ordinalToIndex[];

    static 
    {
        // Sized by the current count of MethodToInvoke values, so every valid slot fits.
        ordinalToIndex = new int[GeneratedMessageLite.MethodToInvoke.values().length];
        // Each assignment has its own guard. If a constant is missing from the runtime enum, the
        // NoSuchFieldError is skipped and the other mappings stay intact.
        try
        {
            ordinalToIndex[GeneratedMessageLite.MethodToInvoke.NEW_MUTABLE_INSTANCE.ordinal()] = 1;
        }
        catch (NoSuchFieldError ignored)
        {
        }
        try
        {
            ordinalToIndex[GeneratedMessageLite.MethodToInvoke.NEW_BUILDER.ordinal()] = 2;
        }
        catch (NoSuchFieldError ignored)
        {
        }
        try
        {
            ordinalToIndex[GeneratedMessageLite.MethodToInvoke.BUILD_MESSAGE_INFO.ordinal()] = 3;
        }
        catch (NoSuchFieldError ignored)
        {
        }
        try
        {
            ordinalToIndex[GeneratedMessageLite.MethodToInvoke.GET_DEFAULT_INSTANCE.ordinal()] = 4;
        }
        catch (NoSuchFieldError ignored)
        {
        }
        try
        {
            ordinalToIndex[GeneratedMessageLite.MethodToInvoke.GET_PARSER.ordinal()] = 5;
        }
        catch (NoSuchFieldError ignored)
        {
        }
        try
        {
            ordinalToIndex[GeneratedMessageLite.MethodToInvoke.GET_MEMOIZED_IS_INITIALIZED.ordinal()] = 6;
        }
        catch (NoSuchFieldError ignored)
        {
        }
        try
        {
            ordinalToIndex[GeneratedMessageLite.MethodToInvoke.SET_MEMOIZED_IS_INITIALIZED.ordinal()] = 7;
        }
        catch (NoSuchFieldError ignored) { }
    }
}
