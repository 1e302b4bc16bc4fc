/*
 * Maps the integer result codes of the registration request onto named constants, so callers such
 * as LoginModel compare constants rather than raw numbers; getEnum does the reverse lookup.
 */
package com.pelnorex.rcCommunicator.enums;

import com.pelnorex.rcCommunicator.RcEnum;

/**
 * Result codes of the registration request (see RcEnum).
 */
public enum RegistrationResultEnum {
    Registration_Success(RcEnum.Registration_Success),
    Registration_DupDevice(RcEnum.Registration_DupDevice),
    Registration_DupUser(RcEnum.Registration_DupUser),
    Registration_InvalidStaff(RcEnum.Registration_InvalidStaff),
    Registration_Exceeded(RcEnum.Registration_Exceeded),
    Registration_OtherError(RcEnum.Registration_OtherError);

    private final int code;

    /**
     * Each constant carries its RcEnum code, which getCode returns and getEnum matches against in
     * declaration order.
     */
    RegistrationResultEnum(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /** Never null: unknown codes (including -1 for no answer) give Registration_OtherError. */
    public static RegistrationResultEnum getEnum(int code) {
        for (RegistrationResultEnum e : values()) {
            if (e.code == code) return e;
        }
        return Registration_OtherError;
    }
}
