// Stand-in for the OTA SDK's BaseError (com.jieli.jl_bt_ota): a small replacement written from this project's callers.
package com.jieli.jl_bt_ota.model.base;

public class BaseError {
    private final int mCode;
    private final String mMessage;

    public BaseError(int code, String message) {
        mCode = code;
        mMessage = message;
    }

    public int getCode() {
        return mCode;
    }

    public String getMessage() {
        return mMessage;
    }

    @Override
    public String toString() {
        return "BaseError{code=" + mCode + ", message=" + mMessage + "}";
    }
}
