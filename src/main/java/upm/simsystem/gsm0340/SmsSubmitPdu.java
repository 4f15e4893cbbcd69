/*
 * Models an SMS-SUBMIT PDU sent from the mobile to the service centre: the constructor fixes the
 * message type and the direction, and the flag accessors read and write single bits of the
 * inherited firstOctet. The other protocol fields sit in their own members and are not packed into
 * the octet. The validity-period format bits in firstOctet decide which of the two validity fields
 * toString prints, either the integer or the timestamp. Callers must keep the user-data length
 * consistent with the user-data array themselves.
 */
package upm.simsystem.gsm0340;

import java.time.ZonedDateTime;

public class SmsSubmitPdu extends Pdu {
	private static final long serialVersionUID = -3313531316239773105L;

	public SmsSubmitPdu() {
		this.setTpMessageTypeIndicator(PduConstants.TpMti.TP_MTI_SMS_SUBMIT);
		this.messageDirection = MessageDirection.MStoSC;
	}

	/**
	 * Reads bit 2 of firstOctet; for example, 0x05 gives true and 0x01 gives false.
	 */
	public boolean isTpRejectDuplicates() {
		return (((firstOctet >> 2) & 1) != 0);
	}

	/**
	 * Sets or clears only bit 2, so all other header bits stay as they were; for example, setting
	 * true on 0x01 gives 0x05.
	 */
	public void setTpRejectDuplicates(final boolean tpRejectDuplicates) {
		if (tpRejectDuplicates) {
			firstOctet |= (1 << 2);
		} else {
			firstOctet &= ~(1 << 2);
		}
	}

	/**
	 * The old format bits are cleared before the new ones are ORed in, because ORing alone would
	 * merge the previous and new formats. The constant's bits must already lie within TP_VPF_MASK.
	 */
	public void setTpValidityPeriodFormat(final PduConstants.TpValidityPeriodFormat value) {
		// Set to 0 'VPF' bits
		firstOctet &= ~PduConstants.TP_VPF_MASK;
		// Set 'VPF' bits with the value
		firstOctet |= value.getTpVpf();
	}

	/**
	 * Masks firstOctet down to the format bits and maps them back to the constant through valueOf.
	 */
	public PduConstants.TpValidityPeriodFormat getTpValidityPeriodFormat() {
		return PduConstants.TpValidityPeriodFormat.valueOf((byte) (firstOctet & PduConstants.TP_VPF_MASK));
	}

	/**
	 * Reads bit 7 of firstOctet.
	 */
	public boolean isTpReplyPath() {
		return (((firstOctet >> 7) & 1) != 0);
	}

	public void setTpReplyPath(final boolean tpReplyPath) {
		if (tpReplyPath) {
			firstOctet |= (1 << 7);
		} else {
			firstOctet &= ~(1 << 7);
		}
	}

	/**
	 * Reads bit 6 of firstOctet.
	 */
	public boolean isTpUserDataHeaderIndicator() {
		return (((firstOctet >> 6) & 1) != 0);
	}

	public void setTpUserDataHeaderIndicator(
			final boolean tpUserDataHeaderIndicator) {
		if (tpUserDataHeaderIndicator) {
			firstOctet |= (1 << 6);
		} else {
			firstOctet &= ~(1 << 6);
		}
	}

	/**
	 * Reads bit 5 of firstOctet.
	 */
	public boolean isTpStatusReportRequest() {
		return (((firstOctet >> 5) & 1) != 0);
	}

	public void setTpStatusReportRequest(final boolean tpStatusReportRequest) {
		if (tpStatusReportRequest) {
			firstOctet |= (1 << 5);
		} else {
			firstOctet &= ~(1 << 5);
		}
	}

	private int tpMessageReference = 0;

	public int getTpMessageReference() {
		return tpMessageReference;
	}

	public void setTpMessageReference(final int tpMessageReference) {
		// Java's remainder keeps the sign of its input: 300 is stored as 44, and -1 stays -1.
		this.tpMessageReference = tpMessageReference % 256;
	}

	private Address tpDestinationAddress;

	public Address getTpDestinationAddress() {
		return tpDestinationAddress;
	}

	public void setTpDestinationAddress(final Address address) {
		this.tpDestinationAddress = address;
	}

	private byte tpProtocolIdentifier = 0;

