import java.util.List;

import upm.simsystem.gsm0340.Address;
import upm.simsystem.gsm0340.PduGenerator;
import upm.simsystem.gsm0340.PduParser;
import upm.simsystem.gsm0340.PduUtils;
import upm.simsystem.gsm0340.SmsSubmitPdu;
import upm.simsystem.gsm0340.TpDataCodingScheme;

/**
 * Builds the SMS-SUBMIT PDUs that send TEXT to NUMBER (international, E.164), prints their hex,
 * then parses each one back and prints its destination and text.
 *
 * java -cp "target/classes:target/dependency/*" examples/SubmitExample.java NUMBER TEXT
 */
public class SubmitExample {

    public static void main(String[] args) throws Exception {
        String number = args[0].replace("+", "");
        String text = args[1];

        // 0 is the GSM 7-bit default alphabet, 8 is UCS2
        boolean gsm7 = PduUtils.selectEncoding(text) == 0;
        TpDataCodingScheme dcs = gsm7 ? TpDataCodingScheme.GENERAL_GROUP_DCS_DEFAULT_ALPHABET
                : TpDataCodingScheme.GENERAL_GROUP_DCS_UCS2;
        List<PduGenerator.UserData> parts = gsm7 ? PduGenerator.generateGsm7UserData(1, text)
                : PduGenerator.generateUcs2UserData(1, text);

        for (PduGenerator.UserData part : parts) {
            SmsSubmitPdu pdu = new SmsSubmitPdu();
            pdu.setTpDestinationAddress(new Address(Address.TypeOfNumber.International_number,
                    Address.NumberingPlanIdentification.Telephone_numbering_plan_E164_E163, number));
            pdu.setTpDataCodingScheme(dcs);
            // More than one part: each starts with a concatenation header
            pdu.setTpUserDataHeaderIndicator(parts.size() > 1);
            pdu.setTpUserData(part.getUserData());
            pdu.setTpUserDataLength(part.getUserDataSize());
            String hex = PduGenerator.generate(pdu);
            System.out.println("PDU: " + hex);

            SmsSubmitPdu parsed = (SmsSubmitPdu) PduParser.parse(hex);
            String partText = parsed.isTpUserDataHeaderIndicator()
                    ? PduParser.parseTextUserData(parsed.getTpUserData(), parsed.getTpDataCodingScheme()).getMessage()
                    : PduParser.encodeTextUserData(parsed.getTpUserData(), parsed.getTpDataCodingScheme());
            System.out.println("  to " + parsed.getTpDestinationAddress().getAddressValue() + ": " + partText);
        }
    }
}
