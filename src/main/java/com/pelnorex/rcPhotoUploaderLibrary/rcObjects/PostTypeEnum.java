package com.pelnorex.rcPhotoUploaderLibrary.rcObjects;

/**
 * Post status; toString gives the value PostList.ashx takes as "type".
 */
public enum PostTypeEnum {
	ACTIVE("active"),
	EXPIRED("expired"),
	INACTIVE("inactive"),
	WAITING("waiting");

	private String _value;

	PostTypeEnum(String value) {
		_value = value;
	}

	@Override
	public String toString() {
		return _value;
	}
}
