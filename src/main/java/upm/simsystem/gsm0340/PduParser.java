/*
 * Turns GSM 03.40 SMS TPDUs into Pdu objects, and decodes their user data into information
 * elements and text; input is bytes or a string converted by PduUtils.stringToBytes. Each parse
 * entry point reads the first octet and masks out the TP-MTI. It then hands that octet and the
 * same ByteArrayInputStream to a type-specific method, which reads the remaining fields in wire
 * order through shared helpers for addresses, semi-octet timestamps and stream copying. Because an
 * MTI value alone is ambiguous, the direction-aware overloads also use the message direction and
 * an error-report flag to choose between a message and its report or command counterpart. User
 * data is handled separately: parseUserDataHeader reads the header, and parseBinaryUserData or
 * parseTextUserData split it from the payload and decode text as GSM 7-bit or UCS-2.
 */
package upm.simsystem.gsm0340;

import com.cloudhopper.commons.charset.Charset;
import com.cloudhopper.commons.charset.CharsetUtil;
import com.cloudhopper.commons.charset.GSMBitPacker;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.HexFormat;
import java.util.List;

public class PduParser {

    /**
     * Checked exception raised for malformed or truncated PDUs and for unsupported alphabets; the
     * stream-reading code wraps its IOExceptions in it, so callers handle a single exception type.
     */
    public static class PduParseException extends Exception {

        private static final long serialVersionUID = 4106758592474178327L;

        public PduParseException() {
            super();
        }

        public PduParseException(String message) {
            super(message);
        }

        public PduParseException(String message, Throwable cause) {
            super(message, cause);
        }

        public PduParseException(Throwable cause) {
            // Reuses the cause's message as this exception's own message, so the wrapped text
            // shows without walking the cause chain.
            super(cause.getMessage(), cause);
        }
    }

    /**
     * Converts the text form with PduUtils.stringToBytes, then parses it without direction
     * information, so the MTI alone selects the PDU type.
     */
    public static Pdu parse(String data) throws PduParseException {
        return parse(PduUtils.stringToBytes(data));
    }

    /**
     * Direction-blind parse: the deliver value is always read as SMS-DELIVER, the submit value as
     * SMS-SUBMIT and the status-report value as SMS-STATUS-REPORT. Reports and commands reuse
     * those values and need the overload that takes a MessageDirection.
     */
    public static Pdu parse(byte[] data) throws PduParseException {

        ByteArrayInputStream bs = new ByteArrayInputStream(data);

        //processing first octet
        byte firstOctet = (byte) bs.read();
        // read() returns -1 on an empty array and the cast keeps it -1, so an empty input fails
        // here with "Unexpected end of pdu.".
        checkReturnValue(firstOctet);

        // Only the TP-MTI bits select the type; the full first octet is still passed on, because
        // its other flags belong to the PDU.
        PduConstants.TpMti mti = PduConstants.TpMti.valueOf((byte) (firstOctet & PduConstants.TP_MTI_MASK));

        try {
            // IOExceptions thrown by the type parsers while reading the shared stream are caught
            // below and rewrapped as PduParseException.
            switch (mti) {
                //SC -> MS
                case TP_MTI_SMS_DELIVER:
                    return parseSmsDeliverPdu(firstOctet, bs);
                //MS -> SC
                case TP_MTI_SMS_SUBMIT:
                    return parseSmsSubmitPdu(firstOctet, bs);
                //SC -> MS
                case TP_MTI_SMS_STATUS_REPORT:
                    return parseSmsStatusReportPdu(firstOctet, bs);
                default:
                    throw new PduParseException(String.format("Unknown %s enumeratin value: %s.", 
                            PduConstants.TpMti.class.toString(), mti));
            }
        } catch (IOException ex) {
            throw new PduParseException(ex);
        }
    }

    public static Pdu parse(String data, MessageDirection md, boolean errorReport) throws PduParseException {
        return parse(PduUtils.stringToBytes(data), md, errorReport);
    }
    
