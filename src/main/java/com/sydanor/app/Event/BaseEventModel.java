package com.sydanor.app.Event;

/**
 * One event on the default EventBus: the code tells receivers what happened, the data is whatever
 * that code carries (an Integer, a String or a HashMap).
 */
public class BaseEventModel<T> {
    private int mCode;
    private T mData;

    public BaseEventModel(int code, T data) {
        mCode = code;
        mData = data;
    }

    public int getCode() {
        return mCode;
    }

    public T getData() {
        return mData;
    }
}
