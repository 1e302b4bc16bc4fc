/*
 * Client calls for a remote file store: listing, downloading, creating folders, moving, renaming,
 * changing rights, deleting and uploading. Each request method builds a query URL from its
 * arguments and delegates to a per-verb helper (HttpGetClient, HttpPostClient, HttpPutClient,
 * HttpDeleteClient). Every call passes the same key string and the caller's authorization string.
 * When the method's key argument is null, it returns false or null without sending anything.
 * Uploads go through a temporary file holding JSON with the file name and Base64 content, which
 * encodeToTempFile writes before the send.
 */
package com.pelnorex.rcCommunicator.connect_helper;

import android.content.Context;
import android.util.Base64;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.pelnorex.rcCommunicator.Helper.RcCloud_File_Helper;
import com.pelnorex.rcCommunicator.enums.DateFormatEnum;
import com.pelnorex.rcCommunicator.enums.RcCloudEditModeEnum;
import com.pelnorex.rcCommunicator.enums.RcCloudRightEnum;
import com.pelnorex.rcCommunicator.rcCloud.object.FileJsonContainer;
import com.pelnorex.rcCommunicator.rcCloud.object.FileObject;
import com.pelnorex.rcCommunicator.rcCloud.object.LiteFileObject;
import com.pelnorex.rcCommunicator.rcCloud.object.LiteFolderObject;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

import org.apache.http.util.EntityUtils;

