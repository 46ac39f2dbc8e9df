/*
 * Builds a plain bottom-anchored Dialog with one text row per label plus a final cancel row, and
 * saves a new gallery file whose bytes come from a Writer. From Android 10 the file is inserted
 * through MediaStore with a relative path, and a failed write deletes the entry it created.
 * Earlier versions write the file directly and then ask the media scanner to index it.
 */
package com.dranero.yyjj.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Bottom sheet of share choices used by ImageShareDialog and VideoShareDialog, and saving into
 * the gallery folder DCIM/yyjj.
 */
class ShareOptionDialog {

    /**
     * Folder name under DCIM used by both save paths.
     */
    static final String ALBUM = "yyjj";

    /**
     * Fills the stream opened for the new file; an IOException thrown here makes the save return
     * false.
     */
    interface Writer {
        void write(OutputStream out) throws IOException;
    }

    /** Shows one row per label; a tap closes the sheet and runs the matching action. */
    static void show(Activity activity, String[] labels, Runnable[] actions) {
        Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        // 14dp of padding, truncated to whole pixels.
        int pad = (int) (14 * activity.getResources().getDisplayMetrics().density);
        // The loop runs one step past the labels to add the cancel row; actions must hold at least
        // as many entries as labels, or the lookup below throws.
        for (int i = 0; i <= labels.length; i++) {
            TextView item = new TextView(activity);
            item.setGravity(Gravity.CENTER);
            item.setPadding(pad, pad, pad, pad);
            item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            if (i < labels.length) {
                final Runnable action = actions[i];
                item.setText(labels[i]);
                item.setTextColor(Color.parseColor("#333333"));
                item.setOnClickListener(v -> {
                    // The sheet closes before the action runs, so a dialog or permission prompt
                    // the action opens is not covered by it.
                    dialog.dismiss();
                    action.run();
                });
            } else {
                item.setText("取消");
                item.setTextColor(Color.parseColor("#999999"));
                item.setOnClickListener(v -> dialog.dismiss());
            }
            root.addView(item, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        }
        dialog.setContentView(root);
        Window window = dialog.getWindow();
        if (window != null) {
            // Bottom gravity with full width and wrapped height makes the dialog sit as a sheet
            // along the screen's lower edge.
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        }
        dialog.show();
    }

    /** Writes a new gallery file named fileName of the given type; returns false on failure. */
    static boolean saveToGallery(Activity activity, String fileName, String mimeType, boolean video, Writer writer) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ContentResolver resolver = activity.getContentResolver();
                ContentValues values = new ContentValues();
                values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
                values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
                // The relative path puts the file in DCIM/yyjj inside the chosen collection.
                values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DCIM + "/" + ALBUM);
                // The video flag only picks the collection; the MIME type the caller passes should
                // match it.
                Uri collection = video ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                Uri uri = resolver.insert(collection, values);
                if (uri == null) {
                    return false;
                }
                try (OutputStream out = resolver.openOutputStream(uri)) {
                    if (out == null) {
                        resolver.delete(uri, null, null);
                        return false;
                    }
                    writer.write(out);
                } catch (IOException | RuntimeException e) {
                    resolver.delete(uri, null, null);
                    throw e;
                }
                return true;
            }
            File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), ALBUM);
            // If the folder is missing and mkdirs fails, the save ends with false.
            if (!dir.exists() && !dir.mkdirs()) {
                return false;
            }
            File file = new File(dir, fileName);
            try (OutputStream out = new FileOutputStream(file)) {
                writer.write(out);
            }
            // The scan broadcast asks the media scanner to index the new file so that it shows up
            // in the gallery.
            activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
            return true;
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            return false;
        }
    }
}
