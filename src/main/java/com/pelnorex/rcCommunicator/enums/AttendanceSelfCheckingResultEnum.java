package com.pelnorex.rcCommunicator.enums;

/**
 * Outcome of the attendance self check: attendance allowed, allowed only inside the office (QR
 * code needed), or not allowed.
 */
public enum AttendanceSelfCheckingResultEnum {
    SUCCESS,
    FAIL,
    INSIDE_ONLY
}
