/*
 * Tests PduGenerator by building each PDU class by hand and comparing the hex with fields written
 * out from GSM 03.40. Most checks also go through roundTrip, so the parser must read back every
 * field the generator writes. The static helpers number() and concatenatedText() and the constants
 * taken from PduParserTest are shared with the other test classes. Other tests cover the limits on
 * user data, address length and concatenation references, how TP-UDL counts header and fill
 * septets, and where long texts are split into concatenated parts.
 */
package upm.simsystem.gsm0340;

import static org.junit.jupiter.api.Assertions.*;
import static upm.simsystem.gsm0340.PduParserTest.*;

import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.List;

import org.junit.jupiter.api.Test;

class PduGeneratorTest {

    /**
     * The international E.164 address +34912345678 that encodes to PduParserTest.NUMBER;
     * PduModelTest reuses it.
     */
    static Address number() {
        return new Address(Address.TypeOfNumber.International_number, Address.NumberingPlanIdentification.Telephone_numbering_plan_E164_E163, "34912345678");
    }

    /**
     * Generates the hex, parses it in the PDU's own direction, then generates again. Matching
     * strings show that the parser and the generator agree on every field that was set.
     * errorReport must match how the report was built, because it decides whether a TP-FCS octet
     * is read after the first octet.
     */
    static String roundTrip(Pdu pdu, boolean errorReport) throws Exception {
        String hex = PduGenerator.generate(pdu);
        assertEquals(hex, PduGenerator.generate(PduParser.parse(hex, pdu.getMessageDirection(), errorReport)));
        return hex;
    }

    @Test
    void generatesEachPduClass() throws Exception {
        SmsDeliverPdu deliver = new SmsDeliverPdu();
        deliver.setTpMoreMessagesToSend(true);
        deliver.setTpStatusReportIndication(true);
        deliver.setTpOriginatingAddress(number());
        deliver.setTpServiceCentreTimeStamp(TIME.toZonedDateTime());
        deliver.setTpUserData(PduUtils.stringToBytes("E8329BFD06"));
        deliver.setTpUserDataLength(5);
        // First octet 0x24 is MTI 00 (deliver) plus 0x04 (TP-MMS) and 0x20 (TP-SRI), the masks
        // that PduModelTest checks. It is followed by the address, TP-PID 00, TP-DCS 00, the time
        // stamp and the user data.
        assertEquals("24" + NUMBER + "0000" + SCTS + HELLO, roundTrip(deliver, false));
        // generateBytes must give the same octets that generate gives as hex.
        assertArrayEquals(PduUtils.stringToBytes("24" + NUMBER + "0000" + SCTS + HELLO), PduGenerator.generateBytes(deliver));

        SmsSubmitPdu submit = new SmsSubmitPdu();
        submit.setTpMessageReference(7);
        submit.setTpDestinationAddress(number());
        submit.setTpValidityPeriodFormat(PduConstants.TpValidityPeriodFormat.TP_VPF_INEGER_REPRESENTATION);
        submit.setTpValidityPeriod(0xAA);
        submit.setTpDataCodingScheme(UCS2);
        submit.setTpUserData(PduUtils.stringToBytes("0041"));
        submit.setTpUserDataLength(2);
        // 0x11 is MTI 01 plus 0x10, the integer TP-VPF. Then come TP-MR 07, the address, TP-PID
        // 00, TP-DCS 08 (UCS2), TP-VP AA, TP-UDL 02 and the two UCS2 octets. TP-UDL counts octets
        // here, not septets.
        assertEquals("1107" + NUMBER + "0008AA020041", roundTrip(submit, false));

        SmsStatusReportPdu statusReport = new SmsStatusReportPdu();
        statusReport.setTpMessageReference(9);
        statusReport.setTpRecipientAddress(number());
        statusReport.setTpServiceCentreTimeStamp(TIME.toZonedDateTime());
        statusReport.setTpDischargeTime(TIME.toZonedDateTime());
        statusReport.setTpStatus((byte) 0x41);
        // 0x02 is the status-report MTI. The service centre time stamp comes before the discharge
        // time, and TP-ST 0x41 comes last.
        assertEquals("0209" + NUMBER + SCTS + SCTS + "41", roundTrip(statusReport, false));

        SmsCommandPdu command = new SmsCommandPdu();
        command.setTpMessageReference(7);
        command.setTpCommandType((byte) 1);
        command.setTpMessageNumber((byte) 5);
        command.setTpDestinationAddress(number());
        command.setTpCommandData(new byte[] { 1, 2 });
        command.setTpCommandDataLength(2);
        // The command carries TP-MR 07, TP-PID 00, TP-CT 01 and TP-MN 05, then the destination
        // address, TP-CDL 02 and the command data 0102.
        assertEquals("0207000105" + NUMBER + "020102", roundTrip(command, false));

        SmsDeliverReportPdu deliverReport = new SmsDeliverReportPdu(true);
        deliverReport.setTpFailureCause(0xD0);
        deliverReport.setTpParameterIndicator((byte) 0x07);
        deliverReport.setTpDataCodingSchemeValue((byte) 0x04);
        deliverReport.setTpUserData(new byte[] { (byte) 0xCA, (byte) 0xFE });
        deliverReport.setTpUserDataLength(2);
        // Because the report is an error report, TP-FCS D0 follows the first octet. Then come
        // TP-PI 07, TP-PID 00, TP-DCS 04, TP-UDL 02 and the data.
        assertEquals("00D007000402CAFE", roundTrip(deliverReport, true));

        SmsSubmitReportPdu submitReport = new SmsSubmitReportPdu(false);
        submitReport.setTpServiceCentreTimeStamp(TIME.toZonedDateTime());
        submitReport.setTpProtocolIdentifier((byte) 0x7F);
        // With only TP-PID set, the generator still writes TP-DCS 00 and TP-UDL 00 after it.
        assertEquals("0100" + SCTS + "7F0000", roundTrip(submitReport, false));
    }

