/*
 * Groups of runtime permissions requested together; CAMEAR covers camera use plus external storage
 * read and write.
 */
package com.pelnorex.videoeditortest.enums;

import android.Manifest;

/**
 * Permission groups asked for before a feature runs.
 */
public enum AndroidPermissionEnum {
    CAMEAR(new String[]{
            Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE});

    private String[] mPermissions;

    AndroidPermissionEnum(String[] permissions) {
        mPermissions = permissions;
    }

    /**
     * Returns the enum's own array rather than a copy, so a caller that changes it changes it for
     * every later caller.
     */
    public String[] getPermissions() {
        return mPermissions;
    }
}
