package com.pelnorex.rcCommunicator.enums;

/**
 * RcCloud transfer direction, used for the progress notifications.
 */
public enum RcCloudActionEnum {
    DownloadFile,
    UploadFile
}