    @Test
    void negativeTimeZoneKeepsItsSign() throws Exception {
        // The same local time as PduParserTest.TIME but at -03:00, so the expected hex differs
        // from SCTS only in the zone octet.
        ZonedDateTime validity = ZonedDateTime.of(2026, 12, 17, 23, 30, 5, 0, ZoneOffset.ofHours(-3));
        SmsSubmitPdu submit = new SmsSubmitPdu();
        submit.setTpDestinationAddress(number());
        submit.setTpValidityPeriodFormat(PduConstants.TpValidityPeriodFormat.TP_VPF_SEMIOCTET_REPRESENTATION);
        submit.setTpValidityPeriodTimeStamp(validity);
        // 0x19 is MTI 01 plus 0x18, the semi-octet TP-VPF, so a seven-octet time stamp replaces
        // the one-octet TP-VP.
        String hex = PduGenerator.generate(submit);
        // The zone octet 0x29: quarters 1 and 2 with the sign in bit 3 of the first digit
        assertEquals("1900" + NUMBER + "0000" + SCTS_NEGATIVE + "00", hex);
        SmsSubmitPdu parsed = (SmsSubmitPdu) PduParser.parse(hex);
        // Offsets are compared rather than ZonedDateTime objects, so only the instant and the
        // offset must match.
        assertEquals(validity.toOffsetDateTime(), parsed.getTpValidityPeriodTimeStamp().toOffsetDateTime());
    }

    @Test
    void rejectsUserDataOverItsLimitOrMissing() {
        SmsSubmitPdu septets = new SmsSubmitPdu();
        septets.setTpDestinationAddress(number());
        // 161 septets is one more than the 160 allowed. The byte array is sized to 141 octets, so
        // the length limit is tested rather than missing data.
        septets.setTpUserData(new byte[141]);
        septets.setTpUserDataLength(161);
        assertThrows(PduGenerator.PduGeneratorException.class, () -> PduGenerator.generate(septets));

        SmsDeliverPdu octets = new SmsDeliverPdu();
        octets.setTpOriginatingAddress(number());
        octets.setTpServiceCentreTimeStamp(TIME.toZonedDateTime());
        octets.setTpDataCodingScheme(UCS2);
        octets.setTpUserData(new byte[141]);
        // With UCS2, TP-UDL counts octets, and the limit is 140.
        octets.setTpUserDataLength(141);
        assertThrows(PduGenerator.PduGeneratorException.class, () -> PduGenerator.generate(octets));

        SmsSubmitReportPdu noData = new SmsSubmitReportPdu(false);
        noData.setTpServiceCentreTimeStamp(TIME.toZonedDateTime());
        noData.setTpUserDataLength(1);
        // A TP-UDL of 1 with no user data set is rejected, not written as a bare length.
        assertThrows(PduGenerator.PduGeneratorException.class, () -> PduGenerator.generate(noData));

        SmsDeliverReportPdu emptyData = new SmsDeliverReportPdu(false);
        emptyData.setTpUserData(new byte[0]);
        emptyData.setTpUserDataLength(1);
        // An empty array fails the same way, so the check compares the length with the data, not
        // only with null.
        assertThrows(PduGenerator.PduGeneratorException.class, () -> PduGenerator.generate(emptyData));

        SmsCommandPdu noCommandData = new SmsCommandPdu();
        noCommandData.setTpDestinationAddress(number());
        noCommandData.setTpCommandDataLength(1);
        // The same rule holds for TP-CDL against missing command data.
        assertThrows(PduGenerator.PduGeneratorException.class, () -> PduGenerator.generate(noCommandData));
    }

