/*
 * Drives the photo upload flow: it starts background tasks for the token, post list, image
 * descriptions, per-post codes, photo upload, photo posting and post upload, and each task reports
 * back through a public ...Done callback that usually sends an app-local broadcast. All state is
 * static, so every instance shares the token, credentials, caches and the queue of photos waiting
 * to be sent. A photo goes from initializePostPhoto to a code lookup for its post, cached per post
 * ID, then to AsyncTask_UploadPhoto and AsyncTask_PostPhoto. Its queue entry is removed when a
 * result broadcast carries its details. Most entry points do nothing or report failure while no
 * token is set.
 */
package com.pelnorex.rcPhotoUploaderLibrary.main;

import android.content.Context;
import android.content.Intent;

import com.pelnorex.rcPhotoUploaderLibrary.PhotoUploaderEnum;
import com.pelnorex.rcPhotoUploaderLibrary.asyncTask.AsyncTask_GetCuntcode;
import com.pelnorex.rcPhotoUploaderLibrary.asyncTask.AsyncTask_GetImageDescriptions;
import com.pelnorex.rcPhotoUploaderLibrary.asyncTask.AsyncTask_GetPostList;
import com.pelnorex.rcPhotoUploaderLibrary.asyncTask.AsyncTask_GetToken;
import com.pelnorex.rcPhotoUploaderLibrary.asyncTask.AsyncTask_PostPhoto;
import com.pelnorex.rcPhotoUploaderLibrary.asyncTask.AsyncTask_UploadPhoto;
import com.pelnorex.rcPhotoUploaderLibrary.asyncTask.AsyncTask_UploadPost;
import com.pelnorex.rcPhotoUploaderLibrary.main.PhotoUploaderBroadcastReceiver.BroadCastType;
import com.pelnorex.rcPhotoUploaderLibrary.rcObjects.ImageCategoryObject;
import com.pelnorex.rcPhotoUploaderLibrary.rcObjects.PostImageObject;
import com.pelnorex.rcPhotoUploaderLibrary.rcObjects.PostObject;
import com.pelnorex.rcPhotoUploaderLibrary.rcObjects.PostTypeEnum;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class PhotoUploaderController {
	/**
	 * Used to create tasks and send broadcasts, so the constructor must have run before any method
	 * that broadcasts.
	 */
	private static Context _context = null;
	private static String _token = null;
	private static ArrayList<PostObject> _postList = null;
	private static ArrayList<ImageCategoryObject> _imageDescriptions = null;
	/**
	 * Photos waiting for or going through upload; an entry leaves only through
	 * removePostImageObjectByID.
	 */
	private static ArrayList<PostImageObject> _postImageQueue = null;
	/**
	 * IDs of queued photos whose upload has started, so the same photo is not picked twice for one
	 * post.
	 */
	private static ArrayList<String> _uploadingImageIDs = null;
	/**
	 * Maps post ID to code; filled by addCuntcodeToHashMap and checked before a code is requested.
	 */
	private static HashMap<String, String> _cuntcodeHashMap = null;
	private static String _staffID = null;
	private static String _password = null;
	/**
	 * Counts initializePhotoUpload(staffID, password) calls not yet answered by
	 * GetTokenAsyncTaskDone. Only the first starts a token request, and later ones make a failed
	 * request retry.
	 */
	private static int _iniPhotoUploaderCount = 0;
	/**
	 * When true, a received code starts the upload of a queued photo for that post, and a failed
	 * code lookup reports a photo failure.
	 */
	private static boolean _isAutoUploadPhotoAfterCunticodeReceived = false;

	/**
	 * Replaces all the shared collections, so building a second controller drops queued photos and
	 * cached codes; the token, credentials and init counter keep their values.
	 */
	protected PhotoUploaderController(Context context) {
		_context = context;
		_postList = new ArrayList<PostObject>();
		_imageDescriptions = new ArrayList<ImageCategoryObject>();
		_postImageQueue = new ArrayList<PostImageObject>();
		_uploadingImageIDs = new ArrayList<String>();
		_cuntcodeHashMap = new HashMap<String, String>();
		_isAutoUploadPhotoAfterCunticodeReceived = false;
	}

	protected void initializePhotoUpload(String staffID, String password) {
		// Example: two calls before the first request finishes raise the count to 2 but start only
		// one request; a failure drops it to 1 and retries once, and a second failure drops it to
		// 0 with no retry.
		_iniPhotoUploaderCount++;
		// Saved so that a retry in GetTokenAsyncTaskDone uses the credentials from the newest
		// call.
		_staffID = staffID;
		_password = password;
		//invoke getToken
		if (_iniPhotoUploaderCount <= 1) {
			invokeGetTokenAsyncTask(staffID, password);
		}
	}

	/**
	 * Skips the token request when the caller already has a token and goes straight to the post
	 * list of the given type.
	 */
	protected void initializePhotoUpload(String token, PostTypeEnum postType) {
		_token = token;
		//invoke getPostList
		invokeGetPostListAsyncTask(postType);
	}

	protected void initializeGetImageDescription() {
		// Without a token the failure broadcast is sent at once and no task is started.
		if (this._token != null)
			//invoke getImageDesc
			invokeGetImageDescAsyncTask();
		else GetImageDescAsyncTaskDone(false);
	}

	protected void initializeGetCuntcodeDescription(String postID) {
		// Auto-upload turns on only if some queued photo has not started uploading; for example 3
		// queued and 2 uploading gives true. Without a token nothing is requested and nothing is
		// broadcast.
		_isAutoUploadPhotoAfterCunticodeReceived = _postImageQueue.size() > _uploadingImageIDs.size();
		//invoke getCuntcode
		if (this._token != null) {
			invokeGetCuntcodeAsyncTask(postID);
		}
	}

	protected void initializePostPhoto(String imageUri,
									   InputStream imageInputStream,
									   String postID,
									   String refType,
									   String imageName,
									   String imageCName) {
		// Without a token, the failure path sends a GET_POSTIMAGERESULT broadcast with that type's
		// fail message and no image details.
		if (this._token != null) {
			//add photo object to post image object array for later use
			addPostImageToQueue(imageUri, imageInputStream, postID, refType, imageName, imageCName);
			//get cuntcode, the photo is uploaded once it is received
			_isAutoUploadPhotoAfterCunticodeReceived = true;
			// If the post's code is already cached, this calls GetCunitcodeAsyncTaskDone
			// synchronously, so the upload can start before this method returns.
			invokeGetCuntcodeAsyncTask(postID);
		} else UploadPhotoAsyncTaskDone(false, null, null);
	}

	/**
	 * Without a token nothing is started and no broadcast is sent.
	 */
	protected void initializePostUpload(PostObject post) {
		//invoke uploadPost
		if (this._token != null) {
			invokeUploadPostAsyncTask(post);
		}
	}

	private void invokeGetTokenAsyncTask(String staffID, String password) {
		new AsyncTask_GetToken(this, _context, staffID, password).execute();
	}

	private void invokeGetPostListAsyncTask(PostTypeEnum postType) {
		new AsyncTask_GetPostList(this, _context, _token, postType).execute();
	}

	private void invokeGetImageDescAsyncTask() {
		new AsyncTask_GetImageDescriptions(this, _context, _token).execute();
	}

	private void invokeGetCuntcodeAsyncTask(String postID) {
		// A cached code skips the network request and reports success right away.
		if (_cuntcodeHashMap.get(postID) != null) {
			GetCunitcodeAsyncTaskDone(true, postID, _cuntcodeHashMap.get(postID));
		} else new AsyncTask_GetCuntcode(this, _context, _token, postID).execute();
	}

	/**
	 * The queued object's ID is passed along so the upload callback can find the same queue entry.
	 */
	private void inovokeUploadPhotoAsyncTask(String cuntcode, PostImageObject postImage) {
		new AsyncTask_UploadPhoto(this, _context, _token,
						postImage.getImageURI(), postImage.getImageInputStream(),
						cuntcode, postImage.getRefType(),
						postImage.getImageName(), postImage.getImageCName(), postImage.getID())
						.execute();
	}

	private void invokePostPhotoAsyncTask(String imageID, String uploadedImageID, String postID) {
		new AsyncTask_PostPhoto(this, _context, _token, postID, uploadedImageID, imageID).execute();
	}

	private void invokeUploadPostAsyncTask(PostObject post) {
		new AsyncTask_UploadPost(this, _context, _token, post).execute();
	}

	//callback for asyncTasks, do the message passing
	public void GetTokenAsyncTaskDone(boolean isOK, String token) {
		// The decrement comes before the check, so a result that arrives after further init calls
		// leaves the count at 1 or more, and that triggers a retry.
		_iniPhotoUploaderCount--;
		// The stored token is replaced by whatever the task passed, on failure as well as success.
		_token = token;

		// On success the counter goes back to zero and the active post list is requested with the
		// new token.
		if (isOK) {//Token received
			_iniPhotoUploaderCount = 0;
			//invoke getPostList
			invokeGetPostListAsyncTask(PostTypeEnum.ACTIVE);
		} else if (_iniPhotoUploaderCount >= 1) {
			//invoke get token
			invokeGetTokenAsyncTask(_staffID, _password);
			// The shared post list is emptied only on the retry path.
			_postList.clear();
		}

		//pass message to activity
		Intent intent = new Intent();
		// Sent on every outcome, retries included, and carries the stored token.
		intent.setAction(BroadCastType.INI_PHOTOUPLOADER.getAction());
		intent.putExtra(PhotoUploaderEnum.INTENT_EXTRA_RESULT_IS_OK, isOK);
		intent.putExtra(PhotoUploaderEnum.INTENT_EXTRA_TOKEN, _token);
		// setPackage limits delivery to receivers inside this app.
		intent.setPackage(_context.getPackageName());
		_context.sendBroadcast(intent);
	}

	public void GetPostListAsyncTaskDone(boolean isOK) {
		//pass message to activity
		Intent intent = new Intent();
		intent.putExtra(PhotoUploaderEnum.INTENT_EXTRA_RESULT_IS_OK, isOK);
		intent.setAction(BroadCastType.GET_POSTLIST.getAction());
		intent.setPackage(_context.getPackageName());
		_context.sendBroadcast(intent);
	}

	public void GetImageDescAsyncTaskDone(boolean isOK) {
		//pass message to activity
		Intent intent = new Intent();
		intent.putExtra(PhotoUploaderEnum.INTENT_EXTRA_RESULT_IS_OK, isOK);
		intent.setAction(BroadCastType.GET_IMAGEDESC.getAction());
		intent.setPackage(_context.getPackageName());
		_context.sendBroadcast(intent);
	}

	public void GetCunitcodeAsyncTaskDone(boolean isOK, String postID, String cunitcode) {
		// A null code counts as a failure even when isOK is true.
		if (isOK && cunitcode != null) {
			//add cunitcode to HashMap
			addCuntcodeToHashMap(postID, cunitcode);

			// Each callback starts at most one photo: the last unstarted one for this post in
			// queue order.
			if (_isAutoUploadPhotoAfterCunticodeReceived) {
				//check previous added photoupload queue, get cunitcode then invoke api
				PostImageObject postImage = getPostImageObjectByPosID(postID);
				//invoke uploadPhoto
				if (postImage != null) {
					// Marked as uploading before the task starts, so a later code callback for the
					// same post picks a different photo.
					_uploadingImageIDs.add(postImage.getID());
					inovokeUploadPhotoAsyncTask(cunitcode, postImage);
				}
			}
		} else if (_isAutoUploadPhotoAfterCunticodeReceived)
			UploadPhotoAsyncTaskDone(false, null, null);
	}

	/**
	 * A null imageID sends a generic failure with no image details. A queued image that uploaded
	 * moves on to the post step. Any other queued image gets a failure broadcast with its details
	 * and leaves the queue. An imageID that is not queued produces no broadcast.
	 */
	public void UploadPhotoAsyncTaskDone(boolean isOK, String imageID, String uploadedImageID) {
		//check previously removed from post image object array
		if (imageID != null) {
			PostImageObject postImage = getPostImageObjectByID(imageID);

			if (postImage != null) {
				if (isOK && uploadedImageID != null) {
					//invoke postPhoto
					invokePostPhotoAsyncTask(imageID, uploadedImageID, postImage.getPostID());
				} else {
					//pass message to activity
					Intent intent = new Intent();
					intent.putExtra(PhotoUploaderEnum.INTENT_EXTRA_RESULT_IS_OK, false);
					// On this path the uploadedImageID argument is sent as the result message.
					intent.putExtra(PhotoUploaderEnum.INTENT_EXTRA_RESULTMESSAGE, uploadedImageID);
					intent.putExtra(PhotoUploaderEnum.INTENT_EXTRA_IMAGEURI, postImage.getImageURI());
					intent.putExtra(PhotoUploaderEnum.INTENT_EXTRA_IMAGETYPE, postImage.getRefType());
					intent.putExtra(PhotoUploaderEnum.INTENT_EXTRA_IMAGENAME, postImage.getImageName());
					intent.putExtra(PhotoUploaderEnum.INTENT_EXTRA_IMAGECNAME, postImage.getImageCName());
					intent.putExtra(PhotoUploaderEnum.INTENT_EXTRA_POSTID, postImage.getPostID());

					// Removes the image from both the queue and the uploading list, which ends
					// this photo's flow.
					removePostImageObjectByID(imageID);
					intent.setAction(BroadCastType.GET_POSTIMAGERESULT.getAction());
					intent.setPackage(_context.getPackageName());
					_context.sendBroadcast(intent);
				}
			}
		} else {
			//pass message to activity
			Intent intent = new Intent();
			intent.putExtra(PhotoUploaderEnum.INTENT_EXTRA_RESULT_IS_OK, false);
			// This message is an empty string unless PhotoUploaderBroadcastReceiver.initialize has
			// run.
			intent.putExtra(PhotoUploaderEnum.INTENT_EXTRA_RESULTMESSAGE, BroadCastType.GET_POSTIMAGERESULT.getFailMsg());
			intent.setAction(BroadCastType.GET_POSTIMAGERESULT.getAction());
			intent.setPackage(_context.getPackageName());
			_context.sendBroadcast(intent);
		}
	}

	/**
	 * Always broadcasts GET_POSTIMAGERESULT with isOK. Image details are added and the entry
	 * removed only when the image is still queued and a message was given; otherwise the entry
	 * stays queued and marked as uploading.
	 */
	public void PostPhotoAsyncTaskDone(boolean isOK, String message, String imageID) {
		//pass message to activity
		Intent intent = new Intent();
		intent.putExtra(PhotoUploaderEnum.INTENT_EXTRA_RESULT_IS_OK, isOK);

		//check previously removed from post image object array
		PostImageObject postImage = getPostImageObjectByID(imageID);

		if (postImage != null && message != null) {
			intent.putExtra(PhotoUploaderEnum.INTENT_EXTRA_RESULTMESSAGE, message);
			intent.putExtra(PhotoUploaderEnum.INTENT_EXTRA_IMAGEURI, postImage.getImageURI());
			intent.putExtra(PhotoUploaderEnum.INTENT_EXTRA_IMAGETYPE, postImage.getRefType());
			intent.putExtra(PhotoUploaderEnum.INTENT_EXTRA_IMAGENAME, postImage.getImageName());
			intent.putExtra(PhotoUploaderEnum.INTENT_EXTRA_IMAGECNAME, postImage.getImageCName());
			intent.putExtra(PhotoUploaderEnum.INTENT_EXTRA_POSTID, postImage.getPostID());

			//remove queued post image object
			removePostImageObjectByID(imageID);
		}
		intent.setAction(BroadCastType.GET_POSTIMAGERESULT.getAction());
		intent.setPackage(_context.getPackageName());
		_context.sendBroadcast(intent);
	}

	public void PostUploadAsyncTaskDone(boolean isOK, String message) {
		//pass message to activity
		Intent intent = new Intent();
		intent.putExtra(PhotoUploaderEnum.INTENT_EXTRA_RESULT_IS_OK, isOK);
		intent.setAction(BroadCastType.GET_POSTUPLOAD.getAction());
		intent.setPackage(_context.getPackageName());
		intent.putExtra(PhotoUploaderEnum.INTENT_EXTRA_RESULTMESSAGE, message);
		_context.sendBroadcast(intent);
	}


	//================================================================================
	// Set/Get Methods/Fields
	//================================================================================
	public void setToken(String token) {
		_token = token;
	}

	protected String getToken() {
		return _token;
	}

	/**
	 * Clears and refills the shared list in place, so references obtained from getPostList see the
	 * new contents; a null argument throws from addAll after the list is already cleared.
	 */
	public void setPostList(ArrayList<PostObject> postList) {
		_postList.clear();
		synchronized (_postList) {
			_postList.addAll(postList);
		}
	}

	/**
	 * Returns the shared list itself, so changes made by callers affect the controller's state.
	 */
	protected ArrayList<PostObject> getPostList() {
		return _postList;
	}

	public void setImageDescriptions(ArrayList<ImageCategoryObject> imageDescriptions) {
		_imageDescriptions.clear();
		synchronized (_imageDescriptions) {
			_imageDescriptions.addAll(imageDescriptions);
		}
	}

	protected ArrayList<ImageCategoryObject> getImageDescriptions() {
		return _imageDescriptions;
	}

	protected void addImageIDHashMap() {
	}

	/**
	 * The first code stored for a post is kept, and a later code for the same post ID is ignored.
	 */
	private void addCuntcodeToHashMap(String postID, String cuntcode) {
		if (_cuntcodeHashMap.get(postID) == null) {
			if (_cuntcodeHashMap.get(postID) != cuntcode) {
				_cuntcodeHashMap.remove(postID);
			}

			_cuntcodeHashMap.put(postID, cuntcode);
		}
	}

	private void addPostImageToQueue(String imageUri,
									 InputStream imageInputStream,
									 String postID,
									 String refType,
									 String imageName,
									 String imageCName) {
		//create object
		PostImageObject postImage = new PostImageObject(
						imageUri,
						imageInputStream,
						postID,
						refType,
						imageName,
						imageCName);
		//check no repeated items
		if (!checkHasDuplicatedPostImageObject(postImage)) {
			// A duplicate is dropped, but initializePostPhoto still requests a code, which then
			// starts the matching entry already in the queue if that entry has not started.
			_postImageQueue.add(postImage);
		}
	}

	/**
	 * Returns the last queued photo for the post that is not yet uploading, or null. Example:
	 * queue [A, B], both for post 7, with A uploading gives B; with both uploading it gives null.
	 * postID must be non-null.
	 */
	private PostImageObject getPostImageObjectByPosID(String postID) {
		PostImageObject postImage = null;

		for (PostImageObject curPostImage : _postImageQueue) {
			if (postID.equals(curPostImage.getPostID()) && !_uploadingImageIDs.contains(curPostImage.getID())) {
				postImage = curPostImage;
			}
		}

		return postImage;
	}

	/**
	 * Scans the whole queue and returns the last entry with this ID, or null; imageID must be
	 * non-null.
	 */
	private PostImageObject getPostImageObjectByID(String imageID) {
		PostImageObject postImage = null;

		for (PostImageObject curPostImage : _postImageQueue) {
			if (imageID.equals(curPostImage.getID())) {
				postImage = curPostImage;
			}
		}

		return postImage;
	}

	/**
	 * Takes the ID out of the uploading list first, then removes every queue entry that has it.
	 */
	private void removePostImageObjectByID(String imageID) {
		_uploadingImageIDs.remove(imageID);
		Iterator<PostImageObject> iterator = _postImageQueue.iterator();
		while (iterator.hasNext()) {
			PostImageObject curPostImage = iterator.next();
			if (imageID.equals(curPostImage.getID())) {
				iterator.remove();
			}
		}
	}

	/**
	 * Compares post ID, URI, ref type, image name and getImageCName value; the input stream and ID
	 * are not compared. The new object's fields must be non-null because equals is called on them.
	 */
	private boolean checkHasDuplicatedPostImageObject(PostImageObject postImage) {
		boolean isExist = false;

		for (PostImageObject curPostImage : _postImageQueue) {
			if (postImage.getPostID().equals(curPostImage.getPostID()) &&
							postImage.getImageURI().equals(curPostImage.getImageURI()) &&
							postImage.getRefType().equals(curPostImage.getRefType()) &&
							postImage.getImageName().equals(curPostImage.getImageName()) &&
							postImage.getImageCName().equals(curPostImage.getImageCName())
							) {
				isExist = true;
			}
		}

		return isExist;
	}
}
