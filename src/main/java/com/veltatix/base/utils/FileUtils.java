/*
 * Static helpers over java.io.File and MessageDigest: file name from a path, recursive deletion,
 * emptying a directory, string MD5 as hex, and a byte count as a three-decimal size string. The
 * delete methods recurse into each other. delete on a directory first empties it with
 * deleteAllInDir, which calls delete on each child, so a whole tree is removed depth-first.
 */
package com.veltatix.base.utils;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

/**
 * File names, deletion, md5 and size text.
 */
public final class FileUtils {

    private FileUtils() {
    }

    /**
     * Lower-case hex md5 of the string's UTF-8 bytes; "" for null.
     */
    public static String getStringMd5(String text) {
        if (text == null) {
            return "";
        }
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] bytes = digest.digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder(bytes.length * 2);
            for (byte b : bytes) {
                // Masking with 0xff turns the signed byte into an int from 0 to 255, so each byte
                // prints as exactly two hex digits (-1 as ff). The 16 MD5 bytes give 32
                // characters.
                sb.append(String.format(Locale.US, "%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // Reached only if the runtime offers no MD5 provider.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Last path segment, with its extension.
     */
    public static String getFileName(String path) {
        if (path == null || path.isEmpty()) {
            return "";
        }
        // Only the platform separator is searched, "/" on Android. "a/b/c.mp4" gives "c.mp4", a
        // path with no separator comes back whole, and a path ending in the separator gives "".
        int index = path.lastIndexOf(File.separatorChar);
        return index < 0 ? path : path.substring(index + 1);
    }

    public static String getFileName(File file) {
        return file == null ? "" : getFileName(file.getAbsolutePath());
    }

    /**
     * Deletes a file, or a directory with its content.
     */
    public static boolean delete(String path) {
        return path != null && !path.isEmpty() && delete(new File(path));
    }

    public static boolean delete(File file) {
        if (file == null) {
            return false;
        }
        if (file.isDirectory()) {
            // If any child could not be removed, returns false and leaves the directory in place.
            return deleteAllInDir(file) && file.delete();
        }
        // A file that is already absent counts as deleted.
        return !file.exists() || file.delete();
    }

    /**
     * Deletes everything inside the directory and keeps the directory.
     */
    public static boolean deleteAllInDir(String dirPath) {
        return dirPath != null && deleteAllInDir(new File(dirPath));
    }

    public static boolean deleteAllInDir(File dir) {
        if (dir == null) {
            return false;
        }
        if (!dir.exists()) {
            // A missing directory counts as already empty.
            return true;
        }
        if (!dir.isDirectory()) {
            return false;
        }
        File[] files = dir.listFiles();
        boolean ok = true;
        // A null listing, which File.listFiles returns on an I/O error, is treated as empty.
        if (files != null) {
            for (File file : files) {
                // &= keeps deleting the remaining children after a failure and still reports false
                // at the end.
                ok &= delete(file);
            }
        }
        return ok;
    }

    /**
     * Byte count as text with the fitting unit, e.g. 1536 → "1.500KB".
     */
    public static String byte2FitMemorySize(long byteSize) {
        if (byteSize < 0) {
            return "shouldn't be less than zero!";
        } else if (byteSize < 1024) {
            // Each unit takes over where the previous one reaches 1024. 1048575 bytes is still
            // "1023.999KB", and 1048576 is "1.000MB".
            return String.format(Locale.US, "%.3fB", (double) byteSize);
        } else if (byteSize < 1024L * 1024) {
            return String.format(Locale.US, "%.3fKB", (double) byteSize / 1024);
        } else if (byteSize < 1024L * 1024 * 1024) {
            return String.format(Locale.US, "%.3fMB", (double) byteSize / (1024 * 1024));
        } else {
            return String.format(Locale.US, "%.3fGB", (double) byteSize / (1024L * 1024 * 1024));
        }
    }
}
