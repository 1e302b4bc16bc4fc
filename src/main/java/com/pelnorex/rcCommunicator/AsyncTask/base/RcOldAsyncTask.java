/*
 * AsyncTask base with Object types whose no-argument execute runs tasks concurrently on the shared
 * thread pool.
 */
package com.pelnorex.rcCommunicator.AsyncTask.base;

import android.os.AsyncTask;

public abstract class RcOldAsyncTask extends AsyncTask<Object, Object, Object> {

    public void execute(){
        this.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    protected Object doInBackground(Object... objects) {
        return objects;
    }
}
