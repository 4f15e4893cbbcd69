/*
 * Models a message the service centre delivers to a mobile station. The TP-MMS, TP-RP, TP-UDHI and
 * TP-SRI flags are read and written as bits of the inherited firstOctet, and each setter touches
 * only its own bit. The data coding scheme is kept as a raw byte and exposed either raw or wrapped
 * in TpDataCodingScheme. The originating address, protocol identifier, timestamp and user data
 * with its length are plain properties.
 */
package upm.simsystem.gsm0340;

import java.time.ZonedDateTime;

public class SmsDeliverPdu extends Pdu {

    private static final long serialVersionUID = -5433034594739836823L;

    public SmsDeliverPdu() {
        // SmsDeliverReportPdu sets this same TP-MTI code; this type runs SCtoMS and the report
        // runs MStoSC.
        this.setTpMessageTypeIndicator(PduConstants.TpMti.TP_MTI_SMS_DELIVER);
        this.messageDirection = MessageDirection.SCtoMS;
    }

    public boolean isTpMoreMessagesToSend() {
        return (this.firstOctet & PduConstants.TP_MMS_MASK) != 0;
    }

    /**
     * Sets or clears only the MMS bit, so the other flags in the first octet keep their values.
     */
    public void setTpMoreMessagesToSend(boolean tpMoreMessagesToSend) {
        if (tpMoreMessagesToSend) {
            this.firstOctet |= PduConstants.TP_MMS_MASK;
        } else {
            this.firstOctet &= ~PduConstants.TP_MMS_MASK;
        }
    }

    public boolean isTpReplyPath() {
        // TP_RP_MASK is -128 and widens to 0xFFFFFF80. Only bit 7 of the first octet survives the
        // mask, so the test still sees TP-RP.
        return (this.firstOctet & PduConstants.TP_RP_MASK) != 0;
    }

    public void setTpReplyPath(boolean tpReplyPath) {
        if (tpReplyPath) {
            this.firstOctet |= PduConstants.TP_RP_MASK;
        } else {
            // ~TP_RP_MASK is 0x7F, so only bit 7 is cleared.
            this.firstOctet &= ~PduConstants.TP_RP_MASK;
        }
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

    public boolean isTpStatusReportIndication() {
        return (this.firstOctet & PduConstants.TP_SRI_MASK) != 0;
    }

    /**
     * Like the other flag setters, this changes only the SRI bit.
     */
    public void setTpStatusReportIndication(boolean tpStatusReportIndication) {
        if (tpStatusReportIndication) {
            this.firstOctet |= PduConstants.TP_SRI_MASK;
        } else {
            this.firstOctet &= ~PduConstants.TP_SRI_MASK;
        }
    }

    private Address tpOriginatingAddress;

    public Address getTpOriginatingAddress() {
        return tpOriginatingAddress;
    }

    public void setTpOriginatingAddress(Address tpOriginatingAddress) {
        this.tpOriginatingAddress = tpOriginatingAddress;
    }

    private byte tpProtocolIdentifier = 0;

    public byte getTpProtocolIdentifier() {
        return tpProtocolIdentifier;
    }

    public void setTpProtocolIdentifier(byte tpProtocolIdentifier) {
        this.tpProtocolIdentifier = tpProtocolIdentifier;
    }

    /**
     * Raw TP-DCS byte; both accessor pairs below read and write this one field, so they always
     * agree.
     */
    private byte tpDataCodingScheme = 0;
    private ZonedDateTime tpServiceCentreTimeStamp;
    /**
     * Stored independently of tpUserData; for seven-bit packed text,
     * PduUtils.calculateTpUserDataLength gives the septet count.
     */
    private int tpUserDataLength;
    private byte[] tpUserData;

    public byte getTpDataCodingSchemeValue() {
        return tpDataCodingScheme;
    }

    public void setTpDataCodingSchemeValue(byte tpDataCodingScheme) {
        this.tpDataCodingScheme = tpDataCodingScheme;
    }

    /**
     * Builds a new wrapper on each call, so changes made to the returned object are not stored
     * until they are passed back through setTpDataCodingScheme.
     */
    public TpDataCodingScheme getTpDataCodingScheme() {
        return new TpDataCodingScheme(this.tpDataCodingScheme);
    }

    public void setTpDataCodingScheme(TpDataCodingScheme tpDataCodingScheme) {
        this.tpDataCodingScheme = tpDataCodingScheme.getDcs();
    }

    public ZonedDateTime getTpServiceCentreTimeStamp() {
        return tpServiceCentreTimeStamp;
    }

    public void setTpServiceCentreTimeStamp(
            ZonedDateTime tpServiceCentreTimeStamp) {
        this.tpServiceCentreTimeStamp = tpServiceCentreTimeStamp;
    }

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

    /**
     * The originating address and user data must be set before this runs, because both are used
     * directly here; a null timestamp simply prints as null.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();

        sb.append(this.getClass().toString());
        sb.append(": [");
        sb.append("\n\tFirst octet: ");
        sb.append(String.format("0x%02X", this.getFirstOctet()));
        sb.append("\n\tTP-MTI: ");
        sb.append(this.getTpMessageTypeIndicator());
        sb.append("\n\tTP-MMS: ");
        sb.append(this.isTpMoreMessagesToSend());
        sb.append("\n\tTP-RP: ");
        sb.append(this.isTpReplyPath());
        sb.append("\n\tTP-SRI: ");
        sb.append(this.isTpStatusReportIndication());
        sb.append("\n\tTP-UDHI: ");
        sb.append(this.isTpUserDataHeaderIndicator());
        sb.append("\n\tTP-DCS: ");
        sb.append(this.getTpDataCodingScheme());
        sb.append("\n\tTP-OA: ");
        sb.append(this.getTpOriginatingAddress().toString());
        sb.append("\n\tTP-PI: ");
        sb.append(this.getTpProtocolIdentifier());
        sb.append("\n\tTP-SCTS: ");
        sb.append(this.getTpServiceCentreTimeStamp());
        sb.append("\n\tTP-UDL: ");
        sb.append(this.getTpUserDataLength());
        sb.append("\n\tTP-UD: ");
        sb.append(PduUtils.bytesToString(this.getTpUserData()));
        sb.append("\n]");

        return sb.toString();
    }

    /**
     * Covariant override, so callers get an SmsDeliverPdu without a cast.
     */
    @Override
    public SmsDeliverPdu clone() throws CloneNotSupportedException {
        return (SmsDeliverPdu) super.clone();
    }
}
