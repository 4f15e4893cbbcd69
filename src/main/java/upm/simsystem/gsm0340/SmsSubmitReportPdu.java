/*
 * Models the SUBMIT-REPORT PDU sent from the service centre back to the mobile. Whether it is an
 * error report is fixed at construction and has no setter. The only first-octet flag exposed is
 * the user-data-header bit; the failure cause, parameter indicator, timestamp, protocol
 * identifier, coding scheme and user data are held as plain fields. toString renders all of these
 * for display.
 */
package upm.simsystem.gsm0340;

import java.time.ZonedDateTime;

public class SmsSubmitReportPdu extends Pdu {

	private static final long serialVersionUID = -3313531316239773106L;

	/**
	 * @param errorReport whether this is an error report
	 */
	public SmsSubmitReportPdu(boolean errorReport) {
		this.setTpMessageTypeIndicator(PduConstants.TpMti.TP_MTI_SMS_SUBMIT);
		this.errorReport = errorReport;
		this.messageDirection = MessageDirection.SCtoMS;
	}

	/**
	 * Assigned only in the constructor; read through isErrorReport.
	 */
	private boolean errorReport;

	public boolean isErrorReport() {
		return errorReport;
	}

	/**
	 * Reads bit 6 of firstOctet, the same position SmsSubmitPdu uses for this flag.
	 */
	public boolean isTpUserDataHeaderIndicator() {
		return (((firstOctet >> 6) & 1) != 0);
	}

	/**
	 * Changes only bit 6 and leaves the other header bits as they were.
	 */
	public void setTpUserDataHeaderIndicator(final boolean tpUserDataHeaderIndicator) {
		if (tpUserDataHeaderIndicator) {
			firstOctet |= (1 << 6);
		} else {
			firstOctet &= ~(1 << 6);
		}
	}

	private int tpFailureCause = 0;

	public int getTpFailureCause() {
		return tpFailureCause;
	}

	public void setTpFailureCause(final int tpFailureCause) {
		this.tpFailureCause = tpFailureCause;
	}

	/**
	 * Stored as a raw byte; no setter here decodes its bits into the optional fields.
	 */
	private byte tpParameterIndicator = 0;

	public byte getTpParameterIndicator() {
		return tpParameterIndicator;
	}

	public void setTpParameterIndicator(final byte tpParameterIndicator) {
		this.tpParameterIndicator = tpParameterIndicator;
	}

	private ZonedDateTime tpServiceCentreTimeStamp;

	public ZonedDateTime getTpServiceCentreTimeStamp() {
		return tpServiceCentreTimeStamp;
	}

	public void setTpServiceCentreTimeStamp(ZonedDateTime tpServiceCentreTimeStamp) {
		this.tpServiceCentreTimeStamp = tpServiceCentreTimeStamp;
	}

	private byte tpProtocolIdentifier = 0;

	public byte getTpProtocolIdentifier() {
		return tpProtocolIdentifier;
	}

	public void setTpProtocolIdentifier(final byte tpProtocolIdentifier) {
		this.tpProtocolIdentifier = tpProtocolIdentifier;
	}

	/**
	 * Holds the raw coding-scheme byte; getTpDataCodingScheme wraps it in a new object on each
	 * call.
	 */
	private byte tpDataCodingScheme = 0x0;

	public byte getTpDataCodingSchemeValue() {
		return tpDataCodingScheme;
	}

	public void setTpDataCodingSchemeValue(byte tpDataCodingScheme) {
		this.tpDataCodingScheme = tpDataCodingScheme;
	}

	public TpDataCodingScheme getTpDataCodingScheme() {
		return new TpDataCodingScheme(tpDataCodingScheme);
	}

	public void setTpDataCodingScheme(final TpDataCodingScheme tpDataCodingScheme) {
		this.tpDataCodingScheme = tpDataCodingScheme.getDcs();
	}

	private int tpUserDataLength = 0;
	private byte[] tpUserData;

	public int getTpUserDataLength() {
		return tpUserDataLength;
	}

	/**
	 * Stored as given and not checked against tpUserData.
	 */
	public void setTpUserDataLength(final int tpUserDataLength) {
		this.tpUserDataLength = tpUserDataLength;
	}

	public byte[] getTpUserData() {
		return tpUserData;
	}

	public void setTpUserData(final byte[] tpUserData) {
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
		sb.append(this.getTpFailureCause());

		sb.append("\n\tTP-PI: ");
		sb.append(this.getTpParameterIndicator());

		sb.append("\n\tTP-SCTS: ");
		sb.append(this.getTpServiceCentreTimeStamp());

		sb.append("\n\tTP-PID: ");
		sb.append(this.getTpProtocolIdentifier());

		sb.append("\n\tTP-DCS: ");
		sb.append(this.getTpDataCodingScheme());

		sb.append("\n\tTP-UDL: ");
		sb.append(this.getTpUserDataLength());

		sb.append("\n\tTP-UD: ");
		// When no user data is set, an empty string is printed in place of the byte dump.
		sb.append((this.getTpUserData()!= null)? PduUtils.bytesToString(this.getTpUserData()) : "");

		sb.append("\n]");

		return sb.toString();
	}

	@Override
	public SmsSubmitReportPdu clone() throws CloneNotSupportedException {
		return (SmsSubmitReportPdu) super.clone();
	}
}
