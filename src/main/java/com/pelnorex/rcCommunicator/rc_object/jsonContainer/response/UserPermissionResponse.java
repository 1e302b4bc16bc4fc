/*
 * Holds one permission value as a public string, serializable as a whole.
 */
package com.pelnorex.rcCommunicator.rc_object.jsonContainer.response;

import java.io.Serializable;

public class UserPermissionResponse implements Serializable {
	public String permission;
}
