/*
 * Checks PduUtils, the helper for SMS PDU handling: hex and semi-octet conversion, septet and
 * octet size arithmetic, alphabet choice, and finding the concatenation element in a user data
 * header given as raw bytes or as an element list.
 */
package upm.simsystem.gsm0340;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import org.junit.jupiter.api.Test;

class PduUtilsTest {

    @Test
    void convertsHexSemiOctetsAndSizes() {
        // Hex parsing takes either letter case, and 0xFF comes back as -1 because Java bytes are
        // signed.
        assertArrayEquals(new byte[] { 26, -1 }, PduUtils.stringToBytes("1aFF"));
        assertEquals("1AFF", PduUtils.bytesToString(new byte[] { 26, -1 }));

        // Each octet gives its low nibble first, then its high nibble, so 0x21 yields 1, 2 and the
        // 0xF filler of 0xF3 stays as 15.
        assertArrayEquals(new byte[] { 1, 2, 3, 15 }, PduUtils.unpackSemiOctetRepresentation(new byte[] { 0x21, (byte) 0xF3 }));
        assertArrayEquals(new byte[] { 3, 15 }, PduUtils.unpackSemiOctetRepresentation(new byte[] { 0x21, (byte) 0xF3 }, 1, 1));
        // An odd digit count fills the last high nibble with 0xF
        assertArrayEquals(new byte[] { 0x21, (byte) 0xF3 }, PduUtils.packSemiOctetRepresentation(new byte[] { 1, 2, 3 }));
        // Starting at index 1, the digits 2 and 3 are packed with the later digit in the high
        // nibble, giving 0x32.
        assertArrayEquals(new byte[] { 0x32 }, PduUtils.packSemiOctetRepresentation(new byte[] { 1, 2, 3 }, 1, 2));

        // 10 octets are 80 bits, and 80 / 7 is about 11.4, which rounds up to 12; 160 septets are
        // 1120 bits, exactly 140 octets.
        assertEquals(12, PduUtils.octetToSeptetSize(10));
        assertEquals(8, PduUtils.octetToSeptetSize(7));
        assertEquals(140, PduUtils.septetToOctetSize(160));
        assertEquals(7, PduUtils.septetToOctetSize(8));
        assertEquals(5, PduUtils.calculateTpUserDataLength(PduUtils.stringToBytes("E8329BFD06"), true));
        assertEquals(5, PduUtils.calculateTpUserDataLength(PduUtils.stringToBytes("E8329BFD06"), false));

        // Braces and the euro sign are in the GSM 7-bit extension table, so this text still gets
        // 0, while Cyrillic letters force 8, the UCS2 coding value.
        assertEquals(0, PduUtils.selectEncoding("Hello {world} \u20AC"));
        assertEquals(8, PduUtils.selectEncoding("\u041F\u0440\u0438\u0432\u0435\u0442"));
    }

    @Test
    void readsConcatenationHeaderOfEitherReferenceSize() throws Exception {
        // The header reads as length 5, then element 0x00 with 3 data octets: reference 0xFF,
        // total 3, part 2.
        PduUtils.ConcatenationHeader eightBit = PduUtils.parseConcatenationHeader(PduUtils.stringToBytes("050003FF0302"));
        assertEquals(0x00, eightBit.getHeaderType());
        assertEquals(255, eightBit.getConcatinationReference());
        assertEquals(3, eightBit.getTotalParts());
        assertEquals(2, eightBit.getPartNumber());

        // The first concatenation element wins, after any other element
        InformationElement other = new InformationElement(0x05, new byte[] { 1, 2, 3, 4 });
        // The two-octet reference is read big-endian, so 0x01, 0x02 gives 258.
        InformationElement sixteenBit = new InformationElement(0x08, new byte[] { 0x01, 0x02, 4, 1 });
        PduUtils.ConcatenationHeader header = PduUtils.parseConcatenationHeader(List.of(other, sixteenBit, new InformationElement(0x00, new byte[] { 9, 9, 9 })));
        assertEquals(0x08, header.getHeaderType());
        assertEquals(258, header.getConcatinationReference());
        assertEquals(4, header.getTotalParts());
        assertEquals(1, header.getPartNumber());

        assertNull(PduUtils.parseConcatenationHeader(List.of(other)));
        assertNull(PduUtils.parseConcatenationHeader(PduUtils.stringToBytes("040502ABCD")));
    }

    @Test
    void readsPartCountsOver127AsWritten() throws Exception {
        // 200 and 130 are above the signed byte range, so they come back intact only if the parser
        // reads these octets as unsigned.
        InformationElement ie = PduGenerator.generateConcatenatedMessageInformationElement(5, 200, 130);
        PduUtils.ConcatenationHeader header = PduUtils.parseConcatenationHeader(List.of(ie));
        assertEquals(5, header.getConcatinationReference());
        assertEquals(200, header.getTotalParts());
        assertEquals(130, header.getPartNumber());
    }
}
