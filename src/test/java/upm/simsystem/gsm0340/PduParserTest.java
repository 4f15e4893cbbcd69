/*
 * Tests PduParser on PDUs written out by hand, field by field, from the constants below, which
 * PduGeneratorTest also imports. The tests cover how the first octet's MTI, together with the
 * message direction and the error-report flag, picks the PDU class, where each field ends and
 * which optional report fields may be left out. Other tests cover how truncated input is rejected
 * and how user data headers, packed 7-bit text, UCS2 text and binary data are read. The last test
 * captures what main prints.
 */
package upm.simsystem.gsm0340;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.util.List;

import org.junit.jupiter.api.Test;

class PduParserTest {

    // Fields written by hand from GSM 03.40: the address +34912345678, the time stamp
    // 2026-12-17 23:30:05 +03:00 (the same at -03:00) and TP-UDL 5 with "hello" packed in 7 bits.
    static final String NUMBER = "0B914319325476F8";
    /**
     * Each octet holds two decimal digits in swapped order: year, month, day, hour, minute,
     * second, then the zone in quarters of an hour.
     */
    static final String SCTS = "62217132035021";
    static final String SCTS_NEGATIVE = "62217132035029";
    static final String HELLO = "05E8329BFD06";
    /**
     * The time that SCTS must parse to.
     */
    static final OffsetDateTime TIME = OffsetDateTime.of(2026, 12, 17, 23, 30, 5, 0, ZoneOffset.ofHours(3));
    static final TpDataCodingScheme GSM7 = TpDataCodingScheme.GENERAL_GROUP_DCS_DEFAULT_ALPHABET;
    static final TpDataCodingScheme UCS2 = TpDataCodingScheme.GENERAL_GROUP_DCS_UCS2;

    @Test
    void parsesDeliverSubmitAndStatusReport() throws Exception {
        // 0x24 is MTI 00 with the status-report-indication bit 0x20 and the 0x04 bit set.
        SmsDeliverPdu deliver = (SmsDeliverPdu) PduParser.parse("24" + NUMBER + "0000" + SCTS + HELLO);
        assertTrue(deliver.isTpStatusReportIndication());
        assertEquals(Address.TypeOfNumber.International_number, deliver.getTpOriginatingAddress().getTypeOfNumber());
        assertEquals("34912345678", deliver.getTpOriginatingAddress().getAddressValue());
        assertEquals(TIME, deliver.getTpServiceCentreTimeStamp().toOffsetDateTime());
        assertEquals(5, deliver.getTpUserDataLength());
        assertEquals("hello", PduParser.encodeTextUserData(deliver.getTpUserData(), deliver.getTpDataCodingScheme()));

        // 0x01 has TP-VPF 00, so no validity period follows TP-PID 7F and TP-DCS 00. This call
        // also covers the byte-array overload.
        SmsSubmitPdu submit = (SmsSubmitPdu) PduParser.parse(PduUtils.stringToBytes("0107" + NUMBER + "7F00" + HELLO));
        assertEquals(7, submit.getTpMessageReference());
        assertEquals("34912345678", submit.getTpDestinationAddress().getAddressValue());
        assertEquals(0x7F, submit.getTpProtocolIdentifier());
        assertEquals("E8329BFD06", PduUtils.bytesToString(submit.getTpUserData()));

        // 0x22 is the status-report MTI 10 with the qualifier bit 0x20. The discharge time uses
        // the negative zone.
        SmsStatusReportPdu report = (SmsStatusReportPdu) PduParser.parse("2209" + NUMBER + SCTS + SCTS_NEGATIVE + "41");
        assertTrue(report.isTpStatusReportQualifier());
        assertEquals(9, report.getTpMessageReference());
        assertEquals("34912345678", report.getTpRecipientAddress().getAddressValue());
        assertEquals(TIME, report.getTpServiceCentreTimeStamp().toOffsetDateTime());
        // The same wall-clock time at -03:00, which shows that the zone's sign bit was read.
        assertEquals(TIME.withOffsetSameLocal(ZoneOffset.ofHours(-3)), report.getTpDischargeTime().toOffsetDateTime());
        assertEquals(0x41, report.getTpStatus());
    }

