/*
 * Serializable holder for a SAS token and an access token with its receipt time, plus an expiry
 * check against that time.
 */
package com.pelnorex.rcCommunicator.rc_object;

import com.pelnorex.rcCommunicator.Config;

import java.io.Serializable;

public class AzureAndSASResponseData implements Serializable {
    public String sasToken = null;
    public String access_token = null;
    public long expires_in = 0;
    public long token_received_time = 0;

    /**
     * Expired once now passes token_received_time plus Config.ACCESS_TOKEN_EXPIRE_TIME. Both are
     * compared with System.currentTimeMillis, so they must be in milliseconds. expires_in is not
     * read here, and a receipt time left at 0 is measured from the epoch.
     */
    public boolean isExpired(){
        if(System.currentTimeMillis() > token_received_time + Config.ACCESS_TOKEN_EXPIRE_TIME)
            return true;
        else
            return false;
    }
}
