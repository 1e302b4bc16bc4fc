package com.pelnorex.rcPhotoUploaderLibrary;

import android.os.Build;

/**
 * Intent extra keys, the separator between the status and the value in connect helper results
 * (used as a regular expression by String.split, so it holds no regex metacharacters) and the
 * device fields sent to Login.ashx.
 */
public class PhotoUploaderEnum {
	public static final String INTENT_EXTRA_RESULT_IS_OK = "PHOTOUPLOADER_RESULT_IS_OK";
	public static final String INTENT_EXTRA_TOKEN = "PHOTOUPLOADER_TOKEN";
	public static final String INTENT_EXTRA_RESULTMESSAGE = "PHOTOUPLOADER_RESULTMESSAGE";
	public static final String INTENT_EXTRA_IMAGEURI = "PHOTOUPLOADER_IMAGEURI";
	public static final String INTENT_EXTRA_IMAGETYPE = "PHOTOUPLOADER_IMAGETYPE";
	public static final String INTENT_EXTRA_IMAGENAME = "PHOTOUPLOADER_IMAGENAME";
	public static final String INTENT_EXTRA_IMAGECNAME = "PHOTOUPLOADER_IMAGECNAME";
	public static final String INTENT_EXTRA_POSTID = "PHOTOUPLOADER_POSTID";

	public static final String CONNECT_RESULT_BREAK = "<CONNECT_RESULT_BREAK>";

	public static final String SERVICE_MANUFACTURER = Build.MANUFACTURER;
	public static final String SERVICE_OS = "Android";
	public static final String SERVICE_OSVERSION = Build.VERSION.RELEASE;
	public static final String SERVICE_MODEL = Build.MODEL;
	public static final String SERVICE_APPLICATIONVERSION = "1.0";
	// suffixes appended to the staff ID
	public static final String SERVICE_MAC_ADDRESS = "_MAC";
	public static final String SERVICE_DEVICE_ID = "_DEVICE";
}
