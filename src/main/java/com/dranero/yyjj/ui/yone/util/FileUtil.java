/*
 * Helpers for files and sizes. They push the image and video files of a folder into the media
 * scanner, turn a content, media-document or file Uri into a filesystem path, test whether a file
 * exists, format byte counts and cut a string at a marker. Path lookup goes from
 * getFilePathFromContentUri, through getMediaFilePath for media documents, to getDataColumn, which
 * reads the single DATA column of the first matching row. None of the methods keep state between
 * calls.
 */
package com.dranero.yyjj.ui.yone.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import com.veltatix.base.utils.LogUtils;
import com.veltatix.base.utils.YOneLogger;

import java.io.File;
import java.math.BigDecimal;

public class FileUtil {

    /**
     * Scans only the direct children of the folder, not its subfolders. A missing path or a plain
     * file is logged and ignored.
     */
    public static void scanDirectoryForMedia(Context context, String directoryPath) {
        File directory = new File(directoryPath);

        if (!directory.exists() || !directory.isDirectory()) {
            LogUtils.e("scanMediaFile: Directory does not exist or is not a directory: " + directoryPath);
            return;
        }

        // listFiles returns null when the folder cannot be read, which ends the scan quietly.
        File[] files = directory.listFiles();

        if (files == null) {
            return;
        }

        for (File file : files) {
            // The extension checks are case-sensitive, so "photo.JPG" or "clip.MP4" is skipped.
            if (file.isFile() && (isVideoFile(file) || isImageFile(file))) {
                scanMediaFile(context, file.getAbsolutePath());
            }
        }
    }


    private static boolean isImageFile(File file) {
        String fileName = file.getName();
        return fileName.endsWith(".jpg") || fileName.endsWith(".png") || fileName.endsWith(".jpeg");
    }

    private static boolean isVideoFile(File file) {

        String fileName = file.getName();
        return fileName.endsWith(".mp4") || fileName.endsWith(".avi") || fileName.endsWith(".mkv");
    }

    /**
     * Passes null MIME types so the scanner infers each type from the file. The completion
     * callback does nothing, so this returns before scanning finishes.
     */
    private static void scanMediaFile(Context context, String filePath) {
        File file = new File(filePath);

        if (!file.exists()) {
            LogUtils.e("scanMediaFile: File does not exist: " + filePath);
            return;
        }
        String path = file.getAbsolutePath();
        MediaScannerConnection.scanFile(context, new String[]{path}, null, new MediaScannerConnection.OnScanCompletedListener() {
            @Override
            public void onScanCompleted(String path, Uri uri) {
            }
        });
    }
    
    public static String getFilePathFromContentUri(Context context, Uri uri) {
        String filePath = null;
        ContentResolver contentResolver = context.getContentResolver();
        // Document Uris are resolved only when they come from the media documents provider; any
        // other document Uri leaves the result null.
        if (DocumentsContract.isDocumentUri(context, uri)) {
            if (isMediaDocument(uri)) {
                filePath = getMediaFilePath(context, uri);
            }
        } else {
            if ("content".equalsIgnoreCase(uri.getScheme())) {
                filePath = getDataColumn(contentResolver, uri, null, null);
            } else if ("file".equalsIgnoreCase(uri.getScheme())) {
                filePath = uri.getPath();
            }
        }

        return filePath;
    }

    /**
     * The document id has the form type:id. For example, "image:42" gives type "image" and selects
     * the row with _id 42 from the external images table.
     */
    private static String getMediaFilePath(Context context, Uri uri) {
        String[] split = DocumentsContract.getDocumentId(uri).split(":");
        String type = split[0];
        
        Uri contentUri = null;
        if ("video".equals(type)) {
            contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        } else if ("image".equals(type)) {
            contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        }
        
        String[] selectionArgs = new String[] {split[1]};
        String selection = "_id=?";

        return getDataColumn(context.getContentResolver(), contentUri, selection, selectionArgs);
    }

    private static String getDataColumn(ContentResolver contentResolver, Uri uri, String selection, String[] selectionArgs) {
        String filePath = null;
        // Only the DATA column of the first row is read. A null cursor, no rows or any thrown
        // exception gives null, and the exception is logged.
        String[] projection = {MediaStore.Video.Media.DATA};

        try (Cursor cursor = contentResolver.query(uri, projection, selection, selectionArgs, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
                filePath = cursor.getString(index);
            }
        } catch (Exception e) {
            YOneLogger.e("FilePathUtil", "Failed to get file path from content URI"+e);
        }

        return filePath;
    }



    private static boolean isMediaDocument(Uri uri) {
        return "com.android.providers.media.documents".equals(uri.getAuthority());
    }

    /**
     * A null path makes the File constructor throw, which is caught and reported as false.
     */
    public static boolean fileIsExists(String filePath){
        try {
            File file = new File(filePath);
            if (!file.exists()){
                return false;
            }
        }catch (Exception e){
            return false;
        }
        return true;
    }

    /**
     * @param size 字节
     * @return 带单位的大小，小数向下截取保留两位
     */
    public static String getPrintSize(long size) {
        // Each step divides the already truncated value by 1024 and cuts it to two decimals. For
        // example, 1500000 becomes 1464.84 (not below 1024) and then 1.43, giving "1.43MB". 1536
        // gives "1.5KB", and 512 gives "512.0B" because the value is a double.
        double value = size;
        //如果字节数少于1024，则直接以B为单位
        if (value < 1024) {
            return String.valueOf(value) + "B";
        }
        //否则除以1024，少于1024则以KB作为单位
        //接下来以此类推
        value = new BigDecimal(value / 1024).setScale(2, BigDecimal.ROUND_DOWN).doubleValue();
        if (value < 1024) {
            return String.valueOf(value) + "KB";
        }
        value = new BigDecimal(value / 1024).setScale(2, BigDecimal.ROUND_DOWN).doubleValue();
        if (value < 1024) {
            return String.valueOf(value) + "MB";
        }
        // Values of 1024 GB and above stay in GB rather than moving to a larger unit.
        return String.valueOf(new BigDecimal(value / 1024).setScale(2, BigDecimal.ROUND_DOWN).doubleValue()) + "GB";
    }

    /**
     * Drops everything from the last occurrence of cha onward, so ("video.mp4", ".") gives
     * "video". If cha does not occur, s is returned unchanged.
     */
    public static String subTargetStr(String s,String cha){
        int lastIndex=s.lastIndexOf(cha);
        if (lastIndex!=-1){
            s = s.substring(0,lastIndex);
        }
        return s;
    }
}
