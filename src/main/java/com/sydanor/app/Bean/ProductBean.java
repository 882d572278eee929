/*
 * Immutable product entry; the constructor takes the description first, and its productId argument
 * is stored in mCtrlAPPid.
 */
package com.sydanor.app.Bean;

public class ProductBean {

    public final String mFlag;
    public final String mCtrlAPPid;
    public final int mType;
    public final String mDes;

    public ProductBean(String des, String flag, String productId, int type) {
        mFlag = flag;
        mCtrlAPPid = productId;
        mType = type;
        mDes = des;
    }
}
