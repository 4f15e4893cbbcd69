package upm.simsystem.gsm0340;

import java.io.Serializable;

/**
 * Utility class let you construct Address field.
 * 
 */
public final class Address implements Serializable {

    private static final long serialVersionUID = -6340300407181339831L;

    public static final byte TYPE_OF_NUMBER_MASK = (byte) 0x70;
    public static final byte NUMBERING_PLAN_IDENTIFICATION_MASK = (byte) 0xF;

    /**
     * Provides a 3-bit value for the TypeOfAddress
     */
    public enum TypeOfNumber {

        /**
         * Unknown
         */
        Unknown((byte) 0),
        /**
         * International number
         */
        International_number((byte) 1),
        /**
         * National number
         */
        National_number((byte) 2),
        /**
         * Network specific number
         */
        Network_specific_number((byte) 3),
        /**
         * Subscriber number
         */
        Subscriber_number((byte) 4),
        /**
         * Alphanumeric
         */
        Alphanumeric((byte) 5),
        /**
         * Abbreviated number
         */
        Abbreviated_number((byte) 6),
        /**
         * Reserved for extension
         */
        Reserved_for_extension((byte) 7);

        private final byte ton;

        private TypeOfNumber(byte ton) {
            this.ton = ton;
        }

        /**
         * Gets the Type Of Number value as byte.
         * @return Returns the type of number value as byte.
         */
        public byte getTypeOfNumber() {
            return ton;
        }

        /**
         * Gets an enumeration value according to the byte value provided.
         * @param value Byte value containing the TypeOfNumber.
         * @return Returns the TyoeOfNumber according to the value provided.
         */
        public static TypeOfNumber valueOf(byte value) {
            for (TypeOfNumber ton : values()) {
                if (value == ton.ton) {
                    return ton;
                }
            }
            throw new RuntimeException("Value provided is out of TypeOfNumber enumeration.");
        }
    }

    /**
     * Provides a 4-bit value for the Numbering Plan Identification of the Sender
     */
    public enum NumberingPlanIdentification {

        /**
         * Unknown
         */
        Unknown((byte) 0),
        /**
         * ISDN/telephone numbering plan (E.164/E.163)
         */
        Telephone_numbering_plan_E164_E163((byte) 1),
        /**
         * Data numbering plan (X.121)
         */
        Data_numbering_plan((byte) 3),
        /**
         * Telex numbering plan (F.69)
         */
        Telex_numbering_plan((byte) 4),
        /**
         * National numbering plan
         */
        National_numbering_plan((byte) 8),
        /**
         * Private numbering plan
         */
        Private_numbering_plan((byte) 9),
        /**
         * ERMES numbering plan (ETSI DE/PS3 01-3)
         */
        ERMES_numbering_plan((byte) 10),
        /**
         * Reserved for extension
         */
        Reserved_for_extension((byte) 15);

        private final byte npi;

        private NumberingPlanIdentification(byte npi) {
            this.npi = npi;
        }

        /**
         * Gets the NumberingPlanIdentification value as byte value.
         * @return Returns the NumberingPlanIdentification value as byte value.
         */
        public byte getNumberingPlanIdentification() {
            return npi;
        }

        /**
         * Gets an enumeration according to the byte value provided.
         * @param value Byte value for NumberingPlanIdentification.
         * @return Returns the NumberingPlanIdentification enumeration according to the enumeration provided.
         */
        public static NumberingPlanIdentification valueOf(byte value) {
            for (NumberingPlanIdentification npi : values()) {
                if (value == npi.npi) {
                    return npi;
                }
            }
            throw new RuntimeException("Value provided is out of NumberingPlanIdentification enumeration.");
        }
    }

    /**
     * Starts with only bit 7 set, so a default instance reads back as Unknown / Unknown with a
     * null address value.
     */
    private byte typeOfAddress = (byte) 0x80;
    private String addressValue;

    public Address() {
    }

