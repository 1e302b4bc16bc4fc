/*
 * Exposes the photo upload controller through a single instance built on first use. Its public
 * methods pass straight to the controller's initialize and getter methods.
 */
package com.pelnorex.rcPhotoUploaderLibrary;

import android.content.Context;

import com.pelnorex.rcPhotoUploaderLibrary.main.PhotoUploaderBroadcastReceiver;
import com.pelnorex.rcPhotoUploaderLibrary.main.PhotoUploaderController;
import com.pelnorex.rcPhotoUploaderLibrary.rcObjects.ImageCategoryObject;
import com.pelnorex.rcPhotoUploaderLibrary.rcObjects.PostObject;
import com.pelnorex.rcPhotoUploaderLibrary.rcObjects.PostTypeEnum;

import java.io.InputStream;
import java.util.ArrayList;

/**
 * Public face of the photo uploader library: one instance per process over the controller. The
 * broadcast messages are loaded from the resources when the instance is created.
 */
public class PhotoUploader extends PhotoUploaderController {
	/**
	 * Built once in getInstance and kept for the life of the process.
	 */
	private static PhotoUploader _instance = null;

	private PhotoUploader(Context context) {
		super(context);
		// Runs once, because the constructor is only called when no instance exists yet.
		PhotoUploaderBroadcastReceiver.initialize(context);
	}

	public static synchronized PhotoUploader getInstance(Context context) {
		if (_instance == null)
			_instance = new PhotoUploader(context.getApplicationContext() != null ? context.getApplicationContext() : context);
		return _instance;
	}

	public void initializeWithToken(String token, PostTypeEnum postType) {
		initializePhotoUpload(token, postType);
	}

	@Override
	public void initializeGetImageDescription() {
		super.initializeGetImageDescription();
	}

	/**
	 * The arguments go to initializePostPhoto unchanged and in the same order.
	 */
	public void postPhoto(String imageUri, InputStream imageInputStream, String postID,
						  String refType, String imageName, String imageCName) {
		initializePostPhoto(imageUri, imageInputStream, postID, refType, imageName, imageCName);
	}

	@Override
	public void initializePostUpload(PostObject post) {
		super.initializePostUpload(post);
	}

	@Override
	public ArrayList<PostObject> getPostList() {
		return super.getPostList();
	}

	@Override
	public ArrayList<ImageCategoryObject> getImageDescriptions() {
		return super.getImageDescriptions();
	}
}
