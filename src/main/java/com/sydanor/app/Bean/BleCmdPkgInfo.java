/*
 * Walks through a list of hex-string packets for one BLE device, one packet at a time. The list is
 * kept by reference, so later changes to it show up here.
 */
package com.sydanor.app.Bean;

import cn.com.heaton.blelibrary.ble.model.BleDevice;

import java.util.List;

public class BleCmdPkgInfo {
    private int mPkgIndex = 0;
    private BleDevice mBleDev;
    private List<String> mPkgs;

    public BleCmdPkgInfo(BleDevice dev, List<String> hexStringPkgs) {
        this.mBleDev = dev;
        this.mPkgs = hexStringPkgs;
    }

    public BleDevice getBleDev() {
        return mBleDev;
    }

    public String getCurPkg() {
        return mPkgs.get(mPkgIndex);
    }

    public int getPkgSize() {
        return mPkgs.size();
    }

    public int getIndex() {
        return mPkgIndex;
    }

    //插入 ++操作
    public boolean nextIndex() {
        // 已经为最后一个切片，不在++
        boolean isEnd = mPkgIndex == mPkgs.size() - 1;
        if (!isEnd)
            ++mPkgIndex;

        return !isEnd;
    }

    @Override
    public String toString() {
        return "Address: " + mBleDev.getBleAddress() + ", " + "Size= " + mPkgs.size() + ", Index= " + mPkgIndex;
    }
}
