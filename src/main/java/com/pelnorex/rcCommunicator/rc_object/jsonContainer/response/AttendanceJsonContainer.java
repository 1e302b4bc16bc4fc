/*
 * Response envelope whose payload is an AttendanceObj array; hasAttendanceRecord is true only when
 * that array exists and holds at least one element.
 */
package com.pelnorex.rcCommunicator.rc_object.jsonContainer.response;

import com.pelnorex.rcCommunicator.rc_object.AttendanceObj;
import com.pelnorex.rcCommunicator.rc_object.jsonContainer.base.JsonContainer;

import java.io.Serializable;

public class AttendanceJsonContainer extends JsonContainer<AttendanceObj[]> implements Serializable {
	public boolean hasAttendanceRecord(){
		return results != null && results.length > 0;
	}
}
