package com.pelnorex.rcPhotoUploaderLibrary.connectHelper;

import android.util.Log;

import com.pelnorex.rcPhotoUploaderLibrary.PhotoUploaderEnum;

import java.io.File;
import java.io.InputStream;

/**
 * Uploads one photo over HTTPS to the photo service, reusing ConnectHelper_UploadPhoto's multipart
 * request. Returns the image ID the server assigns (the message of a successful response), or
 * null on any failure; nothing is thrown.
 */
public class ConnectHelper_UploadPhoto_HTTPS {

    public static String uploadImage(String token, String refType, String refCode, String name,
                                     String cname, String imageUri, InputStream imageInputStream) {
        String reqUrl = "https://photouploader.example/res/rcPhotoUploader/v1/photos";
        Log.d("runtime", "uploadImage : " + reqUrl);

        try {
            ConnectHelper_UploadPhoto.UploadImageMultipartUtility multipart =
                    new ConnectHelper_UploadPhoto.UploadImageMultipartUtility(reqUrl);
            multipart.addFormField("token", token);
            multipart.addFormField("refType", refType);
            multipart.addFormField("refCode", refCode);
            multipart.addFormField("name", name);
            multipart.addFormField("cname", cname);
            multipart.addFormField("extensing", "jpg");

            // without a stream the file at imageUri is read
            if (imageInputStream != null)
                multipart.addStreamPart("byte[]", imageUri == null ? "image.jpg" : new File(imageUri).getName(), imageInputStream);
            else
                multipart.addImagePart("byte[]", imageUri, 600);

            String result = multipart.finishingUploadImage();
            if (result != null) {
                String[] arrStrResult = result.split(PhotoUploaderEnum.CONNECT_RESULT_BREAK);
                if (arrStrResult[0].contains("true") && arrStrResult.length > 1)
                    return arrStrResult[1].trim();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }
}
