/*
 * Wraps user-related HTTP calls: permission check, single-user lookup, paged user list and
 * suggestion search. Each method builds a URL and headers, wraps them in an AzureAPI_Specification
 * that targets the expected response class, and runs an RcAsyncTask whose callback unpacks the
 * ResponseHolder. Results reach the caller through the supplied ProcessCallback with a success
 * flag, the HTTP code and the data, or null on failure. getList keeps the last page in
 * pagingHolder so a following load-more call can request the next offset. getPermission retries
 * once after refreshing the access token when it sees a 401.
 */
package com.pelnorex.rcCommunicator.models;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.pelnorex.rcCommunicator.AsyncTask.base.RcAsyncTask;
import com.pelnorex.rcCommunicator.AsyncTask.base.process.ProcessCallback;
import com.pelnorex.rcCommunicator.AsyncTask.specification.AzureAPI_Specification;
import com.pelnorex.rcCommunicator.Feeds;
import com.pelnorex.rcCommunicator.Helper.ParameterConverter;
import com.pelnorex.rcCommunicator.connect_helper.responseHolders.ResponseHolder;
import com.pelnorex.rcCommunicator.main.MainApplication;
import com.pelnorex.rcCommunicator.models.base.RcModel;
import com.pelnorex.rcCommunicator.rc_object.AzureAndSASResponseData;
import com.pelnorex.rcCommunicator.rc_object.UserObj;
import com.pelnorex.rcCommunicator.rc_object.jsonContainer.base.JsonContainer;
import com.pelnorex.rcCommunicator.rc_object.jsonContainer.response.UserJsonContainer;
import com.pelnorex.rcCommunicator.rc_object.jsonContainer.response.UserPermissionResponse;

import java.util.ArrayList;
import java.util.HashMap;

public class UserModel extends RcModel {

    /**
     * Passed to each RcAsyncTask.
     */
    private Context mContext;
    /**
     * The application context is cast, so it must be a MainApplication or construction throws
     * ClassCastException.
     */
    private MainApplication mApplication;

    /**
     * Last page returned by getList; its end index drives the next load-more offset.
     */
    private JsonContainer<UserObj[]> pagingHolder = new JsonContainer();

    public UserModel(Context context) {
        this.mContext = context;
        this.mApplication  = (MainApplication) context.getApplicationContext();
    }

    /**
     * isAlreadyTryRefreshToken limits the refresh-and-retry cycle to one attempt; external callers
     * pass false.
     */
    public void getPermission(final String scopeId, final ProcessCallback<Boolean> callback, final boolean isAlreadyTryRefreshToken) {
        Log.d("runtime", "start getPermission, after refresh token : " + isAlreadyTryRefreshToken);
        String url = Feeds.URL_GET_USER_PERMISSION + "?scope=" + scopeId;
        // The permission call is the only one here that sends the bearer token, and it uses the
        // primary subscription key.
        final HashMap<String, String> headers = generateHeaders(mApplication, true, true, true);
        final HashMap<String, String> dataParams = new HashMap<>();

        AzureAPI_Specification specification = new AzureAPI_Specification<>(url, headers, dataParams, UserPermissionResponse.class);
        RcAsyncTask rcAsyncTask = new RcAsyncTask(mContext, specification, new ProcessCallback() {
            @Override
            public void onProcessFinish(Boolean success, int httpErrorCode, final boolean isUpdateForFront, Object data) {

                // A 401 skips parsing and goes to the refresh branch below.
                if (httpErrorCode != 401 && data != null && data instanceof ResponseHolder) {

                    final ResponseHolder responseHolder = (ResponseHolder)data;

                    if (responseHolder.data != null && responseHolder.data instanceof UserPermissionResponse) {
                        String response = ((UserPermissionResponse)responseHolder.data).permission;

                        boolean isSuccess = false;

                        if (response != null && !response.isEmpty()) {
                            // Only a value that reads "permit" after trimming and lower-casing
                            // counts as granted; any other non-empty value, or an empty or null
                            // one, is a denial.
                            isSuccess = response.trim().toLowerCase().equals("permit");
                        }

                        if (isSuccess) {
                            callback.onProcessFinish(true, httpErrorCode, false, isSuccess); return;
                        } else {
                            callback.onProcessFinish(false, httpErrorCode, false, null); return;
                        }
                    }
                }

                // Trace: the first call gets 401, the token refresh returns 200, and getPermission
                // runs again with the flag true. A second 401 then reaches the else branch and
                // reports failure instead of refreshing again.
                if (httpErrorCode == 401 && isAlreadyTryRefreshToken == false) {
                    Log.d("runtime", "getPermission fail 401, try Refresh token");
                    // requestAzureAccessToken is inherited from RcModel. Only HTTP 200 from it
                    // triggers the retry; any other code is passed through to the caller.
                    requestAzureAccessToken(mContext, new ProcessCallback<AzureAndSASResponseData>() {
                        @Override
                        public void onProcessFinish(Boolean success, int httpStatusCode, boolean isUpdateForFront, AzureAndSASResponseData data) {
                            if (httpStatusCode == 200) {
                                Log.d("runtime", "getPermission, Refresh token success");
                                Log.d("runtime", "start check permission again");
                                getPermission(scopeId, callback, true);
                            } else {
                                callback.onProcessFinish(false, httpStatusCode, false, null); return;
                            }
                        }
                    });
                } else {
                    // Reached for any non-401 failure, for non-permission data, or for a 401 after
                    // a retry.
                    callback.onProcessFinish(false, httpErrorCode, false, null); return;
                }
            }
        });
        rcAsyncTask.execute();
    }

