/*
 * Marks which way a PDU travels; PduGenerator picks encoders by it.
 */
package upm.simsystem.gsm0340;

public enum MessageDirection {
	SCtoMS,
	MStoSC,
}