    @Test
    void alphanumericAddressFitsTenOctets() throws Exception {
        SmsDeliverPdu deliver = new SmsDeliverPdu();
        deliver.setTpServiceCentreTimeStamp(TIME.toZonedDateTime());
        // 11 characters pack into 10 octets, 12 into 11
        deliver.setTpOriginatingAddress(new Address(Address.TypeOfNumber.Alphanumeric, Address.NumberingPlanIdentification.Unknown, "ABCDEFGHIJK"));
        SmsDeliverPdu parsed = (SmsDeliverPdu) PduParser.parse(PduGenerator.generate(deliver));
        assertEquals("ABCDEFGHIJK", parsed.getTpOriginatingAddress().getAddressValue());

        deliver.setTpOriginatingAddress(new Address(Address.TypeOfNumber.Alphanumeric, Address.NumberingPlanIdentification.Unknown, "ABCDEFGHIJKL"));
        // Twelve characters need 84 bits, which round up to 11 octets and exceed the limit.
        assertThrows(PduGenerator.PduGeneratorException.class, () -> PduGenerator.generate(deliver));
    }

    @Test
    void buildsUserDataWithHeaderAndLength() throws Exception {
        InformationElement ie = PduGenerator.generateConcatenatedMessageInformationElement(1, 2, 1);
        // "abc" starts on the septet after the 6-octet header: 7 septets + 3 = TP-UDL 10
        PduGenerator.UserData packed = PduGenerator.generateUserDataSeptets(ie, "abc");
        assertEquals("050003010201C2E231", PduUtils.bytesToString(packed.getUserData()));
        assertEquals(10, packed.getUserDataSize());
        // The single-IE and list overloads must give the same octets.
        assertEquals("050003010201C2E231", PduUtils.bytesToString(PduGenerator.generateUserDataSeptets(List.of(ie), "abc").getUserData()));

        PduGenerator.UserData plain = PduGenerator.generateUserDataSeptets("hello");
        assertEquals("E8329BFD06", PduUtils.bytesToString(plain.getUserData()));
        assertEquals(5, plain.getUserDataSize());
        // Without packing, each septet takes a whole octet: "hello" becomes 68 65 6C 6C 6F, and
        // TP-UDL is still 5.
        PduGenerator.UserData unpacked = PduGenerator.generateUserDataSeptets((List<InformationElement>) null, "hello", false);
        assertEquals("68656C6C6F", PduUtils.bytesToString(unpacked.getUserData()));
        assertEquals(5, unpacked.getUserDataSize());

        InformationElement other = new InformationElement(0x08, new byte[] { 1, 2, 3, 4 });
        PduGenerator.UserData octets = PduGenerator.generateUserData(List.of(ie, other), new byte[] { (byte) 0xCA });
        // The header length is 0x0B: 5 octets for the concatenation IE plus 6 for the 08 IE with
        // its four data octets. The header-length octet brings the header to 12 octets, and the
        // one data octet makes 13. Binary user data counts octets, not septets.
        assertEquals("0B0003010201080401020304CA", PduUtils.bytesToString(octets.getUserData()));
        assertEquals(13, octets.getUserDataSize());
        // A 6-octet header plus 2 data octets gives 8.
        assertEquals(8, PduGenerator.generateUserData(ie, new byte[] { (byte) 0xCA, (byte) 0xFE }).getUserDataSize());

        // Each of the three values must fit in one octet in the range 0 to 255, so 256 or a
        // negative number throws IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> PduGenerator.generateConcatenatedMessageInformationElement(256, 1, 1));
        assertThrows(IllegalArgumentException.class, () -> PduGenerator.generateConcatenatedMessageInformationElement(1, -1, 1));
        assertThrows(IllegalArgumentException.class, () -> PduGenerator.generateConcatenatedMessageInformationElement(1, 1, 256));
    }

    @Test
    void unpackedSeptetsWithHeaderCountTheFillSeptets() throws Exception {
        InformationElement ie = PduGenerator.generateConcatenatedMessageInformationElement(1, 2, 1);
        // Unpacked text still counts the 6-octet header as 7 septets, so TP-UDL is 7 + 3 = 10,
        // while the octets hold the three characters one per octet.
        PduGenerator.UserData unpacked = PduGenerator.generateUserDataSeptets(ie, "abc", false);
        assertEquals("050003010201616263", PduUtils.bytesToString(unpacked.getUserData()));
        assertEquals(10, unpacked.getUserDataSize());

        List<PduGenerator.UserData> parts = PduGenerator.generateGsm7UserData(1, "a".repeat(200), false);
        assertEquals(160, parts.get(0).getUserDataSize());
        // A part holds at most 160 septets, 7 of them taken by the header, so the 200 characters
        // split into 153 + 47.
        assertEquals(7 + 47, parts.get(1).getUserDataSize());
    }

