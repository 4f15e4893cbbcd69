/*
 * Wraps one data coding scheme byte and reads its fields by masking bits. getGroup sorts the byte
 * by its high bits, and each other accessor first calls getGroup and then applies the mask for
 * that group, throwing NotApplicableException where the field has no meaning in it. The nested
 * enums map masked bit patterns to named values, and each lookup falls back to a default when
 * nothing matches. Static factories build the byte by OR-ing enum values and flag masks. The byte
 * is final, so an instance never changes.
 */
package upm.simsystem.gsm0340;

public class TpDataCodingScheme {

	/**
	 * Built from the alphabet bits alone, giving 0x00 here and 0x08 for UCS2 below; the message
	 * class flag stays clear, so isMessageClass is false for both.
	 */
	public static final TpDataCodingScheme GENERAL_GROUP_DCS_DEFAULT_ALPHABET = createGeneralGroupDcs(DataCodingSchemeAlphabet.DEFAULT_ALPHABIT);

	public static final TpDataCodingScheme GENERAL_GROUP_DCS_UCS2 = createGeneralGroupDcs(DataCodingSchemeAlphabet.UCS2);

	public enum DataCodingSchemeGroup {
		GENERAL_DATACODING_GROUP((byte)0x00),
		RESERVED_1((byte)0x40),
		RESERVED_2((byte)0x80),
		MESSAGE_WAITING_INDICATION_GROUP((byte)0xC0),
		DATA_CODING_MESSAGE_CLASS_GROUP((byte)0xF0);

		private final byte dcsg;

		private DataCodingSchemeGroup(byte dcsg) {
			this.dcsg = dcsg;
		}

		public byte getValue() {
			return dcsg;
		}

		/**
		 * Matches the exact byte only, with no masking, so 0xC5 falls back to
		 * GENERAL_DATACODING_GROUP; getGroup does the masking before it picks a group.
		 */
		public static DataCodingSchemeGroup valueOf(byte value) {
			for (DataCodingSchemeGroup i : DataCodingSchemeGroup.values()) {
				if (value == i.dcsg) {
					return i;
				}
			}

			return DataCodingSchemeGroup.GENERAL_DATACODING_GROUP;
		}
	}

	public enum DataCodingSchemeAlphabet {
		DEFAULT_ALPHABIT((byte)0x00),
		BINARY_8BIT((byte)0x04),
		UCS2((byte)0x08),
		RESERVED((byte)0x0C);

		private final byte alphabet;

		private DataCodingSchemeAlphabet(byte alphabet) {
			this.alphabet = alphabet;
		}

		public byte getValue() {
			return alphabet;
		}

		/**
		 * Callers pass dcs & 0x0C, which can only be 0x00, 0x04, 0x08 or 0x0C, and each of these
		 * has an entry.
		 */
		public static DataCodingSchemeAlphabet valueOf(byte value) {
			for (DataCodingSchemeAlphabet i : DataCodingSchemeAlphabet.values()) {
				if (value == i.alphabet) {
					return i;
				}
			}

			return DataCodingSchemeAlphabet.DEFAULT_ALPHABIT;
		}
	}

	public enum MessageClass {
		CLASS0((byte) 0), CLASS1((byte) 1), CLASS2((byte) 2), CLASS3((byte) 3);

		private final byte _class;

		private MessageClass(byte _class) {
			this._class = _class;
		}

		public byte getValue() {
			return _class;
		}

		public static MessageClass valueOf(byte value) {
			for (MessageClass i : MessageClass.values()) {
				if (value == i._class) {
					return i;
				}
			}

			return MessageClass.CLASS0;
		}
	}

	public enum MessageWaitingMode {
		DISCARD_MESSAGE_DEFAULT_ALPHABET((byte) 0x00),
		SAVE_MESSAGE_DEFAULT_ALPHABET((byte) 0x10),
		SAVE_MESSAGE_UCS2((byte) 0x20);

		private final byte mode;

		private MessageWaitingMode(byte mode) {
			this.mode = mode;
		}

		public byte getValue() {
			return mode;
		}

		/**
		 * Masking with 0x30 can also give 0x30, which has no entry and falls back to
		 * DISCARD_MESSAGE_DEFAULT_ALPHABET.
		 */
		public static MessageWaitingMode valueOf(byte value) {
			for (MessageWaitingMode i : MessageWaitingMode.values()) {
				if (value == i.mode) {
					return i;
				}
			}

			return MessageWaitingMode.DISCARD_MESSAGE_DEFAULT_ALPHABET;
		}
	}

