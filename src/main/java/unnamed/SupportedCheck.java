/*
 * Protobuf enum verifier that accepts a number only when ProtoEnum's value map has an entry for
 * it; shared through INSTANCE.
 */
package unnamed;

import com.google.protobuf.Internal;

public final class SupportedCheck
            implements Internal.EnumVerifier {
        
        public static final Internal.EnumVerifier INSTANCE = new SupportedCheck();

        @Override
        public final boolean isInRange(int number) {
            return ProtoEnum.VALUE_MAP.findValueByNumber(number) != null;
        }
}
