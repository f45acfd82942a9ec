package de.evbelor.net.bmx.eis;

/**
 * <p>
 * Conversions between values and the user data bytes of KNX telegrams.
 * </p>
 * 
 * <span style="font-size: 12px; font-weight: bold; color: #93502f;">Our
 * conversion tables:</span>
 * <p>
 * <span style="font-weight: bold;">EIS 5</span>
 * </p>
 * {@linkplain #eis5ToByte(double)} and {@linkplain #byteToEis5(byte[])}
 * representate the EIS 5 float encoding type, while the the float values range
 * from <b>-671088.64</b> until <b>670760.96</b>. Values above
 * <b>670760.96</b> are set to <b>0x7fff</b>, values below
 * <b>-671088.64</b> are set to <b>0xf800</b>.
 * <p>
 * <span style="font-weight: bold;">EIS 6</span>
 * </p>
 * <div>{@linkplain #eis6ToByte(int, boolean)} and {@linkplain #byteToEis6(byte[])} represent the EIS 6
 * byte encoding type. The specified values range from <b>0</b> to <b>100</b>.
 * If clamping is requested, any value bigger than 100 will be send as 100 and
 * any value smaller than 0 as 0, otherwise an IllegalArgumentException is
 * thrown.
 * </div>
 * <p>
 * <span style="font-weight: bold;">EIS 9</span>
 * </p>
 * {@linkplain #eis9ToByte(double)} and {@linkplain #byteToEis9(byte[])}
 * represent the IEEE 754 floating point value -> this is shared with the EIS 11
 * encoding, with the only difference, that there are 4 bytes used for the float
 * type
 * <p>
 * <span style="font-weight: bold;">EIS 10</span>
 * </p>
 * <div>{@linkplain #eis10ToByte(int)} and {@linkplain #byteToEis10(byte[])} represent the EIS 10 byte
 * encoding. The range of 2 bytes is from <b>0</b> (0x0000) to <b>65535</b>
 * (0xffff)
 * </div>
 * <p>
 * <span style="font-weight: bold;">EIS 11</span>
 * </p>
 * {@linkplain #eis11ToByte(int)} and {@linkplain #byteToEis11(byte[])} represent the 4 byte
 * encoding.
 * <p>
 * <span style="font-weight: bold;">EIS 14</span>
 * </p>
 * {@linkplain #eis14ToByte(int, boolean)} and {@linkplain #byteToEis14(byte[])} represent the
 * unsigned 1 byte encoding (EIS 14u) whereas
 * {@linkplain #eis14sToByte(int, boolean)} and {@linkplain #byteToEis14s(byte[])}
 * represent the signed 1 byte encoding (EIS 14s).
 * 
 */
public class EISGenerator {

	// #region EIS5

	/**
	 * Encodes a value as EIS 5 (2 byte float): sign bit, 4 bit exponent and
	 * 11 bit mantissa in steps of 0.01, negative values in two's complement.
	 * 
	 * @param val
	 * @return byte-Array
	 */
	public static byte[] eis5ToByte(double val) {
		byte[] bytes = new byte[2];
		int vorzeichen = 0;
		int exponent = 0;
		int mantisse = 0;
		String binString = "";
		double calc = 0;

		// Check if "val" is negative or positive:
		if (val < 0) {
			vorzeichen = 1;
			val = val * -1;
		}

		if (vorzeichen == 1) {
			// The mantissa holds -2048..2047 hundredths, so a negative magnitude may stay at 20.48
			// but a positive one only at 20.47. Each halving raises the exponent by one.
			while (val > 20.48 && exponent < 16) {
				val = val / 2;
				exponent++;
			}

		} else {
			while (val > 20.47 && exponent < 16) {
				val = val / 2;
				exponent++;
			}
		}

		// Values out of range are set to the largest / smallest encodable
		// value
		if (exponent > 15) {
			// The exponent reaches 16 only above 20.47 * 2^15 = 670760.96, or 20.48 * 2^15 =
			// 671088.64 for negatives.
			if (vorzeichen == 1) {
				bytes[0] = (byte) 0xf8;
				bytes[1] = (byte) 0x00;
			} else {
				bytes[0] = (byte) 0x7f;
				bytes[1] = (byte) 0xff;
			}
		} else if (vorzeichen == 1) {
			calc = val * 100;
			int test1 = ((int) Math.round(calc)) & 0x7FF;
			// Two's complement in 11 bits: -1.0 gives 100 hundredths, -100 & 0x7FF = 1948, so the
			// bytes are 0x87 0x9C. -20.48 rounds to 2048, masks to mantissa 0, and still decodes
			// to -20.48.
			mantisse = -test1 & 0x7FF;

			binString = "";
			binString = binString + vorzeichen;
			// The 16 character string is sign, 4 exponent bits and 11 mantissa bits, then cut into
			// two bytes, high byte first.
			binString = binString + toBitString(exponent, 4);
			binString = binString + toBitString(mantisse, 11);
			String bin1 = binString.substring(0, 8);
			String bin2 = binString.substring(8);

			bytes[0] = (byte) Integer.parseInt(bin1, 2);
			bytes[1] = (byte) Integer.parseInt(bin2, 2);

		} else {
			// Example: 100.0 is halved three times to 12.5, so mantissa 1250 and exponent 3 give
			// bits 0 0011 10011100010, that is 0x1C 0xE2.
			calc = val * 100;
			int test1 = ((int) Math.round(calc)) & 0x7FF;
			mantisse = test1 & 0x7FF;

			binString = "";
			binString = binString + vorzeichen;
			binString = binString + toBitString(exponent, 4);
			binString = binString + toBitString(mantisse, 11);
			String bin1 = binString.substring(0, 8);
			String bin2 = binString.substring(8);

			bytes[0] = (byte) Integer.parseInt(bin1, 2);
			bytes[1] = (byte) Integer.parseInt(bin2, 2);
		}

		return bytes;
	}

