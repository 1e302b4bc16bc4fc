package com.pelnorex.rcCommunicator.rc_object;

import java.io.Serializable;

public class AzureAndSASResponseData implements Serializable {
    public String sasToken = null;
    public String access_token = null;
    public long expires_in = 0;
    public long token_received_time = 0;

    /**
     * Expiry is fixed at 30 minutes after token_received_time, e.g. 1,800,000 ms later; expires_in
     * is not used here.
     */
    public boolean isExpired(){
        if(System.currentTimeMillis() > token_received_time + 1000 * 60 * 30)
            return true;
        else
            return false;
    }
}
