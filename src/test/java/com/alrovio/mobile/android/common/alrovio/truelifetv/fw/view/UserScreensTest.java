/*
 * Signs a user in by writing a login file with a StubServer-issued access token, then opens
 * MainActivity and reaches the favourites, history, profile and About screens from its side menu
 * or openFragment. Assertions read the screens' views, dialogs and started intents, and check what
 * reached the stub services: SsoService users, AlacarteService purchases, UploadService uploads
 * and the favourites endpoint read with get. Pictures is registered as the media store's provider
 * in the profile test; the test writes each picture's bytes to the file its query reports. The
 * local waitFor idles the main looper between polls so background results reach the views.
 */
package com.alrovio.mobile.android.common.alrovio.truelifetv.fw.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alrovio.mobile.android.common.alrovio.truelifetv.fw.LoginActivity;
import com.alrovio.mobile.android.common.alrovio.truelifetv.fw.MainActivity;
import com.alrovio.mobile.android.common.alrovio.truelifetv.fw.NewPasswordActivity;
import com.alrovio.mobile.android.common.alrovio.truelifetv.fw.R;
import com.alrovio.mobile.android.util.file.UtilFileObject;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import stubserver.AlacarteService;
import stubserver.SsoService;
import stubserver.UploadService;
import stubserver.StubServer;

/** Favourites, history, profile and About, each opened from MainActivity as the app does. */
@RunWith(RobolectricTestRunner.class)
public class UserScreensTest {

	/**
	 * The login file written by start; tests delete it to sign the user out or rewrite it to
	 * change the token.
	 */
	private UtilFileObject login;

	/** The phone's pictures, each a file in the app's cache named by its id. */
	public static class Pictures extends ContentProvider {
		/**
		 * The last URI passed to delete; static because Robolectric constructs the provider, so
		 * the test reads it through the class. It is never reset.
		 */
		static Uri deleted;

		static File file(Uri uri) {
			return new File(RuntimeEnvironment.getApplication().getCacheDir(), uri.getLastPathSegment() + ".jpg");
		}

		public boolean onCreate() {
			return true;
		}

		public Uri insert(Uri uri, ContentValues values) {
			// Every insert appends the same id, 7, to the given URI.
			return Uri.withAppendedPath(uri, "7");
		}

		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Returns one row with only the DATA column, holding the cache file path for the
			// queried URI, whatever projection, selection or order is asked for.
			MatrixCursor c = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			c.addRow(new Object[] { file(uri).getPath() });
			return c;
		}

		public String getType(Uri uri) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			// Records the URI and reports one row deleted.
			deleted = uri;
			return 1;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	// MainActivity with the user's login file (an access token of the stand-in's) in place
	private MainActivity start(String userid, String email) throws Exception {
		StubServer server = StubServer.start();
		// The settings directory under the files dir, cache_name and cache/setting; chkDir is
		// called on it before the login file is written there.
		String dir = RuntimeEnvironment.getApplication().getFilesDir() + "/" + RuntimeEnvironment.getApplication().getString(R.string.cache_name) + "/cache/setting";
		UtilFileObject.chkDir(dir);
		HashMap<String, String> config = new HashMap<String, String>();
		config.put("userid", userid);
		config.put("email", email);
		config.put("name", email);
		// SsoService issues the token for this user with an expiry one hour ahead: the current
		// Unix time in seconds plus 3600.
		config.put("access_token", server.service(SsoService.class).issue(userid, System.currentTimeMillis() / 1000 + 3600));
		login = new UtilFileObject(dir + "/" + RuntimeEnvironment.getApplication().getString(R.string.fobject_login_config));
		login.write(config);
		// The activity is opened only after the login file is in place, so it starts signed in as
		// this user.
		return CatalogueScreensTest.home(null);
	}

