/*
 * Generic response envelope holding a success flag, paging counters that default to zero, a
 * payload of type T and an APIError, which, as an inner class, needs an enclosing instance.
 */
package com.pelnorex.rcCommunicator.rc_object.jsonContainer.base;

public class JsonContainer<T> {
	public class APIError {
		public Long code;
		public String message;
		public APIError(Long code, String message) {
			this.code = code;
			this.message = message;
		}
	}
	public Boolean success;
	public int page = 0;
	public int numPages = 0;
	public int pageSize = 0;
	public int start = 0;
	public int end = 0;
	public int total = 0;
	public T results;
	public JsonContainer<T>.APIError error;

}
