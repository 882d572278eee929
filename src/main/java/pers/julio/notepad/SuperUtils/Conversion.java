/*
 * Converts values between ints, shorts, byte arrays, hex digit strings, bit strings and readable
 * size labels, with helpers that swap byte order for little-endian data. No state is kept beyond
 * the constant digit tables, so every method works only on its arguments. Several methods build on
 * one another: Int2Lit(int) pads a hex string with IntToHexStr and then swaps its two bytes,
 * bytesToInt renders bytes through Bytes2StrHex before summing digits, and charToByte decodes each
 * digit for the hex parsers. Little-endian handling happens either by reordering two-character
 * byte pairs in strings or by placing shifted bytes into arrays.
 */
package pers.julio.notepad.SuperUtils;

public class Conversion {
    /**
     * Index of a digit in this string is its value, which charToByte relies on; only uppercase
     * digits are listed, so callers uppercase their input first.
     */
    public static final String CHAR_SET = "0123456789ABCDEF";
    /**
     * Same digits as CHAR_SET but as bytes, so Bytes2StrHex can fill a byte array and build the
     * String once.
     */
    private final static byte[] hex = "0123456789ABCDEF".getBytes();

    /**
     * 将一个4位Int型数字转换成n型
     * 比如Int(66)->"4200"
     *
     * @param n Int值
     * @return 小段格式字符串
     */
    public static String Int2Lit(int n) {
        // IntToHexStr(66, 4) gives "0042", and the swap below turns it into "4200".
        return Int2Lit(IntToHexStr(n, 4));
    }

    /***
     * 将一个十六进制格式字符串转n型
     * @param hex_str 十六进制字符串
     * @return 小端格式字符串
     */
    public static String Int2Lit(String hex_str) {
        // Requires at least four characters; anything after the fourth is dropped.
        String hi = hex_str.substring(0, 2);
        String lo = hex_str.substring(2, 4);
        return lo + hi;
    }

