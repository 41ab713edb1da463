/*
 * Reads every contact that has a phone number from the Android contacts provider on a background
 * thread. It writes them as one UTF-8 text file in the app cache directory, then packs that file
 * into a single-entry zip there. The constructor puts a "#" header into file_format, and
 * generateContact2ZipFile appends one line per contact: the display name, then phone, address,
 * email and IM JSON arrays joined by "||". The four lists are rebuilt for each contact from
 * separate queries keyed by the contact id. The outcome reaches OnBackupListener on the worker
 * thread, as 200 with the contact count or as 500 with the exception message.
 */
package com.alrovio.mobile.android.common.alrovio.truelifetv.fw.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

import com.alrovio.mobile.android.util.UtilGenerator;

import org.json.JSONObject;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class UtilPhonebookBackup {

	/**
	 * Phone entries of the contact being processed, each a map with "type" and "number". It is
	 * replaced by a fresh list on every contact row, as are the other three lists.
	 */
	private List<HashMap<String,String>> contact_list = null;
	private List<HashMap<String,String>> email_list = null;
	private List<HashMap<String,String>> addr_list = null;
	private List<HashMap<String,String>> im_list = null;
	
	private Context context = null;
	/**
	 * Both file names are resolved against context.getCacheDir(), and textfile_name is also the
	 * name of the entry inside the zip.
	 */
	private String textfile_name = "";
	private String zipfile_name = "";
	private String user_id = "";
	/**
	 * Separates the fields of a contact line, and matches the "#delimeter" header value written by
	 * the constructor.
	 */
	private final String delimeter = "||";
	/**
	 * Holds the whole text output, header first and then one line per contact, and it is written
	 * to disk in one go. The header is appended only in the constructor, so a second generate call
	 * on the same instance appends a second set of contact lines after the first.
	 */
	private StringBuffer file_format = null;
	/**
	 * Set to the row count of the contacts query. This includes contacts skipped for having no
	 * phone number, so it can exceed the number of lines written.
	 */
	private int total = 0;
	
	private OnBackupListener listener = null;
	
	public UtilPhonebookBackup(Context context, String textfile_name, String zipfile_name,String user_id){
		this.context = context;
		this.user_id = user_id;
		this.textfile_name = textfile_name;
		this.zipfile_name = zipfile_name;
		this.file_format = new StringBuffer();
		this.file_format.append("#datetime : "+UtilGenerator.getDateTime("yyyy-MM-dd")+"\n");
		this.file_format.append("#device : android\n");
		this.file_format.append("#uid : "+UtilGenerator.getDeviceID(context)+"\n");
		this.file_format.append("#user_id : "+this.user_id+"\n");
		this.file_format.append("#delimeter : ||\n");
		// The declared field order here matches the order in which the contact line is appended in
		// generateContact2ZipFile.
		this.file_format.append("#field : First_Name||Phone||Address||Email||IM\n");
	}
	
	/**
	 * Builds a JSON array by hand, quoting every key and value with JSONObject.quote so quotes and
	 * backslashes are escaped. A null list yields "" rather than "[]", and an empty list yields
	 * "[]". Key order follows HashMap iteration, so [{type=home, number=123}] may come out as
	 * [{"number":"123","type":"home"}]. A null value becomes the quoted text "null" through
	 * String.valueOf.
	 */
	private static String generateJSONFormat(List<HashMap<String,String>> data){
		StringBuffer json = new StringBuffer();
		if(data != null){
			json.append("[");
			if(data != null){
				for(int i=0; i < data.size(); i++){
					json.append("{");
					HashMap<String,String> obj = data.get(i);
					Set<String> key_set = obj.keySet();
					Object[] key_obj = key_set.toArray();
					for(int j=0; j < key_obj.length; j++){
						json.append(JSONObject.quote(String.valueOf(key_obj[j]))+":"+JSONObject.quote(String.valueOf(obj.get(String.valueOf(key_obj[j])))));
						if((j+1) < key_obj.length){
							json.append(",");
						}
					}
					// A comma is placed only between objects, so the last object closes without
					// one.
					if((i+1) == data.size()){
						json.append("}");
					}else{
						json.append("},");
					}
				}
			}
			json.append("]");
		}
		return json.toString();
	}
	
	/**
	 * Maps phone TYPE codes to lower-case labels. TYPE_CUSTOM reads the LABEL column of the
	 * cursor's current row, so the cursor must already sit on that row. Codes not listed return
	 * null, which the caller stores as "null".
	 */
	private static String getTypeName(int type_id, Cursor cursor) {
		String typeName = null;
		switch (type_id) {
		case ContactsContract.CommonDataKinds.Phone.TYPE_CUSTOM:
			// custom types carry their own label
			typeName = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.LABEL));
			break;
		case ContactsContract.CommonDataKinds.Phone.TYPE_HOME:
			typeName = "home";
			break;
		case ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE:
			typeName = "mobile";
			break;
		case ContactsContract.CommonDataKinds.Phone.TYPE_WORK:
			typeName = "work";
			break;
		case ContactsContract.CommonDataKinds.Phone.TYPE_FAX_WORK:
			typeName = "fax_work";
			break;
		case ContactsContract.CommonDataKinds.Phone.TYPE_FAX_HOME:
			typeName = "fax_home";
			break;
		case ContactsContract.CommonDataKinds.Phone.TYPE_OTHER:
			typeName = "other";
			break;
		case ContactsContract.CommonDataKinds.Phone.TYPE_OTHER_FAX:
			typeName = "other_fax";
			break;
		}
		return typeName;
	}

	// e-mail, postal and IM rows number their types alike, not as phone numbers do
	private static String getDataTypeName(int type_id, Cursor cursor) {
		// As with phone types, codes not listed give null. The email branch stores that null
		// directly, and generateJSONFormat then writes it as "null".
		String typeName = null;
		switch (type_id) {
		case ContactsContract.CommonDataKinds.Email.TYPE_CUSTOM:
			typeName = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.LABEL));
			break;
		case ContactsContract.CommonDataKinds.Email.TYPE_HOME:
			typeName = "home";
			break;
		case ContactsContract.CommonDataKinds.Email.TYPE_WORK:
			typeName = "work";
			break;
		case ContactsContract.CommonDataKinds.Email.TYPE_OTHER:
			typeName = "other";
			break;
		case ContactsContract.CommonDataKinds.Email.TYPE_MOBILE:
			typeName = "mobile";
			break;
		}
		return typeName;
	}

	/**
	 * Returns at once after starting a new thread; the only way to learn the result is the
	 * listener callback, which runs on that thread.
	 */
	public void generateContact2ZipFile() {
		new Thread(new Runnable() {

			public void run() {
				ContentResolver cr = context.getContentResolver();
				// Sorted by display name with localized collation, so output lines follow that
				// order.
				Cursor cur = cr.query(ContactsContract.Contacts.CONTENT_URI,
						null, null, null, "display_name COLLATE LOCALIZED ASC");
				// With no contacts this block is skipped, and the file still gets written with
				// only the header and reported as 200 with total 0.
				if (cur.getCount() > 0) {
					total = cur.getCount();
					while (cur.moveToNext()) { 
						contact_list = new ArrayList<HashMap<String,String>>();
						email_list = new ArrayList<HashMap<String,String>>();
						addr_list = new ArrayList<HashMap<String,String>>();
						im_list = new ArrayList<HashMap<String,String>>();
						
						// HAS_PHONE_NUMBER is read as text and parsed; a contact with 0 is skipped
						// whole, so contacts holding only email, address or IM data never appear.
						if (Integer.parseInt(cur
								.getString(cur
										.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER))) > 0) {
							String id = cur.getString(cur.getColumnIndex(ContactsContract.Contacts._ID));
							String photo_id = cur.getString(cur.getColumnIndex(ContactsContract.Contacts.PHOTO_ID));
							String name = cur.getString(cur.getColumnIndex(
									ContactsContract.Contacts.DISPLAY_NAME));

							// Each data kind comes from its own query filtered by the contact's
							// _ID, which makes four queries per contact.
							Cursor pCur = cr.query(
									ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
									null,
									ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
									new String[] { id }, null);
							if (pCur.getCount() > 0) {
								while (pCur.moveToNext()) {
									HashMap<String,String> contact_object = new HashMap<String,String>();
									int type_id = pCur.getInt(pCur.getColumnIndex(
											ContactsContract.CommonDataKinds.Phone.TYPE));
									String type = getTypeName(type_id, pCur);	
									String number = pCur
											.getString(pCur
													.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
									// String.valueOf turns a null type or number into the text
									// "null".
									contact_object.put("type", String.valueOf(type));
									contact_object.put("number", String.valueOf(number));
									contact_list.add(contact_object);
								}
							}
							pCur.close();
							Cursor emailCur = cr.query(
									ContactsContract.CommonDataKinds.Email.CONTENT_URI,
									null,
									ContactsContract.CommonDataKinds.Email.CONTACT_ID
											+ " = ?", new String[] { id }, null);
							if (emailCur.getCount() > 0) {
								while (emailCur.moveToNext()) {
									HashMap<String,String> contact_object = new HashMap<String,String>();
									int type_id = emailCur.getInt(emailCur.getColumnIndex(
											ContactsContract.CommonDataKinds.Email.TYPE));
									String type = getDataTypeName(type_id, emailCur);
									String email = emailCur
											.getString(emailCur
													.getColumnIndex(ContactsContract.CommonDataKinds.Email.ADDRESS));
									contact_object.put("type", type);
									contact_object.put("email", email);
									email_list.add(contact_object);
								}
							}
							emailCur.close();
							// Postal rows are filtered both by contact id and by the postal MIME
							// type.
							Cursor addrCur = cr.query(ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_URI,
									null,
									ContactsContract.CommonDataKinds.StructuredPostal.CONTACT_ID+" = ? AND "+ContactsContract.Data.MIMETYPE + " = ?",
									new String[] { id , ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE},
									null);
								if(addrCur.getCount() > 0){
									while(addrCur.moveToNext()){
										HashMap<String,String> contact_object = new HashMap<String,String>();
										String address = addrCur.getString(addrCur.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.STREET));
										String city = addrCur.getString(addrCur.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.CITY));
										String province = addrCur.getString(addrCur.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.REGION));
										String zipcode = addrCur.getString(addrCur.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE));
										int type_id = addrCur.getInt(addrCur.getColumnIndex(
												ContactsContract.CommonDataKinds.StructuredPostal.TYPE));
										// Postal type codes go through getDataTypeName, which
										// checks them against the email constants.
										contact_object.put("type", String.valueOf(getDataTypeName(type_id, addrCur)));
										contact_object.put("addr", String.valueOf(address));
										contact_object.put("city", String.valueOf(city));			
										contact_object.put("province", String.valueOf(province));	
										contact_object.put("zipcode", String.valueOf(zipcode));					
										addr_list.add(contact_object);
									}
								}
								addrCur.close();
								// IM rows live in the generic Data table, so the MIME type filter
								// is what selects them.
								Cursor imCur = cr.query(ContactsContract.Data.CONTENT_URI,
									null,
									ContactsContract.CommonDataKinds.Contactables.CONTACT_ID+" = ? AND "+ContactsContract.Data.MIMETYPE + " = ?",
									new String[] { id , ContactsContract.CommonDataKinds.Im.CONTENT_ITEM_TYPE},
									null);
								if(imCur.getCount() > 0){
									while(imCur.moveToNext()){
										HashMap<String,String> contact_object = new HashMap<String,String>();
										String email = imCur.getString(imCur.getColumnIndex(ContactsContract.CommonDataKinds.Im.DATA));
										int type_id = imCur.getInt(imCur.getColumnIndex(ContactsContract.CommonDataKinds.Im.TYPE));
										String type = getDataTypeName(type_id, imCur);
										contact_object.put("type",type);
										// "name" holds the same label as "type", and "account"
										// holds the IM DATA column.
										contact_object.put("name",type);
										contact_object.put("account", email);
										im_list.add(contact_object);
									}
								}
								imCur.close();

							// Appends one contact line in the order name, phone, address, email,
							// IM, as declared by the "#field" header.
							file_format.append(name+delimeter
									+generateJSONFormat(contact_list)+delimeter
									+generateJSONFormat(addr_list)+delimeter
									+generateJSONFormat(email_list)+delimeter
									+generateJSONFormat(im_list)+"\n");
						}
					}
				}
				// The contacts cursor is closed before any file work begins.
				cur.close();
					try{
						// An existing text file is deleted first, then written afresh with the
						// full buffer.
						File file = new File(context.getCacheDir()+"/"+textfile_name);
			            if(file.isFile()){
			            	 file.delete();
			            }
			            BufferedWriter bout=new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file), "UTF8"));
						bout.write(file_format.toString());
						bout.close();		
						int BUFFER = 2048;
		                   
		                byte data[] = new byte[BUFFER];
		                   
		                // The zip goes to the cache directory under zipfile_name and holds one
		                // entry with the text file's bytes.
		                ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(new File(context.getCacheDir()+"/"+zipfile_name))));
		                BufferedInputStream in=new BufferedInputStream(new FileInputStream(file), BUFFER);
		                   
		                ZipEntry entry = new ZipEntry(textfile_name);
		                out.putNextEntry(entry);
		                   
		                int count;
		                   
		                // Copies the text file in chunks until read returns -1.
		                while((count = in.read(data, 0, 1000)) != -1) {
		                    out.write(data, 0, count);
		                }
		                in.close();
		                out.flush();
		                out.close();
		                if(listener != null){
		                	// Success reports code 200 and total, the full contact row count.
		                	listener.onBackupResponse(200, "Success",total);
		                }
					}catch(Exception e){
						e.printStackTrace();
						if(listener != null){
		                	listener.onBackupResponse(500, String.valueOf(e.getMessage()),0);
		                }
					}
			}
		}).start();
	}
	
	/**
	 * The field is read only when the file work ends on the worker thread, so the listener must be
	 * set before that point to be called.
	 */
	public void setBackupListener(OnBackupListener listener){
		this.listener = listener;
	}
	
	public interface OnBackupListener{
		public void onBackupResponse(int code, String message,int total);
	}
}
