package com.pelnorex.rcCommunicator.rc_object.jsonContainer.response;

import com.pelnorex.rcCommunicator.rc_object.UserObj;
import com.pelnorex.rcCommunicator.rc_object.jsonContainer.base.JsonContainer;

import java.io.Serializable;

/**
 * The payload is an array of users. The method name is shared with the attendance container and
 * here only tells whether any user was returned.
 */
public class UserJsonContainer extends JsonContainer<UserObj[]> implements Serializable {
	public boolean hasAttendanceRecord(){
		return results != null && results.length > 0;
	}
}