    @Test
    void readsEachValidityPeriodFormatOfSubmit() throws Exception {
        // 0x11 (integer TP-VPF) reads a single TP-VP octet, here 0xAA.
        SmsSubmitPdu relative = (SmsSubmitPdu) PduParser.parse("1100" + NUMBER + "0000AA" + HELLO);
        assertEquals(PduConstants.TpValidityPeriodFormat.TP_VPF_INEGER_REPRESENTATION, relative.getTpValidityPeriodFormat());
        assertEquals(0xAA, relative.getTpValidityPeriod());
        assertEquals(5, relative.getTpUserDataLength());

        // 0x19 (semi-octet TP-VPF) reads a seven-octet time stamp instead. TP-UDL must still land
        // on the right octet.
        SmsSubmitPdu absolute = (SmsSubmitPdu) PduParser.parse("1900" + NUMBER + "0000" + SCTS_NEGATIVE + HELLO);
        assertEquals(TIME.withOffsetSameLocal(ZoneOffset.ofHours(-3)), absolute.getTpValidityPeriodTimeStamp().toOffsetDateTime());
        assertEquals(5, absolute.getTpUserDataLength());
    }

    @Test
    void readsAlphanumericAddress() throws Exception {
        // 13 useful semi-octets: "InfoSMS" packed in 7 octets
        SmsDeliverPdu deliver = (SmsDeliverPdu) PduParser.parse("040DD049B7F93D6D4E010000" + SCTS + "00");
        assertEquals(Address.TypeOfNumber.Alphanumeric, deliver.getTpOriginatingAddress().getTypeOfNumber());
        assertEquals("InfoSMS", deliver.getTpOriginatingAddress().getAddressValue());
        // TP-UDL 00 leaves the user data null rather than an empty array.
        assertNull(deliver.getTpUserData());
    }

    @Test
    void truncatedPdusAreRejected() {
        // Each input stops inside a different field: nothing at all, after the first octet, inside
        // the address, before the time stamp, after TP-UDL 5 with no data, before the submit's
        // TP-UDL, and inside a command.
        for (String pdu : new String[] { "", "04", "040B91431932", "04" + NUMBER + "00", "04" + NUMBER + "0000" + SCTS + "05",
                "0107" + NUMBER + "0000", "02070001" }) {
            PduParser.PduParseException ex = assertThrows(PduParser.PduParseException.class, () -> PduParser.parse(pdu), pdu);
            assertEquals("Unexpected end of pdu.", ex.getMessage(), pdu);
        }
        // A time stamp cut after three octets must also fail, though only the exception type is
        // checked.
        assertThrows(PduParser.PduParseException.class, () -> PduParser.parse("04" + NUMBER + "0000622171"));
        // Read as MS-to-SC, the same octets are a truncated command and still fail.
        assertThrows(PduParser.PduParseException.class, () -> PduParser.parse("02070001", MessageDirection.MStoSC, false));
    }