    /**
     * The same MTI value names different PDU types in each direction, so md picks the variant.
     * errorReport tells the report parsers whether a TP-Failure-Cause octet comes first.
     */
    public static Pdu parse(byte[] data, MessageDirection md, boolean errorReport) throws PduParseException {

        ByteArrayInputStream bs = new ByteArrayInputStream(data);

        //processing first octet
        byte firstOctet = (byte) bs.read();
        checkReturnValue(firstOctet);

        PduConstants.TpMti mti = PduConstants.TpMti.valueOf((byte) (firstOctet & PduConstants.TP_MTI_MASK));

        try {
            switch (mti) {
                //SC -> MS
                case TP_MTI_SMS_DELIVER:
                    // Deliver value: SCtoMS means an SMS-DELIVER; any other direction means the
                    // mobile's SMS-DELIVER-REPORT.
                    return md == MessageDirection.SCtoMS
                        ? parseSmsDeliverPdu(firstOctet, bs)
                        : parseSmsDeliverReportPdu(firstOctet, bs, errorReport);
                //MS -> SC
                case TP_MTI_SMS_SUBMIT:
                    // Submit value: sent from the SC it is the SMS-SUBMIT-REPORT; otherwise it is
                    // the mobile's SMS-SUBMIT.
                    return md == MessageDirection.SCtoMS
                        ? parseSmsSubmitReportPdu(firstOctet, bs, errorReport)
                        : parseSmsSubmitPdu(firstOctet, bs);
                //SC->MS, MS->SC
                case TP_MTI_SMS_STATUS_REPORT:
                    // Status-report value: from the SC it is an SMS-STATUS-REPORT; otherwise it is
                    // an SMS-COMMAND sent by the mobile.
                    return md == MessageDirection.SCtoMS
                        ? parseSmsStatusReportPdu(firstOctet, bs)
                        : parseSmsCommandPdu(firstOctet, bs);
                default:
                    throw new PduParseException(String.format("Unknown %s enumeratin value: %s.", 
                            PduConstants.TpMti.class.toString(), mti));
            }
        } catch (IOException ex) {
            throw new PduParseException(ex);
        }
    }
    
    
    /**
     * Takes the int from InputStream.read, where -1 marks end of stream; mandatory single-octet
     * fields are checked through it.
     */
    private static void checkReturnValue(int value) throws PduParseException{
        if(value == -1)
            throw new PduParseException("Unexpected end of pdu.");
    }
       
    /**
     * Reads SMS-DELIVER fields in fixed order: originating address, protocol identifier, coding
     * scheme, seven-octet service-centre timestamp, user data length, then user data. Each read
     * advances the shared stream, so reordering these blocks would shift every later field.
     */
    private static SmsDeliverPdu parseSmsDeliverPdu(byte firstOctet, ByteArrayInputStream bs) throws IOException, PduParseException{
        SmsDeliverPdu pdu = new SmsDeliverPdu();
        pdu.setFirstOctet(firstOctet);
        
         //processing tpOriginatingAddress
        {
            // The address carries its own digit count, which decides how many octets this block
            // consumes.
            Address address = parseAddress(bs);
            pdu.setTpOriginatingAddress(address);
        }
        
        //tp protocol identifier
        {
            int val = bs.read();
            checkReturnValue(val);
            pdu.setTpProtocolIdentifier((byte)val);
        }
        
        //tp data coding sheme
        {
            int val = bs.read();
            checkReturnValue(val);
            pdu.setTpDataCodingSchemeValue((byte)val);
        }
        
        //TP-Service-Centre-Time-Stamp
        {
           // Always consumes exactly seven octets; fewer remaining throws PduParseException.
           ZonedDateTime dateTime = parseTimeStamp(bs);
           pdu.setTpServiceCentreTimeStamp(dateTime);
        }
        
        //TP User Length
        {
            // TP-UDL is stored as read; for 7-bit text it counts septets rather than octets, so it
            // is not used as the byte count for the copy below.
            int dataLen = bs.read();
            checkReturnValue(dataLen);
            pdu.setTpUserDataLength(dataLen);
            
            if(dataLen != 0){
                // A nonzero length with nothing left in the stream is a truncated PDU. A zero
                // length leaves user data unset even if octets remain.
                if(bs.available() > 0){
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    // Every remaining octet is taken as user data, header included.
                    copy(bs, baos);
                    byte[] data = baos.toByteArray();
                    pdu.setTpUserData(data);
                }
                else {
                    throw new PduParseException("Unexpected end of pdu.");
                }
            }
                
        }
        return pdu;
    }
        
