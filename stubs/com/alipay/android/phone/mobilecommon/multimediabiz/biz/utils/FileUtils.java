// Stand-in for mPaaS's multimedia FileUtils: a small replacement written from this project's callers.
package com.alipay.android.phone.mobilecommon.multimediabiz.biz.utils;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public class FileUtils {
    /** The whole file, or null when it cannot be read. */
    public static byte[] file2Bytes(String path) {
        try {
            return Files.readAllBytes(new File(path).toPath());
        } catch (IOException e) {
            return null;
        }
    }
}