	public enum MessageWaitingIndicationType {
		VOICE_MAIL_VAITING((byte) 0x00),
		FAX_MESSAGE_WAITING((byte) 0x01),
		EMAIL_MESSAGE_WAITING((byte) 0x02),
		OTHER_MESSAGE_WAITING((byte) 0x03);

		private final byte type;

		private MessageWaitingIndicationType(byte type) {
			this.type = type;
		}

		public byte getValue() {
			return type;
		}

		/**
		 * Masking with 0x03 gives 0 to 3, and each of these has an entry, so getMessageWaitingType
		 * never reaches the fallback.
		 */
		public static MessageWaitingIndicationType valueOf(byte value) {
			for (MessageWaitingIndicationType i : MessageWaitingIndicationType.values()) {
				if (value == i.type) {
					return i;
				}
			}

			return MessageWaitingIndicationType.OTHER_MESSAGE_WAITING;
		}
	}

	/**
	 * Thrown by the accessors when the field they read has no meaning in the byte's coding group.
	 */
	public class NotApplicableException extends Exception {

		public NotApplicableException(String message) {
			super(message);
		}

	}

	private final static byte CODING_MESSAGE_CLASS_GROUP_MASK = (byte) 0xF0;
	private final static byte CODING_GROUP_MASK = (byte) 0xC0;
	private final static byte MESSAGE_CLASS_MASK = (byte) 0x03;
	private final static byte ALPHABET_MASK = (byte) 0x0C;
	private final static byte GENERAL_DATACODING_MESSAGE_CLASS_FLAG_MASK = (byte) 0x10;
	private final static byte GENERAL_DATACODING_MESSAGE_COMPRESSED_FLAG_MASK = (byte) 0x20;
	private final static byte MESSAGE_WAITING_MODE_MASK = (byte) 0x30;
	private final static byte MESSAGE_WAITING_TYPE_MASK = (byte) 0x03;
	private final static byte MESSAGE_WAITING_ACTIVE_MASK = (byte) 0x08;

	private final byte dcs;

	public TpDataCodingScheme(byte dcs) {
		this.dcs = dcs;
	}

	public DataCodingSchemeAlphabet getAlphabet() {
		DataCodingSchemeAlphabet alphabet = DataCodingSchemeAlphabet.DEFAULT_ALPHABIT;

		switch (getGroup()) {
		case DATA_CODING_MESSAGE_CLASS_GROUP:
			// In this group and the general group below, bits 2 and 3 hold the alphabet directly.
			alphabet = DataCodingSchemeAlphabet.valueOf((byte) (dcs & ALPHABET_MASK));
			break;
		case GENERAL_DATACODING_GROUP:
			alphabet = DataCodingSchemeAlphabet.valueOf((byte) (dcs & ALPHABET_MASK));
			break;
		case MESSAGE_WAITING_INDICATION_GROUP:
			// The mode gives the alphabet here. For example, 0xF0-masked mode bits of 0x30 have no
			// enum entry, so they read as DISCARD and yield the default alphabet. The catch is
			// needed only because getMessageWaitingMode declares a checked exception; the group
			// test has already passed.
			try {
				if (getMessageWaitingMode() == MessageWaitingMode.DISCARD_MESSAGE_DEFAULT_ALPHABET || getMessageWaitingMode() == MessageWaitingMode.SAVE_MESSAGE_DEFAULT_ALPHABET) {
					alphabet = DataCodingSchemeAlphabet.DEFAULT_ALPHABIT;
				} else if (getMessageWaitingMode() == MessageWaitingMode.SAVE_MESSAGE_UCS2) {
					alphabet = DataCodingSchemeAlphabet.UCS2;
				}
			} catch (NotApplicableException ex) {
				throw new RuntimeException("It never should heppen because datacoding scheme group is MESSAGE_WAITING_INDICATION_GROUP.", ex);
			}

			break;
		default:
			break;
		}

		return alphabet;
	}

