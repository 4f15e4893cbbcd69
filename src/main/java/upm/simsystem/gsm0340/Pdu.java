/*
 * Base for the PDU types: the first octet carries the message-type bits, read and replaced through
 * a mask, and together with the direction it lets PduGenerator pick an encoder.
 */
package upm.simsystem.gsm0340;

import java.io.Serializable;

public abstract class Pdu implements Serializable, Cloneable {

	private static final long serialVersionUID = -8568568790988412156L;

	protected byte firstOctet = 0;
	protected MessageDirection messageDirection;

	public byte getFirstOctet() {
		return firstOctet;
	}

	public void setFirstOctet(byte value) {
		firstOctet = value;
	}

	public void setTpMessageTypeIndicator(PduConstants.TpMti value) {
		// Clearing only the masked bits keeps the other flags already set in the first octet.
		firstOctet &= ~PduConstants.TP_MTI_MASK;
		firstOctet |= value.getTpMti();
	}

	public PduConstants.TpMti getTpMessageTypeIndicator() {
		return PduConstants.TpMti.valueOf((byte) (firstOctet & PduConstants.TP_MTI_MASK));
	}

	public MessageDirection getMessageDirection() {
		return messageDirection;
	}
}
