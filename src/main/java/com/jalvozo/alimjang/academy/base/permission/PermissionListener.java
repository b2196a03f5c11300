/*
 * Callback for a permission request: granted, or the list of denied permissions.
 */
package com.jalvozo.alimjang.academy.base.permission;

import java.util.List;

public interface PermissionListener {

    void onPermissionGranted();

    void onPermissionDenied(List<String> permissionDenied);
}