	public MessageClass getMessageClass() throws NotApplicableException {
		switch (getGroup()) {
		case DATA_CODING_MESSAGE_CLASS_GROUP:
			return MessageClass.valueOf((byte) (dcs & MESSAGE_CLASS_MASK));
		case GENERAL_DATACODING_GROUP:
			// In the general group, bit 4 (0x10) says whether the low two bits hold a class. For
			// example, 0x39 has it set and yields CLASS1, while 0x08 does not and throws.
			if ((dcs & GENERAL_DATACODING_MESSAGE_CLASS_FLAG_MASK) == GENERAL_DATACODING_MESSAGE_CLASS_FLAG_MASK) {
				return MessageClass.valueOf((byte) (dcs & MESSAGE_CLASS_MASK));
			} else {
				throw new NotApplicableException(String.format("Message class is not applicable for coding group %s, because message class flag is false.",
						getGroup()));
			}
		default:
			throw new NotApplicableException(String.format("Message class is not applicable for coding group %s.", getGroup()));
		}
	}

	public DataCodingSchemeGroup getGroup() {
		// The 0xF0 test must come first, because 0xF0 & 0xC0 equals 0xC0 and would otherwise be
		// read as the message waiting group. Both sides are sign-extended bytes, so the comparison
		// still holds for high-bit values: 0xF5 & 0xF0 and (byte) 0xF0 both become -16.
		if ((dcs & CODING_MESSAGE_CLASS_GROUP_MASK) == DataCodingSchemeGroup.DATA_CODING_MESSAGE_CLASS_GROUP.getValue()) {
			return DataCodingSchemeGroup.DATA_CODING_MESSAGE_CLASS_GROUP;
		}

		if ((dcs & CODING_GROUP_MASK) == DataCodingSchemeGroup.MESSAGE_WAITING_INDICATION_GROUP.getValue()) {
			return DataCodingSchemeGroup.MESSAGE_WAITING_INDICATION_GROUP;
		}

		if ((dcs & CODING_GROUP_MASK) == DataCodingSchemeGroup.RESERVED_1.getValue()) {
			return DataCodingSchemeGroup.RESERVED_1;
		}

		if ((dcs & CODING_GROUP_MASK) == DataCodingSchemeGroup.RESERVED_2.getValue()) {
			return DataCodingSchemeGroup.RESERVED_2;
		}

		// Reached when bits 6 and 7 are both zero, so any byte from 0x00 to 0x3F counts as
		// general.
		return DataCodingSchemeGroup.GENERAL_DATACODING_GROUP;
	}

	public MessageWaitingMode getMessageWaitingMode() throws NotApplicableException {
		if (getGroup() == DataCodingSchemeGroup.MESSAGE_WAITING_INDICATION_GROUP) {
			return MessageWaitingMode.valueOf((byte) (dcs & MESSAGE_WAITING_MODE_MASK));
		}

		throw new NotApplicableException("Message waiting mode is applicable for message waiting indicator group only.");
	}

	public MessageWaitingIndicationType getMessageWaitingType() throws NotApplicableException {
		if (getGroup() == DataCodingSchemeGroup.MESSAGE_WAITING_INDICATION_GROUP) {
			return MessageWaitingIndicationType.valueOf((byte) (dcs & MESSAGE_WAITING_TYPE_MASK));
		}

		throw new NotApplicableException("Message waiting type is applicable for message waiting indicator group only.");
	}

	public boolean isMessageWaitingIndicatorActive() throws NotApplicableException {
		if (getGroup() == DataCodingSchemeGroup.MESSAGE_WAITING_INDICATION_GROUP) {
			// Bit 3 (0x08) carries the active flag; for example, 0xEA sets it.
			return (dcs & MESSAGE_WAITING_ACTIVE_MASK) == MESSAGE_WAITING_ACTIVE_MASK;
		}

		throw new NotApplicableException("Message waiting indicator is applicable for message waiting indicator group only.");
	}

	public boolean isCompressed() throws NotApplicableException {
		if (getGroup() == DataCodingSchemeGroup.GENERAL_DATACODING_GROUP) {
			return (dcs & GENERAL_DATACODING_MESSAGE_COMPRESSED_FLAG_MASK) == GENERAL_DATACODING_MESSAGE_COMPRESSED_FLAG_MASK;
		} else {
			throw new NotApplicableException(String.format("Message class is not applicable for coding group %s.", getGroup()));
		}
	}

	/**
	 * True in exactly the cases where getMessageClass returns rather than throws, so callers can
	 * test this first and skip the exception.
	 */
	public boolean isMessageClass() {
		return (getGroup() == DataCodingSchemeGroup.DATA_CODING_MESSAGE_CLASS_GROUP)
				|| (getGroup() == DataCodingSchemeGroup.GENERAL_DATACODING_GROUP && (dcs & GENERAL_DATACODING_MESSAGE_CLASS_FLAG_MASK) == GENERAL_DATACODING_MESSAGE_CLASS_FLAG_MASK);
	}

