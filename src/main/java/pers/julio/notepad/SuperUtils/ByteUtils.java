/*
 * Converts between Java primitives, strings and byte arrays, formats byte counts as B to PB text,
 * and converts between byte arrays and hex strings. Multi-byte numbers are written and read
 * little-endian, so each getBytes overload round-trips with its matching getter, and float and
 * double go through the int and long paths using their raw bit patterns. String conversions use
 * GBK unless a charset name is given.
 */
package pers.julio.notepad.SuperUtils;

import java.nio.charset.Charset;

/**
 * 字节类型转换
 *  类型转字节数组
 */
public class ByteUtils {
	/**
	 * Divisor between successive units, so KB, MB and the rest are powers of 1024.
	 */
	private static final int UNIT = 1024;

	/**
	 * Divides by 1024 up to five times and stops at the first unit whose next quotient would floor
	 * to 0; for 1536 the first quotient 1.5 floors to 1, so it moves on, then 1.5/1024 floors to 0
	 * and the result is format(1.5, "KB"), which is "1.5KB". Sizes of 1024 PB or more give ">PB".
	 */
	public static String formatByteSize(long size) {
		double cur = size * 1.0;
		double nextVal = cur / UNIT;
		int multiple = (int)Math.floor(nextVal);
		if(multiple <= 0) {
			return format(cur, "B");
		}
		
		cur = nextVal;
		nextVal = cur / UNIT;
		multiple = (int)Math.floor(nextVal);
		if(multiple <= 0) {
			return format(cur, "KB");
		}
		
		cur = nextVal;
		nextVal = cur / UNIT;
		multiple = (int)Math.floor(nextVal);
		if(multiple <= 0) {
			return format(cur, "MB");
		}
		
		cur = nextVal;
		nextVal = cur / UNIT;
		multiple = (int)Math.floor(nextVal);
		if(multiple <= 0) {
			return format(cur, "GB");
		}
		
		cur = nextVal;
		nextVal = cur / UNIT;
		multiple = (int)Math.floor(nextVal);
		if(multiple <= 0) {
			return format(cur, "TB");
		}
		
		cur = nextVal;
		nextVal = cur / UNIT;
		multiple = (int)Math.floor(nextVal);
		if(multiple <= 0) {
			return format(cur, "PB");
		}
		
		return ">PB";
	}
	
	/**
	 * Picks 3, 2, 1 or 0 decimals by checking the digit at each place, starting from the third;
	 * for 1.5, both 1500 and 150 end in 0 but 15 does not, so the pattern becomes "%.1f".
	 */
	private static String format(double cur, String singular) {
		String format = "%.";
		
		if(cur * 1000 % 10 > 0) {
			format += 3;
		} else if(cur * 100 % 10 > 0) {
			format += 2;
		} else if(cur * 10 % 10 > 0) {
			format += 1;
		} else {
			format += 0;
		}
		
		format += "f";
		
		if("KB".equals(singular)) {
			return String.format(format, cur) + "KB";
		} else if("MB".equals(singular)) {
			return String.format(format, cur) + "MB";
		} else if("GB".equals(singular)) {
			return String.format(format, cur) + "GB";
		} else if("TB".equals(singular)) {
			return String.format(format, cur) + "TB";
		} else if("PB".equals(singular)) {
			return String.format(format, cur) + "PB";
		}
		return String.format(format, cur) + "B";
	}
	
	
	public static byte[] getBytes(float data)
	{
		// The raw IEEE bit pattern is serialized, so getFloat on the result returns the same
		// value.
		int intBits =  Float.floatToIntBits(data);
		return getBytes(intBits);
	}
	
	public static byte[] getBytes(double data)
	{
		long intBits =  Double.doubleToLongBits(data);
		return getBytes(intBits);
	}
	
	//编码转换
	public static byte[] getBytes(String value, String charsetName) {
		return value.getBytes(Charset.forName(charsetName));
	}
	
	//默认GBK转码
	public static byte[] getBytes(String value) {
		return getBytes(value, "GBK");
	}
	
