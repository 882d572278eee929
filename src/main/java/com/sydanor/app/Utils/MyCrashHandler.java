package com.sydanor.app.Utils;

/**
 * 崩溃处理：未捕获的异常交给实现了 OutEventExec 的对象（GlobalApplication）
 */
public class MyCrashHandler {

    public interface OutEventExec {
        /**
         * @return true 表示已处理
         */
        boolean outEventExec(Thread t, Throwable e);
    }
}
