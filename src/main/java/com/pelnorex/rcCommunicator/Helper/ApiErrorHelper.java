/*
 * Looks up display texts for API error codes in a JSON asset. The asset is a list of objects with
 * code and errorDisplay fields. It is read and parsed with Gson on first use and cached for later
 * lookups.
 */
package com.pelnorex.rcCommunicator.Helper;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pelnorex.rcCommunicator.main.MainApplication;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.List;

public class ApiErrorHelper {
    private MainApplication mainApplication;
    private String fileName;
    public ApiErrorHelper(MainApplication mainApplication, String fileName) {
        this.mainApplication = mainApplication;
        this.fileName = fileName;
    }

    /**
     * Cache of the parsed asset. It stays null if reading fails, so the next lookup tries to load
     * again.
     */
    private List<HashMap<String, Object>> errorJson = null;
    private List<HashMap<String, Object>> getErrorHashMap(){
        //If already load, just return data
        if(errorJson != null)
            return errorJson;
        try{
            InputStream is = mainApplication.getAssets().open(fileName);
            BufferedReader reader = new BufferedReader(new InputStreamReader(is));
            StringBuilder builder = new StringBuilder();
            String line;
            while((line = reader.readLine()) != null){
                builder.append(line);
            }
            is.close();
            String jsonString = builder.toString();
            // The values are parsed as Object, so Gson gives numbers such as code as Double.
            errorJson = new Gson().fromJson(jsonString, new TypeToken<List<HashMap<String, Object>>>(){}.getType());
        }catch (IOException e){
            e.printStackTrace();
        }
        return errorJson;
    }

    public String getErrorDescription(Long id){
        //Load from assets
        try {
            List<HashMap<String, Object>> errorJson = getErrorHashMap();
            for(HashMap<String, Object> map: errorJson){
                // Codes are compared as doubles because the parsed code is a Double. For example,
                // 1001 in the asset becomes 1001.0 and matches id 1001.
                if(Double.valueOf(map.get("code").toString()).equals(id.doubleValue()) ){
                    return map.get("errorDisplay").toString();
                }
            }

        }catch (Exception e){
            // This catches a null list from a failed load, a null id, or an entry without code or
            // errorDisplay. The method then returns an empty string, as it does when no code
            // matches.
            Log.d("ci-runtime", "loadFromAsset load json fail "+e.getMessage());
        }
        return "";
    }


}
