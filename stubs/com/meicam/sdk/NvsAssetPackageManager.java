// Plain stand-in of the Meicam SDK (com.meicam.sdk) for this build: keeps the edit state in memory, renders nothing.
package com.meicam.sdk;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/** Records installed packages by id (the file name up to its first dot); their content is not read. */
public class NvsAssetPackageManager {
    public static final int ASSET_PACKAGE_TYPE_VIDEOFX = 0;
    public static final int ASSET_PACKAGE_TYPE_VIDEOTRANSITION = 1;
    public static final int ASSET_PACKAGE_TYPE_CAPTIONSTYLE = 2;
    public static final int ASSET_PACKAGE_TYPE_ANIMATEDSTICKER = 3;
    public static final int ASSET_PACKAGE_TYPE_THEME = 4;
    public static final int ASSET_PACKAGE_TYPE_COMPOUND_CAPTION = 7;

    public static final int ASSET_PACKAGE_MANAGER_ERROR_NO_ERROR = 0;
    public static final int ASSET_PACKAGE_MANAGER_ERROR_NAME = 1;
    public static final int ASSET_PACKAGE_MANAGER_ERROR_ALREADY_INSTALLED = 2;
    public static final int ASSET_PACKAGE_MANAGER_ERROR_IO = 13;

    private final Map<String, Integer> installed = new HashMap<>();

    /**
     * The license path and the synchronous flag are never read, and the package file is not
     * opened, so nothing here checks the package against its license as the Meicam SDK does.
     */
    public synchronized int installAssetPackage(String assetPackageFilePath, String licenseFilePath, int type,
                                                boolean synchronous, StringBuilder assetPackageId) {
        if (assetPackageFilePath == null) {
            return ASSET_PACKAGE_MANAGER_ERROR_NAME;
        }
        if (!assetPackageFilePath.startsWith("assets:/") && !new File(assetPackageFilePath).isFile()) {
            return ASSET_PACKAGE_MANAGER_ERROR_IO;
        }
        String name = assetPackageFilePath.substring(assetPackageFilePath.lastIndexOf('/') + 1);
        int dot = name.indexOf('.');
        String id = dot > 0 ? name.substring(0, dot) : name;
        if (assetPackageId != null) {
            assetPackageId.setLength(0);
            assetPackageId.append(id);
        }
        return installed.put(id, type) == null ? ASSET_PACKAGE_MANAGER_ERROR_NO_ERROR : ASSET_PACKAGE_MANAGER_ERROR_ALREADY_INSTALLED;
    }
}
