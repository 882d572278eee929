/*
 * Computes a 16-bit CRC with start value 0xFFFF and the reflected polynomial 0xA001, then appends
 * it to the data with the low byte first. The string form parses each argument as one hex byte and
 * then follows the byte-array path. An empty input leaves the start value, giving {0xFF, 0xFF}.
 */
package pers.julio.notepad.SuperUtils;

/**
 * CRC16 计算工具
 *
 */
public class CRC16Util {

	/**
	 * 补充CRC16
	 *
	 * @param data_st
	 *            十六进制字符串表示的各个字节
	 * @return byte[] CRC16校验后的结果
	 *
	 */
	public static byte[] appendCrc16(String... data_st) {
		byte[] data = new byte[0];
		for (int i = 0; i < data_st.length; i++) {
			byte[] c = new byte[1];
			// Each string must be one byte value such as "1F"; parseInt throws
			// NumberFormatException on non-hex text.
			c[0] = (byte)Integer.parseInt(data_st[i], 16);
			byte[] temp = new byte[data.length + c.length];
			System.arraycopy(data, 0, temp, 0, data.length);
			System.arraycopy(c, 0, temp, data.length, c.length);
			data = temp;
		}
		return appendCrc16(data);
	}
	
	/**
	 * 补充CRC16
	 *
	 * @param data
	 *            原始字节数组
	 * @return byte[] CRC16校验后的结果
	 *
	 */
	public static byte[] appendCrc16(byte[] data) {
		byte[] crc16 = getCrc16(data);
		byte[] finData = new byte[data.length + crc16.length];
		System.arraycopy(data, 0, finData, 0, data.length);
		System.arraycopy(crc16, 0, finData, data.length, crc16.length);
		return finData;
	}

	/**
	 * CRC16计算
	 *
	 * @param data
	 *            原始字节数组
	 * @return byte[] CRC16结果
	 *
	 */
	public static byte[] getCrc16(byte[] data) {
		int da, crc16_cal;
		int length = data.length;
		crc16_cal = 0xFFFF;
		for (int offset = 0; offset < length; offset++) {
			// The next data byte is XORed into the low byte only, and the high byte passes through
			// unchanged.
			crc16_cal = (crc16_cal & 0xFF00) | ((crc16_cal & 0x00FF) ^ (data[offset] & 0xFF));
			for (int k = 0; k < 8; k++) {
				da = crc16_cal & 0x0001;
				// Shift binds tighter than XOR, so the branch below computes (crc >> 1) ^ 0xA001
				// when the bit being shifted out is 1.
				if (da > 0)
					crc16_cal = crc16_cal >> 1 ^ 0xA001;
				else
					crc16_cal = crc16_cal >> 1;
			}
		}
		return intToBytes(crc16_cal);
	}

	private static byte[] intToBytes(int value) {
		// Only the low 16 bits are kept, with the low byte at index 0, which is the order
		// appendCrc16 writes them in.
		byte[] src = new byte[2];
		src[1] = (byte) ((value >> 8) & 0xFF);
		src[0] = (byte) (value & 0xFF);
		return src;
	}
}
