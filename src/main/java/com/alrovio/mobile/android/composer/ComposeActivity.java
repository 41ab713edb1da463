/*
 * Lets the user write a post, attach one photo or video from CameraCapture or VideoCapture, and
 * send it with the place, tags, lifestyle and campaign taken from the launching Intent's extras.
 * onCreate reads the stored login config for the user id, hides menu buttons whose extras say
 * "false", shows the place, and opens the camera at once when the type extra is photo or video.
 * The capture result sets media_path and media_type, which upload() reads along with whether the
 * place line and the selling frame are visible. upload posts multipart to api_upload; either
 * callback shows one result alert through handler, and only code 200 closes the activity once OK
 * is pressed.
 */
package com.alrovio.mobile.android.composer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alrovio.mobile.android.callback.ResponseCallback;
import com.alrovio.mobile.android.components.camera.CameraCapture;
import com.alrovio.mobile.android.components.camera.VideoCapture;
import com.alrovio.mobile.android.util.file.CacheObj;
import com.alrovio.mobile.android.util.file.UtilFileObject;
import com.alrovio.mobile.android.util.http.UtilHttpConnection;

import org.json.JSONObject;

import java.io.File;
import java.util.HashMap;

/*-----------------------------------------------------------------------------------------
 *@desc Post composer: a message with a photo or video from components.camera, the place,
 *      tags, lifestyle and campaign given by the caller, posted as multipart to api_upload
 *-----------------------------------------------------------------------------------------
 **/
public class ComposeActivity extends Activity implements View.OnClickListener, ResponseCallback {

	/**
	 * One request code serves both captures; the FILE_TYPE in the result tells them apart.
	 */
	private static final int REQUEST_CAMERA = 787;

	/**
	 * Created on the main thread in activity construction; showResult posts its UI work here.
	 */
	Handler handler = new Handler();
	private HashMap<String, String> login_config = null;
	/**
	 * Stays empty when no login config is stored, and is then sent empty.
	 */
	private String userid = "";
	/**
	 * null until a capture returns; upload then passes a null File.
	 */
	private String media_path = null;
	private String media_type = null;

