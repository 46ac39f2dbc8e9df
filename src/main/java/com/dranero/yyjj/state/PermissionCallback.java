/*
 * Reports a permission request as granted, or as denied with the denied names.
 */
package com.dranero.yyjj.state;

import java.util.List;

public interface PermissionCallback {
    public void onPermissionGranted();
    public void onPermissionDenied(List<String> deniedPermissions);
}