    /**
     * Reads SMS-SUBMIT fields in wire order: message reference, destination address, protocol
     * identifier, coding scheme, optional validity period, user data length and user data.
     */
    private static SmsSubmitPdu parseSmsSubmitPdu(byte firstOctet, ByteArrayInputStream bs) throws IOException, PduParseException{
        SmsSubmitPdu pdu = new SmsSubmitPdu();
        pdu.setFirstOctet(firstOctet);
        
        // TP-MessageReference
        {
            int messageReference = bs.read();
            checkReturnValue(messageReference);
            pdu.setTpMessageReference(messageReference);
        }

        // TP-Destination-Address
        {
            Address address = parseAddress(bs);
            pdu.setTpDestinationAddress(address);
        }

        //tp protocol identifier
        {
            int val = bs.read();
            checkReturnValue(val);
            pdu.setTpProtocolIdentifier((byte) val);
        }

        //tp data coding scheme
        {
            int val = bs.read();
            checkReturnValue(val);
            pdu.setTpDataCodingSchemeValue((byte) val);
        }

        //tp-validity-period
        if (pdu.getTpValidityPeriodFormat()
                == PduConstants.TpValidityPeriodFormat.TP_VPF_INEGER_REPRESENTATION) {
            // The validity period has one of three shapes, chosen by the format the pdu reports: a
            // single relative octet, or a seven-octet absolute timestamp. For any other format
            // nothing is read, and the length octet follows directly.
            int validityPeriod = bs.read();
            pdu.setTpValidityPeriod(validityPeriod);
        } else if (pdu.getTpValidityPeriodFormat()
                == PduConstants.TpValidityPeriodFormat.TP_VPF_SEMIOCTET_REPRESENTATION) {
            ZonedDateTime dateTime = parseTimeStamp(bs);
            pdu.setTpValidityPeriodTimeStamp(dateTime);
        }

        //TP User Length
        {
            // Same rule as in parseSmsDeliverPdu: the declared length is stored, while the array
            // holds every remaining octet.
            int dataLen = bs.read();
            checkReturnValue(dataLen);
            pdu.setTpUserDataLength(dataLen);
            
            if(dataLen != 0){
                if(bs.available() > 0){
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    copy(bs, baos);
                    byte[] data = baos.toByteArray();
                    pdu.setTpUserData(data);
                }
                else {
                    throw new PduParseException("Unexpected end of pdu.");
                }
            }
        }
        return pdu;
    }
    
    
    /**
     * Standalone entry for an SMS-SUBMIT-REPORT: the first octet must carry the submit MTI value,
     * and any other value is rejected.
     */
    public static SmsSubmitReportPdu parseSmsSubmitReportPdu(byte[] data, boolean errorReport) throws PduParseException {
        ByteArrayInputStream bs = new ByteArrayInputStream(data);

        //processing first octet
        byte firstOctet = (byte) bs.read();
        checkReturnValue(firstOctet);

        PduConstants.TpMti mti = PduConstants.TpMti.valueOf((byte) (firstOctet & PduConstants.TP_MTI_MASK));

        try {
            switch (mti) {
                case TP_MTI_SMS_SUBMIT:
                    return parseSmsSubmitReportPdu(firstOctet, bs, errorReport);
                default:
                    throw new PduParseException(String.format("Unknown %s enumeratin value: %s.", 
                            PduConstants.TpMti.class.toString(), mti));
            }
        } catch (IOException ex) {
            throw new PduParseException(ex);
        }
    }
        
