/*
 * Gives each screen launched for a result a fixed int code to compare against the request code
 * that comes back.
 */
package com.pelnorex.rcCommunicator.enums;

/**
 * Request codes for startActivityForResult.
 */
public enum ActivityResultEnum {
    SELECTED_VIDEO(2001),
    QR_SCANNER(2002);

    private final int code;

    ActivityResultEnum(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