	//按单位字节数获取数组，不足补0
	public static byte[] getBytes(String value, int unit) {
		// Always returns exactly unit bytes of the GBK encoding: a shorter encoding is padded with
		// zeros at the end, a longer one keeps only its first unit bytes, and an exact fit returns
		// the encoded array itself.
		byte[] temp = getBytes(value);
		if(temp.length < unit) {
			byte[] tc = new byte[unit];
			System.arraycopy(temp, 0, tc, 0, temp.length);
			for (int i = temp.length; i < unit; i++) {
				tc[i] = 0;
			}
			return tc;
		} else if(temp.length == unit) {
			return temp;
		}
		
		byte[] tc = new byte[unit];
		System.arraycopy(temp, 0, tc, 0, unit);
		return tc;
	}
	
	//多个字节数组连接
	public static byte[] byteConcat(byte[]... params) {
		// Copies the arrays in argument order into one array sized to their total length; {1,2}
		// and {3} give {1,2,3}, and no arguments give an empty array.
		int length = params.length;
		int size = 0;
		for(int index = 0; index < length; index ++) {
			size += params[index].length;
		}
		
		byte[] data = new byte[size];
		size = 0;
		for(int index = 0; index < length; index ++) {
			System.arraycopy(params[index], 0, data, size, params[index].length);
			size += params[index].length;
		}
		
		return data;
	}

	
	/**********************转换***********************/
	public static byte[] getBytes(char data) { 
		byte[] bytes = new byte[2]; 
		bytes[0] = (byte) (data); 
		bytes[1] = (byte) (data >> 8); 
		 
		return bytes; 
	}
	
	public static byte[] getBytes(short data) { 
		byte[] bytes = new byte[2]; 
		bytes[0] = (byte) (data & 0xff); 
		bytes[1] = (byte) ((data & 0xff00) >> 8); 
		return bytes; 
	}
	
	public static byte[] getBytes(int data) { 
		byte[] bytes = new byte[4]; 
		bytes[0] = (byte) (data & 0xff); 
		bytes[1] = (byte) ((data & 0xff00) >> 8); 
		bytes[2] = (byte) ((data & 0xff0000) >> 16); 
		bytes[3] = (byte) ((data & 0xff000000) >> 24); 
		return bytes; 
	}
	
	/**
	 * 取int高低位对调后的结果
	 */
	public static byte[] getBytesLit(int data) { 
		// Swaps the bytes inside each 16-bit half instead of reversing all four: 0x11223344
		// becomes {0x33, 0x44, 0x11, 0x22}.
		byte[] bytes = new byte[4]; 
		bytes[1] = (byte) (data & 0xff); 
		bytes[0] = (byte) ((data & 0xff00) >> 8); 
		bytes[3] = (byte) ((data & 0xff0000) >> 16); 
		bytes[2] = (byte) ((data & 0xff000000) >> 24); 
		return bytes; 
	}
	
	public static byte[] getBytes(long data) { 
		byte[] bytes = new byte[8]; 
		bytes[0] = (byte) (data & 0xff); 
		bytes[1] = (byte) ((data >> 8) & 0xff); 
		bytes[2] = (byte) ((data >> 16) & 0xff); 
		bytes[3] = (byte) ((data >> 24) & 0xff); 
		bytes[4] = (byte) ((data >> 32) & 0xff); 
		bytes[5] = (byte) ((data >> 40) & 0xff); 
		bytes[6] = (byte) ((data >> 48) & 0xff); 
		bytes[7] = (byte) ((data >> 56) & 0xff); 
		return bytes; 
	}
	
	//short 数据类型转换
	public static short getShort(byte[] bytes)
	{
		// Masking with 0xff undoes the byte's sign extension, and the 0xff00 mask keeps only the
		// shifted high byte; {0x34, 0x12} gives 0x1234.
		short byte0 = (short) (0xff & bytes[0]);
	    short byte1 = (short) (0xff00 & (bytes[1]<<8));
	    
	    return (short) (byte0 | byte1);
	}
	
	//char
	public static char getChar(byte[] bytes)
	{
		char byte0 = (char) (0xff & bytes[0]);
	    char byte1 = (char) (0xff00 & (bytes[1]<<8));
	    
	    return (char) (byte0 | byte1);
	}
	
