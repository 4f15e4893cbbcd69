/*
 * Checks the model classes without parsing. The tests cover how Address packs the type of number
 * and numbering plan into its type-of-address octet, how each first-octet flag setter on the six
 * PDU classes touches only its own bit, and what toString and clone produce. assertFlag holds the
 * shared flag check. The last test parses a PDU first, then checks the text and the independence
 * of a clone.
 */
package upm.simsystem.gsm0340;

import static org.junit.jupiter.api.Assertions.*;

import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.junit.jupiter.api.Test;

class PduModelTest {

    @Test
    void addressKeepsTypeOfNumberAndPlanInItsOctet() {
        Address address = PduGeneratorTest.number();
        // 0x91 is bit 7 set, type of number 001 (international) in bits 6 to 4, and plan 0001
        // (E.164) in the low nibble.
        assertEquals((byte) 0x91, address.getTypeOfAddress());
        address.setTypeOfNumber(Address.TypeOfNumber.National_number);
        // Changing the type of number to 010 (national) changes only bits 6 to 4: 0x91 becomes
        // 0xA1.
        assertEquals((byte) 0xA1, address.getTypeOfAddress());
        address.setNumberingPlanIdentification(Address.NumberingPlanIdentification.Private_numbering_plan);
        // The private plan is 1001 in the low nibble, so 0xA1 becomes 0xA9, and the type of number
        // read back is unchanged.
        assertEquals((byte) 0xA9, address.getTypeOfAddress());
        assertEquals(Address.TypeOfNumber.National_number, address.getTypeOfNumber());

        address.setTypeOfAddress((byte) 0x50);
        assertEquals(Address.TypeOfNumber.Alphanumeric, address.getTypeOfNumber());
        assertEquals(Address.NumberingPlanIdentification.Unknown, address.getNumberingPlanIdentification());
        // Setting 0x50 reads back as 0xD0: bit 7 ends up set, type 101 is alphanumeric and plan
        // 0000 is unknown. The address value is kept.
        assertEquals("Address { Type of address = 0xD0, Type of Number = Alphanumeric, Numbering plan = Unknown, Address value = 34912345678 }",
                address.toString());
    }

    // The flag's setter clears only its mask in a full octet and sets only its mask in an empty one.
    static void assertFlag(Pdu pdu, int mask, Consumer<Boolean> setter, BooleanSupplier getter) {
        pdu.setFirstOctet((byte) 0xFF);
        setter.accept(false);
        // Starting from 0xFF shows that clearing the flag leaves the other seven bits set.
        assertEquals((byte) ~mask, pdu.getFirstOctet());
        assertFalse(getter.getAsBoolean());
        pdu.setFirstOctet((byte) 0);
        setter.accept(true);
        // Starting from 0 shows that setting the flag turns on no other bit.
        assertEquals((byte) mask, pdu.getFirstOctet());
        assertTrue(getter.getAsBoolean());
    }

