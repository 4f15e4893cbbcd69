/*
 * Models the report a mobile station returns for a delivered message. Whether it is an
 * acknowledgement or an error report is chosen once, at construction. The TP-UDHI flag is a bit of
 * the inherited firstOctet. The failure cause, parameter indicator, protocol identifier, coding
 * scheme and user data are plain properties. toString lists them all and prints absent user data
 * as empty, and clone returns this type.
 */
package upm.simsystem.gsm0340;

public class SmsDeliverReportPdu extends Pdu {
    private static final long serialVersionUID = -3313531316239773106L;


    /**
     * Fixed by the constructor and has no setter, so a report cannot switch between error and
     * acknowledgement after creation.
     */
    private boolean errorReport;

    public SmsDeliverReportPdu(boolean errorReport) {
        // This is the same TP-MTI code SmsDeliverPdu uses; the MStoSC direction is what marks the
        // report.
        this.setTpMessageTypeIndicator(PduConstants.TpMti.TP_MTI_SMS_DELIVER);
        this.errorReport = errorReport;
        this.messageDirection = MessageDirection.MStoSC;
    }

    public boolean isErrorReport() {
        return errorReport;
    }


    public boolean isTpUserDataHeaderIndicator() {
        return (this.firstOctet & PduConstants.TP_UDHI_MASK) != 0;
    }

    public void setTpUserDataHeaderIndicator(boolean tpUserDataHeaderIndicator) {
        if (tpUserDataHeaderIndicator) {
            this.firstOctet |= PduConstants.TP_UDHI_MASK;
        } else {
            this.firstOctet &= ~PduConstants.TP_UDHI_MASK;
        }
    }

    /**
     * Held as an int and printed under TP-FCS; no range is enforced here.
     */
    private int tpFailureCause = 0;

    public int getTpFailureCause() {
        return tpFailureCause;
    }

    public void setTpFailureCause(int tpFailureCause) {
        this.tpFailureCause = tpFailureCause;
    }

    /**
     * Raw byte set independently of the protocol identifier, coding scheme and user-data fields
     * below; nothing here derives it from which of those are set.
     */
    private byte tpParameterIndicator = 0;

    public byte getTpParameterIndicator() {
        return tpParameterIndicator;
    }

    public void setTpParameterIndicator(byte tpParameterIndicator) {
        this.tpParameterIndicator = tpParameterIndicator;
    }

    private byte tpProtocolIdentifier = 0;

    public byte getTpProtocolIdentifier() {
        return tpProtocolIdentifier;
    }

    public void setTpProtocolIdentifier(byte tpProtocolIdentifier) {
        this.tpProtocolIdentifier = tpProtocolIdentifier;
    }

    private byte tpDataCodingScheme = 0;

    public byte getTpDataCodingSchemeValue() {
        return tpDataCodingScheme;
    }

    public void setTpDataCodingSchemeValue(byte tpDataCodingScheme) {
        this.tpDataCodingScheme = tpDataCodingScheme;
    }

    /**
     * Builds a new wrapper on each call, so edits to the returned object take effect only through
     * setTpDataCodingScheme.
     */
    public TpDataCodingScheme getTpDataCodingScheme() {
        return new TpDataCodingScheme(this.tpDataCodingScheme);
    }

    public void setTpDataCodingScheme(TpDataCodingScheme tpDataCodingScheme) {
        this.tpDataCodingScheme = tpDataCodingScheme.getDcs();
    }

    /**
     * Stored independently of tpUserData; setting the data leaves this length unchanged.
     */
    private int tpUserDataLength = 0;
    private byte[] tpUserData;

    public int getTpUserDataLength() {
        return tpUserDataLength;
    }

    public void setTpUserDataLength(int tpUserDataLength) {
        this.tpUserDataLength = tpUserDataLength;
    }

    public byte[] getTpUserData() {
        return tpUserData;
    }

    public void setTpUserData(byte[] tpUserData) {
        this.tpUserData = tpUserData;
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
        sb.append("\n\tTP-FCS: ");
        sb.append((this.getTpFailureCause()));
        sb.append("\n\tTP-PI: ");
        sb.append(this.getTpParameterIndicator());
        sb.append("\n\tTP-PID: ");
        sb.append(this.getTpProtocolIdentifier());
        sb.append("\n\tTP-DCS: ");
        sb.append(this.getTpDataCodingScheme());
        sb.append("\n\tTP-UDL: ");
        sb.append(this.getTpUserDataLength());
        sb.append("\n\tTP-UD: ");
        sb.append(this.getTpUserData() != null ? PduUtils.bytesToString(this.getTpUserData()) : "");
        sb.append("\n]");

        return sb.toString();
    }

    @Override
    public SmsDeliverReportPdu clone() throws CloneNotSupportedException {
        return (SmsDeliverReportPdu) super.clone();
    }
}
