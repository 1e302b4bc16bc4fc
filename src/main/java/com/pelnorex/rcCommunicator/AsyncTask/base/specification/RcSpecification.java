/*
 * Background work that RcAsyncTask runs, returning the result for its callback.
 */
package com.pelnorex.rcCommunicator.AsyncTask.base.specification;

public interface RcSpecification {
    public Object onAsyncProcess();
}
