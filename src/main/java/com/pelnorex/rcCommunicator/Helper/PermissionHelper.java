/*
 * Checks runtime permissions against the context given to the first getPermissionHelper call,
 * which creates the shared instance. isAllowPermission treats every permission as granted below
 * API 23, where runtime grants do not exist, and otherwise defers to hasPermissions.
 * getNonGrantedPermissionList runs that same check on each permission listed in
 * AndroidPermissionEnum.ALL.
 */
package com.pelnorex.rcCommunicator.Helper;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.pelnorex.rcCommunicator.enums.AndroidPermissionEnum;

import java.util.ArrayList;

/**
 * @PermissionHelper: use to checking and getting non-granted permission list
 */
public class PermissionHelper {
    private static PermissionHelper permissionHelper = null;

    public static PermissionHelper getPermissionHelper(Context context) {
        if (permissionHelper == null) {
            permissionHelper = new PermissionHelper(context);
        }
        return permissionHelper;
    }

    private Context _context;

    private PermissionHelper(Context ctx) {
        _context = ctx;
    }

    public boolean isAllowPermission(String[] permissions) {
        if (isAndroidSDK23()) {
            if (hasPermissions(permissions))
                return true;
            return false;
        }

        return true;
    }


    private boolean isAndroidSDK23() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /**
     * Stops at the first permission not granted, and an empty array returns true;
     * Context.checkSelfPermission exists only from API 23.
     */
    public boolean hasPermissions(String[] permissions) {
        for (String permission : permissions) {
            if (_context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public String[] getNonGrantedPermissionList() {
        ArrayList<String> nonGrantePermissionList = new ArrayList<String>();

        // Checks one permission at a time so that every missing one is collected, not just the
        // first; the result keeps the order of the enum's array.
        for (int i = 0; i < AndroidPermissionEnum.ALL.getPermissions().length; ++i) {
            if (!hasPermissions(new String[]{AndroidPermissionEnum.ALL.getPermissions()[i]})) {
                nonGrantePermissionList.add(AndroidPermissionEnum.ALL.getPermissions()[i]);
            }
        }

        // Returns an empty array when everything is granted, never null.
        String[] nonGrantedPermissions = new String[nonGrantePermissionList.size()];
        nonGrantedPermissions = nonGrantePermissionList.toArray(nonGrantedPermissions);

        return nonGrantedPermissions;
    }
}
