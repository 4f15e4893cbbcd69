/*
 * Turns PDU objects into GSM 03.40 byte sequences and builds the user-data payloads that go into
 * them. generateBytes reads the message-type bits and direction from the PDU, casts it to the
 * matching subclass and hands it to one private encoder, which appends fields in wire order to a
 * byte buffer through the shared address and timestamp writers. The user-data builders sit beside
 * this path: they prepend an optional header of information elements, pack text into septets where
 * asked, and split long text or binary content into concatenated parts, each returned as bytes
 * plus the value for the length field.
 */
package upm.simsystem.gsm0340;

import com.cloudhopper.commons.charset.CharsetUtil;
import com.cloudhopper.commons.charset.GSMBitPacker;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.List;

public class PduGenerator {

	/**
	 * Raised for content that cannot be encoded and for I/O failures wrapped by the encoders and
	 * builders.
	 */
	public static class PduGeneratorException extends Exception {

		private static final long serialVersionUID = -1074272695642812190L;

		public PduGeneratorException() {
			super();
		}

		public PduGeneratorException(String message) {
			super(message);
		}

		public PduGeneratorException(String message, Throwable cause) {
			super(message, cause);
		}

		/**
		 * Copies the cause's message so a wrapped IOException keeps its text at the top level.
		 */
		public PduGeneratorException(Throwable cause) {
			super(cause.getMessage(), cause);
		}
	}

	/**
	 * The encoder depends on the type bits and the direction together, because one type value
	 * names different PDUs each way: SMS_DELIVER is a deliver report when MStoSC, SMS_SUBMIT is a
	 * submit report when not MStoSC, and STATUS_REPORT is a command when MStoSC. Any direction
	 * other than MStoSC, null included, takes the other branch. If the object's class does not
	 * match the chosen pair, the cast throws ClassCastException. A type with no case reaches the
	 * unsupported-type exception.
	 */
	public static byte[] generateBytes(Pdu pdu) throws PduGeneratorException {
		try {
			switch (pdu.getTpMessageTypeIndicator()) {
			case TP_MTI_SMS_DELIVER:
				if (pdu.getMessageDirection() == MessageDirection.MStoSC) {
					return generateSmsDeliverReportPdu((SmsDeliverReportPdu) pdu);
				} else {
					return generateSmsDeliverPdu((SmsDeliverPdu) pdu);
				}
			case TP_MTI_SMS_SUBMIT:
				if (pdu.getMessageDirection() == MessageDirection.MStoSC) {
					return generateSmsSubmitPdu((SmsSubmitPdu) pdu);
				} else {
					return generateSmsSubmitReportPdu((SmsSubmitReportPdu) pdu);
				}
			case TP_MTI_SMS_STATUS_REPORT:
				return (pdu.getMessageDirection() == MessageDirection.MStoSC) ? generateSmsCommandPdu((SmsCommandPdu) pdu)
						: generateSmsStatusReportPdu((SmsStatusReportPdu) pdu);
			}
			throw new PduGeneratorException("Unsupported PDU type.");
		} catch (IOException ex) {
			throw new PduGeneratorException(ex);
		}
	}

	public static String generate(Pdu pdu) throws PduGeneratorException {
		return PduUtils.bytesToString(generateBytes(pdu));
	}

	/**
	 * Field order: first octet, originating address, protocol identifier, coding scheme, 7-octet
	 * service-centre timestamp, length, then data.
	 */
	private static byte[] generateSmsDeliverPdu(SmsDeliverPdu pdu) throws PduGeneratorException, IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();

		// first octet
		baos.write(pdu.getFirstOctet());

		writeAddress(pdu.getTpOriginatingAddress(), baos);

		baos.write(pdu.getTpProtocolIdentifier());
		baos.write(pdu.getTpDataCodingSchemeValue());

		writeZonedDateTime(pdu.getTpServiceCentreTimeStamp(), baos);

		// The limit depends on the alphabet: with the default alphabet the length counts septets
		// (at most 160), otherwise octets (at most 140). Earlier fields are already buffered, but
		// a throw discards that buffer.
		if (pdu.getTpDataCodingScheme().getAlphabet() == TpDataCodingScheme.DataCodingSchemeAlphabet.DEFAULT_ALPHABIT) {
			if (pdu.getTpUserDataLength() > 160) {
				throw new PduGeneratorException("User data length cannot be more than 160 septets for DCS = DEFAULT_ALPHABIT.");
			}
		} else {
			if (pdu.getTpUserDataLength() > 140) {
				throw new PduGeneratorException("User data length cannot be more than 140 octets.");
			}
		}

