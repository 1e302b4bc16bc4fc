/*
 * Static helpers for building request parameters: they turn objects into maps through a Gson JSON
 * round trip, merge two maps, and render a path with a query string.
 */
package com.pelnorex.rcCommunicator.Helper;

import android.net.Uri;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.Map;

public class ParameterConverter {

    public static boolean isValidStringParam(Object param) {
        return (param instanceof String && !((String) param).trim().isEmpty());
    }

    /**
     * JSON round trip: numbers come back as Double, nested objects as maps, and fields that are
     * null are dropped because Gson omits them by default.
     */
    public static Map<Object, Object> objectToHashMap(Object object){
        Gson gson = new Gson();
        String json = gson.toJson(object);
        return gson.fromJson(json, new TypeToken<Map<Object, Object>>() {
        }.getType());
    }

    public static HashMap<Object, Object> merageMap(Map<Object, Object> paramsMap, Map<Object, Object> bodyJsonMap) {
        HashMap<Object, Object> mergeMap = new HashMap<Object, Object>();
        // Body entries are added second, so when a key appears in both maps the body value wins.
        mergeMap.putAll(paramsMap);
        mergeMap.putAll(bodyJsonMap);

        return mergeMap;
    }

    /**
     * For example path "a b" with {x=1} gives "/a%20b?x=1", an empty path with {x=1} gives
     * "/?x=1", and both empty give "". Uri.encode also encodes "/", so a path of several segments
     * becomes one encoded segment.
     */
    public static String convertToUrlString(String path, HashMap<String, String> parameters) {

        String resultUrl = "";

        if (!path.isEmpty()) {
            resultUrl = "/" + Uri.encode(path);
        }

        if (parameters != null && !parameters.isEmpty()) {
            if (resultUrl.isEmpty()) {
                resultUrl = "/";
            }

            resultUrl += "?" + convertToUrlString(parameters);
        }

        return resultUrl;
    }

    public static String convertToUrlString(HashMap<String, String> parameters) {

        String resultUrl = "";

        if (parameters != null && !parameters.isEmpty()) {

            for (String key : parameters.keySet()) {
                // Only values are URI-encoded and keys go in raw; pair order follows HashMap
                // iteration, which is not insertion order.
                String mString = key + "=" + Uri.encode(parameters.get(key));
                resultUrl += "&" + mString;
            }

            // Removes the leading "&" added before the first pair.
            if (resultUrl.length() > 0) {
                resultUrl = resultUrl.substring(1);
            }

        }

        return resultUrl;
    }


}