	public static int getInt(byte[] bytes)
	{
		// Reads the first four bytes with the lowest byte first, the inverse of getBytes(int);
		// each mask stops a negative byte from setting higher bits.
		int byte0 = (0xff & bytes[0]);
	    int byte1 = (0xff00 & (bytes[1]<<8));
	    int byte2 = (0xff0000 & (bytes[2]<<16));
	    int byte3 = (0xff000000 & (bytes[3]<<24));
		return  byte0 | byte1 | byte2 | byte3;
	}
	
	public static long getLong(byte[] bytes)
	{
		// Casting to long before shifting keeps shifts of 32 and above from wrapping, as an int
		// shift would.
		long byte0 = 0xffL & (long) bytes[0];
	    long byte1 = 0xff00L & ((long) bytes[1] << 8);
	    long byte2 = 0xff0000L & ((long) bytes[2] << 16);
	    long byte3 = 0xff000000L & ((long) bytes[3] << 24);
	    long byte4 = 0xff00000000L & ((long) bytes[4] << 32);
	    long byte5 = 0xff0000000000L & ((long) bytes[5] << 40);
	    long byte6 = 0xff000000000000L & ((long) bytes[6] << 48);
	    long byte7 = 0xff00000000000000L & ((long) bytes[7] << 56);
	    return byte0|byte1|byte2|byte3|byte4|byte5|byte6|byte7;
	}
	
	//float数据类型获取
	public static float getFloat(byte[] b) {  
	    int accum = getInt(b);  
	    return Float.intBitsToFloat(accum);  
	}
	
	//double
	public static double getDouble(byte[] b) {
		long accum = getLong(b);
		System.out.println(accum);
		return Double.longBitsToDouble(accum);
	}
	
	public static String getString(byte[] bytes, String CharsetName) {
		return new String(bytes, Charset.forName(CharsetName));
	}
	//默认GBK转码
	public static String getString(byte[] bytes) {
		return getString(bytes, "GBK");
	}
	
	
	public static String getByteStr(byte[] bytes) {
		if(bytes == null) {
			return null;
		}
		
		StringBuilder builder = new StringBuilder();
		// Appends each byte as a signed decimal with no separator, so {1, -2} gives "1-2".
		for(byte data : bytes) {
			builder.append(data);
		}
		return builder.toString();
	}
	
	public static String byte2hex(byte[] b) { // 二进制转字符串
		StringBuffer sb = new StringBuffer();
		String tmp = "";
		for (int n = 0; n < b.length; n++) {
			// Masking with 0xFF maps negative bytes to 128 to 255, and single digits get a leading
			// zero, so {0x0A, (byte)0xFF} gives lowercase "0aff".
			tmp = Integer.toHexString(b[n] & 0XFF);
			sb.append((tmp.length() == 1) ? "0" + tmp : tmp);
		}
		return sb.toString();
	}

	/**
	 * 16进制表示的字符串转换为字节数组
	 *
	 * @param s
	 *            16进制表示的字符串
	 * @return byte[] 字节数组
	 */
	public static byte[] hex2byte(String s) {
		// Null, odd length or any non-hex character returns null before any parsing.
		if (!isHexString(s))
			return null;
		char[] cs = s.toCharArray();
		byte[] b = new byte[s.length() / 2];
		int i = 0;
		for (int ix = 0; ix < s.length(); ix++) {
			// ix advances twice per pass, once here and once in the loop header, so each pass
			// parses one two-character pair; "0aFF" gives {0x0A, (byte)0xFF}.
			int m = Integer.parseInt("" + cs[ix++] + cs[ix], 16) & 0xFF;
			b[i++] = new Integer(m).byteValue();
		}
		return b;
	}

	private static boolean isHexChar(char c) {
		if ((c >= '0' && c <= '9') || (c >= 'A' && c <= 'F') || (c >= 'a' && c <= 'f')) {
			return true;
		}
		return false;
	}

	/**
	 * 验证是否为有效的16进制字符串
	 *
	 * @param s
	 *            待验证的字符串
	 * @return true:是,false:不是
	 */
	public static boolean isHexString(String s) {
		if (s == null || s.length() % 2 != 0)
			return false;
		for (int i = 0; i < s.length(); i++) {
			if (!isHexChar(s.charAt(i))) {
				return false;
			}
		}
		return true;
	}
}
