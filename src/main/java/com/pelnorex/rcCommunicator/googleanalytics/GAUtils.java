package com.pelnorex.rcCommunicator.googleanalytics;

import android.content.Context;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.pelnorex.rcCommunicator.main.MainApplication;

/**
 * Static helpers only; the private constructor stops instantiation.
 */
public class GAUtils {
    private GAUtils() { }

    // Push a screen view event when open a new screen.
    public static void pushOpenScreenEvent(Context context, String category, String screenName) {
        // Obtain the tracker
        Tracker t = ((MainApplication)context.getApplicationContext()).getTracker(MainApplication.TrackerName.APP_TRACKER);

        // Set screen name.
        t.setScreenName(screenName);

        // Send a screen view.
        t.send(new HitBuilders.ScreenViewBuilder().build());
    }
}
