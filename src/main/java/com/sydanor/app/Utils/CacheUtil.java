/*
 * Sizes and deletes the app's internal and external cache directories by walking each tree
 * recursively, and formats sizes in 1024-based units.
 */
package com.sydanor.app.Utils;

import android.content.Context;

import java.io.File;

/**
 * App 缓存：内部缓存目录和外部缓存目录
 */
public class CacheUtil {

    /**
     * 缓存总大小，例如 "0KB"、"12.50KB"、"3.20MB"
     */
    public static String getTotalCacheSize(Context context) throws Exception {
        long cacheSize = getFolderSize(context.getCacheDir());
        // getExternalCacheDir can be null, which getFolderSize counts as 0.
        cacheSize += getFolderSize(context.getExternalCacheDir());
        return getFormatSize(cacheSize);
    }

    /**
     * 清除缓存：删除两个缓存目录下的所有文件
     */
    public static void clearAllCache(Context context) {
        deleteDir(context.getCacheDir());
        deleteDir(context.getExternalCacheDir());
    }

    /**
     * Depth-first: children go before their directory, since File.delete fails on a non-empty
     * directory. It stops at the first failure and returns false, and the cache root is deleted
     * too once it is empty.
     */
    private static boolean deleteDir(File dir) {
        if (dir == null) {
            return true;
        }
        if (dir.isDirectory()) {
            String[] children = dir.list();
            if (children != null) {
                for (String child : children) {
                    if (!deleteDir(new File(dir, child))) {
                        return false;
                    }
                }
            }
        }
        return dir.delete();
    }

    /**
     * A file counts its length and a directory the sum of its children; an unlistable directory
     * (null array) adds 0.
     */
    private static long getFolderSize(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (!file.isDirectory()) {
            return file.length();
        }
        long size = 0;
        File[] files = file.listFiles();
        if (files != null) {
            for (File f : files) {
                size += getFolderSize(f);
            }
        }
        return size;
    }

    /**
     * Under 1024 bytes gives "0KB"; 1536 bytes gives "1.50KB"; 3355443 bytes is 3276.8 KB, which
     * gives "3.20MB". Locale.US keeps the decimal point a dot.
     */
    private static String getFormatSize(long size) {
        double kiloByte = size / 1024.0;
        if (kiloByte < 1) {
            return "0KB";
        }
        double megaByte = kiloByte / 1024;
        if (megaByte < 1) {
            return String.format(java.util.Locale.US, "%.2fKB", kiloByte);
        }
        double gigaByte = megaByte / 1024;
        if (gigaByte < 1) {
            return String.format(java.util.Locale.US, "%.2fMB", megaByte);
        }
        return String.format(java.util.Locale.US, "%.2fGB", gigaByte);
    }
}
