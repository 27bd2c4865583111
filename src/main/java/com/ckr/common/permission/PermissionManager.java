/*
 * Checks and requests runtime permissions through a support fragment. Because the fragment sends
 * the request, its own onRequestPermissionsResult gets the answer, and AppFragment turns an
 * all-granted answer into onPermissionGranted.
 */
package com.ckr.common.permission;

import android.content.pm.PackageManager;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;

/**
 * Runtime permissions for fragments. The answer comes back through the fragment's
 * onRequestPermissionsResult.
 */
public final class PermissionManager {

    private PermissionManager() {
    }

    public static boolean hasPermissionGranted(Fragment fragment, String permission) {
        // requireContext throws while the fragment is detached.
        return ContextCompat.checkSelfPermission(fragment.requireContext(), permission)
                == PackageManager.PERMISSION_GRANTED;
    }

    public static void requestPermission(Fragment fragment, int requestCode, String... permissions) {
        fragment.requestPermissions(permissions, requestCode);
    }
}
