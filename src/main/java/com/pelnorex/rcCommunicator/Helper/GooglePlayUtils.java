/*
 * Reports whether Google Play services are usable, with the application instance as context; any
 * result other than SUCCESS, such as missing or outdated services, gives false.
 */
package com.pelnorex.rcCommunicator.Helper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.pelnorex.rcCommunicator.main.MainApplication;

public class GooglePlayUtils {
    public static boolean isSupportGooglePlay() {
        final GoogleApiAvailability api = GoogleApiAvailability.getInstance();
        return api.isGooglePlayServicesAvailable(MainApplication.getInstance()) == ConnectionResult.SUCCESS;
    }
}
