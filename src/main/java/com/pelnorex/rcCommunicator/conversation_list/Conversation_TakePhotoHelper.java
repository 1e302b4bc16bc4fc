/*
 * Launches the camera to save a photo into a new, uniquely named JPEG under photoDir, creating the
 * folder first if needed. It returns that path so the caller can locate the picture when the
 * RESULT_TAKE_PICTURE result comes back.
 */
package com.pelnorex.rcCommunicator.conversation_list;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import com.pelnorex.rcCommunicator.Feeds;

import java.io.File;
import java.util.UUID;

public class Conversation_TakePhotoHelper
{
	public final static String photoDir = Feeds.TAKE_PHOTO_DIRECTORY;
	
	public String startTakePhoto(Activity activity)
	{
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		
		File f = new File(photoDir);
		if(!f.exists())
		{
			f.mkdirs();
		}
		
		// Names are a dashless random UUID plus ".jpg", regenerated until no such file exists.
		// photoDir is joined without a separator, so it must end with one.
		String photoPath = photoDir + getUUID() + ".jpg";
		
		while(new File(photoPath).exists())
		{
			photoPath = photoDir + getUUID() + ".jpg";
		}
		
		File photo = new File(photoPath);
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			Uri photoURI = FileProvider.getUriForFile(activity.getApplicationContext(), "com.pelnorex.rcCommunicator.fileProvider",photo);
			intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
		} else {
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photo));
		}
		
		activity.startActivityForResult(intent, Conversation_Activity.RESULT_TAKE_PICTURE);
		
		return photoPath;
		
		
	}
	
	public void sendImage()
	{

	}
	
	private String getUUID()
	{
		String uuid = UUID.randomUUID().toString(); 
		uuid = uuid.replace("-", "");
		
		return uuid;
	}

}
