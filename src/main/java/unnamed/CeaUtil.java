package unnamed;

/**
 * Utility methods for parsing closed caption and SEI data from CEA-608 and/or CEA-708.
 */
public final class CeaUtil {

    /**
     * Compared with the four-byte identifier that follows provider code 49.
     */
    public static final int USER_DATA_IDENTIFIER = Util.getIntegerCodeForString("GA94");

    /**
     * Reads a value stored as a run of 0xFF bytes followed by a final byte, summing all of them.
     * Returns -1 if the data runs out first.
     */
    public static int readExtendedValue(ParsableByteArray pesBuffer) {
        // Every byte is summed, including each 0xFF. Bytes FF FF 05 give 255 + 255 + 5 = 515.
        int value = 0;
        int nextByte;
        do {
            // Running out of data, even partway through a value, yields -1.
            if (pesBuffer.bytesLeft() == 0) {
                return -1;
            }
            nextByte = pesBuffer.readUnsignedByte();
            value += nextByte;
        } while (nextByte == 0xFF);
        return value;
    }

    /**
     * Consumes SEI messages from a NAL unit encoded as EBSP.
     */
    public static void consumeSeiMessages(long pesTimeUs, ParsableByteArray seiBuffer, TrackOutput[] outputs) {
        // The last byte holds trailing bits, so it is never parsed as a payload.
        while (seiBuffer.bytesLeft() > 1 /* last byte will be rbsp_trailing_bits */) {
            // Parse payload type.
            int payloadType = readExtendedValue(seiBuffer);
            // Parse payload size.
            int payloadSize = readExtendedValue(seiBuffer);
            // Process the payload.
            int nextPayloadPosition = seiBuffer.getPosition() + payloadSize;
            // If the type read ran out of data, the size read returns -1 as well. Jumping to
            // limit() ends the loop.
            if (payloadSize == -1 || payloadSize > seiBuffer.bytesLeft()) {
                // This is a malformed SEI message. Skip to the end of the data.
                Log.w("CeaUtil", "Skipping remainder of malformed SEI NAL unit.");
                nextPayloadPosition = seiBuffer.limit();
            } else if (payloadType == 4 && payloadSize >= 8) {
                // Header fields are read in order: country code, then provider code, then the
                // fields that depend on the provider.
                int countryCode = seiBuffer.readUnsignedByte();
                int providerCode = seiBuffer.readUnsignedShort();
                int userIdentifier = 0;
                // Only provider 49 carries the four-byte user identifier.
                if (providerCode == 49) {
                    userIdentifier = seiBuffer.readInt();
                }
                int userDataTypeCode = seiBuffer.readUnsignedByte();
                // Provider 47 has one extra byte before the payload, which is skipped.
                if (providerCode == 47) {
                    seiBuffer.skipBytes(1); // user_data_type_for_identifier
                }
                // Captions are accepted only for country code 181, provider 49 or 47, and user
                // data type 3.
                boolean messageIsSupportedCeaCc = countryCode == 181
                        && (providerCode == 49 || providerCode == 47)
                        && userDataTypeCode == 3;
                if (providerCode == 49) {
                    // The itu_t_t35_provider_code for GA94 captions is 49 (0x31).
                    messageIsSupportedCeaCc &= userIdentifier == USER_DATA_IDENTIFIER;
                }
                if (messageIsSupportedCeaCc) {
                    consumeCcData(pesTimeUs, seiBuffer, outputs);
                }
            }
            // The position is reset to the payload end however much was read. Unsupported or
            // partly read payloads are skipped cleanly.
            seiBuffer.setPosition(nextPayloadPosition);
        }
    }

    /**
     * Parses and outputs the CEA-608/708 cc_data structure for eia608 subtitles.
     */
    public static void consumeCcData(long pesTimeUs, ParsableByteArray ccBuffer, TrackOutput[] outputs) {
        // 1-bit process_cc_data_flag, 1-bit zero', 1-bit reserved, 5-bit cc_count
        int ccInfo = ccBuffer.readUnsignedByte();
        // Bit 0x40 of the first byte is process_cc_data_flag.
        boolean processCcData = (ccInfo & 0x40) != 0;
        if (!processCcData) {
            // If the process_cc_data_flag is not set, there are no caption data constructs.
            return;
        }
        ccBuffer.skipBytes(1); // Ignore one byte.
        // Each cc construct is 3 bytes. ccInfo 0x45 gives 5 constructs, which is 15 bytes.
        int ccCount = (ccInfo & 0x1F) * 3;
        int currentNalOffset = ccBuffer.getPosition();
        for (TrackOutput output : outputs) {
            // Rewound for every output, so each track receives the same bytes.
            ccBuffer.setPosition(currentNalOffset);
            output.sampleData(ccBuffer, ccCount);
            // Each output gets one sample of ccCount bytes at pesTimeUs.
            output.sampleMetadata(pesTimeUs, 1, ccCount, 0, null);
        }
    }

}
