/*
 * Computes a CRC-8 over bytes decoded from a hex string, using polynomial 0x07, a zero start value
 * and most-significant-bit-first shifting, and passes the result and width 2 to
 * Conversion.IntToHexStr.
 */
package pers.julio.notepad.SuperUtils;

public class CRC8Util {
	
	/*
	 * 从16进制字符串中获取CRC8结果
	 */
	public static String GetCRC8FromHexStr(String modulo) {
		int crc8 = CalculateCRC8(modulo);
		return Conversion.IntToHexStr(crc8, 2);
	}

	/*
	 * 计算CRC8
	 */
	private static int CalculateCRC8(String modulo) {
		byte[] source_data = Conversion.StrHexToBytes(modulo);
		return CalculateCRC8(source_data);
	}
	
	private static int CalculateCRC8(byte[] source_data) {
		int crc8 = 0;
		for (int index = 0; index < source_data.length; index++) {
			// The byte is sign-extended when widened to int, so the mask on the next line keeps
			// crc8 within 0 to 255.
			crc8 = crc8 ^ source_data[index];
			crc8 = crc8 & 0xFF;
			for (int i = 8; i > 0; i--) {
				if ((crc8 & 0x80) != 0) {
					crc8 = (crc8 << 1) ^ 0x07;
					crc8 = crc8 & 0xFF;
				} else {
					crc8 = crc8 << 1;
				}
			}
		}
		return crc8 & 0xFF;
	}
}