	public byte getDcs() {
		return dcs;
	}

	public static TpDataCodingScheme createGeneralGroupDcs(DataCodingSchemeAlphabet alphabet) {
		return new TpDataCodingScheme(alphabet.getValue());
	}

	public static TpDataCodingScheme createGeneralGroupDcs(DataCodingSchemeAlphabet alphabet, MessageClass mClass) {
		return createGeneralGroupDcs(alphabet, mClass, false);
	}

	public static TpDataCodingScheme createGeneralGroupDcs(DataCodingSchemeAlphabet alphabet, MessageClass mClass, boolean compressed) {
		// The compound |= assignments narrow back to byte implicitly. For example, UCS2, CLASS1
		// and compressed give 0x08 | 0x10 | 0x01 | 0x20 = 0x39, which getGroup reads as general
		// because 0x39 & 0xC0 is 0.
		byte value = alphabet.getValue();
		value |= GENERAL_DATACODING_MESSAGE_CLASS_FLAG_MASK;
		value |= mClass.getValue();
		if (compressed)
			value |= GENERAL_DATACODING_MESSAGE_COMPRESSED_FLAG_MASK;

		return new TpDataCodingScheme(value);
	}

	public static TpDataCodingScheme createMessageWaitingIndicationGroupDcs(MessageWaitingMode mode, MessageWaitingIndicationType type, boolean active) {
		// For example, SAVE_MESSAGE_UCS2, EMAIL_MESSAGE_WAITING and active give 0xC0 | 0x20 | 0x02
		// | 0x08 = 0xEA. Its top four bits are 0xE, not 0xF, so getGroup returns the message
		// waiting group.
		byte value = DataCodingSchemeGroup.MESSAGE_WAITING_INDICATION_GROUP.getValue();
		value |= mode.getValue();
		value |= type.getValue();
		if (active)
			value |= MESSAGE_WAITING_ACTIVE_MASK;

		return new TpDataCodingScheme(value);
	}

	public static TpDataCodingScheme createDataCodingMessageClassGroupDcs(DataCodingSchemeAlphabet alphabet, MessageClass mClass) {
		// For example, BINARY_8BIT and CLASS2 give 0xF0 | 0x02 | 0x04 = 0xF6, and getAlphabet
		// reads 0xF6 & 0x0C = 0x04 back as BINARY_8BIT.
		byte value = DataCodingSchemeGroup.DATA_CODING_MESSAGE_CLASS_GROUP.getValue();
		value |= mClass.getValue();
		value |= alphabet.getValue();

		return new TpDataCodingScheme(value);
	}
	
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder("TpDataCodingScheme {");
		
		DataCodingSchemeGroup group = this.getGroup();

		sb.append(String.format(" dcs value = 0x%02X", dcs));
		sb.append(", coding group = ").append(group);
		sb.append(", alphabet = ").append(this.getAlphabet());
		
		// Each branch calls only the accessors that are valid for its group, so none of them
		// should throw. The catch wraps the checked exception in RuntimeException because toString
		// cannot declare it.
		try{
			switch(group) {
			case DATA_CODING_MESSAGE_CLASS_GROUP:
				sb.append(", message class = ").append(this.getMessageClass());
				break;
			case GENERAL_DATACODING_GROUP:
				// isCompressed is always valid here. getMessageClass is called only when isMc is
				// true, because without the class flag it would throw.
				sb.append(", is compressed = ").append(this.isCompressed());
				boolean isMc = this.isMessageClass();
				sb.append(", has message class = ").append(isMc);
				if(isMc) sb.append(", message class = ").append(this.getMessageClass());
				break;
			case MESSAGE_WAITING_INDICATION_GROUP:
				sb.append(", is active = ").append(this.isMessageWaitingIndicatorActive());
				sb.append(", message waiting indicator mode = ").append(this.getMessageWaitingMode());
				sb.append(", message waiting indicator type = ").append(this.getMessageWaitingType());
				break;
			case RESERVED_1:
			case RESERVED_2:
			default:
				break;
			}
		}
		catch(NotApplicableException ex){
			throw new RuntimeException("Never sould be here.", ex);
		}
		
		sb.append("]");
		
		return sb.toString();
	}

}
