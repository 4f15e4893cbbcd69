/*
 * Models a status report sent from the service centre to a mobile station. TP-MMS and TP-SRQ are
 * bits of the inherited firstOctet. The message reference, recipient address, two timestamps and
 * status byte are plain properties. toString prints all of them except the discharge time.
 */
package upm.simsystem.gsm0340;

import java.time.ZonedDateTime;

public class SmsStatusReportPdu extends Pdu {
    private static final long serialVersionUID = -4690451503687586086L;

    public SmsStatusReportPdu() {
        // SmsCommandPdu sets this same TP-MTI code; the SCtoMS direction tells this type apart
        // from the command, which runs MStoSC.
        this.setTpMessageTypeIndicator(PduConstants.TpMti.TP_MTI_SMS_STATUS_REPORT);
        this.messageDirection = MessageDirection.SCtoMS;
    }

    public boolean isTpMoreMessagesToSend() {
        return (this.firstOctet & PduConstants.TP_MMS_MASK) != 0;
    }

    public void setTpMoreMessagesToSend(boolean tpMoreMessagesToSend) {
        if (tpMoreMessagesToSend) {
            this.firstOctet |= PduConstants.TP_MMS_MASK;
        } else {
            this.firstOctet &= ~PduConstants.TP_MMS_MASK;
        }
    }

    public boolean isTpStatusReportQualifier() {
        return (this.firstOctet & PduConstants.TP_SRQ_MASK) != 0;
    }

    /**
     * Sets or clears only the SRQ bit, so the MMS and MTI bits stay as they were.
     */
    public void setTpStatusReportQualifier(boolean tpStatusReportQualifier) {
        if (tpStatusReportQualifier) {
            this.firstOctet |= PduConstants.TP_SRQ_MASK;
        } else {
            this.firstOctet &= ~PduConstants.TP_SRQ_MASK;
        }
    }

    /**
     * Wrapped modulo 256 by its setter, so 256 becomes 0 and 300 becomes 44.
     */
    private int tpMessageReference = 0;

    private Address tpRecipientAddress;

    private ZonedDateTime tpServiceCentreTimeStamp;

    /**
     * Stored alongside the service centre timestamp but left out of toString.
     */
    private ZonedDateTime tpDischargeTime;

    /**
     * Raw TP-ST byte kept unchanged; toString prints it as a signed decimal, so 0x80 shows as
     * -128.
     */
    private byte tpStatus;

    public int getTpMessageReference() {
        return tpMessageReference;
    }

    public void setTpMessageReference(int tpMessageReference) {
        this.tpMessageReference = tpMessageReference % 256;
    }

    public Address getTpRecipientAddress() {
        return tpRecipientAddress;
    }

    public void setTpRecipientAddress(Address address) {
        this.tpRecipientAddress = address;
    }

    public ZonedDateTime getTpServiceCentreTimeStamp() {
        return tpServiceCentreTimeStamp;
    }

    public void setTpServiceCentreTimeStamp(
            ZonedDateTime tpServiceCentreTimeStamp) {
        this.tpServiceCentreTimeStamp = tpServiceCentreTimeStamp;
    }

    public ZonedDateTime getTpDischargeTime() {
        return tpDischargeTime;
    }

    public void setTpDischargeTime(ZonedDateTime tpDischargeTime) {
        this.tpDischargeTime = tpDischargeTime;
    }

    public byte getTpStatus() {
        return tpStatus;
    }

    public void setTpStatus(byte tpStatus) {
        this.tpStatus = tpStatus;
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
        sb.append("\n\tTP-MMS: ");
        sb.append(this.isTpMoreMessagesToSend());
        sb.append("\n\tTP-SRQ: ");
        sb.append(this.isTpStatusReportQualifier());
        sb.append("\n\tTP-RA: ");
        sb.append(this.getTpRecipientAddress());
        sb.append("\n\tTP-MR: ");
        sb.append(this.getTpMessageReference());
        sb.append("\n\tTP-SCTS: ");
        sb.append(this.getTpServiceCentreTimeStamp());
        sb.append("\n\tTP-ST: ");
        sb.append(this.getTpStatus());
        sb.append("\n]");

        return sb.toString();
    }
}