public class ConnectHelper_RcCloud {
	private static final String TAG = "ConnectHelper_RcCloud";
	/**
	 * Returns null when userId is null or when the reply cannot be read as a FileJsonContainer.
	 * Network errors from the GET propagate as IOException. showActive is always sent as "1".
	 */
	public static FileJsonContainer getFileList(String userId, String parentId, String authorization) throws IOException {
		if (userId != null) {
			String GET_URL= String.format("http://cloud.messaging-backend.example:2200/rcCloud/files?" + 
									"accountId=%s&parentId=%s&showActive=%s",
									userId, parentId, "1");
		
			String FileListString = EntityUtils.toString(new HttpGetClient(GET_URL).get(GET_URL, "YOUR_API_KEY", authorization));
			FileJsonContainer fjc = null;
			GsonBuilder gsonb = new GsonBuilder();
			// Dates in the reply must match DateFormatEnum.DATE_T_TIME. Otherwise Gson throws
			// JsonSyntaxException, which is printed, and null is returned.
			gsonb.setDateFormat(DateFormatEnum.DATE_T_TIME.getFormatString());
			Gson gson = gsonb.create();
			
			try {
				fjc = (FileJsonContainer)gson.fromJson(FileListString , Class.forName(FileJsonContainer.class.getName()));
			} catch (JsonSyntaxException e) {
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
			
			return fjc;
		}
		return null;
		
	}
	
	/**
	 * Only fo.id selects the file, requested with dataMode=Data. The two contexts, the
	 * notification id and the whole FileObject are passed on to HttpGetClient.download, whose
	 * result is returned as is.
	 */
	public static boolean downloadFile(FileObject fo,String authorization, Context context, int notificationId, Context myContext) throws IOException {
		if (fo.id != null) {
			String GET_URL= String.format("http://cloud.messaging-backend.example:2200/rcCloud/files?" + 
									"id=%s&dataMode=Data",
									fo.id);
			HttpGetClient gc = new HttpGetClient(GET_URL);
			return gc.download("YOUR_API_KEY", authorization, context, notificationId, fo, myContext);
		}
		return false;
	}
	
	public static boolean createNewFolder(String userId, String parentId, String authorization, RcCloudRightEnum rcCloudRightEnum, String folderName, Context context) throws IOException {
		if (folderName != null) {
			String CREATE_NEW_FOLDER_URL= String.format("http://cloud.messaging-backend.example:2200/rcCloud/files?" + 
					"accountId=%s&parentId=%s&rights=%s",
					userId, parentId, rcCloudRightEnum.name());
			HttpPostClient hpc = new HttpPostClient(CREATE_NEW_FOLDER_URL);
			LiteFolderObject lfo = new LiteFolderObject();
			lfo.name = folderName;
			// The folder is described by a JSON body with isDir set to true, while the query
			// carries owner, parent and rights.
			lfo.isDir = true;
			return hpc.post("YOUR_API_KEY", authorization, lfo.toJSON(), folderName, context, 0);
		}
		return false;
	}
	
	public static boolean editFile(String userId, String fileId, String authorization
								, long targetParentId, String targetName, RcCloudRightEnum targetRight
								, Context context, RcCloudEditModeEnum mode ) throws IOException {
		if (fileId != null) {
			String JSON = null;
			String query = null;
			
			// Exactly one edit is made per call, chosen by mode. Move puts the new parent in the
			// query and sends no body. Rename sends only accountId and id in the query plus a JSON
			// body holding the new name. ChangeRight puts the right's name in the query. For Move
			// and ChangeRight, the JSON passed to edit stays null.
			if(mode==RcCloudEditModeEnum.Move){
				// targetParentId is a long formatted in decimal, so 42 becomes "parentId=42".
				query = String.format("accountId=%s&id=%s&parentId=%s",
													userId, fileId, targetParentId);
			}else if(mode==RcCloudEditModeEnum.Rename && targetName !=null && targetName.trim().length()>0){
				query = String.format("accountId=%s&id=%s",
																userId, fileId);
				
				LiteFileObject lfo = new LiteFileObject();
				lfo.name = targetName;
				JSON = lfo.toJSON();
			}else if(mode==RcCloudEditModeEnum.ChangeRight){
				if(targetRight!=null){
					query = String.format("accountId=%s&id=%s&rights=%s",
							userId, fileId, targetRight.name());
					
				}
			}			 
			// query stays null, so nothing is sent and false is returned, in three cases: Rename
			// with a null or blank name, ChangeRight with a null right, or any other mode.
			if (query == null)
				return false;
			return new HttpPutClient("http://cloud.messaging-backend.example:2200/rcCloud/files?" + query).edit("YOUR_API_KEY", authorization, JSON, context);
		}
		return false;
	}
	
	public static boolean deleteFile(String userId, String fileId, String authorization, Context context) throws IOException {
		if (fileId != null) {
			String DELETE_FILES_URL= String.format("http://cloud.messaging-backend.example:2200/rcCloud/files?" + 
													"accountId=%s&id=%s",
													userId, fileId);
			// The result comes straight from HttpDeleteClient.delete.
			return new HttpDeleteClient(DELETE_FILES_URL).delete("YOUR_API_KEY", authorization, context);
		}
		return false;
	}
	
	public static boolean uploadFileC(String userId, String parentId, String authorization, RcCloudRightEnum rcCloudRightEnum, File file, Context context, int notificationId) throws IOException {
		if (file != null) {
			String POST_NEW_FILE_URL= String.format("http://cloud.messaging-backend.example:2200/rcCloud/files?" + 
					"accountId=%s&parentId=%s&rights=%s",
					userId, parentId, rcCloudRightEnum);
			
			HttpPostClient hpc = new HttpPostClient(POST_NEW_FILE_URL);
			// The order matters. The file is encoded first, the method bails out if encoding
			// failed, and the temp file is deleted after the send whatever the result. The source
			// is passed to deleteGoogleTempFile only after a successful upload.
			File tempFile = RcCloud_File_Helper.getTempFile();
			encodeToTempFile(file, tempFile);
			// encodeToTempFile deletes its output on any exception, so a missing temp file means
			// encoding failed.
			if (!tempFile.exists())
				return false;
			boolean result =  hpc.sendFileToServer("YOUR_API_KEY", authorization, tempFile, file.getName(), context, notificationId );
			tempFile.delete();
			if (result)
				RcCloud_File_Helper.deleteGoogleTempFile(file);
			return result;
		}
		return false;
	}
	

	/**
	 * Serializes a LiteFileObject carrying the input's name and its whole content as unwrapped
	 * Base64 into outputFile as UTF-8 JSON. The content is held in memory twice, as bytes and as
	 * Base64 text. Exceptions are logged instead of thrown, and the output file is deleted.
	 */
	public static void encodeToTempFile(File inputFile, File outputFile) {
		try{
			FileOutputStream outputStream = null;
			try {
				outputStream = new FileOutputStream(outputFile);
			} catch (FileNotFoundException e1) {
				e1.printStackTrace();
			}				
			
			LiteFileObject lfo = new LiteFileObject();
			lfo.name = inputFile.getName();
			FileInputStream fileInputStreamReader = null;		
			try {
				fileInputStreamReader = new FileInputStream(inputFile);
			} catch (FileNotFoundException e) { 
				throw e;
			} 
			
			// For a FileInputStream, available() is the number of bytes left in the file. A
			// 3,000-byte file gives a 3,000-byte buffer and a 4,000-character Base64 string.
			byte[] bytes = new byte[fileInputStreamReader.available()];
			try {
				while (fileInputStreamReader.read(bytes) > 0) {
				}
				lfo.binaryData = Base64.encodeToString(bytes, Base64.NO_WRAP);
			} catch (IOException e) {
				e.printStackTrace();
				throw e;
			} finally {
				fileInputStreamReader.close();
			}			
			Gson gson = new Gson();		
			String toJson = gson.toJson(lfo);			
			
			BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(outputStream, "UTF-8"));
			bw.write(toJson);
			bw.flush();
			bw.close();
			outputStream.close();
			
			if (outputStream != null) {
				try {
					outputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}catch(Exception e){
			Log.d("runtime", String.valueOf(e));
			// Removing the partial output is what lets uploadFileC detect the failure through
			// exists().
			outputFile.delete();
		}
	}

	
	
}
