/*
 * Holds one chunk of PCM audio, copied from the caller either as bytes or as 16-bit shorts, with a
 * microsecond creation stamp. A byte packet is converted to shorts only on the first getShorts
 * call, and the result is cached in shorts and shortSize.
 */
package com.alipay.android.phone.mobilecommon.multimediabiz.biz.audio.mini.bean;

import com.alipay.xmedia.common.biz.utils.ByteUtils;

/**
 * 音频数据包
 *
 */
public class DataPacket {
    public byte[] data;
    public int size;// byte size
    public short[] shorts;
    public int shortSize;//short size

    public long createTime;

    public DataPacket(byte[] data, int size) {
        this.data = new byte[size];
        System.arraycopy(data, 0, this.data, 0, size);
        this.size = size;
        createTime = System.nanoTime() / 1000;
    }

    public DataPacket(short[] data, int size) {
        // 只需复制size大小数据。
        this.shorts = new short[size];
        System.arraycopy(data, 0, this.shorts, 0, size);
        this.shortSize = size;
        createTime = System.nanoTime() / 1000;
    }

    public short[] getShorts() {
        if (shorts == null && data != null) {
            shorts = ByteUtils.bytes2Short(data, size);
            shortSize = shorts.length;
        }
        return shorts;
    }

    /**
     * For a byte packet this stays 0 until getShorts has run once.
     */
    public int getShortSize() {
        return shortSize;
    }

    public long getCreateTime() {
        return createTime;
    }
}
