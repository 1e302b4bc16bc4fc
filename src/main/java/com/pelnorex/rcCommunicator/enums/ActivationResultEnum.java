package com.pelnorex.rcCommunicator.enums;

import com.pelnorex.rcCommunicator.RcEnum;

/**
 * Result of the activation request: the server answers "true" or "false"; anything else (or no
 * answer) is an other error.
 */
public enum ActivationResultEnum {
    Activation_Success(RcEnum.Activation_Success),
    Activation_Fail(RcEnum.Activation_Fail),
    Activation_OtherError(RcEnum.Activation_OtherError);

    private final String code;

    ActivationResultEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    /** Never null: unknown or null codes give Activation_OtherError. */
    public static ActivationResultEnum getEnum(String code) {
        for (ActivationResultEnum e : values()) {
            if (e.code.equalsIgnoreCase(code == null ? "" : code.trim())) return e;
        }
        return Activation_OtherError;
    }
}
