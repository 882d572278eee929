// Stand-in for mPaaS's MMNativeException: a small replacement written from this project's callers.
package com.alipay.streammedia.mmengine;

public class MMNativeException extends Exception {
    private final int mCode;

    public enum NativeExceptionCode {
        RUNTIME_ERROR
    }

    public MMNativeException(int code) {
        super("native engine error " + code);
        mCode = code;
    }

    public MMNativeException(NativeExceptionCode code, Throwable cause) {
        super(code.name(), cause);
        mCode = -1;
    }
}