	private EditText composer_edittext_desc;
	private ImageView composer_main_middle_img_preview;
	private TextView composer_textview_location_selected;
	private View composer_buy_frame;
	private ProgressDialog upload_dialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.compose_activity);

		CacheObj cache = new CacheObj(this, getIntent().getStringExtra("cache_name"));
		// The login config file lives under the app's files directory, in the folder named by the
		// cache id.
		UtilFileObject file = new UtilFileObject(getFilesDir() + "/" + cache.getcacheId()
				+ "/cache/setting/" + getString(R.string.fobject_login_config));
		login_config = (HashMap<String, String>) file.read();
		// A missing file or missing userid leaves userid empty.
		if (login_config != null && login_config.get("userid") != null) {
			userid = login_config.get("userid");
		}

		composer_edittext_desc = (EditText) findViewById(R.id.composer_edittext_desc);
		composer_main_middle_img_preview = (ImageView) findViewById(R.id.composer_main_middle_img_preview);
		composer_textview_location_selected = (TextView) findViewById(R.id.composer_textview_location_selected);
		composer_buy_frame = findViewById(R.id.composer_buy_frame);

		findViewById(R.id.composer_header_button_back).setOnClickListener(this);
		findViewById(R.id.composer_header_button_upload).setOnClickListener(this);
		setupButton(R.id.composer_menubar_button_text, "button_text");
		setupButton(R.id.composer_menubar_button_photo, "button_photo");
		setupButton(R.id.composer_menubar_button_video, "button_video");
		setupButton(R.id.composer_menubar_button_location, "button_location");
		setupButton(R.id.composer_main_footer_button_buy, "button_selling");

		// the place: its name, else its coordinates
		String place = getIntent().getStringExtra("province_name");
		// The name wins over coordinates; with neither, place stays null and the line is hidden.
		if (place == null && getIntent().hasExtra("latitude")) {
			// Latitude "13.7" and longitude "100.5" show as "13.7, 100.5".
			place = getIntent().getStringExtra("latitude") + ", " + getIntent().getStringExtra("longitude");
		}
		composer_textview_location_selected.setText(place);
		// This visibility later decides whether upload sends the location values.
		composer_textview_location_selected.setVisibility(place == null ? View.GONE : View.VISIBLE);

		// String.valueOf turns a missing type into "null", which matches neither case and focuses
		// the text box.
		String type = String.valueOf(getIntent().getStringExtra("type"));
		if (type.equalsIgnoreCase("photo")) {
			// Goes through onClick so opening at once follows the same path as a tap.
			onClick(findViewById(R.id.composer_menubar_button_photo));
		} else if (type.equalsIgnoreCase("video")) {
			onClick(findViewById(R.id.composer_menubar_button_video));
		} else {
			composer_edittext_desc.requestFocus();
		}
	}

	// a part is offered unless its extra says "false"
	private void setupButton(int id, String extra) {
		View button = findViewById(id);
		button.setOnClickListener(this);
		// Only a "false" value, in any case, hides the button; a missing extra keeps it.
		if ("false".equalsIgnoreCase(getIntent().getStringExtra(extra))) {
			button.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.composer_header_button_back) {
			finish();
		} else if (id == R.id.composer_header_button_upload) {
			upload();
		} else if (id == R.id.composer_menubar_button_text) {
			composer_edittext_desc.requestFocus();
		} else if (id == R.id.composer_menubar_button_photo) {
			Intent i = new Intent(this, CameraCapture.class);
			// Video capture gets no FILE_TYPE extra, so media_type comes from whichever capture
			// returns.
			i.putExtra(CameraCapture.FILE_TYPE, CameraCapture.TYPE_PHOTO);
			startActivityForResult(i, REQUEST_CAMERA);
		} else if (id == R.id.composer_menubar_button_video) {
			startActivityForResult(new Intent(this, VideoCapture.class), REQUEST_CAMERA);
		} else if (id == R.id.composer_menubar_button_location) {
			// attaches or detaches the place
			composer_textview_location_selected.setVisibility(
					composer_textview_location_selected.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
		} else if (id == R.id.composer_main_footer_button_buy) {
			// The selling frame's visibility decides whether title and price are sent.
			composer_buy_frame.setVisibility(composer_buy_frame.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled capture or no data keeps the previous attachment.
		if (requestCode == REQUEST_CAMERA && resultCode == RESULT_OK && data != null) {
			media_path = data.getStringExtra(CameraCapture.FILE_FULLPATH);
			media_type = data.getStringExtra(CameraCapture.FILE_TYPE);
			// Anything that is not TYPE_PHOTO, including null, shows the video icon.
			if (CameraCapture.TYPE_PHOTO.equals(media_type)) {
				composer_main_middle_img_preview.setImageBitmap(BitmapFactory.decodeFile(media_path));
			} else {
				composer_main_middle_img_preview.setImageResource(R.drawable.icon_vdo);
			}
		}
	}

	private void upload() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("userid", userid);
		params.put("message", composer_edittext_desc.getText().toString());
		// Missing extras go into the map as null values.
		params.put("tags", getIntent().getStringExtra("tags"));
		params.put("lifestyle", getIntent().getStringExtra("lifestyle"));
		params.put("campaign_id", getIntent().getStringExtra("campaign_id"));
		// Location values are sent only while the place line is shown, so the location button can
		// detach them.
		if (composer_textview_location_selected.getVisibility() == View.VISIBLE) {
			params.put("latitude", getIntent().getStringExtra("latitude"));
			params.put("longitude", getIntent().getStringExtra("longitude"));
			params.put("place_id", getIntent().getStringExtra("place_id"));
			params.put("province_name", getIntent().getStringExtra("province_name"));
		}
		// Title and price are read only when the selling frame is open.
		if (composer_buy_frame.getVisibility() == View.VISIBLE) {
			params.put("title", ((EditText) findViewById(R.id.composer_buy_edittext_title)).getText().toString());
			params.put("price", ((EditText) findViewById(R.id.composer_buy_productstore_edittext_price)).getText().toString());
		}
		File media = media_path == null ? null : new File(media_path);
		// Anything that is not a photo, including no media, is sent as the "video" part with type
		// video/mp4.
		boolean photo = CameraCapture.TYPE_PHOTO.equals(media_type);

		// Not cancelable (last argument false), so it stays until showResult dismisses it.
		upload_dialog = ProgressDialog.show(this, null, getString(R.string.dialog_upload_text_01), true, false);
		UtilHttpConnection.postMultipart(this, getString(R.string.api_upload), params, null, null, null,
				photo ? "picture" : "video", photo ? "image/jpeg" : "video/mp4", media,
				"compose", null, 0, this, false);
	}

	@Override
	public void rendercallback(String data, String connectionKey) {
		boolean ok = false;
		try {
			// Success needs a JSON reply with code "200"; a reply that does not parse counts as
			// failure.
			ok = new JSONObject(data).optString("code").equals("200");
		} catch (Exception e) {
		}
		showResult(ok);
	}

	@Override
	public void errorcallback(String message) {
		showResult(false);
	}

	private void showResult(final boolean ok) {
		// Both callbacks end here, so the dismiss and the alert run on handler's thread.
		handler.post(new Runnable() {
			@Override
			public void run() {
				upload_dialog.dismiss();
				new AlertDialog.Builder(ComposeActivity.this)
						.setMessage(ok ? R.string.dialog_upload_text_02 : R.string.dialog_upload_text_03)
						.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Only success closes the composer; after a failure the text and
								// media stay for another try.
								if (ok) {
									finish();
								}
							}
						}).show();
			}
		});
	}
}
