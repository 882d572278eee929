/*
 * Builds a token as 27 bytes and returns them Base64-encoded, or returns null when no signature
 * can be produced. The first 16 bytes are a digest: an app-key signature of the device string when
 * no signature is passed, otherwise an MD5 of that string, a time-based value and the given
 * signature. Three zero bytes, two shorts and an int for the expiry follow.
 */
package com.alipay.xmedia.apmutils.utils;

import android.text.TextUtils;
import android.util.Base64;

import com.alipay.xmedia.common.biz.log.Logger;
import com.alipay.xmedia.common.biz.utils.HexStringUtil;
import com.alipay.xmedia.common.biz.utils.MD5Utils;

import java.nio.ByteBuffer;

public class TokenUtils {

    public static String getAFToken(String userId, String signature, int expire) {
        long time = System.currentTimeMillis();
        String signValue = SignatureUtils.getSignature(time);
        // 16 digest bytes + 3 zero bytes + 2 + 2 shorts + 4 int = 27, so the buffer is filled
        // exactly.
        byte[] afTokenBytes = new byte[27];
        ByteBuffer afToken = ByteBuffer.wrap(afTokenBytes);
        String pcid = "0";
        String mobileAppId = "1000";
        int mobile = 1000;
        int expTime = 0;
        // Expiry is in seconds; e.g. time 5,000 ms and expire 60 give 5 + 60 = 65, while expire of
        // 0 or less leaves 0.
        if (expire > 0) {
            expTime = (int) (time / 1000) + expire;
        }
        String devInfo = pcid + userId + mobileAppId + String.valueOf(expTime);
        byte[] md5Result = null;
        if (TextUtils.isEmpty(signature)) {
            String signessage = SignatureUtils.genSignature(SignatureUtils.getAppKey(), devInfo);
            if (TextUtils.isEmpty(signessage)) {
                return null;
            }
            try {
                // The signature comes back as hex text and is turned into raw bytes; bad hex
                // returns null.
                md5Result = HexStringUtil.decodeHex(signessage.toCharArray());
            } catch (Exception e) {
                Logger.E("TokenUtils", e, "getAFToken exp!!!");
                return null;
            }
        } else {
            md5Result = MD5Utils.getMD5Byte(devInfo + signValue + signature);
        }
        afToken.put(md5Result);// 16
        afToken.put((byte) 0);
        afToken.put((byte) 0);
        afToken.put((byte) 0);
        // ByteBuffer writes big-endian by default, so these fields go out high byte first.
        afToken.putShort((short) 103);
        afToken.putShort((short) mobile);
        afToken.putInt(expTime);
        return TokenUtils.encodeBase64(afTokenBytes);
    }

    private static String encodeBase64 (byte[] bytes) {
        // Flag 8 is Android's Base64.URL_SAFE, which uses - and _ instead of + and /.
        return Base64.encodeToString(bytes, 8);
    }


}
