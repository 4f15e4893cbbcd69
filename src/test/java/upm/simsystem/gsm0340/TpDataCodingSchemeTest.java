/*
 * Tests that TpDataCodingScheme builds and decodes TP-DCS octets for the general, message waiting
 * and class groups. They also check that getters for fields a group does not carry throw
 * NotApplicableException. Each expected byte value below can be read bit by bit, as the comments
 * trace.
 */
package upm.simsystem.gsm0340;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import upm.simsystem.gsm0340.TpDataCodingScheme.DataCodingSchemeAlphabet;
import upm.simsystem.gsm0340.TpDataCodingScheme.DataCodingSchemeGroup;
import upm.simsystem.gsm0340.TpDataCodingScheme.MessageClass;
import upm.simsystem.gsm0340.TpDataCodingScheme.MessageWaitingIndicationType;
import upm.simsystem.gsm0340.TpDataCodingScheme.MessageWaitingMode;
import upm.simsystem.gsm0340.TpDataCodingScheme.NotApplicableException;

class TpDataCodingSchemeTest {

    @Test
    void decodesEachCodingGroup() throws Exception {
        // 0x39 is 0011 1001: group bits 00, the compressed bit 5 set, the class-present bit 4 set,
        // alphabet bits 10 for UCS2 and class bits 01.
        TpDataCodingScheme general = TpDataCodingScheme.createGeneralGroupDcs(DataCodingSchemeAlphabet.UCS2, MessageClass.CLASS1, true);
        assertEquals(0x39, general.getDcs());
        assertEquals(DataCodingSchemeGroup.GENERAL_DATACODING_GROUP, general.getGroup());
        assertEquals(DataCodingSchemeAlphabet.UCS2, general.getAlphabet());
        assertEquals(MessageClass.CLASS1, general.getMessageClass());
        assertTrue(general.isCompressed());
        assertTrue(general.isMessageClass());
        // Passing a class without the compression flag still sets bit 4: 0x12 is 0001 0010, with
        // default alphabet 00 and class bits 10.
        assertEquals(0x12, TpDataCodingScheme.createGeneralGroupDcs(DataCodingSchemeAlphabet.DEFAULT_ALPHABIT, MessageClass.CLASS2).getDcs());
        assertEquals(0x08, TpDataCodingScheme.GENERAL_GROUP_DCS_UCS2.getDcs());

        // 0xEA is 1110 1010: high nibble 1110 selects storing with UCS2, bit 3 marks the indicator
        // active and low bits 10 select email.
        TpDataCodingScheme waiting = TpDataCodingScheme.createMessageWaitingIndicationGroupDcs(MessageWaitingMode.SAVE_MESSAGE_UCS2,
                MessageWaitingIndicationType.EMAIL_MESSAGE_WAITING, true);
        assertEquals((byte) 0xEA, waiting.getDcs());
        assertEquals(DataCodingSchemeGroup.MESSAGE_WAITING_INDICATION_GROUP, waiting.getGroup());
        assertEquals(DataCodingSchemeAlphabet.UCS2, waiting.getAlphabet());
        assertEquals(MessageWaitingMode.SAVE_MESSAGE_UCS2, waiting.getMessageWaitingMode());
        assertEquals(MessageWaitingIndicationType.EMAIL_MESSAGE_WAITING, waiting.getMessageWaitingType());
        assertTrue(waiting.isMessageWaitingIndicatorActive());
        // 0xD1 has high nibble 1101, the store mode with default alphabet, and bit 3 clear, so the
        // indicator reads as inactive.
        assertEquals(DataCodingSchemeAlphabet.DEFAULT_ALPHABIT, new TpDataCodingScheme((byte) 0xD1).getAlphabet());
        assertFalse(new TpDataCodingScheme((byte) 0xD1).isMessageWaitingIndicatorActive());

        // 0xF6 is 1111 0110: high nibble 1111 selects the class group, bit 2 selects 8-bit data
        // and low bits 10 select class 2.
        TpDataCodingScheme classGroup = TpDataCodingScheme.createDataCodingMessageClassGroupDcs(DataCodingSchemeAlphabet.BINARY_8BIT, MessageClass.CLASS2);
        assertEquals((byte) 0xF6, classGroup.getDcs());
        assertEquals(DataCodingSchemeGroup.DATA_CODING_MESSAGE_CLASS_GROUP, classGroup.getGroup());
        assertEquals(DataCodingSchemeAlphabet.BINARY_8BIT, classGroup.getAlphabet());
        assertEquals(MessageClass.CLASS2, classGroup.getMessageClass());
        assertTrue(classGroup.isMessageClass());

        // The whole string is pinned, so any change to the field order or wording of toString
        // breaks this check.
        assertEquals("TpDataCodingScheme { dcs value = 0xEA, coding group = MESSAGE_WAITING_INDICATION_GROUP, alphabet = UCS2, is active = true,"
                + " message waiting indicator mode = SAVE_MESSAGE_UCS2, message waiting indicator type = EMAIL_MESSAGE_WAITING]", waiting.toString());
        assertTrue(general.toString().contains("is compressed = true, has message class = true, message class = CLASS1"));
        assertTrue(classGroup.toString().contains("message class = CLASS2"));
    }

    @Test
    void fieldsTheGroupLacksAreNotApplicable() {
        // 0x01 is in the general group with bit 4 clear, so its low bits are not read as a class,
        // and the message waiting getters throw as well.
        TpDataCodingScheme noClassFlag = new TpDataCodingScheme((byte) 0x01);
        assertFalse(noClassFlag.isMessageClass());
        assertThrows(NotApplicableException.class, noClassFlag::getMessageClass);
        assertThrows(NotApplicableException.class, noClassFlag::getMessageWaitingMode);
        assertThrows(NotApplicableException.class, noClassFlag::getMessageWaitingType);
        assertThrows(NotApplicableException.class, noClassFlag::isMessageWaitingIndicatorActive);

        // 0xF4 is in the class group, which has no compression bit.
        TpDataCodingScheme classGroup = new TpDataCodingScheme((byte) 0xF4);
        assertThrows(NotApplicableException.class, classGroup::isCompressed);
        assertThrows(NotApplicableException.class, classGroup::getMessageWaitingMode);

        // 0xC8 has high nibble 1100, a message waiting group that carries neither a class nor
        // compression.
        TpDataCodingScheme waiting = new TpDataCodingScheme((byte) 0xC8);
        assertThrows(NotApplicableException.class, waiting::getMessageClass);
        assertThrows(NotApplicableException.class, waiting::isCompressed);

        // 0x48 has top bits 01 and decodes as RESERVED_1, which reports the default alphabet even
        // though bits 3..2 are 10, and has no class.
        TpDataCodingScheme reserved = new TpDataCodingScheme((byte) 0x48);
        assertEquals(DataCodingSchemeGroup.RESERVED_1, reserved.getGroup());
        assertEquals(DataCodingSchemeAlphabet.DEFAULT_ALPHABIT, reserved.getAlphabet());
        assertFalse(reserved.isMessageClass());
        assertThrows(NotApplicableException.class, reserved::getMessageClass);
        // 0x80, with top nibble 1000, decodes as RESERVED_2.
        assertEquals(DataCodingSchemeGroup.RESERVED_2, new TpDataCodingScheme((byte) 0x80).getGroup());
    }
}