    /**
     * Parses an optional failure cause and the parameter indicator, then a mandatory seven-octet
     * timestamp. Protocol identifier, coding scheme and user data follow, and each may be absent
     * at the end of input.
     */
    private static SmsSubmitReportPdu parseSmsSubmitReportPdu(
        byte firstOctet, 
        ByteArrayInputStream bs, 
        boolean errorReport
    ) throws IOException, PduParseException{
        SmsSubmitReportPdu pdu = new SmsSubmitReportPdu(errorReport);
        pdu.setFirstOctet(firstOctet);
                
        // The failure cause is read only for error reports. For a non-error report the next octet
        // is the parameter indicator, so a wrong flag shifts every later field.
        if(errorReport){
            //TP-Failure cause
            int failureCause = bs.read();
            checkReturnValue(failureCause);
            pdu.setTpFailureCause(failureCause);
        }
        
        //TP=Parameter-Indicator
        int parameterIndicator = bs.read();
        pdu.setTpParameterIndicator((byte)parameterIndicator);
        
        {
            ZonedDateTime dateTime = parseTimeStamp(bs);
            pdu.setTpServiceCentreTimeStamp(dateTime);
        }
        
        //tp protocol identifier
        {
            int val = bs.read();
            // End of input here, or at either later field, is not an error: the pdu comes back
            // with only the fields read so far. A report that ends right after its timestamp
            // therefore parses successfully.
            if(val == -1)
                 return pdu;
            pdu.setTpProtocolIdentifier((byte)val);
        }
        
        //TP-Data-Coding-Scheme
        {
            int val = bs.read();
            if(val == -1)
                 return pdu;
            pdu.setTpDataCodingSchemeValue((byte)val);
        }
        
        //tp user data length
        {
            int val = bs.read();
            
            if(val == -1)
                 return pdu;
            pdu.setTpUserDataLength(val);
        
            //TP-User-Data
            if(val != 0){
                // Once a nonzero length has been read, the user data is mandatory; its absence
                // throws instead of returning the partial pdu.
                if(bs.available() > 0){
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    copy(bs, baos);
                    byte[] data = baos.toByteArray();
                    pdu.setTpUserData(data);
                }
                else {
                    throw new PduParseException("Unexpected end of pdu.");
                }
            }
        }
        return pdu;
    }
    
    
    /**
     * Standalone entry for an SMS-DELIVER-REPORT; only the deliver MTI value is accepted.
     */
    public static SmsDeliverReportPdu parseSmsDeliverReportPdu(byte[] data, boolean errorReport) throws PduParseException {
        ByteArrayInputStream bs = new ByteArrayInputStream(data);

        //processing first octet
        byte firstOctet = (byte) bs.read();
        checkReturnValue(firstOctet);

        PduConstants.TpMti mti = PduConstants.TpMti.valueOf((byte) (firstOctet & PduConstants.TP_MTI_MASK));

        try {
            switch (mti) {
                case TP_MTI_SMS_DELIVER:
                    return parseSmsDeliverReportPdu(firstOctet, bs, errorReport);
                default:
                    throw new PduParseException(String.format("Unknown %s enumeratin value: %s.", 
                            PduConstants.TpMti.class.toString(), mti));
            }
        } catch (IOException ex) {
            throw new PduParseException(ex);
        }
    }
    
    /**
     * Same layout as the submit report but without a timestamp. Protocol identifier, coding scheme
     * and user data may each be cut off by end of input.
     */
    private static SmsDeliverReportPdu parseSmsDeliverReportPdu(
            byte firstOctet, 
            ByteArrayInputStream bs,
            boolean errorReport
            ) throws IOException, PduParseException{
        
        SmsDeliverReportPdu pdu = new SmsDeliverReportPdu(errorReport);
        pdu.setFirstOctet(firstOctet);
        
        // As in the submit report, a failure cause octet is present only when errorReport is true.
        if(errorReport){
            int failureCause  = bs.read();
            checkReturnValue(failureCause);
            pdu.setTpFailureCause(failureCause);
        }
        
        //TP-Parameter-Indicator
        int parameterIndicator = bs.read();
        pdu.setTpParameterIndicator((byte) parameterIndicator);
        
        //TP-Protocol-Identifier
        {
            int val = bs.read();
            // End of input returns what has been parsed so far. For example, a non-error report of
            // just a first octet and a parameter indicator yields a pdu with only those two set.
            if(val == -1)
                 return pdu;
            pdu.setTpProtocolIdentifier((byte)val);
        }
        
        //TP-Data-Coding-Scheme
        {
            int val = bs.read();
            if(val == -1)
                 return pdu;
            pdu.setTpDataCodingSchemeValue((byte) val);
        }
        
        //TP-User-Data-Length
        {
            int val = bs.read();
            if(val == -1)
                 return pdu;
            pdu.setTpUserDataLength(val);
        
            //TP-User-Data
            if(val != 0){
                if(bs.available() > 0){
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    copy(bs, baos);
                    byte[] data = baos.toByteArray();
                    pdu.setTpUserData(data);
                }
                else {
                    throw new PduParseException("Unexpected end of pdu.");
                }
            }
        }

        return pdu;
    }

