package upm.simsystem.gsm0340;

/**
 * One information element of a user data header (GSM 03.40 9.2.3.24): an identifier octet, a
 * length octet and that many data octets.
 */
public class InformationElement {

    private int identifier;
    private byte[] data;

    public InformationElement() {
    }

    public InformationElement(int identifier, byte[] data) {
        this.identifier = identifier;
        this.data = data;
    }

    public int getIdentifier() {
        return identifier;
    }

    public void setIdentifier(int identifier) {
        this.identifier = identifier;
    }

    /**
     * The value of the element's length octet: the number of data octets.
     */
    public int getLength() {
        return data.length;
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }
}
