/*
 * Plain stand-in for the Google Analytics library (play-services-analytics), which no registry
 * serves. Only the member the app calls: new HitBuilders.ScreenViewBuilder().build().
 */
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {

    public static class ScreenViewBuilder {
        public Map<String, String> build() {
            Map<String, String> hit = new HashMap<>();
            hit.put("&t", "screenview");
            return hit;
        }
    }
}