    /**
     * Reads SMS-COMMAND fields in order: message reference, protocol identifier, command type,
     * message number, destination address, command data length and command data. Every field
     * before the data is mandatory.
     */
    private static SmsCommandPdu parseSmsCommandPdu(byte firstOctet, ByteArrayInputStream bs) throws IOException, PduParseException{
        SmsCommandPdu pdu = new SmsCommandPdu();
        pdu.setFirstOctet(firstOctet);
        
        //TPMessage Reference
        {
            int msgref = bs.read();
            checkReturnValue(msgref);
            pdu.setTpMessageReference(msgref);
        }
        
        //TP Protocol Identifier 
        {
            int val = bs.read();
            checkReturnValue(val);
            pdu.setTpProtocolIdentifier((byte)val);
        }
        
        //TP Command Type
        {
            int val = bs.read();
            checkReturnValue(val);
            pdu.setTpCommandType((byte)val);
        }
        
        //TP Message Number
        {
            int val = bs.read();
            checkReturnValue(val);
            pdu.setTpMessageNumber((byte)val);
        }

        //Command Destination Address
        {
            // The destination address follows the four single-octet fields here, unlike
            // SMS-SUBMIT, where it comes right after the message reference.
            Address address = parseAddress(bs);
            pdu.setTpDestinationAddress(address);
        }

        //TP Command Data Length
        {
            // As with user data, the length is stored as read and every remaining octet becomes
            // command data; a nonzero length with an empty remainder throws.
            int dataLen = bs.read();
            checkReturnValue(dataLen);
            pdu.setTpCommandDataLength(dataLen);
            
            if(dataLen != 0){
                if(bs.available() > 0){
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    copy(bs, baos);
                    byte[] data = baos.toByteArray();
                    pdu.setTpCommandData(data);
                }
                else {
                    throw new PduParseException("Unexpected end of pdu.");
                }
            }
        }

        return pdu;
    }
    
    /**
     * Reads SMS-STATUS-REPORT fields: message reference, recipient address, service-centre
     * timestamp, discharge time and the status octet. Anything after the status is left unread.
     */
    private static SmsStatusReportPdu parseSmsStatusReportPdu(byte firstOctet, ByteArrayInputStream bs) throws PduParseException, IOException{
        SmsStatusReportPdu pdu = new SmsStatusReportPdu();
        pdu.setFirstOctet(firstOctet);
        
        //TPMessage Reference
        {
            int msgref = bs.read();
            checkReturnValue(msgref);
            pdu.setTpMessageReference(msgref);
        }
        
        //TP Recipiend Address
        { 
            Address address = parseAddress(bs);
            pdu.setTpRecipientAddress(address);
        } 
        
        //TP Service Centre Time Stamp
        {
            ZonedDateTime dateTime = parseTimeStamp(bs);
            pdu.setTpServiceCentreTimeStamp(dateTime);
        }
        
        //TP Discharge Time
        {
            // Uses the same seven-octet layout, read straight after the service-centre timestamp.
            ZonedDateTime dateTime = parseTimeStamp(bs);
            pdu.setTpDischargeTime(dateTime);
        }
        
        //TP Status
        {
            int status = bs.read();
            checkReturnValue(status);
            pdu.setTpStatus((byte)status);
        }
        
        return pdu;
    }
    
    
    /**
     * Decodes a seven-octet semi-octet timestamp into a ZonedDateTime; exactly seven octets must
     * be available or the parse fails.
     */
    private static ZonedDateTime parseTimeStamp(InputStream bs) throws PduParseException, IOException{
        byte[] data = new byte[7];
        // Near the end of a ByteArrayInputStream, read may return fewer than seven octets or -1;
        // both count as truncation.
        int ret = bs.read(data);
        if (ret != data.length) {
            throw new PduParseException("Stream contains not enougth data to parse timestamp.");
        }
        // The unpacked values at indexes 0 to 13 are used in pairs, tens first, for year, month,
        // day, hour, minute, second and time zone.
        byte[] numbers = PduUtils.unpackSemiOctetRepresentation(data);

        // Only two year digits are carried, so the century is fixed: digits d1 and d2 give 2000 +
        // 10*d1 + d2.
        int year = 2000 + (numbers[0] * 10 + numbers[1]);
        int month = numbers[2] * 10 + numbers[3];
        int day = numbers[4] * 10 + numbers[5];
        int hour = numbers[6] * 10 + numbers[7];
        int minute = numbers[8] * 10 + numbers[9];
        int second = numbers[10] * 10 + numbers[11];

        // The zone's sign sits in bit 0x08 of its first digit. That bit is masked off with 0x07
        // before the digit is used as the tens place.
        boolean negative = (numbers[12] & 0x08) != 0;
        int timezone = (numbers[12] & 0x07) * 10 + numbers[13];

        // The zone counts quarter hours. Digits 2 and 1 give 21 quarters = 315 minutes = 5 h 15
        // min, so "UTC+05:15". With 0x08 set on a first digit of 0 and a second digit of 8, it is
        // 8 quarters, "UTC-02:00".
        int tzTotalMinutes = timezone*15;
        int tzHours = tzTotalMinutes / 60;
        int tzMinutes = tzTotalMinutes % 60;
        String tzString;
        if(negative){
            tzString = String.format("UTC-%02d:%02d", tzHours, tzMinutes);
        }
        else {
            tzString = String.format("UTC+%02d:%02d", tzHours, tzMinutes);
        }

        // ZoneId.of accepts the "UTC+hh:mm" form and yields a zone fixed at that offset.
        ZoneId timeZone = ZoneId.of(tzString);

        // Out-of-range month, day or time digits make ZonedDateTime.of throw an unchecked
        // DateTimeException, which is not wrapped in PduParseException.
        return ZonedDateTime.of(year, month, day, hour, minute, second, 0, timeZone);
    }
    
