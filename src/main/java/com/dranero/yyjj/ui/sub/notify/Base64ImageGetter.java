/*
 * Image getter for Html that turns inline "data:image" URIs into drawables sized to the decoded
 * bitmap; any other source, including null, gives null.
 */
package com.dranero.yyjj.ui.sub.notify;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.util.Base64;

public class Base64ImageGetter implements Html.ImageGetter {

    @Override
    public Drawable getDrawable(String source) {
        Drawable drawable = null;
        if (source != null && source.startsWith("data:image")) {
            try {
                // Splits on commas, so for "data:image/png;base64,<payload>" data[1] is the
                // payload; the media type before the comma is ignored.
                String[] data = source.split(",");
                if (data.length > 1) {
                    byte[] bytes = Base64.decode(data[1], Base64.DEFAULT);
                    Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                    // Create drawable from Bitmap
                    drawable = new BitmapDrawable(Resources.getSystem(), bitmap);
                    // Bounds match the bitmap's pixel size; without bounds a drawable has zero
                    // size and the image would not take up space in the text.
                    drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
                }
            } catch (Exception e) {
                // Any failure, such as bad Base64 or bytes that aren't an image, is only logged,
                // and the method returns whatever drawable had been assigned by then.
                e.printStackTrace();
            }
        }
        return drawable;
    }
}
