/*
 * Models a command PDU sent from the mobile station to the service centre. The TP-UDHI and TP-SRR
 * flags live as bits in the inherited firstOctet. The other command fields are plain properties
 * with no checks beyond wrapping the message reference. toString lists every field for logging,
 * using PduUtils.bytesToString for the command data, and clone returns this type.
 */
package upm.simsystem.gsm0340;

public class SmsCommandPdu extends Pdu {
    private static final long serialVersionUID = -3313531316239773105L;

    public SmsCommandPdu() {
        // This TP-MTI code is the same one SmsStatusReportPdu sets; the MStoSC direction is what
        // sets this type apart, since the status report runs SCtoMS.
        this.setTpMessageTypeIndicator(PduConstants.TpMti.TP_MTI_SMS_STATUS_REPORT);
        this.messageDirection = MessageDirection.MStoSC;
    }

    public boolean isTpUserDataHeaderIndicator() {
        return (this.firstOctet & PduConstants.TP_UDHI_MASK) != 0;
    }

    /**
     * Sets or clears only the UDHI bit, leaving the other first-octet bits as they were.
     */
    public void setTpUserDataHeaderIndicator(boolean tpUserDataHeaderIndicator) {
        if (tpUserDataHeaderIndicator) {
            this.firstOctet |= PduConstants.TP_UDHI_MASK;
        } else {
            this.firstOctet &= ~PduConstants.TP_UDHI_MASK;
        }
    }

    public boolean isTpStatusReportRequest() {
        return (this.firstOctet & PduConstants.TP_SRR_MASK) != 0;
    }

    public void setTpStatusReportRequest(boolean tpStatusReportRequest) {
        if (tpStatusReportRequest) {
            this.firstOctet |= PduConstants.TP_SRR_MASK;
        } else {
            this.firstOctet &= ~PduConstants.TP_SRR_MASK;
        }
    }

    private int tpMessageReference = 0;

    public int getTpMessageReference() {
        return tpMessageReference;
    }

    public void setTpMessageReference(int tpMessageReference) {
        // Keeps the reference within one octet: 255 stays 255, 256 becomes 0 and 300 becomes 44.
        this.tpMessageReference = tpMessageReference % 256;
    }

    private byte tpProtocolIdentifier = 0;

    public byte getTpProtocolIdentifier() {
        return tpProtocolIdentifier;
    }

    public void setTpProtocolIdentifier(byte tpProtocolIdentifier) {
        this.tpProtocolIdentifier = tpProtocolIdentifier;
    }

    private byte tpCommandType = 0;

    public byte getTpCommandType() {
        return tpCommandType;
    }

    public void setTpCommandType(byte tpCommandType) {
        this.tpCommandType = tpCommandType;
    }

    private byte tpMessageNumber = 0;

    private Address tpDestinationAddress;

    public byte getTpMessageNumber() {
        return tpMessageNumber;
    }

    public void setTpMessageNumber(byte tpMessageNumber) {
        this.tpMessageNumber = tpMessageNumber;
    }

    public Address getTpDestinationAddress() {
        return tpDestinationAddress;
    }

    public void setTpDestinationAddress(Address address) {
        this.tpDestinationAddress = address;
    }

    /**
     * Length and data are stored independently; setting the data does not update this length, so
     * callers set both.
     */
    private int tpCommandDataLength = 0;
    private byte[] tpCommandData;

    public int getTpCommandDataLength() {
        return tpCommandDataLength;
    }

    public void setTpCommandDataLength(int tpCommandDataLength) {
        this.tpCommandDataLength = tpCommandDataLength;
    }

    public byte[] getTpCommandData() {
        return tpCommandData;
    }

    public void setTpCommandData(byte[] tpCommandData) {
        this.tpCommandData = tpCommandData;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();

        sb.append(this.getClass().toString());
        sb.append(": [");
        sb.append("\n\tFirst octet: ");
        sb.append(String.format("0x%02X", this.getFirstOctet()));
        sb.append("\n\tTP-MTI: ");
        sb.append(this.getTpMessageTypeIndicator());
        sb.append("\n\tTP-UDHI: ");
        sb.append(this.isTpUserDataHeaderIndicator());
        sb.append("\n\tTP-SRR: ");
        sb.append(this.isTpStatusReportRequest());
        sb.append("\n\tTP-MR: ");
        sb.append(this.getTpMessageReference());
        sb.append("\n\tTP-PI: ");
        sb.append(this.getTpProtocolIdentifier());
        sb.append("\n\tTP-CT: ");
        sb.append(this.getTpCommandType());
        sb.append("\n\tTP-MN: ");
        sb.append(this.getTpMessageNumber());
        sb.append("\n\tTP-DA: ");
        sb.append(this.getTpDestinationAddress());
        sb.append("\n\tTP-CDL: ");
        sb.append(this.getTpCommandDataLength());
        sb.append("\n\tTP-CD: ");
        // Null command data prints as an empty string, while a null destination address prints as
        // null through StringBuilder.append.
        sb.append(this.getTpCommandData() != null ? PduUtils.bytesToString(this.getTpCommandData()) : "");
        sb.append("\n]");

        return sb.toString();
    }

    /**
     * Covariant override, so callers get an SmsCommandPdu without a cast.
     */
    @Override
    public SmsCommandPdu clone() throws CloneNotSupportedException {
        return (SmsCommandPdu) super.clone();
    }
}
