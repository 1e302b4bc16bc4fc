package com.pelnorex.rcCommunicator.enums;

/**
 * Where the user stands: logged in, logged out, or registered and waiting for the activation code.
 */
public enum LoginStatusEnum {
    LoggedIn,
    LoggedOut,
    WaitingForActivationCode
}