    public void getSingle(final String personId, HashMap<String, String> queryMap, final ProcessCallback<UserObj> callback) {
        // The id is URI-encoded because it becomes a path segment.
        String url = Feeds.URL_GET_USER + "/" + Uri.encode(personId);

        if (queryMap != null && !queryMap.isEmpty()) {
            url += "?" + ParameterConverter.convertToUrlString(queryMap);
        }

        final HashMap<String, String> headers = generateHeaders(mApplication, false, true, false);
        final HashMap<String, String> dataParams = new HashMap<>();
        AzureAPI_Specification specification = new AzureAPI_Specification<>(url, headers, dataParams, UserJsonContainer.class);
        RcAsyncTask rcAsyncTask = new RcAsyncTask(mContext, specification, new ProcessCallback() {
            @Override
            public void onProcessFinish(Boolean success, int httpErrorCode, final boolean isUpdateForFront, Object data) {

                // When data is missing or has an unexpected type, the callback reports failure.
                // The same holds for getList and getSuggestList.
                if (data != null && data instanceof ResponseHolder) {
                    final ResponseHolder responseHolder = (ResponseHolder)data;

                    if (responseHolder.data != null && responseHolder.data instanceof UserJsonContainer) {

                        ArrayList<UserObj> userList = new ArrayList<>();

                        UserJsonContainer userJsonContainer = (UserJsonContainer)responseHolder.data;

                        if (userJsonContainer.results != null) {
                            for (int i = 0; i < userJsonContainer.results.length; i++) {
                                userList.add(userJsonContainer.results[i]);
                            }
                        }

                        // Only the first result is returned; an empty result list counts as
                        // failure.
                        if(userList.size() > 0) {
                            callback.onProcessFinish(true, httpErrorCode, false, userList.get(0)); return;
                        } else {
                            callback.onProcessFinish(false, httpErrorCode, false, null); return;
                        }
                    }
                }
                callback.onProcessFinish(false, httpErrorCode, false, null);
            }
        });
        rcAsyncTask.execute();
    }

    public void getSingle(String personId, final ProcessCallback<UserObj> callback) {
        getSingle(personId, null, callback);
    }

