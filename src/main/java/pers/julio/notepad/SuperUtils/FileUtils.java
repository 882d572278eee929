/*
 * Creates a fresh empty file in a directory and reads whole files into memory, logging IO failures
 * instead of throwing them.
 */
package pers.julio.notepad.SuperUtils;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public class FileUtils {

    /**
     * 在 dir 下新建空文件 name (目录不存在时创建, 旧文件先删除)
     */
    public static File createLocalFile(File dir, String name) {
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File file = new File(dir, name);
        // Deleting first makes the result empty even when a file of that name already held data.
        if (file.exists()) {
            file.delete();
        }
        try {
            file.createNewFile();
        } catch (IOException e) {
            LogUtils.e(LogUtils.KEY, "createLocalFile: " + e.getMessage());
        }
        // The File is returned whether or not creation succeeded.
        return file;
    }

    /**
     * 读取文件全部内容, 失败时返回 null
     */
    public static byte[] readBytes(File file) {
        try {
            return Files.readAllBytes(file.toPath());
        } catch (IOException e) {
            LogUtils.e(LogUtils.KEY, "readBytes: " + e.getMessage());
            return null;
        }
    }
}
