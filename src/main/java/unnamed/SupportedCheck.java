package unnamed;

public final class SupportedCheck
            implements IntVerifier {
        
        public static final IntVerifier INSTANCE = new SupportedCheck();

        @Override
        public final boolean isValid(int i) {
            // A number is valid only when the enum's value map has an entry for it.
            return ProtoEnum.VALUE_MAP.findValueByNumber(i) != null;
        }
}