	/**
	 * <p>
	 * From the incoming 2 bytes the parts are extracted:
	 * </p>
	 * <ul style="list-style-type: disc; margin-left: 20px;">
	 * <li style="padding: 0px; margin: 0px;"><i>vorzeichen</i>: the first bit
	 * (Bit 0), the sign</li>
	 * <li style="padding: 0px; margin: 0px;"><i>exponent</i>: Bit 1 to Bit 4,
	 * the power of 2</li>
	 * <li style="padding: 0px; margin: 0px;"><i>mantisse</i>: the remaining
	 * 11 bits, in two's complement for negative values, multiplied by 0.01
	 * and by 2^exponent</li>
	 * </ul>
	 */
	public static double byteToEis5(byte[] bytes) {
		String binString = toBitString(bytes[0] & 0xff)
				+ toBitString(bytes[1] & 0xff);
		// Character 0 is the most significant bit of the first byte.
		int vorzeichen = Integer.parseInt(binString.charAt(0) + "", 2);
		int exponent = Integer.parseInt(binString.substring(1, 5), 2);
		int mantisse = Integer.parseInt(binString.substring(5, 16), 2);
		double wert = 0;

		if (vorzeichen == 1) {
			// Restores the magnitude from two's complement. Mantissa 0 with the sign set gives
			// 2048, which is -20.48 * 2^exponent.
			mantisse = (~mantisse & 0x7ff) + 1;

		}

		// For 0x1C 0xE2: 0.01 * 1250 * 2^3 = 100.0.
		wert = 0.01 * mantisse * Math.pow(2, exponent);

		if (vorzeichen == 1) {
			wert = wert * -1;
		}

		return wert;
	}

	// #endregion

	// #region EIS6

	/**
	 * 1 byte -> 0-255<br/>
	 * Percent values are usually send in the range <b>0-100</b>.
	 */
	public static byte[] eis6ToByte(int value, boolean clean)
			throws IllegalArgumentException {
		if (value < 0 && clean)
			value = 0;
		if (value < 0 && !clean)
			throw new IllegalArgumentException("EIS6 cannot be < 0");
		if (value > 100 && clean)
			value = 100;
		if (value > 100 && !clean)
			throw new IllegalArgumentException("EIS6 cannot be > 100");

		// Scales percent to 0..255: 50 gives round(127.5) = 128, and 100 gives 255, stored as byte
		// -1 with bits 0xFF.
		int intValue = (int) Math.round(value * 2.55);

		return new byte[] { (byte) (intValue) };
	}

	/**
	 * 1 byte -> 0-255, returned as percent<br/>
	 */
	public static int byteToEis6(byte[] bytes) {
		int value = ((int) (bytes[0]) & 0xff);
		// Inverse scaling: 128 gives round(50.2) = 50. The rounding error stays below half a
		// percent, so every whole percent round trips.
		int valueInProzent = (int) Math.round(((double) value / 255) * 100);
		return valueInProzent;
	}

	// #endregion

	// #region EIS10

	public static byte[] eis10ToByte(int value) {
		if (value < 0)
			value = 0;
		if (value > 65535)
			value = 65535;
		byte[] bi = new byte[2];
		// Big endian: 300 gives 0x01 0x2C.
		bi[0] = (byte) ((value & 0xff00) >> 8);
		bi[1] = (byte) (value & 0x00ff);
		return bi;
	}

	public static int byteToEis10(byte[] bytes) {
		int high = ((int) (bytes[0]) & 0xff);
		int low = ((int) (bytes[1]) & 0xff);
		return high << 8 | low;
	}

