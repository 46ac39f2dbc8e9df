/*
 * Translates a package file suffix into the engine's numeric asset package type, using the SDK
 * asset package manager's constants. Matching ignores case, and a null or unrecognized suffix
 * yields -1.
 */
package com.veltatix.engine.asset;

import com.meicam.sdk.NvsAssetPackageManager;

/**
 * Asset package helpers.
 */
public class AssetsManager {

    /**
     * Maps a package file suffix to the engine's asset package type; -1 when unknown.
     */
    public static int getAssetTypeBySuffix(String suffix) {
        // Null is handled before toLowerCase, which would otherwise throw; callers must treat -1
        // as "no package type".
        if (suffix == null) {
            return -1;
        }
        // Lower-casing first means "VideoFx", "videofx" and "VIDEOFX" all map to the video effect
        // type.
        switch (suffix.toLowerCase()) {
            case "videofx":
                return NvsAssetPackageManager.ASSET_PACKAGE_TYPE_VIDEOFX;
            case "videotransition":
                return NvsAssetPackageManager.ASSET_PACKAGE_TYPE_VIDEOTRANSITION;
            case "captionstyle":
                return NvsAssetPackageManager.ASSET_PACKAGE_TYPE_CAPTIONSTYLE;
            case "animatedsticker":
                return NvsAssetPackageManager.ASSET_PACKAGE_TYPE_ANIMATEDSTICKER;
            case "theme":
                return NvsAssetPackageManager.ASSET_PACKAGE_TYPE_THEME;
            case "compoundcaption":
                return NvsAssetPackageManager.ASSET_PACKAGE_TYPE_COMPOUND_CAPTION;
            default:
                return -1;
        }
    }
}