    /**
     * 判断是否为可打印字符串
     *
     * @param str 需要判断的字符串
     * @return 是否是可打印字符串
     */
    public static boolean isAsciiPrintable(String str) {
        if (str == null) {
            return false;
        }
        // An empty string has no characters to reject, so it counts as printable.
        int sz = str.length();
        for (int i = 0; i < sz; i++) {
            if (!isAsciiPrintable(str.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Hex字符串转byte
     *
     * @param inHex 待转换的Hex字符串
     * @return 转换后的byte
     */
    public static byte[] StrHexToBytes(String inHex) {
        if (inHex == null || inHex.equals("")) {
            return null;
        } else {
            // Lowercase digits are missing from CHAR_SET, so uppercasing keeps "ab" and "AB"
            // equal.
            inHex = inHex.toUpperCase();
            // A leading zero pads odd input, so "ABC" becomes "0ABC" and yields {0x0A, 0xBC}.
            if (inHex.length() % 2 != 0) inHex = "0" + inHex;
            byte[] result = new byte[inHex.length() / 2];
            char[] hexChars = inHex.toCharArray();

            for (int i = 0; i < result.length; i++) {
                // The first character of each pair is the high nibble; a character outside
                // CHAR_SET decodes to -1.
                int tmp = charToByte(hexChars[2 * i]) << 4;
                result[i] = (byte) (tmp | charToByte(hexChars[2 * i + 1]));
            }
            return result;
        }
    }

    public static byte charToByte(char c) {
        return (byte) CHAR_SET.indexOf(c);
    }

    /**
     * byte数组转HexString
     *
     * @param in 待转换的byte数组
     * @return HexString
     */
    public static String Bytes2StrHex(byte[] in) {
        final byte[] ret = new byte[in.length * 2];
        for (int i = 0, j = 0; i < in.length; i++) {
            // Masking with 0x0F after the shift keeps the index in 0 to 15 for negative bytes:
            // (byte) 0xAB shifts to -6, and masking gives 10, the digit 'A'.
            ret[j++] = hex[(in[i] >> 4) & 0x0F];
            ret[j++] = hex[in[i] & 0x0F];
        }
        return new String(ret);
    }

    /**
     * 十六进制字符串转int
     */
    public static int byteStrToInt(String str) {
        str = str.toUpperCase();
        if (str.length() % 2 != 0) str = "0" + str;
        int toInt = 0;
        int len = str.length();
        for (int i = 0; i < len; i++) {
            byte x = charToByte(str.charAt(i));
            // Big-endian digit sum; "1A" gives 1*16 + 10 = 26, and the compound assignment narrows
            // the double product back to int.
            toInt += x * Math.pow(16, len - i - 1);
        }
        return toInt;
    }

    public static int bytesToInt(byte[] arr) {
        // The hex text is read big-endian, so {0x01, 0x02} becomes "0102" and then 258.
        String str = Bytes2StrHex(arr);
        if (str.length() % 2 != 0) str = "0" + str;
        int toInt = 0;
        int len = str.length();
        for (int i = 0; i < len; i++) {
            byte x = charToByte(str.charAt(i));
            toInt += x * Math.pow(16, len - i - 1);
        }
        return toInt;
    }

    /**
     * byte转二进制字符串
     *
     * @return 二进制字符串
     */
    public static String ByteToBit(byte b) {
        // Each masked term is 0 or 1 and is appended as one digit, most significant bit first; -1
        // gives "11111111" and 5 gives "00000101".
        return "" + (byte) ((b >> 7) & 0x1) + (byte) ((b >> 6) & 0x1)
                + (byte) ((b >> 5) & 0x1) + (byte) ((b >> 4) & 0x1)
                + (byte) ((b >> 3) & 0x1) + (byte) ((b >> 2) & 0x1)
                + (byte) ((b >> 1) & 0x1) + (byte) ((b >> 0) & 0x1);
    }

    /**
     * 二进制字符串转byte
     *
     * @param BinStr 二进制字符串
     * @return byte
     */
    public static byte BitToByte(String BinStr) {
        if (BinStr == null) {
            return 0;
        }
        int len = BinStr.length();
        // Only 4- or 8-character strings are decoded; null and every other length return 0.
        if (len != 4 && len != 8) {
            return 0;
        }
        int sh;
        if (len == 8) {
            if (BinStr.charAt(0) == '0') {
                sh = Integer.parseInt(BinStr, 2);
            } else {
                // An 8-bit string starting with '1' is taken as two's complement: "11111111"
                // parses to 255 and becomes -1. Non-binary characters make parseInt throw
                // NumberFormatException.
                sh = Integer.parseInt(BinStr, 2) - 256;
            }
        } else {
            sh = Integer.parseInt(BinStr, 2);
        }
        return (byte) sh;
    }

    /**
     * 截取byte数组   不改变原数组
     *
     * @param b      原数组
     * @param off    偏差值（索引）
     * @param length 长度
     * @return 截取后的数组
     */
    public static byte[] subByteArray(byte[] b, int off, int length) {
        byte[] b1 = new byte[length];
        // Throws IndexOutOfBoundsException if off + length runs past the end of b.
        System.arraycopy(b, off, b1, 0, length);
        return b1;
    }


    /**
     * 将10进制转换为16进制格式 带小端转换
     **/
    public static String IntToHexStrLit(int num, int length) {
        String str = IntToHexStr(num, length);
        // Only widths 4 and 8 have their byte pairs reversed; 0x1234 at width 4 becomes "3412".
        // Other widths come back in big-endian order.
        if (length == 4) {
            String front = str.substring(0, 2);
            String behind = str.substring(2, 4);
            str = behind + front;
        } else if (length == 8) {
            String front = str.substring(0, 2);
            String m1 = str.substring(2, 4);
            String m2 = str.substring(4, 6);
            String behind = str.substring(6, 8);
            str = behind + m2 + m1 + front;
        }
        return str;
    }

    /**
     * 将10进制转换为16进制格式 右对齐 如 3 -> 0003
     **/
    public static String IntToHexStr(int num, int length) {
        final char[] chars = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};
        StringBuffer s = new StringBuffer();
        // Zero is handled apart because the loop below would produce no digits for it.
        if (num == 0) {
            s.append('0');
        } else {
            while (num != 0) {
                s.append(chars[num & 0xF]);
                // The unsigned shift lets negative numbers finish; -1 yields "FFFFFFFF".
                num = num >>> 4;
            }
        }
        String result = s.reverse().toString();
        int resLength = result.length();
        int sz = length - resLength;
        // Longer results are not cut, so the width is only a minimum.
        if (sz <= 0) return result;
        StringBuffer s1 = new StringBuffer();
        while (sz > 0) {
            s1.append("0");
            sz--;
        }
        return s1.append(result).toString();
    }

    /**
     * 将int转换为32位二进制字符串
     **/
    public static String intToBitStr(int a, int length) {
        int flag = 1;
        StringBuilder sb = new StringBuilder();
        // Appends the lowest bit 32 times with unsigned shifts, then reverses so the top bit comes
        // first; 5 gives 29 zeros followed by "101".
        for (int i = 0; i < 32; i++) {
            sb.append(a & flag);
            a >>>= 1;
        }
        return sb.reverse().toString();
    }

    /**
     * 讲十六进制字符串按小端转10进制
     **/
    public static int LitStrHexToInt(String str_s) {
        String hi = str_s.substring(0, 2);
        int result = 0;
        // Two characters are a single byte; four or eight have their byte pairs reversed, so
        // "78563412" is read as 0x12345678; any other length is parsed big-endian as is.
        if (str_s.length() == 2) result = Integer.parseInt(hi, 16);
        else if (str_s.length() == 4) {
            String lo = str_s.substring(2, 4);
            result = Integer.parseInt(lo + hi, 16);
        } else if (str_s.length() == 8) {
            String m1 = str_s.substring(2, 4);
            String m2 = str_s.substring(4, 6);
            String lo = str_s.substring(6, 8);
            result = Integer.parseInt(lo + m2 + m1 + hi, 16);
        } else {
            result = Integer.parseInt(str_s, 16);
        }
        return result;
    }

    /**
     * 将String转成16进制的String
     *
     * @return 转换后的String
     */
    public static String StrToStrHex(String str) {
        String result = "";
        for (int i = 0; i < str.length(); i++) {
            // Digits are lowercase and unpadded, so "AB" gives "4142", while a character below
            // 0x10 contributes a single digit.
            result += Integer.toHexString(str.charAt(i));
        }
        return result;
    }

    /**
     * 十六进制StrHexToString
     *
     * @param str 需要转换的字符串
     * @return 转换后的String
     */
    public static String StrHexToStr(String str) {
        if (str == null || str.equals("")) {
            return null;
        }
        // Spaces are removed so "41 42" parses like "4142"; with an odd count the last digit is
        // dropped by the division below.
        str = str.replace(" ", "");
        byte[] baKeyword = new byte[str.length() / 2];
        for (int i = 0; i < baKeyword.length; i++) {
            try {
                // A pair that fails to parse prints its trace and leaves that byte as 0.
                baKeyword[i] = (byte) (0xff & Integer.parseInt(str.substring(i * 2, i * 2 + 2), 16));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        try {
            // The bytes are decoded as GBK; "4142" becomes "AB". If decoding throws, the
            // space-stripped hex text is returned instead.
            str = new String(baKeyword, "gbk");
            new String();
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return str;
    }

    public static String AdjustWidthBaseStr(String s, int width) {
        return AdjustWidthBaseStr(s, width, true);
    }

    public static String AdjustWidthBaseStr(String s, int width, boolean left_Right) {
        int sz = width - s.length();
        // Strings already at or over the width come back unchanged.
        if (sz <= 0) return s;
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < sz; i++) {
            stringBuilder.append("0");
        }
        // True pads zeros on the right, so ("1", 3) gives "100"; false gives "001".
        if (left_Right) return s + stringBuilder.toString();
        else return stringBuilder.toString() + s;
    }

    /**
     * Hex字符串转byte
     *
     * @param inHex 待转换的Hex字符串
     * @return 转换后的byte
     */
    public static byte[] hexStringToBytes(String inHex) {
        if (inHex == null || inHex.equals("")) {
            return null;
        } else {
            inHex = inHex.toUpperCase();
            // Same pairing rule as StrHexToBytes: "ABC" becomes {0x0A, 0xBC}.
            if (inHex.length() % 2 != 0) inHex = "0" + inHex;
            byte[] result = new byte[inHex.length() / 2];
            char[] hexChars = inHex.toCharArray();

            for (int i = 0; i < result.length; i++) {
                int tmp = charToByte(hexChars[2 * i]) << 4;
                result[i] = (byte) (tmp | charToByte(hexChars[2 * i + 1]));
            }
            return result;
        }
    }

    /**
     * byte数组按小端转数字
     */
    public int toInt(byte[] bytes) {
        int addr = 0;
        for (int i = 0; i < bytes.length; i++) {
            // Byte i is shifted by 8*i, so {0x34, 0x12} becomes 0x1234, or 4660; unlike its
            // neighbours this is an instance method.
            addr += (bytes[i] & 0xFF) << (8 * i);
        }
        return addr;
    }

    /**
     * byte数组按大端转数字
     */
    public static int toInt2(byte[] bytes) {
        int addr = 0;
        for (int i = 0; i < bytes.length; i++) {
            // The first byte goes to the top of the int, so {0x12} alone gives 0x12000000 and four
            // bytes {0x12, 0x34, 0x56, 0x78} give 0x12345678.
            addr += (bytes[i] & 0xFF) << (8 * (3 - i));
        }
        return addr;
    }

    public static String formatByteSize(long size) {
        // Integer division truncates, so 1536 bytes shows as "1KB".
        if (size < 1024) return String.valueOf(size) + "B";
        else size = size / 1024;
        if (size < 1024) return String.valueOf(size) + "KB";
        if (size < 1024 * 1024) {
            // Size is now in KB and scaled to hundredths of a MB: 1536 KB gives 150, printed as
            // "1.50MB"; a remainder under 10 gets a leading zero, as in "1.05".
            size = size * 100 / 1024;
            return String.valueOf((size / 100)) + "." + (size % 100 < 10 ? "0" : "") + String.valueOf((size % 100)) + "MB";
        } else {
            // Dividing by 1024 before scaling keeps the GB value to two truncated decimals the
            // same way.
            size = size / 1024 * 100 / 1024;
            return String.valueOf((size / 100)) + "." + (size % 100 < 10 ? "0" : "") + String.valueOf((size % 100)) + "GB";
        }
    }

    public static short buildUint16(byte hi, byte lo) {
        // Masking lo stops a negative low byte from subtracting: (0x12, (byte) 0xFF) gives 0x12FF.
        return (short) ((hi << 8) + (lo & 0xff));
    }

    /**
     * 判断是否为可打印ASCII字符
     */
    private static boolean isAsciiPrintable(char ch) {
        // Accepts space (32) through '~' (126).
        return ch >= 32 && ch < 127;
    }

    public static byte hiUint16(short v) {
        // (short) 0x1234 gives 0x12 here and 0x34 from loUint16.
        return (byte) (v >> 8);
    }

    public static byte loUint16(short v) {
        return (byte) (v & 0xFF);
    }

    /**
     * 将int转为高字节在前，低字节在后的byte数组
     */
    public static byte[] toHH(int n) {
        byte[] b = new byte[4];
        // 0x12345678 becomes {0x12, 0x34, 0x56, 0x78}; toLH below yields the reverse order.
        b[3] = (byte) (n & 0xff);
        b[2] = (byte) (n >> 8 & 0xff);
        b[1] = (byte) (n >> 16 & 0xff);
        b[0] = (byte) (n >> 24 & 0xff);
        return b;
    }

    /**
     * 将int转为低字节在前，高字节在后的byte数组
     */
    public static byte[] toLH(int n) {
        byte[] b = new byte[4];
        b[0] = (byte) (n & 0xff);
        b[1] = (byte) (n >> 8 & 0xff);
        b[2] = (byte) (n >> 16 & 0xff);
        b[3] = (byte) (n >> 24 & 0xff);
        return b;
    }

}