    @Test
    void directionPicksThePduOfEachMti() throws Exception {
        // MS to SC with MTI 00 is a deliver report. errorReport true makes D0 the TP-FCS, and the
        // trailing 00 is TP-PI.
        SmsDeliverReportPdu deliverReport = (SmsDeliverReportPdu) PduParser.parse("00D000", MessageDirection.MStoSC, true);
        assertTrue(deliverReport.isErrorReport());
        assertEquals(0xD0, deliverReport.getTpFailureCause());
        assertInstanceOf(SmsSubmitPdu.class, PduParser.parse("0107" + NUMBER + "0000" + HELLO, MessageDirection.MStoSC, false));
        // MS to SC with MTI 10 is a command. 0x22 also sets the status-report-request bit.
        SmsCommandPdu command = (SmsCommandPdu) PduParser.parse("2207000105" + NUMBER + "020102", MessageDirection.MStoSC, false);
        assertTrue(command.isTpStatusReportRequest());
        assertEquals(1, command.getTpCommandType());
        assertEquals(5, command.getTpMessageNumber());
        assertEquals("34912345678", command.getTpDestinationAddress().getAddressValue());
        assertEquals("0102", PduUtils.bytesToString(command.getTpCommandData()));

        assertInstanceOf(SmsDeliverPdu.class, PduParser.parse("04" + NUMBER + "0000" + SCTS + HELLO, MessageDirection.SCtoMS, false));
        // SC to MS with MTI 01 is a submit report. TP-FCS C5 and TP-PI 00 come before the time
        // stamp.
        SmsSubmitReportPdu submitReport = (SmsSubmitReportPdu) PduParser.parse("01C500" + SCTS, MessageDirection.SCtoMS, true);
        assertEquals(0xC5, submitReport.getTpFailureCause());
        assertEquals(TIME, submitReport.getTpServiceCentreTimeStamp().toOffsetDateTime());
        assertInstanceOf(SmsStatusReportPdu.class, PduParser.parse("0209" + NUMBER + SCTS + SCTS + "00", MessageDirection.SCtoMS, false));
    }

    @Test
    void reportTailMayEndAfterAnyOptionalField() throws Exception {
        // Without the error flag, TP-PI 00 follows the first octet and the data ends after TP-PID
        // 7F. TP-UDL then stays 0.
        SmsDeliverReportPdu upToPid = (SmsDeliverReportPdu) PduParser.parse("00007F", MessageDirection.MStoSC, false);
        assertFalse(upToPid.isErrorReport());
        assertEquals(0x7F, upToPid.getTpProtocolIdentifier());
        assertEquals(0, upToPid.getTpUserDataLength());

        // The data ends after TP-PID 00 and TP-DCS 08, so the alphabet is UCS2 and the user data
        // stays null.
        SmsSubmitReportPdu upToDcs = (SmsSubmitReportPdu) PduParser.parse("0100" + SCTS + "0008", MessageDirection.SCtoMS, false);
        assertEquals(TpDataCodingScheme.DataCodingSchemeAlphabet.UCS2, upToDcs.getTpDataCodingScheme().getAlphabet());
        assertNull(upToDcs.getTpUserData());

        // Read in order: TP-FCS D0, TP-PI 00, TP-PID 00, TP-DCS 04, TP-UDL 02 and the two data
        // octets.
        SmsDeliverReportPdu full = (SmsDeliverReportPdu) PduParser.parse("00D0000004" + "02CAFE", MessageDirection.MStoSC, true);
        assertEquals(2, full.getTpUserDataLength());
        assertEquals("CAFE", PduUtils.bytesToString(full.getTpUserData()));

        // TP-UDL 02 with no data after it fails. So do an error report with no TP-FCS and a submit
        // report that ends before its time stamp.
        assertThrows(PduParser.PduParseException.class, () -> PduParser.parse("0000000002", MessageDirection.MStoSC, false));
        assertThrows(PduParser.PduParseException.class, () -> PduParser.parse("00", MessageDirection.MStoSC, true));
        assertThrows(PduParser.PduParseException.class, () -> PduParser.parse("0100", MessageDirection.SCtoMS, false));
    }

    @Test
    void parsesReportsDirectly() throws Exception {
        SmsSubmitReportPdu submitReport = PduParser.parseSmsSubmitReportPdu(PduUtils.stringToBytes("0100" + SCTS + "7F"), false);
        assertEquals(0x7F, submitReport.getTpProtocolIdentifier());
        // 0x40 sets the header indicator, yet the two octets come back as they were.
        SmsDeliverReportPdu deliverReport = PduParser.parseSmsDeliverReportPdu(PduUtils.stringToBytes("4000000402" + "CAFE"), false);
        assertTrue(deliverReport.isTpUserDataHeaderIndicator());
        assertEquals("CAFE", PduUtils.bytesToString(deliverReport.getTpUserData()));

        // Each direct parser rejects a first octet with the other report's MTI.
        assertThrows(PduParser.PduParseException.class, () -> PduParser.parseSmsSubmitReportPdu(PduUtils.stringToBytes("0000" + SCTS), false));
        assertThrows(PduParser.PduParseException.class, () -> PduParser.parseSmsDeliverReportPdu(PduUtils.stringToBytes("0100"), false));
    }