    /**
     * Reads an address: a length counted in digits, a type-of-address octet, then enough octets to
     * hold that many digits.
     */
    private static Address parseAddress(InputStream bs) throws IOException, PduParseException{
        int addressLength = bs.read();

        int typeOfAddress = bs.read();
        checkReturnValue(typeOfAddress);
        
        // Rounds the digit count up to whole octets: 11 digits need 11/2 + 1 = 6 octets, and 10
        // digits need 5.
        int addressOctetLength = addressLength / 2 + ((addressLength % 2 == 1)? 1 : 0);

        byte[] addressData = new byte[addressOctetLength];
        int ret = bs.read(addressData);

        if (ret != addressOctetLength) {
            throw new PduParseException("Unexpected end of pdu.");
        }

        Address address = new Address();
        address.setTypeOfAddress((byte) typeOfAddress);
        // Numeric addresses are semi-octet digits. The loop stops at the first value outside 0 to
        // 9, so a 0xF filler after an odd digit count is dropped: 6 octets holding 11 digits yield
        // an 11-character number.
        if (address.getTypeOfNumber() != Address.TypeOfNumber.Alphanumeric) {
            byte[] numbers = PduUtils.unpackSemiOctetRepresentation(addressData);
            StringBuilder number = new StringBuilder();
            for(byte b : numbers){
                if(b >= 0 && b < 10) 
                    number.append(b);
                else
                    break;
            }
            address.setAddressValue(number.toString());
        }
        else {
            // Alphanumeric addresses are decoded as GSM 7-bit text; their octet count still comes
            // from the length computed above.
            String number = CharsetUtil.decode(addressData, CharsetUtil.CHARSET_GSM7);
            address.setAddressValue(number);
        }
        
        return address;
    }
    
    /**
     * Public entry that parses only a header, from an array whose first octet is the header
     * length.
     */
    public static List<InformationElement> parseUserDataHeader(byte[] data) throws PduParseException{
        try {
            ByteArrayInputStream is = new ByteArrayInputStream(data);
            return parseUserDataHeader(is);
        } catch (IOException ex) {
            throw new PduParseException(ex);
        }
    }
    
    /**
     * Reads the header length octet, then identifier-length-data elements until that many octets
     * are consumed. The stream is left just after the header.
     */
    private static List<InformationElement> parseUserDataHeader(InputStream bs) throws IOException, PduParseException {
        int headerLength = bs.read();
        checkReturnValue(headerLength);
        
        // A length below 2 cannot hold even one element's identifier and length octets, so its
        // octets are skipped and the list is empty.
        if(headerLength < 2) {
            bs.skip(headerLength);
            return new ArrayList<>();
        }
        
        List<InformationElement> ieList = new ArrayList<>();
        int readLen = 0;
         
        // Each pass consumes 2 + dataLen octets. With a header length of 5 and one element of
        // length 3, readLen goes from 2 to 5 and the loop ends.
        while(readLen < headerLength){
            int identifier = bs.read();
            checkReturnValue(identifier);
            
            int dataLen = bs.read();
            checkReturnValue(dataLen);

            readLen += 2; //element header read
            byte[] data = new byte[dataLen];

            int ret = bs.read(data);
            if(ret != dataLen)
                throw new PduParseException("Unexpected end of pdu.");
            readLen += ret;
            
            InformationElement ie = new InformationElement(identifier, data);
            ieList.add(ie);
        }
        
        return ieList;
    }
    
