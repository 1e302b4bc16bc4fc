package com.pelnorex.rcCommunicator.enums;

/**
 * What an RcCloud edit request changes.
 */
public enum RcCloudEditModeEnum {
    CreateFolder,
    Rename,
    Move,
    ChangeRight
}
