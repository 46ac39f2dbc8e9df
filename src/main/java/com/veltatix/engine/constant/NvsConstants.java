package com.veltatix.engine.constant;

/**
 * Engine constants shared by the editor pages.
 */
public class NvsConstants {
    /**
     * HDR preview mode handed to the preview fragment; 0 = SDR preview.
     */
    public static int sHdrPreviewMode = 0;
}
