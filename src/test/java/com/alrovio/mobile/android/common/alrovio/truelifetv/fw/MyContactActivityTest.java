/*
 * Backs up the phone's contacts through MyContactActivity, using a fake provider registered under
 * the ContactsContract authority, then reads the zip the stub address-book service received.
 * Contacts answers each query with MatrixCursors and records every cursor it returns, so the test
 * can check that all were closed. backUp taps the button and polls the loading frame. The test
 * runs three backups in order: two contacts, no contacts, and one whose archive path is blocked by
 * a directory.
 */
package com.alrovio.mobile.android.common.alrovio.truelifetv.fw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.view.View;
import android.widget.TextView;

import com.alrovio.mobile.android.util.file.UtilFileObject;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Scanner;
import java.util.zip.ZipInputStream;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.AddressBookService;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MyContactActivityTest {

	/** The phone's contacts: two people with a mobile number each, or none; Anan also has a work e-mail and an address. */
	public static class Contacts extends ContentProvider {
		/**
		 * When set, the top-level query returns no rows. It is static, so the test resets it right
		 * after the backup that uses it.
		 */
		static boolean none;
		/**
		 * Every cursor handed out, kept so the test can assert that each was closed; being static,
		 * it accumulates across the backups in the test.
		 */
		static final List<Cursor> given = new ArrayList<Cursor>();

		public boolean onCreate() {
			return true;
		}

		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// The top-level contacts are ids 1 and 2, both flagged as having a phone number, so
			// the activity goes on to query each one's details.
			if (uri.equals(ContactsContract.Contacts.CONTENT_URI)) {
				MatrixCursor c = new MatrixCursor(new String[] { "_id", "display_name", "has_phone_number", "photo_id" });
				if (!none) {
					c.addRow(new Object[] { "1", "Anan", "1", null });
					c.addRow(new Object[] { "2", "Boonma", "1", null });
				}
				given.add(c);
				return c;
			}
			// Every detail query shares one wide column set, so phone, e-mail and postal rows each
			// fill their own columns and leave the rest null.
			MatrixCursor c = new MatrixCursor(new String[] { Phone.TYPE, Phone.NUMBER, Phone.LABEL, StructuredPostal.STREET, StructuredPostal.CITY, StructuredPostal.REGION, StructuredPostal.POSTCODE });
			if (uri.equals(Phone.CONTENT_URI)) {
				// The first selection argument is the contact id, so "081000000" + "1" gives
				// contact 1 the number 0810000001, as the zip assertions expect.
				c.addRow(new Object[] { Phone.TYPE_MOBILE, "081000000" + args[0], null, null, null, null, null });
			} else if (uri.equals(Email.CONTENT_URI) && args[0].equals("1")) {
				// Only contact 1 has an e-mail and an address; any other id gets an empty cursor.
				c.addRow(new Object[] { Email.TYPE_WORK, "anan@work.example", null, null, null, null, null });
			} else if (uri.equals(StructuredPostal.CONTENT_URI) && args[0].equals("1")) {
				// The street holds a quote and a newline, which the backup must escape inside its
				// JSON so the line-based text format stays intact.
				c.addRow(new Object[] { StructuredPostal.TYPE_HOME, null, null, "12 \"Baan Suan\"\nSoi 3", "Bangkok", "Bangkok", "10110" });
			}
			given.add(c);
			return c;
		}

		/**
		 * The provider is only read here; its type and write methods return null or 0.
		 */
		public String getType(Uri uri) {
			return null;
		}

		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void backsUpTwoContacts() throws Exception {
		AddressBookService books = StubServer.start().service(AddressBookService.class);
		// Registers the fake provider so the activity's ContactsContract queries reach it.
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		String dir = RuntimeEnvironment.getApplication().getFilesDir() + "/" + RuntimeEnvironment.getApplication().getString(R.string.cache_name) + "/cache/setting";
		UtilFileObject.chkDir(dir);
		HashMap<String, String> login = new HashMap<String, String>();
		login.put("userid", "u-contacts");
		// The login file supplies the user id under which the stub service stores the uploaded
		// archive.
		new UtilFileObject(dir + "/" + RuntimeEnvironment.getApplication().getString(R.string.fobject_login_config)).write(login);

		MyContactActivity a = Robolectric.buildActivity(MyContactActivity.class).setup().get();
		backUp(a);
		assertEquals("2 Contacts", ((TextView) a.findViewById(R.id.mycontact_textview_total)).getText().toString());
		// The uploaded bytes are a zip whose first entry is named by fobject_address_text.
		ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(books.books.get("u-contacts")));
		assertEquals(a.getString(R.string.fobject_address_text), zip.getNextEntry().getName());
		// The \A delimiter makes Scanner return the entry's whole content as one token.
		String text = new Scanner(zip, "UTF-8").useDelimiter("\\A").next();
		// Each contact takes one line: name, phone JSON, address JSON and e-mail JSON, separated
		// by "||".
		assertTrue(text.contains("\nAnan||[{\"number\":\"0810000001\",\"type\":\"mobile\"}]||"));
		assertTrue(text.contains("\nBoonma||[{\"number\":\"0810000002\",\"type\":\"mobile\"}]||"));
		// Takes contact 1's line up to the next raw newline. If the newline in the street were not
		// escaped, this split would cut the address short.
		String[] anan = text.substring(text.indexOf("\nAnan||") + 1).split("\n")[0].split("\\|\\|");
		assertEquals("12 \"Baan Suan\"\nSoi 3", new JSONArray(anan[2]).getJSONObject(0).getString("addr"));
		assertEquals("work", new JSONArray(anan[3]).getJSONObject(0).getString("type"));
		// Every cursor the provider gave out must be closed, the empty detail cursors included.
		for (Cursor c : Contacts.given) {
			assertTrue(c.isClosed());
		}

		// a phone with no contacts backs up none
		Contacts.none = true;
		backUp(a);
		Contacts.none = false;
		assertEquals("0 Contacts", ((TextView) a.findViewById(R.id.mycontact_textview_total)).getText().toString());

		// an archive that cannot be made is reported, and the last backup's count stays
		new File(a.getCacheDir(), a.getString(R.string.fobject_address_text)).delete();
		new File(a.getCacheDir(), a.getString(R.string.fobject_address_text)).mkdir();
		backUp(a);
		// The count from the previous backup, "0 Contacts", stays, and a toast reports the
		// failure.
		assertEquals("0 Contacts", ((TextView) a.findViewById(R.id.mycontact_textview_total)).getText().toString());
		assertNotNull(ShadowToast.getTextOfLatestToast());
	}

	// taps Backup and waits until the loading frame is gone
	private static void backUp(MyContactActivity a) throws InterruptedException {
		// The loop below polls up to 200 times at 50 ms, about 10 s, for the loading frame to
		// leave VISIBLE. If it never does, the method returns without failing and the assertions
		// catch it.
		a.findViewById(R.id.mycontact_button_backup).performClick();
		View loading = a.findViewById(R.id.mycontact_loadingframe);
		for (int i = 0; i < 200 && loading.getVisibility() == View.VISIBLE; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
