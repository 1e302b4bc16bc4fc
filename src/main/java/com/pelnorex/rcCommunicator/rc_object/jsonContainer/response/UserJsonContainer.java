/*
 * Response envelope for user lookups; hasUserRecord reports true only when results is non-null and
 * holds at least one user.
 */
package com.pelnorex.rcCommunicator.rc_object.jsonContainer.response;

import com.pelnorex.rcCommunicator.rc_object.UserObj;
import com.pelnorex.rcCommunicator.rc_object.jsonContainer.base.JsonContainer;

import java.io.Serializable;

/**
 * The payload is an array of users.
 */
public class UserJsonContainer extends JsonContainer<UserObj[]> implements Serializable {
	public boolean hasUserRecord(){
		return results != null && results.length > 0;
	}
}