    /**
     * A null ton or npi throws NullPointerException before the address value is set.
     */
    public Address(TypeOfNumber ton, NumberingPlanIdentification npi, String addressValue) {
        setTypeOfNumber(ton);
        setNumberingPlanIdentification(npi);
        setAddressValue(addressValue);
    }

    /**
     * Gets the type of address as byte.
     * @return Returns the type of address as byte.
     */
    public byte getTypeOfAddress() {
        return typeOfAddress;
    }

    /**
     * Sets the type of address as byte. Need to be packed according to the
     * specification.
     * @param typeOfAddress Value for the type of address as byte.
     */
    public void setTypeOfAddress(byte typeOfAddress) {
        // Bit 7 is forced on whatever is passed, so 0x11 is stored as 0x91. The other bits are
        // stored as given and can hold codes with no enum constant, which makes the getters throw
        // later.
        this.typeOfAddress = (byte) (typeOfAddress | (1 << 7));
    }

    /**
     * Gets the type of Number enumeration.
     * @return Returns the type of Number enumeration.
     */
    public TypeOfNumber getTypeOfNumber() {
        // Masking before the shift keeps the sign bit out: 0x91 & 0x70 = 0x10, shifted down to 1,
        // which is International_number.
        return TypeOfNumber.valueOf((byte) ((typeOfAddress & TYPE_OF_NUMBER_MASK) >>> 4));
    }

    /**
     * Sets the type of Number enumeration.
     * @param typeOfNumber Value for the type of Number enumeration.
     */
    public void setTypeOfNumber(TypeOfNumber typeOfNumber) {
        // Bits 4-6 are cleared first so a later call replaces the old type of number instead of
        // OR-ing into it. The compound assignment narrows the int result back to byte.
        this.typeOfAddress &= ~TYPE_OF_NUMBER_MASK;
        // For example, International_number (1) with Telephone_numbering_plan_E164_E163 (1) gives
        // 0x80 | 0x10 | 0x01 = 0x91.
        this.typeOfAddress |= (typeOfNumber.getTypeOfNumber() << 4);
        this.typeOfAddress |= (1 << 7);
    }

    /**
     * Gets the numbering plan identification enumeration.
     * @return Returns the numbering plan identification enumeration.
     */
    public NumberingPlanIdentification getNumberingPlanIdentification() {
        // Codes with no constant, such as 2 or 11, make valueOf throw RuntimeException.
        return NumberingPlanIdentification.valueOf((byte) (typeOfAddress & NUMBERING_PLAN_IDENTIFICATION_MASK));
    }

    /**
     * Sets the numbering plan identification enumeration.
     * @param numberingPlanIdentification Value for the the numbering plan identification enumeration.
     */
    public void setNumberingPlanIdentification(NumberingPlanIdentification numberingPlanIdentification) {
        this.typeOfAddress &= ~NUMBERING_PLAN_IDENTIFICATION_MASK;
        this.typeOfAddress |= numberingPlanIdentification.getNumberingPlanIdentification();
        this.typeOfAddress |= (1 << 7);
    }

    /**
     * Gets the address value as string. Do not need to be packed.
     * @return Returns the adress value as string. Do not need to be packed.
     */
    public String getAddressValue() {
        return addressValue;
    }

    /**
     * Sets the address value as string. Do not need to be packed.
     * @param addressValue Address string. Do not need to be packed.
     */
    public void setAddressValue(String addressValue) {
        this.addressValue = addressValue;
    }

    @Override
    public String toString(){
        StringBuilder sb = new StringBuilder();
        sb.append("Address");
        sb.append(" { ");
        sb.append("Type of address");
        sb.append(" = ");
        sb.append(String.format("0x%02X", typeOfAddress));
        sb.append(", ");
        sb.append("Type of Number");
        sb.append(" = ");
        sb.append(getTypeOfNumber());
        sb.append(", ");
        sb.append("Numbering plan");
        sb.append(" = ");
        sb.append(getNumberingPlanIdentification());
        sb.append(", ");
        sb.append("Address value");
        sb.append(" = ");
        sb.append(addressValue);
        sb.append(" }");
        return sb.toString();
    }
}
