package com.pelnorex.rcCommunicator.enums;

import android.Manifest;

/**
 * Runtime permission sets: ALL is what the splash screen needs before the user can be identified
 * (the device id), ATTENDANCE the location, CAMEAR the camera.
 */
public enum AndroidPermissionEnum {
    ALL(Manifest.permission.READ_PHONE_STATE),
    ATTENDANCE(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION),
    CAMEAR(Manifest.permission.CAMERA);

    private final String[] permissions;

    AndroidPermissionEnum(String... permissions) {
        this.permissions = permissions;
    }

    public String[] getPermissions() {
        return permissions.clone();
    }
}