    public void getList(HashMap<String, String> queryMap, final boolean isLoadMore, final ProcessCallback<ArrayList<UserObj>> callback) {
        // A fresh query drops earlier paging state; load-more keeps it to continue from the last
        // page.
        if (!isLoadMore) {
            pagingHolder = new JsonContainer();
        }

        String url = ParameterConverter.convertToUrlString(queryMap);
        HashMap<String, String> dataParams = new HashMap<>();
        url = Feeds.URL_GET_USER + "?" + url;
        if (isLoadMore) {
            // Offset is one past the previous page's end, for example end 14 gives offset=15.
            url += String.format("&offset=%s", pagingHolder.end + 1);
        }
        // Pages hold at most 15 users.
        url += "&limit=15";

        final HashMap<String, String> headers = generateHeaders(mApplication, false, true, false);

        AzureAPI_Specification specification = new AzureAPI_Specification<>(url, headers, dataParams, UserJsonContainer.class);
        RcAsyncTask rcAsyncTask = new RcAsyncTask(mContext, specification, new ProcessCallback() {
            @Override
            public void onProcessFinish(Boolean success, int httpErrorCode, final boolean isUpdateForFront, Object data) {

                if (data != null && data instanceof ResponseHolder) {
                    final ResponseHolder responseHolder = (ResponseHolder)data;

                    if (responseHolder.data != null && responseHolder.data instanceof UserJsonContainer) {

                        ArrayList<UserObj> userList = new ArrayList<>();

                        UserJsonContainer userJsonContainer = (UserJsonContainer)responseHolder.data;
                        // Stored whenever a container arrives, even one with no results, so the
                        // next offset follows the latest response.
                        pagingHolder = userJsonContainer;

                        if (userJsonContainer.results != null) {
                            for (int i = 0; i < userJsonContainer.results.length; i++) {
                                userList.add(userJsonContainer.results[i]);
                            }
                        }

                        if(userList.size() > 0) {
                            // Success sets isUpdateForFront to true; failures pass false.
                            callback.onProcessFinish(true, httpErrorCode, true, userList); return;
                        } else {
                            callback.onProcessFinish(false, httpErrorCode, false, null); return;
                        }
                    }
                }
                callback.onProcessFinish(false, httpErrorCode, false, null);
            }
        });
        rcAsyncTask.execute();
    }

    public void getSuggestList(String searchText, final ProcessCallback<ArrayList<UserObj>> callback) {
        HashMap<String, String> queryMap = new HashMap<>();
        // ParameterConverter builds the query string from this single entry.
        queryMap.put("searchText", searchText);

        String queryString = ParameterConverter.convertToUrlString(queryMap);
        String url = Feeds.URL_GET_USER + "/suggest?" + queryString;
        // Suggestions ask for up to 99 users in one call and do not touch pagingHolder.
        url += "&limit=99";

        final HashMap<String, String> headers = generateHeaders(mApplication, false, true, false);
        final HashMap<String, String> dataParams = new HashMap<>();

        AzureAPI_Specification specification = new AzureAPI_Specification<>(url, headers, dataParams, UserJsonContainer.class);
        RcAsyncTask rcAsyncTask = new RcAsyncTask(mContext, specification, new ProcessCallback() {
            @Override
            public void onProcessFinish(Boolean success, int httpErrorCode, final boolean isUpdateForFront, Object data) {

                if (data != null && data instanceof ResponseHolder) {
                    final ResponseHolder responseHolder = (ResponseHolder)data;

                    if (responseHolder.data != null && responseHolder.data instanceof UserJsonContainer) {

                        ArrayList<UserObj> userList = new ArrayList<>();

                        UserJsonContainer userJsonContainer = (UserJsonContainer)responseHolder.data;

                        if (userJsonContainer.results != null) {
                            for (int i = 0; i < userJsonContainer.results.length; i++) {
                                userList.add(userJsonContainer.results[i]);
                            }
                        }

                        if(userList.size() > 0) {
                            callback.onProcessFinish(true, httpErrorCode, true, userList); return;
                        } else {
                            callback.onProcessFinish(false, httpErrorCode, false, null); return;
                        }
                    }
                }
                callback.onProcessFinish(false, httpErrorCode, false, null);
            }
        });
        rcAsyncTask.execute();
    }

    /**
     * Content-Type is always JSON. The bearer header uses the application's current accessToken,
     * so it must be refreshed before the call to take effect. The subscription key is sent only
     * when requested, with usePrimaryKey choosing which of the two keys.
     */
    public static HashMap<String, String> generateHeaders(MainApplication mainApplication, boolean includeToken, boolean isSendSubscriptionKey, boolean usePrimaryKey) {
        HashMap<String, String> headers = new HashMap<>();

        headers.put("Content-Type", "application/json");

        if (includeToken) headers.put("Authorization", "Bearer " + mainApplication.accessToken);
        if (isSendSubscriptionKey) {
            if (usePrimaryKey) headers.put("Ocp-Apim-Subscription-Key", "YOUR_PRIMARY_SUBSCRIPTION_KEY");
            else headers.put("Ocp-Apim-Subscription-Key", "YOUR_SECONDARY_SUBSCRIPTION_KEY");
        }

        return headers;
    }

    private void requestPrivateToken(ProcessCallback<AzureAndSASResponseData> callback) {}
}