	// #endregion

	// #region EIS11

	/**
	 * <p>
	 * Splits the 4 bytes of the int, most significant byte first, by applying
	 * the <b>AND</b> + <b>Right shift &gt;&gt;</b> operator.
	 * </p>
	 */
	public static byte[] eis11ToByte(int value) {
		byte[] bi = new byte[4];
		// The right shift sign-extends negative values, but the byte cast keeps only the low 8
		// bits.
		bi[0] = (byte) ((value & 0xff000000) >> 24);
		bi[1] = (byte) ((value & 0x00ff0000) >> 16);
		bi[2] = (byte) ((value & 0x0000ff00) >> 8);
		bi[3] = (byte) (value & 0x000000ff);
		return bi;
	}

	public static int byteToEis11(byte[] bytes) {
		// Masking with 0xff stops a negative byte from sign-extending into the higher bits.
		return (((int) (bytes[0]) & 0xff) << 24) | // byte1
				(((int) (bytes[1]) & 0xff) << 16) | // byte2
				(((int) (bytes[2]) & 0xff) << 8) | // byte3
				(((int) (bytes[3]) & 0xff));
	}

	// #endregion

	// #region EIS14

	/**
	 * Cropping can be forced to prevent the following method from throwing
	 * errors.
	 * 
	 * @throws IllegalArgumentException
	 *             if the value is out of range and crop is false
	 */
	public static byte[] eis14ToByte(int value, boolean crop)
			throws IllegalArgumentException {
		if (value < 0 && crop)
			value = 0;
		if (value < 0 && !crop)
			throw new IllegalArgumentException("EIS 14u cannot be < 0");
		if (value > 255 && crop)
			value = 255;
		if (value > 255 && !crop)
			throw new IllegalArgumentException("EIS 14u cannot be > 255");

		return new byte[] { (byte) value };
	}

	public static int byteToEis14(byte[] bytes) {
		// Masked, so 0xFF reads as 255.
		int eis14u = ((int) (bytes[0]) & 0xff);
		return eis14u;
	}

	/**
	 * Cropping can be forced to prevent the following method from throwing
	 * errors.
	 * 
	 * @throws IllegalArgumentException
	 *             if the value is out of range and crop is false
	 */
	public static byte[] eis14sToByte(int value, boolean crop)
			throws IllegalArgumentException {
		if (value < -128 && crop)
			value = -128;
		if (value < -128 && !crop)
			throw new IllegalArgumentException("EIS 14s cannot be < -128");
		if (value > 127 && crop)
			value = 127;
		if (value > 127 && !crop)
			throw new IllegalArgumentException("EIS 14s cannot be > 127");

		return new byte[] { (byte) value };
	}

	public static int byteToEis14s(byte[] bytes) {
		// Widening a byte keeps its sign, so 0xFF reads as -1.
		int eis14s = bytes[0];
		return eis14s;
	}

	// #endregion

	// #region EIS9

	/**
	 * <p>
	 * The value is sent as IEEE 754 single precision float, using the 4 byte
	 * EIS 11 encoding of Float.floatToIntBits((float) f).
	 * </p>
	 * 
	 * <p>
	 * +3.14f -> 01000000010010001111010111000011 <br/>
	 * <span style="font-weight:bold;">After converting to int</span><br/>
	 * 1078523331 -> 40.48f5c3
	 * </p>
	 * 
	 * @param f
	 */
	public static byte[] eis9ToByte(double f) {
		// The value is narrowed to float first, so precision beyond single is lost and values
		// outside float range become infinity.
		return eis11ToByte(Float.floatToIntBits((float) f));
	}

	/**
	 * Float.intBitsToFloat(byteToEis11(bytes))
	 */
	public static double byteToEis9(byte[] bytes) {
		return Float.intBitsToFloat(byteToEis11(bytes));
	}

	// #endregion

	// Helper
	public static String toBitString(int value) {
		char[] buffer = new char[8];
		// The lowest bit is written last, so the string reads most significant bit first. Only the
		// low 8 bits are kept.
		for (int i = 0, bitCounter = 1; i < 8; bitCounter <<= 1, i++) {
			buffer[8 - i - 1] = ((value & bitCounter) != 0) ? '1' : '0';
		}
		String bitString = new String(buffer);
		return bitString;
	}

	public static String toBitString(int value, int length) {
		char[] buffer = new char[length];
		// Bits above length are dropped, which keeps the exponent at 4 and the mantissa at 11
		// characters.
		for (int i = 0, bitCounter = 1; i < length; bitCounter <<= 1, i++) {
			buffer[length - i - 1] = ((value & bitCounter) != 0) ? '1' : '0';
		}
		String bitString = new String(buffer);
		return bitString;
	}

}
