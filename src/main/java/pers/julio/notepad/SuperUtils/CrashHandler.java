/*
 * Turns a Throwable into text: either its full printed stack trace or the string of its deepest
 * cause.
 */
package pers.julio.notepad.SuperUtils;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * 崩溃信息
 */
public class CrashHandler {

    /**
     * 完整的异常堆栈 (含 Caused by)
     */
    public static String GetCrashStackTrace(Throwable e) {
        StringWriter writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        e.printStackTrace(printWriter);
        // Flushing pushes the printed trace into the StringWriter before it is read.
        printWriter.flush();
        return writer.toString();
    }

    /**
     * 最初引起崩溃的异常: 类名和信息
     */
    public static String GetExceptionInfo(Throwable e) {
        Throwable cause = e;
        // Stops when there is no further cause, or when a throwable names itself as its cause.
        while (cause.getCause() != null && cause.getCause() != cause) {
            cause = cause.getCause();
        }
        return cause.toString();
    }
}
