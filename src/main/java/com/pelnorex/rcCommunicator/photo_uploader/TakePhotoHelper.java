/*
 * Starts the camera app to take a photo into a new file under Feeds.TAKE_PHOTO_DIRECTORY and
 * returns that file's path. The caller keeps the path to find the image when onActivityResult
 * receives RcEnum.ACTIVITY_RESULT_TAKE_PICTURE.
 */
package com.pelnorex.rcCommunicator.photo_uploader;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import com.pelnorex.rcCommunicator.Feeds;
import com.pelnorex.rcCommunicator.RcEnum;

import java.io.File;
import java.util.UUID;

public class TakePhotoHelper {

	public static final String photoDir = Feeds.TAKE_PHOTO_DIRECTORY;

	public String startTakePhoto(Activity context){
		String filePath = "";
		Uri uri;
		Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		File fileTemp;
		
		fileTemp = new File(photoDir);
        if (!fileTemp.exists()) {
        	fileTemp.mkdirs();
        }

        String uuid = getUUID();
        // The path is plain concatenation, so photoDir must end with a separator.
        filePath = photoDir + uuid +  ".jpg";
        
        // pick a file name that does not exist yet
        while(new File(filePath).exists())
        {
        	uuid = getUUID();
            filePath = photoDir + uuid +  ".jpg";
        }
       
		fileTemp = new File(filePath);
		// From Android N on, the file is shared as a content URI from the app's FileProvider with
		// read permission granted; older versions pass a file URI directly.
		if(Build.VERSION.SDK_INT>= Build.VERSION_CODES.N) {
			uri = FileProvider.getUriForFile(context.getApplicationContext(), "com.pelnorex.rcCommunicator.fileProvider",fileTemp);
			camera.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			camera.putExtra(MediaStore.EXTRA_OUTPUT,uri);
		} else {
			uri = Uri.fromFile(fileTemp);
			camera.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		}
		
        context.startActivityForResult(camera, RcEnum.ACTIVITY_RESULT_TAKE_PICTURE);
        
        return filePath;
	}
	
	private String getUUID(){
	     // Removing the dashes leaves 32 hex characters.
	     return UUID.randomUUID().toString().replace("-", "");

	}
}