	// taps a row of the side menu's user group: 0 profile, 2 favourites, 3 history
	private static void menu(MainActivity a, int row) {
		ExpandableListView list = (ExpandableListView) a.findViewById(R.id.main_menu_list);
		// The user group is group 0; getChildView builds a fresh row view whose click runs the
		// menu action, and idling then applies the resulting fragment change.
		list.getExpandableListAdapter().getChildView(0, row, false, null, list).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	// taps a field of the profile and sends the value typed into its dialog
	private static void change(MainActivity a, int field, String value) {
		a.findViewById(field).performClick();
		// The dialog opened by the field's click; the first child of its custom view must be the
		// EditText.
		AlertDialog edit = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) ((ViewGroup) shadowOf(edit).getView()).getChildAt(0)).setText(value);
		edit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	private static void waitFor(Callable<Boolean> done) throws Exception {
		// Polls up to 200 times with 50 ms sleeps, idling the main looper each round, about 10 s
		// in all.
		for (int i = 0; i < 200 && !done.call(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Checks the condition once more, failing the test if it never held.
		assertTrue(done.call());
	}

	private static String title(GridView grid, int position, int id) {
		// Builds a new row view for the position instead of reading a laid-out child, so rows off
		// screen can be read too.
		return ((TextView) grid.getAdapter().getView(position, null, grid).findViewById(id)).getText().toString();
	}

	private static String get(String url) throws Exception {
		// Reads the whole response as UTF-8; try-with-resources closes the stream even if reading
		// fails.
		try (InputStream in = new URL(url).openStream()) {
			return new String(in.readAllBytes(), "UTF-8");
		}
	}

	@Test
	public void favouritesListedAndOneRemoved() throws Exception {
		MainActivity a = start("1002", "malee@mail.example");
		menu(a, 2);
		final GridView grid = (GridView) a.findViewById(R.id.fav_fragment_grid);
		waitFor(() -> grid.getAdapter() != null);
		// User 1002 has two favourites, listed in this order.
		assertEquals(2, grid.getAdapter().getCount());
		assertEquals("Iron Valley", title(grid, 0, R.id.row_fav_title));
		assertEquals("Star Rangers", title(grid, 1, R.id.row_fav_title));

		// The right header button of the "fav" fragment turns on edit mode, which shows each row's
		// delete control.
		a.getSupportFragmentManager().findFragmentByTag("fav").getView().findViewById(R.id.def_header_bt_right).performClick();
		View remove = grid.getAdapter().getView(0, null, grid).findViewById(R.id.row_fav_del);
		assertEquals(View.VISIBLE, remove.getVisibility());
		remove.performClick();
		// The row leaves the adapter at once, while the server copy changes later, so the
		// favourites endpoint is polled until Iron Valley is gone.
		assertEquals(1, grid.getAdapter().getCount());
		waitFor(() -> !get("http://localhost/api/mystuff_get_fav?sso_id=1002").contains("Iron Valley"));
	}

	@Test
	public void aTitleSoldALaCartePlaysOnlyOnceBought() throws Exception {
		MainActivity a = start("1001", "somchai@mail.example");
		menu(a, 2);
		final GridView grid = (GridView) a.findViewById(R.id.fav_fragment_grid);
		waitFor(() -> grid.getAdapter() != null);
		// The third favourite of user 1001.
		assertEquals("Harbour Lights", title(grid, 2, R.id.row_fav_title));
		grid.getAdapter().getView(2, null, grid).findViewById(R.id.row_fav_image).performClick();
		waitFor(() -> a.findViewById(R.id.details_play) != null && a.findViewById(R.id.details_play).isEnabled());
		a.findViewById(R.id.details_play).performClick();
		// Play on the unbought title shows error_msg_002 and opens no video fragment.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& a.getString(R.string.error_msg_002).equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
		assertNull(a.getSupportFragmentManager().findFragmentByTag("videoview"));

		// Once content 3000002 is marked paid for user 1001, Back and a second Play reach the
		// video fragment.
		StubServer.start().service(AlacarteService.class).markPaid("1001", "3000002");
		a.onBackPressed();
		a.findViewById(R.id.details_play).performClick();
		waitFor(() -> a.getSupportFragmentManager().findFragmentByTag("videoview") != null);
	}

	@Test
	public void signedOutUserOpeningAFavouriteIsAskedToSignIn() throws Exception {
		MainActivity a = start("1001", "somchai@mail.example");
		menu(a, 2);
		final GridView grid = (GridView) a.findViewById(R.id.fav_fragment_grid);
		waitFor(() -> grid.getAdapter() != null);
		// Deleting the login file after the grid has loaded signs the user out, so the next tap
		// asks them to sign in instead of opening details.
		login.delete();
		grid.getAdapter().getView(0, null, grid).findViewById(R.id.row_fav_image).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(a.getString(R.string.not_login), shadowOf(ask).getMessage());
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void historyListed() throws Exception {
		MainActivity a = start("1002", "malee@mail.example");
		menu(a, 3);
		final GridView grid = (GridView) a.findViewById(R.id.history_fragment_grid);
		waitFor(() -> grid.getAdapter() != null);
		assertEquals(2, grid.getAdapter().getCount());
		assertEquals("Paper Boats", title(grid, 0, R.id.row_history_title));
		assertEquals("Harbour Town", title(grid, 1, R.id.row_history_title));
	}

	@Test
	public void profileShowsTheUserAndSavesEachChange() throws Exception {
		MainActivity a = start("1001", "somchai@mail.example");
		// an access token with characters that a URL encodes
		final SsoService sso = StubServer.start().service(SsoService.class);
		HashMap<String, String> config = (HashMap<String, String>) login.read();
		// The token with "/+=" appended is registered in SsoService's token map with the same
		// entry as the issued one, so it stays valid and the app must encode it in its requests.
		sso.tokens.put(config.get("access_token") + "/+=", sso.tokens.get(config.get("access_token")));
		config.put("access_token", config.get("access_token") + "/+=");
		login.write(config);
		menu(a, 0);
		final TextView name = (TextView) a.findViewById(R.id.profile_setting_displayname_text);
		waitFor(() -> name.getText().toString().equals("Somchai"));
		assertEquals("somchai@mail.example", ((TextView) a.findViewById(R.id.profile_setting_email_text)).getText().toString());
		// The birthday is shown unpadded as 1990-1-2; after a later save the server holds
		// 1990-01-02.
		assertEquals("1990-1-2", ((TextView) a.findViewById(R.id.profile_setting_birthday_text)).getText().toString());
		final ImageView fb = (ImageView) a.findViewById(R.id.profile_setting_fb);
		final ImageView tw = (ImageView) a.findViewById(R.id.profile_setting_tw);
		// The icons load in the background; this user gets facebook_ic for Facebook and
		// disable_twitter_ic for Twitter.
		waitFor(() -> fb.getDrawable() != null && tw.getDrawable() != null
				&& shadowOf(fb.getDrawable()).getCreatedFromResId() == R.drawable.facebook_ic);
		assertEquals(R.drawable.disable_twitter_ic, shadowOf(tw.getDrawable()).getCreatedFromResId());
		final ImageView avatar = (ImageView) a.findViewById(R.id.profilesetting_profile_image_thumb);
		// Waits until the avatar shows something other than avatar_default.
		waitFor(() -> shadowOf(avatar.getDrawable()).getCreatedFromResId() != R.drawable.avatar_default);

		// a photo not taken leaves no empty picture; one taken, then one chosen, becomes the avatar once the user agrees
		Robolectric.setupContentProvider(Pictures.class, MediaStore.AUTHORITY);
		// Registers Pictures under the media store authority and reports external storage as
		// mounted before the camera button is pressed.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		a.findViewById(R.id.profilesetting_button_capture_a_photo).performClick();
		ShadowActivity.IntentForResult cancelled = shadowOf(a).getNextStartedActivityForResult();
		// A cancelled capture must delete the URI given to the camera as EXTRA_OUTPUT;
		// Pictures.deleted records it.
		shadowOf(a).receiveResult(cancelled.intent, Activity.RESULT_CANCELED, null);
		assertEquals(cancelled.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT), Pictures.deleted);
		final UploadService uploads = StubServer.start().service(UploadService.class);
		// One pass with the camera and one with the gallery.
		for (int button : new int[] { R.id.profilesetting_button_capture_a_photo, R.id.profilesetting_button_choose_photo }) {
			a.findViewById(button).performClick();
			ShadowActivity.IntentForResult asked = shadowOf(a).getNextStartedActivityForResult();
			boolean taken = button == R.id.profilesetting_button_capture_a_photo;
			// A taken photo is the URI in EXTRA_OUTPUT; a chosen one is a fixed content URI with
			// id 8, returned as the result's data.
			Uri picture = taken ? (Uri) asked.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT) : Uri.parse("content://media/external/images/media/8");
			// The bytes differ per picture, "JPEG " plus its URI, so the second pass cannot be
			// satisfied by the first upload.
			final byte[] jpeg = ("JPEG " + picture).getBytes("UTF-8");
			// Writes to the file that Pictures.query reports for that URI.
			Files.write(Pictures.file(picture).toPath(), jpeg);
			// The camera result carries no intent; the gallery result carries the chosen URI.
			shadowOf(a).receiveResult(asked.intent, Activity.RESULT_OK, taken ? null : new Intent().setData(picture));
			// Confirms the dialog shown before the avatar is uploaded.
			ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			// The newest upload's "picture" file must match the written bytes, and its method
			// parameter must be "avatar".
			waitFor(() -> !uploads.uploads.isEmpty() && Arrays.equals(jpeg, uploads.uploads.get(uploads.uploads.size() - 1).files.get("picture")));
			assertEquals("avatar", uploads.uploads.get(uploads.uploads.size() - 1).params.get("method"));
		}

		change(a, R.id.profile_setting_firstname_button, "Somsak");
		waitFor(() -> "Somsak".equals(sso.user("1001").optString("first_name")));
		// Saving the first name also sends the birthday back, padded as 1990-01-02.
		assertEquals("1990-01-02", sso.user("1001").getString("birthday"));
		change(a, R.id.profile_setting_lastname_button, "Sukjai");
		waitFor(() -> "Sukjai".equals(sso.user("1001").optString("last_name")));
		// For the mobile number, the text view itself is the click target.
		change(a, R.id.profile_setting_mobile_text, "+66812345678");
		waitFor(() -> "+66812345678".equals(sso.user("1001").optString("mobile_contact")));

		a.findViewById(R.id.profile_setting_change_password_button).performClick();
		assertEquals(NewPasswordActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

		a.findViewById(R.id.profile_setting_payment_setting_button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		WebView page = (WebView) a.getSupportFragmentManager().findFragmentByTag("leveld").getView().findViewById(R.id.leveld_webview);
		// The payment page opens in the "leveld" fragment's WebView at api_setting_payment with
		// m_ssoid=1001 as the first of several query parameters.
		assertTrue(shadowOf(page).getLastLoadedUrl().startsWith(a.getString(R.string.api_setting_payment) + "?m_ssoid=1001&"));
	}

	@Test
	public void profileWithoutABirthdayKeepsItUnsetUntilOneIsPicked() throws Exception {
		MainActivity a = start("1002", "malee@mail.example");
		final SsoService sso = StubServer.start().service(SsoService.class);
		// User 1002 has an empty birthday on the server.
		sso.user("1002").put("birthday", "");
		menu(a, 0);
		final TextView name = (TextView) a.findViewById(R.id.profile_setting_displayname_text);
		waitFor(() -> name.getText().toString().equals("Malee"));
		TextView birthday = (TextView) a.findViewById(R.id.profile_setting_birthday_text);
		assertEquals("", birthday.getText().toString());
		change(a, R.id.profile_setting_firstname_button, "Malee");
		waitFor(() -> "Malee".equals(sso.user("1002").optString("first_name")));
		// Saving another field while no birthday is set sends 0000-00-00.
		assertEquals("0000-00-00", sso.user("1002").getString("birthday"));

		birthday.performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months start at zero, so 6 is July: the server stores 1985-07-15 and the
		// screen shows 1985-7-15.
		picker.updateDate(1985, 6, 15);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> "1985-07-15".equals(sso.user("1002").optString("birthday")));
		assertEquals("1985-7-15", birthday.getText().toString());
	}

	@Test
	public void aboutCallsSupport() throws Exception {
		MainActivity a = start("1001", "somchai@mail.example");
		// About is opened directly through openFragment, and idling attaches it.
		a.openFragment(new AboutFragment("About"), "about");
		shadowOf(Looper.getMainLooper()).idle();
		a.findViewById(R.id.about_call_support).performClick();
		// The support dialog's negative button places the call: an ACTION_CALL to tel: followed by
		// the call_support string.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent call = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:" + a.getString(R.string.call_support), call.getDataString());
	}
}
