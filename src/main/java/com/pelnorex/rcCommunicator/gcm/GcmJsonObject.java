/*
 * Serializable holder pairing an int batch field with string content.
 */
package com.pelnorex.rcCommunicator.gcm;

import java.io.Serializable;

public class GcmJsonObject implements Serializable {
	public int batch;
	public String content;  

}
