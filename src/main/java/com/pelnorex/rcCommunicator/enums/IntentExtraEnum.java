package com.pelnorex.rcCommunicator.enums;

/**
 * Intent extra keys; callers use name() or toString() as the key.
 */
public enum IntentExtraEnum {
    LoginResultCode,
    ActivationResultCode,
    RegistrationResultCode,
    MobileOffice_Token,
    Is_Result_OK,
    ContactPerson,
    RcCloudAccountId,
    RcCloudParentId,
    RcCloudFileId,
    RcCloudFile,
    RcCloudFileList,
    ATTENDANCE_NOTIFICATION_ALERT_DIALOG_TITLE,
    ATTENDANCE_NOTIFICATION_ALERT_DIALOG_CONTENT,
    QR_CODE_DATA,
    USERID
}
