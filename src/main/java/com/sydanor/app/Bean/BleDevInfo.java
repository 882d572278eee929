/*
 * Holds identity fields for a BLE device, built directly or through Builder, and looks up its
 * device type on demand. The device id is lowercased on construction, so a null id throws
 * NullPointerException, including from build() when setDid was never called.
 */
package com.sydanor.app.Bean;

import com.sydanor.app.Bean.New.DevMode;
import com.sydanor.app.Global.GlobalApplication;
import com.sydanor.app.Utils.MySpUtil;

public class BleDevInfo {
    public String mProductId;
    public String mDevId;
    public String mDevMac;
    public String mDevName;
    public String mProductType;
    public String mDevType;
    public String mChip;

    public BleDevInfo(String pid, String ptype, String did, String mac, String name, String chip) {
        this.mProductId = pid;
        this.mProductType = ptype;
        this.mDevId = did.toLowerCase();
        this.mDevMac = mac;
        this.mDevName = name;

        this.mChip = chip;
    }

    /**
     * The type is read from DevMode settings stored under mProductId and cached once found. A
     * missing mode leaves it null, so the lookup runs again on the next call.
     */
    public String GetDevType() {
        if (mDevType == null) {
            DevMode mode = MySpUtil.GetDevMode(GlobalApplication.getContext(), mProductId);
            if (mode != null)
                mDevType = mode.mDevTypeId;
        }

        return mDevType;
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Copies only the non-null fields of oInfo, so partial info cannot erase known values.
     * mProductType and mDevType are left as they are.
     */
    public void ResetInfo(BleDevInfo oInfo) {
        if (oInfo.mProductId != null)
            this.mProductId = oInfo.mProductId;

        if (oInfo.mDevId != null)
            this.mDevId = oInfo.mDevId;

        if (oInfo.mDevName != null)
            this.mDevName = oInfo.mDevName;

        if (oInfo.mDevMac != null)
            this.mDevMac = oInfo.mDevMac;

        if (oInfo.mChip != null)
            this.mChip = oInfo.mChip;
    }

    /**
     * 构造者
     */
    public static class Builder {
        private String PID;
        private String DID;
        private String MAC;
        private String NAME;
        private String TYPE;
        private String CHIP;

        public final Builder setPid(String pid) {
            this.PID = pid;
            return this;
        }

        public final Builder setDid(String did) {
            this.DID = did;
            return this;
        }

        public final Builder setPtype(String type) {
            this.TYPE = type;
            return this;
        }

        public final Builder setName(String name) {
            this.NAME = name;
            return this;
        }

        public final Builder setMac(String mac) {
            this.MAC = mac;
            return this;
        }

        public final Builder setChip(String chip) {
            this.CHIP = chip;
            return this;
        }

        /**
         * setPtype feeds the product type argument; nothing in Builder sets mDevType, which
         * GetDevType fills later.
         */
        public final BleDevInfo build() {
            return new BleDevInfo(PID, TYPE, DID, MAC, NAME, CHIP);
        }
    }
}
