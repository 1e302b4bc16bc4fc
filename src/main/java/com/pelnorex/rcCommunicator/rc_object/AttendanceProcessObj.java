/*
 * Holds one attendance capture while it is processed: raw photo bytes, QR text, coordinates and
 * time taken, plus a fail type and a flag for successful queue processing. Photo bytes are stored
 * as given and decoded on demand by getPhotoBitmap. isEqual compares the photo, position, time and
 * QR text of two captures.
 */
package com.pelnorex.rcCommunicator.rc_object;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.pelnorex.rcCommunicator.AsyncTask.AttendanceProcessAsyncTask;
import com.pelnorex.rcCommunicator.Helper.ImageCorrectionHelper;

import java.io.File;
import java.util.Arrays;

public class AttendanceProcessObj {
    public byte[] photoData;
    public String photoMimeType;
    public String qrData;
    public Double longitude;
    public Double latitude;
    public Long datePhotoTaken;
    public String photoName;
    public AttendanceProcessAsyncTask.FailType failType;
    public boolean successQueueProcess = false;




    /**
     * Keeps the caller's array itself, not a copy, so later changes to that array show up here.
     */
    public void savePhotoData(final byte [] decodedBytes){
        try{
            this.photoData = decodedBytes;
        }
        catch (Exception e){
            Log.d("runtime", "savePhotoData fail : ");
        }
    }

    public void savePhotoData(final File file){
        try{
            Bitmap b = BitmapFactory.decodeFile(file.getPath());
            String scaledImgStr = ImageCorrectionHelper.getStringFromBitmap(b);
        }
        catch (Exception e){
            Log.d("runtime", "savePhotoData fail : ");
        }
    }


    /**
     * Null photoData makes the length read throw, which is caught and logged, so the result is
     * null; BitmapFactory also returns null for bytes it cannot decode.
     */
    public Bitmap getPhotoBitmap(){
        try{
            return BitmapFactory.decodeByteArray(photoData, 0, photoData.length);
        }
        catch (Exception e){
            Log.d("runtime", "savePhotoData fail : ");
        }
        return null;
    }



    /**
     * photoData is compared byte by byte, so two arrays with the same bytes match; other null
     * fields on this object throw NullPointerException.
     */
    public boolean isEqual(AttendanceProcessObj newObj){
        // Returns false at once when newObj is null or has no photo bytes, so two captures without
        // photos never match. Mime type, photo name, fail type and the queue flag take no part in
        // the comparison.
        if(newObj != null && newObj.photoData != null && newObj.photoData.length > 0 && Arrays.equals(this.photoData, newObj.photoData)){
            // Each following test must pass in turn: longitude, then latitude, time taken and QR
            // text. A mismatch in any of them falls through to return false.
            if(newObj.longitude != null && this.longitude.equals(newObj.longitude))
                if(this.latitude.equals(newObj.latitude))
                    if(newObj.datePhotoTaken != null && this.datePhotoTaken.equals(newObj.datePhotoTaken))
                        if(newObj.qrData != null && this.qrData.equals(newObj.qrData)){
                            return true;
                        }
        }
        return false;
    }

}
