/*
 * Receives the outcome: success flag, status code, local flag and typed response.
 */
package com.pelnorex.rcCommunicator.AsyncTask.base.process;

public interface ProcessCallback<T> {
    public void onProcessFinish(Boolean isSuccess, int statusCode, boolean isLocal , T response);
}
