package com.pelnorex.rcCommunicator.connect_helper.responseHolders;

/**
 * Result of an HTTPS JSON request: the HTTP code, the parsed body and whether the request and
 * parsing went through without an exception; canRequestMore is set by paged lists.
 */
public class ResponseHolder<T> {
    public int responseCode;
    public T data;
    public boolean isProcessOk;
    public boolean canRequestMore;

    public ResponseHolder() {
    }
}