	public byte getTpProtocolIdentifier() {
		return tpProtocolIdentifier;
	}

	public void setTpProtocolIdentifier(final byte tpProtocolIdentifier) {
		this.tpProtocolIdentifier = tpProtocolIdentifier;
	}

	/**
	 * Holds the raw coding-scheme byte; the typed accessors below convert to and from it.
	 */
	private byte tpDataCodingScheme = 0;
	/**
	 * Used as the validity period only when the format is the semi-octet representation.
	 */
	private ZonedDateTime tpValidityPeriodTimeStamp;

	public byte getTpDataCodingSchemeValue() {
		return tpDataCodingScheme;
	}

	public void setTpDataCodingSchemeValue(byte tpDataCodingScheme) {
		this.tpDataCodingScheme = tpDataCodingScheme;
	}

	/**
	 * Builds a new wrapper from the stored byte on each call, so changing the returned object does
	 * not change this PDU until it is passed back to the setter.
	 */
	public TpDataCodingScheme getTpDataCodingScheme() {
		return new TpDataCodingScheme(tpDataCodingScheme);
	}

	public void setTpDataCodingScheme(final TpDataCodingScheme tpDataCodingScheme) {
		this.tpDataCodingScheme = tpDataCodingScheme.getDcs();
	}

	public ZonedDateTime getTpValidityPeriodTimeStamp() {
		return tpValidityPeriodTimeStamp;
	}

	public void setTpValidityPeriodTimeStamp(ZonedDateTime tpValidityPeriodTimeStamp) {
		this.tpValidityPeriodTimeStamp = tpValidityPeriodTimeStamp;
	}

	/**
	 * Used as the validity period only when the format is the integer representation.
	 */
	private int tpValidityPeriod;

	/**
	 * TP-Validity-Period
	 */
	public int getTpValidityPeriod() {
		return tpValidityPeriod;
	}

	public void setTpValidityPeriod(final int tpValidityPeriod) {
		// Folded into 0–255 the same way as the message reference; 256 becomes 0.
		this.tpValidityPeriod = tpValidityPeriod % 256;
	}

	private int tpUserDataLength = 0;
	private byte[] tpUserData;

	public int getTpUserDataLength() {
		return tpUserDataLength;
	}

	public void setTpUserDataLength(final int tpUserDataLength) {
		// Not checked against tpUserData and not derived from it.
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

		sb.append("\n\tTP-RD: ");
		sb.append(this.isTpRejectDuplicates());

		sb.append("\n\tTP-RP: ");
		sb.append(this.isTpReplyPath());

		sb.append("\n\tTP-SRR: ");
		sb.append(this.isTpStatusReportRequest());

		sb.append("\n\tTP-UDHI: ");
		sb.append(this.isTpUserDataHeaderIndicator());

		sb.append("\n\tTP-DCS: ");
		sb.append(this.getTpDataCodingScheme());

		sb.append("\n\tTP-DA: ");
		sb.append(this.getTpDestinationAddress());

		sb.append("\n\tTP-MR: ");
		sb.append(this.getTpMessageReference());

		sb.append("\n\tTP-PI: ");
		sb.append(this.getTpProtocolIdentifier());

		sb.append("\n\tTP-VPF: ");
		sb.append(this.getTpValidityPeriodFormat());

		// Only the integer and semi-octet formats print a TP-VP line; any other format omits it.
		if (this.getTpValidityPeriodFormat() == PduConstants.TpValidityPeriodFormat.TP_VPF_INEGER_REPRESENTATION) {
			sb.append("\n\tTP-VP: ");
			sb.append(this.getTpValidityPeriod());

		} else if (this.getTpValidityPeriodFormat() == PduConstants.TpValidityPeriodFormat.TP_VPF_SEMIOCTET_REPRESENTATION) {
			sb.append("\n\tTP-VP: ");
			sb.append(this.getTpValidityPeriodTimeStamp());
		}

		sb.append("\n\tTP-UDL: ");
		sb.append(this.getTpUserDataLength());

		sb.append("\n\tTP-UD: ");

		sb.append(PduUtils.bytesToString(this.getTpUserData()));

		sb.append("\n]");

		return sb.toString();
	}

	@Override
	public SmsSubmitPdu clone() throws CloneNotSupportedException {
		return (SmsSubmitPdu) super.clone();
	}
}