    @Test
    void eachFirstOctetFlagHasItsOwnBit() {
        SmsSubmitPdu submit = new SmsSubmitPdu();
        assertFlag(submit, 0x04, submit::setTpRejectDuplicates, submit::isTpRejectDuplicates);
        assertFlag(submit, 0x80, submit::setTpReplyPath, submit::isTpReplyPath);
        assertFlag(submit, 0x40, submit::setTpUserDataHeaderIndicator, submit::isTpUserDataHeaderIndicator);
        assertFlag(submit, 0x20, submit::setTpStatusReportRequest, submit::isTpStatusReportRequest);
        SmsDeliverPdu deliver = new SmsDeliverPdu();
        assertFlag(deliver, 0x04, deliver::setTpMoreMessagesToSend, deliver::isTpMoreMessagesToSend);
        assertFlag(deliver, 0x80, deliver::setTpReplyPath, deliver::isTpReplyPath);
        assertFlag(deliver, 0x40, deliver::setTpUserDataHeaderIndicator, deliver::isTpUserDataHeaderIndicator);
        assertFlag(deliver, 0x20, deliver::setTpStatusReportIndication, deliver::isTpStatusReportIndication);
        SmsStatusReportPdu statusReport = new SmsStatusReportPdu();
        assertFlag(statusReport, 0x04, statusReport::setTpMoreMessagesToSend, statusReport::isTpMoreMessagesToSend);
        assertFlag(statusReport, 0x20, statusReport::setTpStatusReportQualifier, statusReport::isTpStatusReportQualifier);
        SmsCommandPdu command = new SmsCommandPdu();
        assertFlag(command, 0x40, command::setTpUserDataHeaderIndicator, command::isTpUserDataHeaderIndicator);
        assertFlag(command, 0x20, command::setTpStatusReportRequest, command::isTpStatusReportRequest);
        SmsDeliverReportPdu deliverReport = new SmsDeliverReportPdu(false);
        assertFlag(deliverReport, 0x40, deliverReport::setTpUserDataHeaderIndicator, deliverReport::isTpUserDataHeaderIndicator);
        SmsSubmitReportPdu submitReport = new SmsSubmitReportPdu(false);
        assertFlag(submitReport, 0x40, submitReport::setTpUserDataHeaderIndicator, submitReport::isTpUserDataHeaderIndicator);

        // TP-VPF and TP-MTI replace their own bits only
        submit.setFirstOctet((byte) 0xE7);
        submit.setTpValidityPeriodFormat(PduConstants.TpValidityPeriodFormat.TP_VPF_SEMIOCTET_REPRESENTATION);
        submit.setTpValidityPeriodFormat(PduConstants.TpValidityPeriodFormat.TP_VPF_INEGER_REPRESENTATION);
        // 0xE7 has TP-VPF bits 4 to 3 at 00. Semi-octet sets them to 11 (0xFF), then integer sets
        // them to 10, clearing bit 3 and giving 0xF7, while bits 7 to 5 and the MTI stay as they
        // were.
        assertEquals((byte) 0xF7, submit.getFirstOctet());
        submit.setTpMessageTypeIndicator(PduConstants.TpMti.TP_MTI_SMS_STATUS_REPORT);
        // The status-report MTI is 10, so the low bits 11 of 0xF7 become 10, giving 0xF6.
        assertEquals((byte) 0xF6, submit.getFirstOctet());
        assertEquals(PduConstants.TpMti.TP_MTI_SMS_STATUS_REPORT, submit.getTpMessageTypeIndicator());
    }

    @Test
    void toStringAndCloneShowTheFields() throws Exception {
        SmsSubmitPdu submit = (SmsSubmitPdu) PduParser.parse("1107" + PduParserTest.NUMBER + "0000AA" + PduParserTest.HELLO);
        String text = submit.toString();
        assertTrue(text.contains("First octet: 0x11"), text);
        assertTrue(text.contains("TP-MR: 7"), text);
        // The one-octet TP-VP 0xAA is printed in decimal as 170.
        assertTrue(text.contains("TP-VP: 170"), text);
        assertTrue(text.contains("Address value = 34912345678"), text);
        assertTrue(text.contains("TP-UD: E8329BFD06"), text);

        SmsSubmitPdu clone = submit.clone();
        assertNotSame(submit, clone);
        clone.setTpRejectDuplicates(true);
        assertFalse(submit.isTpRejectDuplicates());
        // The original and the clone differ only in the first octet, which TP-RD changes, so the
        // hex after its first two characters must match.
        assertEquals(PduGenerator.generate(submit).substring(2), PduGenerator.generate(clone).substring(2));
        SmsCommandPdu command = new SmsCommandPdu();
        // With no command data set, TP-CD prints as an empty value.
        assertTrue(command.toString().contains("TP-CD: \n"));
        assertEquals(SmsCommandPdu.class, command.clone().getClass());
    }
}