    @Test
    void readsUserDataHeaderAndText() throws Exception {
        // Concatenation IE (reference 1, 2 parts, part 1), then "abc" from the septet after the header
        byte[] packed = PduUtils.stringToBytes("050003010201C2E231");
        List<InformationElement> ies = PduParser.parseUserDataHeader(packed);
        assertEquals(1, ies.size());
        assertEquals(0x00, ies.get(0).getIdentifier());
        assertArrayEquals(new byte[] { 1, 2, 1 }, ies.get(0).getData());

        PduParser.DecodedUserData text = PduParser.parseTextUserData(packed, GSM7);
        assertEquals("abc", text.getMessage());
        assertEquals(1, text.getInformationElements().size());
        // The unpacked septets, with the header removed, decode to the same text.
        assertEquals("abc", PduParser.decodeUnpackedTextUserData(text.getUnpackedData(), GSM7));

        // After the 6-octet header, UCS2 takes two octets per character: 0041 and 043F.
        assertEquals("A\u043F", PduParser.parseTextUserData(PduUtils.stringToBytes("0500030102010041043F"), UCS2).getMessage());
        assertEquals("A\u043F", PduParser.decodeUnpackedTextUserData(PduUtils.stringToBytes("0041043F"), UCS2));
        assertEquals("A\u043F", PduParser.encodeTextUserData(PduUtils.stringToBytes("0041043F"), UCS2));

        // The header length 0B covers both IEs, and the octets after it, 09CAFE, are returned as
        // data.
        PduParser.UserData binary = PduParser.parseBinaryUserData(PduUtils.stringToBytes("0B000301020108040102030409CAFE"));
        assertEquals(2, binary.getInformationElements().size());
        assertEquals(0x08, binary.getInformationElements().get(1).getIdentifier());
        assertEquals("09CAFE", PduUtils.bytesToString(binary.getData()));

        // A header length of 0 or 1 holds no element: the header is skipped and the list is empty
        assertTrue(PduParser.parseUserDataHeader(PduUtils.stringToBytes("01FF")).isEmpty());
        assertEquals("CAFE", PduUtils.bytesToString(PduParser.parseBinaryUserData(PduUtils.stringToBytes("0105CAFE")).getData()));
        assertEquals("Hi", PduParser.parseTextUserData(PduUtils.stringToBytes("0000320D"), GSM7).getMessage());
        // The length 05 promises more octets than follow, so parsing fails.
        assertThrows(PduParser.PduParseException.class, () -> PduParser.parseUserDataHeader(PduUtils.stringToBytes("05000301")));
    }

    @Test
    void textOfAnotherAlphabetIsRejected() {
        TpDataCodingScheme binary = TpDataCodingScheme.createGeneralGroupDcs(TpDataCodingScheme.DataCodingSchemeAlphabet.BINARY_8BIT);
        byte[] data = PduUtils.stringToBytes("050003010201CAFE");
        // An 8-bit binary coding scheme is not text, so each of the three text decoders throws.
        assertThrows(PduParser.PduParseException.class, () -> PduParser.parseTextUserData(data, binary));
        assertThrows(PduParser.PduParseException.class, () -> PduParser.encodeTextUserData(data, binary));
        assertThrows(PduParser.PduParseException.class, () -> PduParser.decodeUnpackedTextUserData(data, binary));
    }

    @Test
    void mainPrintsTheDecodedHex() {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Autoflush makes every println reach the buffer. The finally block restores System.out
        // even if main throws, so later output is not captured.
        System.setOut(new PrintStream(printed, true));
        try {
            PduParser.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        assertTrue(printed.toString().startsWith("decoded: For example, we can create an instance"), printed.toString());
    }
}
