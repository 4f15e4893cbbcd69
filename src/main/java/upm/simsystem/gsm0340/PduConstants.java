package upm.simsystem.gsm0340;

public class PduConstants {

    /**
     * Some masks share a bit: MMS and RD use 0x4, and SRI, SRR and SRQ use 0x20. Each applies only
     * in the PDU type whose first octet defines it.
     */
    public static final byte TP_MTI_MASK = 0x3;
    public static final byte TP_MMS_MASK = 0x4;
    /**
     * The cast is needed because 0x80 is out of range for a signed byte.
     */
    public static final byte TP_RP_MASK = (byte) 0x80;
    public static final byte TP_UDHI_MASK = 0x40;
    public static final byte TP_SRI_MASK = 0x20;
    public static final byte TP_RD_MASK = 0x4;
    public static final byte TP_VPF_MASK = 0x18;
    public static final byte TP_SRR_MASK = 0x20;
    public static final byte TP_SRQ_MASK = 0x20;
    
    /**
     * User Data Header Information Element Identifiers - GSM 03.40 Section
     * 9.2.3.24
     */
    public static final int UDH_IE_CONCATENATED_MESSAGE = 0x00;

    /**
     * Used in the Message Type Indicator field of the first octet of the PDU
     */
    public enum TpMti {

        /**
         * SMS DELIVER (in the direction SC to MS)
         */
        TP_MTI_SMS_DELIVER((byte) 0),
        /**
         * SMS SUBMIT (in the direction MS to SC)
         */
        TP_MTI_SMS_SUBMIT((byte) 1),
        /**
         * SMS STATUS REPORT (in the direction SC to MS)
         */
        TP_MTI_SMS_STATUS_REPORT((byte) 2);

        private final byte mti;

        private TpMti(byte mti) {
            this.mti = mti;
        }

        public byte getTpMti() {
            return mti;
        }

        /**
         * A raw value of 3 has no constant and throws RuntimeException.
         */
        public static TpMti valueOf(byte value) {
            for (TpMti mti : values()) {
                if (value == mti.mti) {
                    return mti;
                }
            }
            throw new RuntimeException("Value provided is out of TpMti enumeration.");
        }
    }

    /**
     * The TP-VPF field defines if field TP-VP is present and its format.
     */
    public enum TpValidityPeriodFormat {

        /**
         * TP-VP field not present
         */
        TP_VPF_NOT_PRESENT((byte) 0),
        /**
         * TP-VP field present – integer represent. (relative)
         */
        TP_VPF_INEGER_REPRESENTATION((byte) (1 << 4)),
        /**
         * TP-VP field present – semi-octet represent. (enhanced)
         */
        TP_VPF_RESERVED((byte) (1 << 3)),
        /**
         * TP-VP field present – semi-octet represent. (absolute)
         */
        TP_VPF_SEMIOCTET_REPRESENTATION((byte) (1 << 4 | 1 << 3));

        private final byte vpf;

        private TpValidityPeriodFormat(byte vpf) {
            this.vpf = vpf;
        }

        public byte getTpVpf() {
            return vpf;
        }

        public static TpValidityPeriodFormat valueOf(byte value) {
            for (TpValidityPeriodFormat vpf : values()) {
                if (value == vpf.vpf) {
                    return vpf;
                }
            }
            throw new RuntimeException("Value provided is out of TpValidityPeriodFormat enumeration.");
        }
    }
}