    /**
     * Checks each part's header: reference 200, the total part count and a part number that starts
     * at 1. It then joins the decoded texts so the caller can compare them with the input.
     */
    static String concatenatedText(List<PduGenerator.UserData> parts, TpDataCodingScheme dcs) throws Exception {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < parts.size(); i++) {
            PduUtils.ConcatenationHeader header = PduUtils.parseConcatenationHeader(parts.get(i).getUserData());
            assertEquals(200, header.getConcatinationReference());
            assertEquals(parts.size(), header.getTotalParts());
            assertEquals(i + 1, header.getPartNumber());
            text.append(PduParser.parseTextUserData(parts.get(i).getUserData(), dcs).getMessage());
        }
        return text.toString();
    }

    @Test
    void splitsLongMessagesIntoConcatenatedParts() throws Exception {
        List<PduGenerator.UserData> single = PduGenerator.generateGsm7UserData(200, "a".repeat(160));
        assertEquals(1, single.size());
        assertEquals(160, single.get(0).getUserDataSize());
        // 160 septets packed 7 bits each fill exactly 140 octets. A single part gets no header, so
        // all 160 septets hold text.
        assertEquals(140, single.get(0).getUserData().length);
        String gsm7 = "a".repeat(153) + "bcdefghi";
        List<PduGenerator.UserData> gsm7Parts = PduGenerator.generateGsm7UserData(200, gsm7);
        assertEquals(2, gsm7Parts.size());
        assertEquals(160, gsm7Parts.get(0).getUserDataSize());
        // 161 characters split into 153 characters (7 + 153 = 160) and 8 characters (7 + 8).
        assertEquals(7 + 8, gsm7Parts.get(1).getUserDataSize());
        assertEquals(gsm7, concatenatedText(gsm7Parts, GSM7));

        assertEquals(140, PduGenerator.generateUcs2UserData(200, "\u0436".repeat(70)).get(0).getUserDataSize());
        String ucs2 = "\u0436".repeat(71);
        List<PduGenerator.UserData> ucs2Parts = PduGenerator.generateUcs2UserData(200, ucs2);
        assertEquals(2, ucs2Parts.size());
        // 70 UCS2 characters fill 140 octets, so 71 need two parts. The 6-octet header leaves 134
        // octets, or 67 characters, in the first part and 4 characters (8 octets) in the second.
        assertEquals(6 + 134, ucs2Parts.get(0).getUserDataSize());
        assertEquals(6 + 8, ucs2Parts.get(1).getUserDataSize());
        assertEquals(ucs2, concatenatedText(ucs2Parts, UCS2));

        assertEquals(1, PduGenerator.generateUserData(200, new byte[140]).size());
        List<PduGenerator.UserData> binaryParts = PduGenerator.generateUserData(200, new byte[300]);
        assertEquals(3, binaryParts.size());
        // Binary data gets 134 octets per part: 134 + 134 + 32 = 300 makes three parts.
        assertEquals(6 + 32, binaryParts.get(2).getUserDataSize());
        assertEquals(3, PduUtils.parseConcatenationHeader(binaryParts.get(2).getUserData()).getPartNumber());
    }

    @Test
    void splitKeepsAnEscapePairWhole() throws Exception {
        // The euro sign is an escape plus a character: 152 + 2 octets no longer fit 153
        String text = "x".repeat(152) + "\u20AC" + "abcdefghij";
        List<PduGenerator.UserData> parts = PduGenerator.generateGsm7UserData(200, text);
        assertEquals(2, parts.size());
        // The first part stops after the 152 plain characters, and the escape pair opens the
        // second part.
        assertEquals(7 + 152, parts.get(0).getUserDataSize());
        assertEquals(text, concatenatedText(parts, GSM7));
    }

    @Test
    void messageIdOver255IsRejected() {
        // The reference is written as a single octet, so 256 is rejected in each of the three
        // splitters.
        assertThrows(PduGenerator.PduGeneratorException.class, () -> PduGenerator.generateGsm7UserData(256, "a"));
        assertThrows(PduGenerator.PduGeneratorException.class, () -> PduGenerator.generateUcs2UserData(256, "a"));
        assertThrows(PduGenerator.PduGeneratorException.class, () -> PduGenerator.generateUserData(256, new byte[1]));
    }
}
