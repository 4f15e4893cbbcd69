/*
 * Static helpers for SMS PDU handling: converting hex text to bytes and back, splitting bytes into
 * nibbles and packing digits into semi-octets, converting between septet and octet sizes, reading
 * a concatenation header from user-data header elements, and picking an encoding value for text.
 * The methods share no state and can be called in any order. The PDU classes below use
 * bytesToString to print their data. parseConcatenationHeader relies on PduParser to split a raw
 * header into InformationElement objects before it scans them.
 */
package upm.simsystem.gsm0340;

import com.cloudhopper.commons.charset.GSMBitPacker;
import com.cloudhopper.commons.charset.GSMCharset;

import java.nio.ByteBuffer;
import java.util.List;
import java.util.Optional;

public class PduUtils {
    /**
     * Converts a hex string two characters per byte, so "0A1F" becomes {0x0A, 0x1F}; the input
     * must have an even length, and upper or lower case digits both parse.
     */
    public static byte[] stringToBytes(String pdu) {
        byte[] bytes = new byte[pdu.length() / 2];
        for (int i = 0; i < pdu.length(); i += 2) {
            bytes[i / 2] = (byte) Integer.parseInt(pdu.substring(i, i + 2), 16);
        }
        return bytes;
    }

    /**
     * Inverse of stringToBytes, always giving two uppercase hex digits per byte; the Formatter
     * treats a Byte as unsigned, so (byte) -1 prints as FF.
     */
    public static String bytesToString(byte[] pdu) {
        StringBuilder sb = new StringBuilder();
        for (byte b : pdu) {
            sb.append(String.format("%02X", b));
        }
        return sb.toString();
    }

    public static byte[] unpackSemiOctetRepresentation(byte[] data) {
        return unpackSemiOctetRepresentation(data, 0, 0);
    }

    /**
     * Splits each byte into two nibbles, low nibble first, so 0x21 yields {1, 2}; length counts
     * input bytes, and 0 means everything from start to the end of the array. A 0xF padding nibble
     * comes out as 15.
     */
    public static byte[] unpackSemiOctetRepresentation(byte[] data, int start, int length) {
        if (length == 0) {
            length = data.length - start;
        }

        byte[] output = new byte[length * 2];

        for (int i = 0; i < (length * 2); i += 2) {
            byte value = data[start + (i / 2)];
            byte val1 = (byte) (value & 0x0F);
            byte val2 = (byte) ((value >>> 4) & 0x0F);

            output[i] = val1;
            output[i + 1] = val2;
        }

        return output;
    }

    /**
     * Here length counts digits rather than bytes, and 0 again means the rest of the array; only
     * the low four bits of each digit are kept, because the cast after the shift drops the rest.
     */
    public static byte[] packSemiOctetRepresentation(byte[] data, int start, int length) {
        if (length == 0) {
            length = data.length - start;
        }
        int end = start + length;

        // Rounds up to whole bytes, so the three digits {1, 2, 3} produce two bytes, 0x21 and
        // 0xF3.
        length = length % 2 == 0 ? (length / 2) : ((length + 1) / 2);

        byte[] output = new byte[length];

        for (int i = 0; i < length; i++) {
            int j = (i * 2) + start;
            byte val1 = (byte) (data[j] & 0x0F);
            j++;
            // Odd digit count: the last high nibble is padded with 0xF
            byte val2 = (byte)0xF0;
            if (j < end) {
                val2 = (byte)(data[j] << 4);
            }

            output[i] = (byte) (val1 | val2);
        }

        return output;
    }

    public static byte[] packSemiOctetRepresentation(byte[] data) {
        return packSemiOctetRepresentation(data, 0, 0);
    }

    /**
     * Ceiling of size*8/7: 7 octets are 56 bits, exactly 8 septets, while 3 octets are 24 bits and
     * need 4.
     */
    public static int octetToSeptetSize(int size) {
        int bitSize = size * 8;

        return (bitSize / 7) + ((bitSize % 7) == 0 ? 0 : 1);
    }

    /**
     * Ceiling of size*7/8: 160 septets are 1120 bits, exactly 140 octets, while 3 septets are 21
     * bits and need 3 octets.
     */
    public static int septetToOctetSize(int size) {
        int bitSize = size * 7;

        return (bitSize / 8) + ((bitSize % 8) == 0 ? 0 : 1);
    }

    /**
     * With seven-bit data the count is the length after GSMBitPacker unpacks it, one element per
     * septet; otherwise it is the raw byte count.
     */
    public static int calculateTpUserDataLength(byte[] data,
                                                boolean isSevenBitEncoded) {
        if (isSevenBitEncoded) {
            data = GSMBitPacker.unpack(data);
        }

        return data.length;
    }

    /**
     * Holds the result of parseConcatenationHeader; headerType keeps the element identifier so
     * callers can tell the 8-bit reference form from the 16-bit one.
     */
    public static class ConcatenationHeader {
        private final int headerType;
        private final int concatenationReference;
        private final int totalParts;
        private final int partNumber;

        public ConcatenationHeader(int headerType, int messageId, int totalParts, int partNumber) {
            this.headerType = headerType;
            this.concatenationReference = messageId;
            this.partNumber = partNumber;
            this.totalParts = totalParts;
        }

        public int getHeaderType() {
            return headerType;
        }

        public int getConcatinationReference() {
            return concatenationReference;
        }

        public int getTotalParts() {
            return totalParts;
        }

        public int getPartNumber() {
            return partNumber;
        }
    }

    public static ConcatenationHeader parseConcatenationHeader(byte[] content) throws PduParser.PduParseException {
        List<InformationElement> ieList = PduParser.parseUserDataHeader(content);

        return parseConcatenationHeader(ieList);
    }

    /**
     * Takes the first matching element in list order and returns null when none matches; both
     * forms carry the reference, total parts and part number in that order, read as unsigned.
     */
    public static ConcatenationHeader parseConcatenationHeader(List<InformationElement> ieList) throws PduParser.PduParseException {
        // 0x00: concatenation with 8-bit reference, 0x08: with 16-bit reference
        Optional<InformationElement> ieOptional = ieList.stream().filter(ie -> { return ie.getIdentifier() == PduConstants.UDH_IE_CONCATENATED_MESSAGE || ie.getIdentifier() == 0x08; }).findFirst();

        if (ieOptional.isPresent()) {
            InformationElement ie = ieOptional.get();

            int concatination_reference;
            int total_parts;
            int part_number;

            if (ie.getIdentifier() == PduConstants.UDH_IE_CONCATENATED_MESSAGE) {
                concatination_reference = Byte.toUnsignedInt(ie.getData()[0]);
                total_parts = Byte.toUnsignedInt(ie.getData()[1]);
                part_number = Byte.toUnsignedInt(ie.getData()[2]);
            } else {
                // The 16-bit reference is read big-endian, ByteBuffer's default order, so data
                // {0x12, 0x34, 0x03, 0x01} gives reference 4660, 3 parts, part 1.
                concatination_reference = Short.toUnsignedInt(ByteBuffer.wrap(ie.getData(), 0, 2).getShort());
                total_parts = Byte.toUnsignedInt(ie.getData()[2]);
                part_number = Byte.toUnsignedInt(ie.getData()[3]);
            }

            return new ConcatenationHeader(ie.getIdentifier(), concatination_reference, total_parts, part_number);
        }

        return null;
    }

    /**
     * Returns 0 when GSMCharset can represent every character of the text, otherwise 8.
     */
    public static byte selectEncoding(String text) {
        if (GSMCharset.canRepresent(text)) {
            return 0;
        } else {
            return 8;
        }
    }


}
