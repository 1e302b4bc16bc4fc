package com.pelnorex.rcPhotoUploaderLibrary.rcObjects;

import java.io.InputStream;
import java.util.UUID;

/**
 * A photo waiting in the upload queue; the ID is generated so that the queue entry can be found
 * again when the upload result comes back.
 */
public class PostImageObject {
	private String _id;
	private String _imageURI;
	private InputStream _imageInputStream;
	private String _postID;
	private String _refType;
	private String _imageName;
	private String _imageCName;

	public PostImageObject(String imageURI, InputStream imageInputStream, String postID,
						   String refType, String imageName, String imageCName) {
		_id = UUID.randomUUID().toString();
		_imageURI = imageURI;
		_imageInputStream = imageInputStream;
		_postID = postID;
		_refType = refType;
		_imageName = imageName;
		_imageCName = imageCName;
	}

	public String getID() {
		return _id;
	}

	public String getImageURI() {
		return _imageURI;
	}

	public InputStream getImageInputStream() {
		return _imageInputStream;
	}

	public String getPostID() {
		return _postID;
	}

	public String getRefType() {
		return _refType;
	}

	public String getImageName() {
		return _imageName;
	}

	public String getImageCName() {
		return _imageCName;
	}
}
