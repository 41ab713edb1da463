/*
 * Shows the item's title and thumbnail with a message box; Post sends a setStatus request to
 * AlrovioAPIs.STATUS_API with the message, the item's id, title, share_url and thumbnail, and the
 * signed-in user's id. The reply goes through StatusResultParser: code 200 leads to done(null),
 * and any other code, a parse failure or a connection error leads to done(reason). done posts to
 * handle, re-enables Post, and either closes the page with a toast or shows the reason so the user
 * can post again. onDestroy clears handle so a late reply changes nothing.
 */
package com.alrovio.mobile.android.common.alrovio.truelifetv.fw.view;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.alrovio.mobile.android.callback.ResponseCallback;
import com.alrovio.mobile.android.common.alrovio.truelifetv.fw.MainActivity;
import com.alrovio.mobile.android.common.alrovio.truelifetv.fw.R;
import com.alrovio.mobile.android.service.theone.api.AlrovioAPIs;
import com.alrovio.mobile.android.service.theone.json.StatusResultParser;
import com.alrovio.mobile.android.util.http.UtilHttpConnection;

import java.net.URLEncoder;
import java.util.HashMap;

/**
 * Shares a news item (id, title, description, thumbnail, share_url) to the in-house social
 * network: posts it with the user's message as a status of the signed-in user.
 */
public class ShareFragment extends Fragment implements View.OnClickListener, ResponseCallback {
	/**
	 * The item being shared; keys read are id, title, description, thumbnail and share_url.
	 */
	private HashMap<String, String> data;
	private EditText share_fragment_msg;
	private Button share_fragment_post;
	/**
	 * Runs done's UI work on the creating thread; null after onDestroy.
	 */
	private Handler handle = new Handler();

	public ShareFragment(HashMap<String, String> data) {
		this.data = data;
		// Keeps this instance and its item across activity re-creation.
		setRetainInstance(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.share_fragment, null);
		View include_header = v.findViewById(R.id.include_header);
		((TextView) include_header.findViewById(R.id.def_header_title)).setText(R.string.share_title);
		include_header.findViewById(R.id.def_header_bt_right).setVisibility(View.INVISIBLE);
		include_header.findViewById(R.id.def_header_bt_right1).setVisibility(View.INVISIBLE);
		View def_header_bt_left0 = include_header.findViewById(R.id.def_header_bt_left0);
		def_header_bt_left0.setVisibility(View.VISIBLE);
		def_header_bt_left0.setOnClickListener(this);
		Button def_header_bt_left1 = (Button) include_header.findViewById(R.id.def_header_bt_left1);
		def_header_bt_left1.setText("Back  ");
		def_header_bt_left1.setBackgroundResource(R.color.transparent);
		def_header_bt_left1.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		def_header_bt_left1.setOnClickListener(this);

		((TextView) v.findViewById(R.id.share_fragment_title)).setText(String.valueOf(data.get("title")));
		new AQuery(getActivity()).id(v.findViewById(R.id.share_fragment_image)).progress(v.findViewById(R.id.share_fragment_image_progress))
				.image("http://images.example/file.php?size=300x215&image=" + data.get("thumbnail"));
		share_fragment_msg = (EditText) v.findViewById(R.id.share_fragment_msg);
		share_fragment_post = (Button) v.findViewById(R.id.share_fragment_post);
		share_fragment_post.setOnClickListener(this);
		return v;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.share_fragment_post) {
			// Disabled so a second tap cannot post again while a request is out; done turns it
			// back on either way.
			share_fragment_post.setEnabled(false);
			// values go out as given, so each is encoded here
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("module", "status");
			params.put("method", "setStatus");
			params.put("apiKey", "YOUR_API_KEY");
			// Assumes a signed-in user: getLoginConfig() must return a map here.
			params.put("user_id", String.valueOf(((MainActivity) getActivity()).getLoginConfig().get("userid")));
			params.put("msg", URLEncoder.encode(share_fragment_msg.getText().toString()));
			params.put("ref_id", URLEncoder.encode(String.valueOf(data.get("id"))));
			params.put("title", URLEncoder.encode(String.valueOf(data.get("title"))));
			params.put("link", URLEncoder.encode(String.valueOf(data.get("share_url"))));
			params.put("thumbnail", URLEncoder.encode(String.valueOf(data.get("thumbnail"))));
			params.put("fmt", "json");
			// The reply goes to rendercallback, a connection failure to errorcallback.
			UtilHttpConnection.get(getActivity(), AlrovioAPIs.STATUS_API, params, "setStatus", null, 0, this, false, true);
		} else {
			getActivity().getSupportFragmentManager().popBackStack();
		}
	}

	@Override
	public void rendercallback(String datas, String key) {
		// Start empty, so a reply that does not parse counts as a failure with an empty reason.
		String code = "", description = "";
		try {
			HashMap<String, Object> result = new StatusResultParser(datas).getResult();
			code = String.valueOf(result.get("code"));
			description = String.valueOf(result.get("description"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Only "200" counts; String.valueOf turns a missing code into "null", which fails.
		if (code.equals("200"))
			done(null);
		else
			done(description);
	}

	@Override
	public void errorcallback(String msg) {
		// The connection's message becomes the reason shown to the user.
		done(msg);
	}

	// null: shared, back to the news; else the reason, and the user may try again
	private void done(final String error) {
		// After onDestroy nothing is posted and the page is left alone.
		if (handle != null)
			handle.post(new Runnable() {
				@Override
				public void run() {
					// Re-enabled on both outcomes so a failed post can be retried.
					share_fragment_post.setEnabled(true);
					if (error == null) {
						Toast.makeText(getActivity(), R.string.share_done, Toast.LENGTH_SHORT).show();
						getActivity().getSupportFragmentManager().popBackStack();
					} else {
						// The alert shows the generic error text and the reason on the next line.
						new AlertDialog.Builder(getActivity()).setMessage(getString(R.string.error_msg_002) + "\n" + error).setPositiveButton("OK", null).show();
					}
				}
			});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Lets done skip its UI work once the fragment is gone.
		handle = null;
	}
}