		// write(int) keeps only the low 8 bits, which is why the range check must come first.
		baos.write(pdu.getTpUserDataLength());

		// A zero length writes no data at all; a positive length needs a non-empty array, though
		// the array's size is not compared with the length.
		if (pdu.getTpUserDataLength() > 0) {
			if (pdu.getTpUserData() == null || pdu.getTpUserData().length == 0) {
				throw new PduGeneratorException(String.format("User data cannot be empty. User data length is %d.", pdu.getTpUserDataLength()));
			}
			baos.write(pdu.getTpUserData());
		}
		return baos.toByteArray();
	}

	/**
	 * Like the deliver encoder, but the message reference follows the first octet, the destination
	 * address is used, and a validity period sits before the length.
	 */
	private static byte[] generateSmsSubmitPdu(SmsSubmitPdu pdu) throws PduGeneratorException, IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();

		// first octet
		baos.write(pdu.getFirstOctet());

		// message reference number
		baos.write(pdu.getTpMessageReference());

		writeAddress(pdu.getTpDestinationAddress(), baos);

		baos.write(pdu.getTpProtocolIdentifier());
		baos.write(pdu.getTpDataCodingSchemeValue());

		// The format decides the field's size: one octet for the integer form, a 7-octet timestamp
		// for the semi-octet form, and nothing for any other format.
		if (pdu.getTpValidityPeriodFormat() == PduConstants.TpValidityPeriodFormat.TP_VPF_INEGER_REPRESENTATION) {
			baos.write(pdu.getTpValidityPeriod());
		} else if (pdu.getTpValidityPeriodFormat() == PduConstants.TpValidityPeriodFormat.TP_VPF_SEMIOCTET_REPRESENTATION) {
			writeZonedDateTime(pdu.getTpValidityPeriodTimeStamp(), baos);
		}

		// Same alphabet-dependent limit as in the deliver encoder.
		if (pdu.getTpDataCodingScheme().getAlphabet() == TpDataCodingScheme.DataCodingSchemeAlphabet.DEFAULT_ALPHABIT) {
			if (pdu.getTpUserDataLength() > 160) {
				throw new PduGeneratorException("User data length cannot be more than 160 septets for DCS = DEFAULT_ALPHABIT.");
			}
		} else {
			if (pdu.getTpUserDataLength() > 140) {
				throw new PduGeneratorException("User data length cannot be more than 140 octets.");
			}
		}

		baos.write(pdu.getTpUserDataLength());

		if (pdu.getTpUserDataLength() > 0) {
			if (pdu.getTpUserData() == null || pdu.getTpUserData().length == 0) {
				throw new PduGeneratorException(String.format("User data cannot be empty. User data length is %d.", pdu.getTpUserDataLength()));
			}
			baos.write(pdu.getTpUserData());
		}
		return baos.toByteArray();
	}

	/**
	 * Fixed layout with no user data: first octet, reference, recipient address, service-centre
	 * timestamp, discharge time, status.
	 */
	private static byte[] generateSmsStatusReportPdu(SmsStatusReportPdu pdu) throws PduGeneratorException, IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();

		// first octet
		baos.write(pdu.getFirstOctet());

		// message reference number
		baos.write(pdu.getTpMessageReference());

		writeAddress(pdu.getTpRecipientAddress(), baos);

		writeZonedDateTime(pdu.getTpServiceCentreTimeStamp(), baos);
		writeZonedDateTime(pdu.getTpDischargeTime(), baos);

		baos.write(pdu.getTpStatus());

		return baos.toByteArray();
	}

	private static byte[] generateSmsCommandPdu(SmsCommandPdu pdu) throws PduGeneratorException, IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		baos.write(pdu.getFirstOctet());
		baos.write(pdu.getTpMessageReference());
		baos.write(pdu.getTpProtocolIdentifier());
		baos.write(pdu.getTpCommandType());
		baos.write(pdu.getTpMessageNumber());
		writeAddress(pdu.getTpDestinationAddress(), baos);
		baos.write(pdu.getTpCommandDataLength());
		// Command data follows only when its length is positive, under the same non-empty rule as
		// user data.
		if (pdu.getTpCommandDataLength() > 0) {
			if (pdu.getTpCommandData() == null || pdu.getTpCommandData().length == 0) {
				throw new PduGeneratorException(String.format("Command data cannot be empty. Command data length is %d.", pdu.getTpCommandDataLength()));
			}
			baos.write(pdu.getTpCommandData());
		}
		return baos.toByteArray();
	}

	/**
	 * The failure cause is present only for an error report; the parameter indicator and
	 * service-centre timestamp then come before protocol identifier, coding scheme, length and
	 * data.
	 */
	private static byte[] generateSmsSubmitReportPdu(SmsSubmitReportPdu pdu) throws PduGeneratorException, IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		
		// first octet
		baos.write(pdu.getFirstOctet());
		
		if (pdu.isErrorReport()) {
			baos.write(pdu.getTpFailureCause());
		}
		
		// The indicator is written as given; the fields after it are written whatever its bits
		// hold.
		baos.write(pdu.getTpParameterIndicator());
		
		writeZonedDateTime(pdu.getTpServiceCentreTimeStamp(), baos);
		
		baos.write(pdu.getTpProtocolIdentifier());
		baos.write(pdu.getTpDataCodingSchemeValue());

		if (pdu.getTpDataCodingScheme().getAlphabet() == TpDataCodingScheme.DataCodingSchemeAlphabet.DEFAULT_ALPHABIT) {
			if (pdu.getTpUserDataLength() > 160) {
				throw new PduGeneratorException("User data length cannot be more than 160 septets for DCS = DEFAULT_ALPHABIT.");
			}
		} else {
			if (pdu.getTpUserDataLength() > 140) {
				throw new PduGeneratorException("User data length cannot be more than 140 octets.");
			}
		}

		baos.write(pdu.getTpUserDataLength());

		if (pdu.getTpUserDataLength() > 0) {
			if (pdu.getTpUserData() == null || pdu.getTpUserData().length == 0) {
				throw new PduGeneratorException(String.format("User data cannot be empty. User data length is %d.", pdu.getTpUserDataLength()));
			}
			baos.write(pdu.getTpUserData());
		}
		return baos.toByteArray();
	}

	/**
	 * Same layout as the submit report but with no timestamp between the parameter indicator and
	 * the protocol identifier.
	 */
	private static byte[] generateSmsDeliverReportPdu(SmsDeliverReportPdu pdu) throws PduGeneratorException, IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		
		// first octet
		baos.write(pdu.getFirstOctet());
		
		if (pdu.isErrorReport()) {
			baos.write(pdu.getTpFailureCause());
		}
		
		baos.write(pdu.getTpParameterIndicator());
		baos.write(pdu.getTpProtocolIdentifier());
		baos.write(pdu.getTpDataCodingSchemeValue());

		if (pdu.getTpDataCodingScheme().getAlphabet() == TpDataCodingScheme.DataCodingSchemeAlphabet.DEFAULT_ALPHABIT) {
			if (pdu.getTpUserDataLength() > 160) {
				throw new PduGeneratorException("User data length cannot be more than 160 septets for DCS = DEFAULT_ALPHABIT.");
			}
		} else {
			if (pdu.getTpUserDataLength() > 140) {
				throw new PduGeneratorException("User data length cannot be more than 140 octets.");
			}
		}

		baos.write(pdu.getTpUserDataLength());
		
		if (pdu.getTpUserDataLength() > 0) {
			if (pdu.getTpUserData() == null || pdu.getTpUserData().length == 0) {
				throw new PduGeneratorException(String.format("User data cannot be empty. User data length is %d.", pdu.getTpUserDataLength()));
			}
			baos.write(pdu.getTpUserData());
		}
		return baos.toByteArray();
	}

	/**
	 * Writes a length octet, the type-of-address octet, then the value.
	 */
	private static void writeAddress(Address address, OutputStream os) throws PduGeneratorException, IOException {
		// Alphanumeric values are encoded with CHARSET_GSM7 and capped at 10 octets; the length
		// field counts semi-octets, so 10 octets give 20.
		if (address.getTypeOfNumber() == Address.TypeOfNumber.Alphanumeric) {
			byte[] data = CharsetUtil.encode(address.getAddressValue(), CharsetUtil.CHARSET_GSM7);
			if (data.length > 10) {
				throw new PduGeneratorException("Size of address value cannot be more than 10 octets.");
			}
			int dataLen = data.length * 2;
			os.write(dataLen);
			os.write(address.getTypeOfAddress());
			os.write(data);
		} else {
			// Other values are converted with the platform default charset and semi-octet packed;
			// the length field is the character count before packing, e.g. 11 for an 11-character
			// number.
			byte[] data = address.getAddressValue().getBytes();
			byte[] packedData = PduUtils.packSemiOctetRepresentation(data);
			os.write(data.length);
			os.write(address.getTypeOfAddress());
			os.write(packedData);
		}
	}

	/**
	 * Encodes the timestamp as 14 decimal digits, two per field with the zone last, then packs
	 * them.
	 */
	private static void writeZonedDateTime(ZonedDateTime dateTime, OutputStream os) throws PduGeneratorException, IOException {
		byte[] data = new byte[14];
		// The year is taken relative to 2000, so only years 2000 to 2099 give a single digit in
		// both places.
		int year = dateTime.getYear() - 2000;
		int month = dateTime.getMonthValue();
		int day = dateTime.getDayOfMonth();
		int hour = dateTime.getHour();
		int minute = dateTime.getMinute();
		int second = dateTime.getSecond();
		// offset in quarters of an hour
		int timezone = dateTime.getOffset().getTotalSeconds() / 900;

		// Example: an offset of -05:00 is -18000 seconds, giving -20 quarters; the sign is
		// remembered here, the digits become 2 and 0, and data[12] ends as 0x0A after the flag
		// below. Offsets that are not whole quarters are truncated toward zero.
		boolean negative = timezone < 0;
		timezone = Math.abs(timezone);

		data[0] = (byte) (year / 10);
		data[1] = (byte) (year % 10);
		data[2] = (byte) (month / 10);
		data[3] = (byte) (month % 10);
		data[4] = (byte) (day / 10);
		data[5] = (byte) (day % 10);
		data[6] = (byte) (hour / 10);
		data[7] = (byte) (hour % 10);
		data[8] = (byte) (minute / 10);
		data[9] = (byte) (minute % 10);
		data[10] = (byte) (second / 10);
		data[11] = (byte) (second % 10);
		data[12] = (byte) (timezone / 10);
		data[13] = (byte) (timezone % 10);

		if (negative) {
			// The sign is bit 3 of the zone's tens digit (GSM 03.40 9.2.3.11), which packing
			// keeps in the low nibble. The 14 digits pack into 7 octets.
			data[12] |= 0x08;
		}

		os.write(PduUtils.packSemiOctetRepresentation(data));
	}

	/**
	 * Result of the builders: the bytes for the user-data field and the value for the length
	 * field, which counts septets for the septet builders and octets otherwise. The array is
	 * stored as passed, not copied.
	 */
	public static class UserData {
		private final byte[] userData;
		private final int userDataSize;

		public UserData(byte[] userData, int userDataSize) {
			this.userData = userData;
			this.userDataSize = userDataSize;
		}

		public byte[] getUserData() {
			return userData;
		}

		public int getUserDataSize() {
			return userDataSize;
		}
	}

	public static UserData generateUserDataSeptets(List<InformationElement> informationElements, byte[] data) throws PduGeneratorException {
		return generateUserDataSeptets(informationElements, data, true);
	}

	/**
	 * Builds 7-bit user data, optionally preceded by a header made of a length octet and each
	 * element's identifier, length and data.
	 */
	public static UserData generateUserDataSeptets(List<InformationElement> informationElements, byte[] data, boolean pack) throws PduGeneratorException {
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			int dataLen = 0;

			int udhSize = 0;
			// udhSize adds 2 plus the data length for each element and leaves out the header's own
			// length octet; a null or empty list keeps it 0 and writes no header.
			if (informationElements != null && !informationElements.isEmpty()) {
				for (InformationElement ie : informationElements) {
					udhSize += 2 + ie.getLength();
				}

				baos.write(udhSize);

				for (InformationElement ie : informationElements) {
					baos.write(ie.getIdentifier());
					baos.write(ie.getLength());
					baos.write(ie.getData());
				}
			}

			// With a header, the returned length counts septets across header and text: padding is
			// the septet count the helper gives for the udhSize + 1 header octets, so the text
			// starts on a septet boundary after the header.
			if (udhSize > 0) {
				// needed padding to 7-bit
				int padding = PduUtils.octetToSeptetSize(udhSize + 1);
				dataLen = padding + data.length;
				// Zero septets are packed ahead of the text so its bit alignment matches a header
				// of that size. The first udhSize + 1 packed octets are then dropped, because the
				// real header bytes were already written; with udhSize 5 the first 6 packed octets
				// are discarded.
				if (pack) {
					ByteArrayOutputStream paddingStream = new ByteArrayOutputStream();
					while (padding-- > 0) {
						paddingStream.write(0);
					}
					paddingStream.write(data);
					byte[] unpackedDataWithPadding = paddingStream.toByteArray();
					data = GSMBitPacker.pack(unpackedDataWithPadding);

					// Crop padding
					baos.write(data, udhSize + 1, data.length - (udhSize + 1));
				} else {
					// In unpacked mode the raw text follows the header, yet the returned length
					// still includes the padding septets.
					baos.write(data, 0, data.length);
				}
			} else {
				// Without a header the length is simply the number of unpacked septets.
				dataLen = data.length;
				if (pack) {
					data = GSMBitPacker.pack(data);
				}
				baos.write(data);
			}
			return new UserData(baos.toByteArray(), dataLen);
		} catch (IOException ex) {
			throw new PduGeneratorException(ex);
		}
	}

	public static UserData generateUserDataSeptets(List<InformationElement> informationElements, String message) throws PduGeneratorException {
		return generateUserDataSeptets(informationElements, message, true);
	}

	/**
	 * CHARSET_GSM8 gives one octet per septet before packing, so the array length serves as the
	 * septet count.
	 */
	public static UserData generateUserDataSeptets(List<InformationElement> informationElements, String message, boolean pack) throws PduGeneratorException {
		byte[] data = CharsetUtil.encode(message, CharsetUtil.CHARSET_GSM8);
		return generateUserDataSeptets(informationElements, data, pack);
	}

	public static UserData generateUserDataSeptets(InformationElement informationElement, String message) throws PduGeneratorException {
		return generateUserDataSeptets(informationElement, message, true);
	}

	public static UserData generateUserDataSeptets(InformationElement informationElement, String message, boolean pack) throws PduGeneratorException {
		List<InformationElement> informationElements = new ArrayList<InformationElement>();
		informationElements.add(informationElement);
		return generateUserDataSeptets(informationElements, message, pack);
	}

	/**
	 * A typed null variable is needed because a bare null argument would be ambiguous between the
	 * List and InformationElement overloads.
	 */
	public static UserData generateUserDataSeptets(String message) throws PduGeneratorException {
		List<InformationElement> informationElements = null;
		return generateUserDataSeptets(informationElements, message);
	}

	/**
	 * Octet user data: an optional header in the same layout as the septet builder, then the data
	 * unchanged; the returned size is the full length, header included.
	 */
	public static UserData generateUserData(List<InformationElement> informationElements, byte[] data) throws PduGeneratorException {
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			int udhSize = 0;
			if (informationElements != null && !informationElements.isEmpty()) {
				for (InformationElement ie : informationElements) {
					udhSize += 2 + ie.getLength();
				}
				baos.write(udhSize);
				for (InformationElement ie : informationElements) {
					baos.write(ie.getIdentifier());
					baos.write(ie.getLength());
					baos.write(ie.getData());
				}
			}
			baos.write(data);
			byte[] output = baos.toByteArray();
			return new UserData(output, output.length);
		} catch (IOException ex) {
			throw new PduGeneratorException(ex);
		}
	}

	public static UserData generateUserData(InformationElement informationElement, byte[] data) throws PduGeneratorException {
		List<InformationElement> informationElements = new ArrayList<InformationElement>();
		informationElements.add(informationElement);
		return generateUserData(informationElements, data);
	}

	/**
	 * Up to 140 octets go out as one part with no header, holding the caller's array. Longer data
	 * is cut into 134-octet pieces, since a concatenation header takes 6 octets and 134 + 6 = 140.
	 * Example: 300 octets give 300 / 134 = 2 plus 1 for the remainder, so 3 parts of 134, 134 and
	 * 32.
	 */
	public static List<UserData> generateUserData(int messageId, byte[] data) throws PduGeneratorException {
		if (messageId > 0xFF) {
			throw new PduGeneratorException("messageId cannot be more than 255, because it is serializing as byte.");
		}
		List<UserData> output = new ArrayList<UserData>();
		if (data.length <= 140) {
			output.add(new UserData(data, data.length));
		} else {
			try {
				ByteArrayInputStream bais = new ByteArrayInputStream(data);
				int dataSize = data.length;
				int parts_number = dataSize / 134 + ((dataSize % 134 == 0) ? 0 : 1);
				int current_part = 0;
				// Part numbers start at 1. More than 255 parts makes the element builder throw
				// IllegalArgumentException, and a negative messageId is rejected there too, though
				// only when the data is split.
				while (bais.available() > 0) {
					current_part++;
					byte[] part_data;
					if (bais.available() > 134) {
						part_data = new byte[134];
					} else {
						part_data = new byte[bais.available()];
					}
					// The array was sized from available(), so this read fills it from the
					// in-memory stream.
					bais.read(part_data);
					InformationElement informationElement = generateConcatenatedMessageInformationElement(messageId, parts_number, current_part);
					output.add(generateUserData(informationElement, part_data));
				}
			} catch (IOException ex) {
				throw new PduGeneratorException(ex);
			}
		}
		return output;
	}

	public static List<UserData> generateGsm7UserData(int messageId, String message) throws PduGeneratorException {
		return generateGsm7UserData(messageId, message, true);
	}

	/**
	 * Text up to 160 septets becomes one message, packed or not. Longer text is split by
	 * characters into parts of at most 153 septets, because the 6-octet concatenation header takes
	 * 48 bits, which is 7 septets, leaving 160 - 7 = 153.
	 */
	public static List<UserData> generateGsm7UserData(int messageId, String message, boolean pack) throws PduGeneratorException {
		if (messageId > 0xFF) {
			throw new PduGeneratorException("messageId cannot be more than 255, because it is serializing as byte.");
		}
		List<UserData> output = new ArrayList<UserData>();
		byte[] data = CharsetUtil.encode(message, CharsetUtil.CHARSET_GSM8);
		if (data.length <= 160) {
			int dataLen = data.length;
			if (pack) {
				data = GSMBitPacker.pack(data);
			}
			output.add(new UserData(data, dataLen));
		} else {
			List<String> parts = new ArrayList<String>();
			int from_pos = 0;
			int to_pos = Math.min(153, message.length());
			while (true) {
				String part = message.substring(from_pos, to_pos);
				data = CharsetUtil.encode(part, CharsetUtil.CHARSET_GSM8);
				// Characters that encode to two septets can push a 153-character slice over the
				// limit, so the end moves back one character at a time until it fits; each
				// accepted part starts where the previous one ended.
				if (data.length > 153) {
					to_pos--;
				} else if (to_pos == message.length()) {
					parts.add(part);
					break;
				} else {
					parts.add(part);
					from_pos = to_pos;
					to_pos = Math.min(to_pos + 153, message.length());
				}
			}
			// Parts are numbered from 1 and each gets its own header through the septet builder,
			// so each length counts the header padding plus the text.
			int parts_number = parts.size();
			int current_part = 1;
			for (String part : parts) {
				InformationElement informationElement = generateConcatenatedMessageInformationElement(messageId, parts_number, current_part);
				output.add(generateUserDataSeptets(informationElement, part, pack));
				current_part++;
			}
		}
		return output;
	}

	/**
	 * UCS-2 uses two octets per character, and the octet splitter cuts at 134, an even number, so
	 * no character is divided between parts.
	 */
	public static List<UserData> generateUcs2UserData(int messageId, String message) throws PduGeneratorException {
		if (messageId > 0xFF) {
			throw new PduGeneratorException("messageId cannot be more than 255, because it is serializing as byte.");
		}
		byte[] data = CharsetUtil.CHARSET_UCS_2.encode(message);
		return generateUserData(messageId, data);
	}

	/**
	 * The three data octets hold messageId, partsNumber and currentPart in that order, and each
	 * must lie between 0 and 255.
	 */
	public static InformationElement generateConcatenatedMessageInformationElement(int messageId, int partsNumber, int currentPart) {
		if (messageId > 0xFF || partsNumber > 0xFF || currentPart > 0xFF || messageId < 0x00 || partsNumber < 0x00 || currentPart < 0x00) {
			throw new IllegalArgumentException("messageId, partsNumber and currentPart parameters must be more or equals to zero less than 256.");
		}
		byte[] ie_data = new byte[3];
		ie_data[0] = (byte) messageId;
		ie_data[1] = (byte) partsNumber;
		ie_data[2] = (byte) currentPart;
		InformationElement informationElement = new InformationElement();
		informationElement.setIdentifier(PduConstants.UDH_IE_CONCATENATED_MESSAGE);
		informationElement.setData(ie_data);
		return informationElement;
	}
}
