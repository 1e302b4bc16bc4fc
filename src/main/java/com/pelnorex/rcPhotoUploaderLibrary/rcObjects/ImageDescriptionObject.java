package com.pelnorex.rcPhotoUploaderLibrary.rcObjects;

/**
 * One image description of a category: English and Chinese name.
 */
public class ImageDescriptionObject {
	private String _name;
	private String _cname;

	public String getName() {
		return _name;
	}

	public void setName(String name) {
		_name = name;
	}

	public String getCName() {
		return _cname;
	}

	public void setCName(String cname) {
		_cname = cname;
	}
}