    /**
     * TP user data
     */
    public static class UserData {
        /**
         * The constructor copies the caller's elements into this list, so later changes to the
         * caller's list do not reach it; the getter returns this list itself.
         */
        private final List<InformationElement> informationElements = new ArrayList<>();
        /**
         * Payload octets that follow the header.
         */
        private byte[] data;
        
        public UserData(List<InformationElement> informationElements, byte[] data){
            this.informationElements.addAll(informationElements);
            this.data = data;
        }
        
        public List<InformationElement> getInformationElements(){
            return informationElements;
        }
        
        public byte[] getData(){
            return data;
        }

        public void setData(byte[] data) {
            this.data = data;
        }
    }
    
    //decoded text user data
    public static class DecodedUserData extends UserData{
        /**
         * Adds the decoded text and its coding scheme. For 7-bit text, getData holds the octets
         * that were unpacked, with the header replaced by zero octets, while unpackedData holds
         * one septet per byte with the header septets removed.
         */
        private TpDataCodingScheme dcs;
        private String message;
        
        //unpacked data without header padding
        byte[] unpackedData;
        
        public DecodedUserData(List<InformationElement> informationElements, byte[] data, String message, TpDataCodingScheme dcs){
            super(informationElements, data);
            this.message = message;
            this.dcs = dcs;
        }

        public TpDataCodingScheme getDcs() {
            return dcs;
        }

        public void setDcs(TpDataCodingScheme dcs) {
            this.dcs = dcs;
        }

        public String getMessage() {
            return message;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        public byte[] getUnpackedData() {
            return unpackedData;
        }

        public void setUnpackedData(byte[] unpackedData) {
            this.unpackedData = unpackedData;
        }
    }
    
    /**
     * Copies one byte at a time until read returns -1, draining the source; the parsers use it to
     * take the rest of a stream as data.
     */
    private static void copy(InputStream is, OutputStream os) throws IOException{
        while (true) {
            int val = is.read();
            if (val == -1) {
                break;
            }
            os.write(val);
        }
    }

    /**
     * Splits raw user data into header elements and the remaining octets. The first octet is
     * always read as the header length, so the input must start with a header length octet.
     */
    public static UserData parseBinaryUserData(byte[] data) throws PduParseException{
        try {
            ByteArrayInputStream bais = new ByteArrayInputStream(data);
            List<InformationElement> ieList = parseUserDataHeader(bais);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            copy(bais, baos);
            
            return new UserData(ieList, baos.toByteArray());
            
        } catch (IOException ex) {
            throw new PduParseException(ex);
        }
    }
    
