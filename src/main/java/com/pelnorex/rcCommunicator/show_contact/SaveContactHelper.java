/*
 * Writes a staff person's details into the device contacts through the Contacts provider, and
 * opens the system contact picker. SaveNewContact has putIntentData insert a new raw contact with
 * organization, work phone, work email, optional photo and name rows in one batch, then opens the
 * system editor on the resulting lookup uri. SaveExistingContact reads a raw contact id from a
 * picked uri and has updateContact add phone, email and organization rows and replace the photo.
 * Both write paths take the photo from getPhotoByteArray, which looks in the staff image folder,
 * then the cache folder.
 */
package com.pelnorex.rcCommunicator.show_contact;

import android.app.Activity;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.widget.Toast;

import com.pelnorex.rcCommunicator.Feeds;
import com.pelnorex.rcCommunicator.R;
import com.pelnorex.rcCommunicator.RcEnum;
import com.pelnorex.rcCommunicator.rc_object.PersonObj;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;

public class SaveContactHelper {
	
	/*
	 * Call the Add New Contact
	 */
	public static void SaveNewContact(Activity activity, PersonObj contact){
		
		/**
		 * This time, we create a new contact
		 */
		Intent addIntent = new Intent();
		// ACTION_EDIT has no data yet; putIntentData sets it only after the contact is already
		// stored, so the contact exists in the provider before the editor opens.
		addIntent.setAction(android.content.Intent.ACTION_EDIT);

		// Passing true adds the structured name row, so the new contact carries the person's given
		// and family names.
		putIntentData(addIntent, activity.getContentResolver(), 
				      contact, 
				      activity.getResources().getString(R.string.company_name), 
				      true) ;          

		// Without a lookup uri there is no contact to edit, so the editor is not opened.
		if (addIntent.getData() == null)
			return;

		// The editor's outcome returns to the calling activity's onActivityResult under the
		// ACTIVITY_RESULT_SAVE_NEW_CONTACT request code.
		activity.startActivityForResult(addIntent, RcEnum.ACTIVITY_RESULT_SAVE_NEW_CONTACT);

	} //end SaveNewContact
	
	/*
	 * Call the Add Into Existing Contact
	 */
	public static void SaveExistingContact(Activity activity, PersonObj contact, Uri contactUri){
		
		try
		{
			// A null projection returns every column the uri exposes, which lets the
			// RAW_CONTACT_ID lookup below succeed when the uri points at a data row.
			Cursor cur = activity.managedQuery(contactUri, null, null, null, null);
			// Ties the cursor to the activity's lifecycle, so it is not closed here.
			activity.startManagingCursor(cur);
			
			// Get the contact id 
			int contactId = 0;
			// With no row, contactId stays 0 and is passed on unchanged.
			if(cur.moveToFirst()){
				try{
					// getColumnIndexOrThrow throws when the uri has no RAW_CONTACT_ID column; the
					// empty catch swallows that, and contactId again stays 0.
					contactId = cur.getInt(cur.getColumnIndexOrThrow(Data.RAW_CONTACT_ID));
				}
				catch(Exception e){//no contact id inside
				}
			}
			
			
			// updateContact rethrows its batch errors, so a failed write shows the failure toast.
			updateContact(activity
					      , contactId
					      , contact.getName()
					      , contact.getLastName()
					      , contact.getPhone()
					      , contact.getEmail()
					      , activity.getResources().getString(R.string.company_name)
					      , contact.getDescription()
					      , contact.getUserID());
			
			Toast.makeText(activity
					       ,activity.getResources().getString(R.string.contact_saveExistingContact_Success)
					       ,Toast.LENGTH_SHORT)
					       .show();
		}
		catch(Exception e){
			// Any exception in the try block lands here and shows the failure toast. That includes
			// a null cursor failing at moveToFirst, and a batch failure that updateContact wraps
			// and rethrows.
			Toast.makeText(activity
				  	       ,activity.getResources().getString(R.string.contact_saveExistingContact_Fail)
					   	   ,Toast.LENGTH_SHORT)
					   	   .show();
		}
	} //end SaveExistingContact
	
	/*
	 * Call for Searching Contact
	 */
	public static void SearchContact(Activity activity){
		
		// Add the code to let the machine search the contact
		Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
		// setType clears the contacts uri set in the constructor, so the picker is resolved by the
		// phone item type alone. Data rows of that type carry the RAW_CONTACT_ID column that
		// SaveExistingContact reads.
		intent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE); 
	    // The picked uri comes back to the activity's onActivityResult under
	    // ACTIVITY_RESULT_SEARCH_CONTACT.
	    activity.startActivityForResult(intent,RcEnum.ACTIVITY_RESULT_SEARCH_CONTACT);
		
	} //end SearchContact
	
