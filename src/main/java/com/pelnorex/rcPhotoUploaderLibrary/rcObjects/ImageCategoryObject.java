package com.pelnorex.rcPhotoUploaderLibrary.rcObjects;

import java.util.ArrayList;
import java.util.List;

/**
 * Image category: its reference type (sent as refType with an uploaded photo), names and the
 * descriptions it holds.
 */
public class ImageCategoryObject {
	private String _refType;
	private String _name;
	private String _cname;
	private ArrayList<ImageDescriptionObject> _imageDescriptions = new ArrayList<ImageDescriptionObject>();

	public String getRefType() {
		return _refType;
	}

	public void setRefType(String refType) {
		_refType = refType;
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

	public void addImageDescription(ImageDescriptionObject imageDescription) {
		_imageDescriptions.add(imageDescription);
	}

	/**
	 * Null when the index is outside the list.
	 */
	public ImageDescriptionObject getImageDescription(int index) {
		if (index < 0 || index >= _imageDescriptions.size())
			return null;
		return _imageDescriptions.get(index);
	}

	public List<ImageDescriptionObject> getImageDescriptions() {
		return _imageDescriptions;
	}
}
