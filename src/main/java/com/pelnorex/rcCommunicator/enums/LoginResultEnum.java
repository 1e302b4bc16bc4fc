/*
 * Wraps the integer login result codes defined in RcEnum, so that getEnum can turn a raw code back
 * into a constant.
 */
package com.pelnorex.rcCommunicator.enums;

import com.pelnorex.rcCommunicator.RcEnum;

/**
 * Result codes of the login request (see RcEnum).
 */
public enum LoginResultEnum {
    Login_Success(RcEnum.Login_Success),
    Login_Invalid(RcEnum.Login_Invalid),
    Login_UserNotWithCurrentDevice(RcEnum.Login_UserNotWithCurrentDevice),
    Login_InvalidStaff(RcEnum.Login_InvalidStaff),
    Login_SuccessWithoutCheckingOnServer(RcEnum.Login_SuccessWithoutCheckingOnServer),
    URL_Network_error(RcEnum.URL_Network_error),
    Login_OtherError(RcEnum.Login_OtherError);

    private final int code;

    LoginResultEnum(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /** Never null: unknown codes give Login_OtherError. */
    public static LoginResultEnum getEnum(int code) {
        // Scans the seven constants in declaration order and returns the first whose code matches;
        // a code that matches none falls through to the default.
        for (LoginResultEnum e : values()) {
            if (e.code == code) return e;
        }
        return Login_OtherError;
    }
}