//////////////////////////////////////////////////////////  
//////////////////// Supporting Static Functions/////////
/////////////////////////////////////////////////////////
//////////////////////////////////////////////////////////
	
	/**
	 * Use to create a new contact
	 * @param intent
	 * @param resolver
	 * @param contact
	 * @param companyName
	 * @param withName
	 */
	private static void putIntentData(Intent intent, ContentResolver resolver, PersonObj contact, String companyName, boolean withName) {

		// The whole contact is written as one batch, so its rows are stored together by a single
		// applyBatch call.
		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
		// Index of the raw contact insert inside ops. Each data row's back reference takes the raw
		// contact id produced by operation 0.
		int rawIndex = 0;
		
		// Null account type and name give a local device raw contact. Disabled aggregation stops
		// the provider from merging it into other contacts. This insert must stay first, because
		// rawIndex and results[0] both rely on it.
		ops.add(ContentProviderOperation.newInsert(RawContacts.CONTENT_URI)
				.withValue(RawContacts.ACCOUNT_TYPE, null)
				.withValue(RawContacts.ACCOUNT_NAME, null)
				.withValue(RawContacts.AGGREGATION_MODE, android.provider.ContactsContract.RawContacts.AGGREGATION_MODE_DISABLED)
				.withValue(ContactsContract.Data.CONTACT_ID, 0)
				.build());
		
		// Organization row: the company name comes from resources, and the person's description
		// becomes the job title.
		ops.add(ContentProviderOperation
		        .newInsert(android.provider.ContactsContract.Data.CONTENT_URI)
				.withValueBackReference(android.provider.ContactsContract.Data.RAW_CONTACT_ID, rawIndex)
				.withValue(android.provider.ContactsContract.Data.MIMETYPE, Organization.CONTENT_ITEM_TYPE)
				.withValue(Organization.COMPANY, companyName)
				.withValue(Organization.TITLE, contact.getDescription())
				.build());
		
		// Work phone row. In the batch it is stored with Phone.TYPE_WORK as an integer.
		ops.add(ContentProviderOperation
				.newInsert(android.provider.ContactsContract.Data.CONTENT_URI)
				.withValueBackReference(android.provider.ContactsContract.Data.RAW_CONTACT_ID, rawIndex)
				.withValue(android.provider.ContactsContract.Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE)
				.withValue(android.provider.ContactsContract.CommonDataKinds.Phone.NUMBER, contact.getPhone())
				.withValue(android.provider.ContactsContract.CommonDataKinds.Phone.TYPE, android.provider.ContactsContract.CommonDataKinds.Phone.TYPE_WORK)
				.build());
		
		ops.add(ContentProviderOperation
				.newInsert(android.provider.ContactsContract.Data.CONTENT_URI)
				.withValueBackReference(android.provider.ContactsContract.Data.RAW_CONTACT_ID, rawIndex)
				.withValue(android.provider.ContactsContract.Data.MIMETYPE, android.provider.ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE)
				.withValue(android.provider.ContactsContract.CommonDataKinds.Email.DATA, contact.getEmail())
				.withValue(android.provider.ContactsContract.CommonDataKinds.Email.TYPE, android.provider.ContactsContract.CommonDataKinds.Email.TYPE_WORK)
				.build());
		
		// A photo row is added only when a staff image exists and decodes; otherwise the contact
		// is created without a picture.
		final byte[] storeBuffer = getPhotoByteArray(contact.getUserID());
		if (null != storeBuffer)
		{
		    ops.add(ContentProviderOperation
			    	 .newInsert(android.provider.ContactsContract.Data.CONTENT_URI)
					 .withValueBackReference(android.provider.ContactsContract.Data.RAW_CONTACT_ID, rawIndex)
					 .withValue(android.provider.ContactsContract.Data.MIMETYPE, android.provider.ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE)
					 .withValue(ContactsContract.CommonDataKinds.Photo.PHOTO, storeBuffer)
					 .build());
		}
		
		// With withName false no structured name row is written, and the contact would show only
		// its phone, email or company.
		if (withName) {
			ops.add(ContentProviderOperation
					.newInsert(android.provider.ContactsContract.Data.CONTENT_URI)
					.withValueBackReference(android.provider.ContactsContract.Data.RAW_CONTACT_ID, rawIndex)
					.withValue(android.provider.ContactsContract.Data.MIMETYPE, android.provider.ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
					.withValue(android.provider.ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME, contact.getName())
					.withValue(android.provider.ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME, contact.getLastName())
					.build());
		}
		
		// results[0].uri is the new raw contact's uri. getContactLookupUri turns it into the
		// contact lookup uri that the editor intent needs.
		try {
			// Insert the raw contact and point the intent to its lookup uri
			ContentProviderResult[] results = resolver.applyBatch(ContactsContract.AUTHORITY, ops);

			// If the batch fails, the intent keeps no data and the caller does not open the editor.
			intent.setData(ContactsContract.RawContacts.getContactLookupUri(resolver, results[0].uri));
		} catch (RemoteException e) {
			// Both failures are only logged. The caller learns of them through the intent's
			// missing data.
			e.printStackTrace();
		} catch (OperationApplicationException e) {
			e.printStackTrace();
		}
	} //end putIntentData
	
	/**
	 * Use to get the byte array for photo
	 * @param userID
	 * @return
	 */
	private static byte[] getPhotoByteArray(String userID) {
		// Find the file path that indecate the employee file name
		String staffPhotoPath = Feeds.STAFF_IMAGE_PATH 
							+ userID.replaceFirst(RcEnum.STAFF_ID_PREFIX, "") + ".jpeg";
		// The file name is the userID with the first match of STAFF_ID_PREFIX removed, read as a
		// regular expression. For example, prefix plus "123" becomes "123.jpeg".
		File file = new File(staffPhotoPath);
		// Falls back to the same file name under the image cache folder when the main staff image
		// is absent.
		if (!file.exists())
		{
			staffPhotoPath = Feeds.STAFF_IMAGE_CACHE_PATH 
							+ userID.replaceFirst(RcEnum.STAFF_ID_PREFIX, "") + ".jpeg";
			file = new File(staffPhotoPath);
		}
		
		// When neither file exists, the method reaches the null return at the end.
		if (file.exists())
		{
			// decodeFile gives null for a file it cannot decode, and that is treated the same as a
			// missing photo.
			Bitmap bitmap = BitmapFactory.decodeFile(staffPhotoPath);
			if (null == bitmap)
				return null;
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			// Re-encodes the image as PNG; the quality argument of 100 is ignored for this
			// lossless format.
			bitmap.compress(CompressFormat.PNG, 100, bos);
			return bos.toByteArray();
		}
		return null;
	} //end getPhotoByteArray
	
/**
 * Use to edit an existing contact
 * @param activity
 * @param rawContactId
 * @param firstName
 * @param lastName
 * @param mobileNumber
 * @param email
 * @param companyName
 * @param companyPosition
 * @param userID
 */
	private static void updateContact(Activity activity
			                   , int rawContactId
			                   , String firstName
			                   , String lastName
			                   , String mobileNumber
			                   , String email
			                   , String companyName
			                   , String companyPosition
			                   , String userID){
		// Update the existing contact with the given information (the contact id)
		final Context context = activity.getBaseContext();
		// Every data operation here is an insert, so existing phone, email and organization rows
		// are kept and the new rows are added alongside them.
		final ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
		
		//For mobile Number
		operations.add(ContentProviderOperation
				.newInsert(ContactsContract.Data.CONTENT_URI)
				.withValue(ContactsContract.Data.RAW_CONTACT_ID, rawContactId)
				.withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
				.withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, mobileNumber)
				.withValue(ContactsContract.CommonDataKinds.Phone.TYPE, String.valueOf(ContactsContract.CommonDataKinds.Phone.TYPE_WORK))
				.build());
		
		//For email
		operations.add(ContentProviderOperation
				.newInsert(ContactsContract.Data.CONTENT_URI)
				.withValue(ContactsContract.Data.RAW_CONTACT_ID, rawContactId)
				.withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE)
				.withValue(ContactsContract.CommonDataKinds.Email.DATA, email)
				.withValue(ContactsContract.CommonDataKinds.Email.TYPE, String.valueOf(ContactsContract.CommonDataKinds.Email.TYPE_WORK))
				.build());
		
		// For company's name and description
		operations.add(ContentProviderOperation
				.newInsert(ContactsContract.Data.CONTENT_URI)
				.withValue(ContactsContract.Data.RAW_CONTACT_ID, rawContactId)
				.withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE)
				.withValue(ContactsContract.CommonDataKinds.Organization.TITLE, companyPosition)
				.withValue(ContactsContract.CommonDataKinds.Organization.COMPANY, companyName)
				.build());
				
		//Update Photo to Contact
		final byte[] storeBuffer = getPhotoByteArray(userID);
		// The photo is replaced only when a new image is available. Without one, the contact's
		// current photo is left untouched.
		if (null != storeBuffer)
		{
			// Delete the existing photo
			operations.add(
					ContentProviderOperation.newDelete(android.provider.ContactsContract.Data.CONTENT_URI)
					.withSelection(android.provider.ContactsContract.Data.RAW_CONTACT_ID+"=? AND "+android.provider.ContactsContract.Data.MIMETYPE + " = ?", 
							       new String[]{String.valueOf(rawContactId), android.provider.ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE})	
					.build());
										
		    // The insert must follow the delete. If the order were reversed, the delete's
		    // selection on raw contact id and photo type would also remove this new row.
		    operations.add(
		    		ContentProviderOperation.newInsert(android.provider.ContactsContract.Data.CONTENT_URI)
		    		.withValue(android.provider.ContactsContract.Data.RAW_CONTACT_ID, rawContactId)
		    		.withValue(android.provider.ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE)
		    		.withValue(ContactsContract.CommonDataKinds.Photo.PHOTO, storeBuffer)
		    		.build());
		}
				
		// Update
		try{
			// Failures are passed on, so callers can tell whether the update was applied.
			context.getContentResolver().applyBatch(ContactsContract.AUTHORITY, operations);
		}
		catch(Exception e){
			// Wraps checked provider exceptions in an unchecked one, so SaveExistingContact's
			// catch can show the failure toast.
			throw new RuntimeException(e);
		}
	} //end updateContact
	
} //end SaveContactHelper