    /**
     * Splits user data into header elements and text, then decodes the text as GSM 7-bit or UCS-2
     * according to dcs; other alphabets throw. As in parseBinaryUserData, the first octet is
     * always read as the header length.
     */
    public static DecodedUserData parseTextUserData(byte[] data, TpDataCodingScheme dcs) throws PduParseException{
        try {
            ByteArrayInputStream bais = new ByteArrayInputStream(data);
            List<InformationElement> ieList = parseUserDataHeader(bais);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            int padding = 0;//number of header octets
            if(dcs.getAlphabet() == TpDataCodingScheme.DataCodingSchemeAlphabet.DEFAULT_ALPHABIT){
                // padding is the number of octets the header parse consumed, length octet
                // included: a header length of 5 gives 1 + 5 = 6.
                padding = data.length - bais.available();
                int p = padding;
                // For 7-bit text the header is replaced by the same number of zero octets. The
                // packed septets then keep their bit position relative to the start of the user
                // data; unpacking a trimmed array would misalign every character.
                while(p-- > 0){
                    baos.write(0);
                }
            }
            copy(bais, baos);
            
            byte[] message_data = baos.toByteArray();
            String message;
            byte[] padding_removed_data;
            
            switch(dcs.getAlphabet()){
                case DEFAULT_ALPHABIT:
                {
                    Charset charset = CharsetUtil.CHARSET_GSM8;
                    
                    // Unpacks the whole padded array into one septet per byte, header positions
                    // included.
                    byte[] unpacked_data = GSMBitPacker.unpack(message_data);
                    
                    // PduUtils.octetToSeptetSize gives the septets the header occupies, and those
                    // leading septets are dropped. What remains is decoded with CHARSET_GSM8,
                    // which reads one already-unpacked septet per byte.
                    int padding_septets = PduUtils.octetToSeptetSize(padding);
                    padding_removed_data = new byte[unpacked_data.length - padding_septets];
                    
                    System.arraycopy(unpacked_data, padding_septets, padding_removed_data, 0, padding_removed_data.length);

                    message = CharsetUtil.decode(padding_removed_data, charset);
                    
                    break;
                }
                case UCS2:
                {
                    Charset charset = CharsetUtil.CHARSET_UCS_2;
                    // UCS-2 needs no unpacking or padding: the octets after the header are the
                    // text itself.
                    padding_removed_data = message_data;
                    message = CharsetUtil.decode(message_data, charset);
                    
                    break;
                }
                default:
                    throw new PduParseException(String.format("DCS alphabet is not supported: %s", dcs.getAlphabet()));
            }
            
            // message_data is kept as the data, so for 7-bit text getData includes the zero
            // padding, while unpackedData holds the septets actually decoded.
            DecodedUserData ud = new DecodedUserData(ieList, message_data, message, dcs);
            ud.setUnpackedData(padding_removed_data);
            
            return ud;
            
        } catch (IOException ex) {
            throw new PduParseException(ex);
        }
    }
    
    /**
     * Turns data into a String with CHARSET_GSM7 for the default alphabet or CHARSET_UCS_2 for
     * UCS-2; any other alphabet throws PduParseException.
     */
    public static String encodeTextUserData(byte[] data, TpDataCodingScheme dcs) throws PduParseException{
        Charset charset;
        switch (dcs.getAlphabet()) {
                case DEFAULT_ALPHABIT:
                    charset = CharsetUtil.CHARSET_GSM7;
                    break;
                case UCS2:
                    charset = CharsetUtil.CHARSET_UCS_2;
                    break;
                default:
                    throw new PduParseException(String.format("DCS alphabet is not supported: %s", dcs.getAlphabet()));
            }

        return CharsetUtil.decode(data, charset);
    }
    
    /**
     * Meant for data already unpacked to one septet per byte, such as
     * DecodedUserData.getUnpackedData; for the default alphabet it therefore uses CHARSET_GSM8
     * rather than CHARSET_GSM7.
     */
    public static String decodeUnpackedTextUserData(byte[] data, TpDataCodingScheme dcs) throws PduParseException{
        Charset charset;
        switch (dcs.getAlphabet()) {
                case DEFAULT_ALPHABIT:
                    charset = CharsetUtil.CHARSET_GSM8;
                    break;
                case UCS2:
                    charset = CharsetUtil.CHARSET_UCS_2;
                    break;
                default:
                    throw new PduParseException(String.format("DCS alphabet is not supported: %s", dcs.getAlphabet()));
            }

        return CharsetUtil.decode(data, charset);
    }
    
    /**
     * Standalone check: parses a fixed hex string into bytes with HexFormat, decodes them with
     * CHARSET_GSM8 and prints the result. Any exception is printed rather than thrown.
     */
    public static void main(String[] args){
        String hex = "466f72206578616d706c652c2077652063616e2063726561746520616e20696e7374616e6365206f66207468697320636c61737320776974682061206e6f2d61726720636f6e7374727563746f7220746f20726570726573656e7420736f6d652066757475726520726573756c742c2068616e64206974206f757420746f2074686520636f6e73756d6572732c20616e6420636f6d706c65746520697420617420736f6d652074696d6520696e2074686520667574757265207573696e672074686520636f6d706c657465206d6574686f642e2054686520636f6e73756d657273206d6179207573652074686520676574206d6574686f6420746f20626c6f636b207468652063757272656e742074687265616420756e74696c207468697320726573756c742069732070726f766964";
        byte[] data = HexFormat.of().parseHex(hex);
        try {
            String res = CharsetUtil.decode(data, CharsetUtil.CHARSET_GSM8);
            System.out.println("decoded: " + res);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
