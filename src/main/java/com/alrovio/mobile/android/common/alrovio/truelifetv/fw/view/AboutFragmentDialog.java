/*
 * Shows the about screen as a DialogFragment. It repeats the full-screen about fragment's
 * behaviour and adds two header controls on the left that dismiss the dialog, plus window sizing.
 * onCreateView first runs createSSO, which reads the user id and email from a config file; the
 * header's right button hands those values to AboutDialog. The view then wires the intro, call and
 * email rows, and the email row uses findGMailClient to target a package when one matches. The
 * window is resized to three quarters of the display in each direction while the view is being
 * built.
 */
package com.alrovio.mobile.android.common.alrovio.truelifetv.fw.view;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.ColorStateList;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alrovio.mobile.android.access_blocking.util.TrueAppUtility;
import com.alrovio.mobile.android.common.alrovio.truelifetv.fw.IntroductionActivity;
import com.alrovio.mobile.android.common.alrovio.truelifetv.fw.MainActivity;
import com.alrovio.mobile.android.common.alrovio.truelifetv.fw.R;
import com.alrovio.mobile.android.truelifecommon.Views.AboutDialog;
import com.alrovio.mobile.android.util.file.CacheObj;
import com.alrovio.mobile.android.util.file.UtilFileObject;

import java.util.HashMap;
import java.util.List;

public class AboutFragmentDialog extends DialogFragment{
	private TextView about_call_support ;
	private TextView about_email_support;
	private Button start_intro,def_header_bt_right;

	private CacheObj cache = null;
	private String fObject_config_name = "";
	private String fObject_config_path = "";
	private UtilFileObject file = null;
	private HashMap<String, String> login_config = null;
	private String EMAIL = "";
	private String USER_ID = "";
	private View include_header;
	private String Title = "";
	/**
	 * This constructor leaves Title at its initial value. Both constructors retain the instance,
	 * so Title survives configuration changes without an arguments bundle.
	 */
	public AboutFragmentDialog() {
		setRetainInstance(true);
	}

	public AboutFragmentDialog(String Title) {
		this.Title = Title;
		setRetainInstance(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Loads USER_ID and EMAIL before any listener is attached; the config file is reread each
		// time the view is created.
		createSSO();
		View v = LayoutInflater.from(getActivity())
				.inflate(R.layout.about_fragment, null);
		include_header =v.findViewById(R.id.include_header);
		TextView def_header_title=(TextView) include_header.findViewById(R.id.def_header_title);
		def_header_title.setText(Title);
		def_header_bt_right = (Button) include_header.findViewById(R.id.def_header_bt_right);
		def_header_bt_right.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        try {
			// If colour parsing fails, the exception is only printed and the default text colour
			// stays.
			def_header_bt_right.setTextColor(ColorStateList.createFromXml(getResources(), getResources().getXml(R.drawable.new_button_1_text1)));
		} catch (Exception e) {
			e.printStackTrace( );
		}
        def_header_bt_right.setBackgroundResource(R.color.transparent);
        // The left container and the left button both get a dismiss listener, so a tap on either
        // closes the dialog.
        View def_header_bt_left0 = include_header.findViewById(R.id.def_header_bt_left0);
        def_header_bt_left0.setVisibility(View.VISIBLE);
        Button def_header_bt_left = (Button) include_header.findViewById(R.id.def_header_bt_left1);
        // The left button gets wrap-content LinearLayout params, while the right button gets
        // FrameLayout params.
        def_header_bt_left.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        try {
            def_header_bt_left.setTextColor(ColorStateList.createFromXml(getResources(),getResources().getXml(R.drawable.new_button_1_text1)));
        } catch (Exception e) {
            e.printStackTrace();
        }
        def_header_bt_left.setBackgroundResource(R.color.transparent);
        def_header_bt_left.setText("Back    ");
        def_header_bt_left.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// getDialog() returns a dialog only while this fragment is shown as a dialog.
				getDialog().dismiss();
				
			}
		});
        def_header_bt_left0.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getDialog().dismiss();
				
			}
		});
		start_intro = (Button) v.findViewById(R.id.start_intro);
		// Outside MainActivity, the intro button keeps its layout visibility and has no listener.
		if(getActivity() instanceof MainActivity){
			start_intro.setVisibility(View.VISIBLE);
			start_intro.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(),
							IntroductionActivity.class);
					startActivity(intent);
				}
			});
		}
		about_call_support = (TextView)v. findViewById(R.id.about_call_support); 
		about_call_support.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// A non-zero phone type offers the call; zero shows an error alert with only an OK
				// button.
				int type = TrueAppUtility.getPhoneType(getActivity());
				if (type != 0) {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							getActivity());
					builder.setIcon(R.drawable.ic_launcher2);
					builder.setTitle(getString(R.string.app_name));
					builder.setMessage("Call 02-000-0000");
					builder.setPositiveButton(R.string.button_cancel, null);
					// Cancel, the positive button, has no listener and just closes the alert; the
					// negative button fires ACTION_CALL directly to the R.string.call_support
					// number.
					builder.setNegativeButton(R.string.button_call_support,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									startActivity(new Intent(Intent.ACTION_CALL, Uri
											.parse("tel:"
													+ getString(R.string.call_support))));
								}
							});
					builder.show();
				} else {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							getActivity());
					builder.setIcon(R.drawable.ic_launcher2);
					builder.setTitle(getString(R.string.app_name));
					builder.setMessage(getString(R.string.error_msg_019));
					builder.setPositiveButton(R.string.button_ok, null);
					builder.show();
				}
			}
		});
		def_header_bt_right.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Opens AboutDialog with the values createSSO loaded, then calls clickFeedback()
				// once it is showing.
				AboutDialog dialog = new AboutDialog(
						getActivity(),
						getString(R.string.app_name),
						USER_ID,
						EMAIL,
						null);
				dialog.show();
				dialog.clickFeedback();
				
			}
		});
		// size the dialog to three quarters of the screen
		Display display = getActivity().getWindowManager().getDefaultDisplay();
        // Integer arithmetic takes off a quarter: a 1080x1920 display gives 1080-270=810 by
        // 1920-480=1440, and for a width of 1081, 1081/4 truncates to 270, giving 811. getDialog()
        // must already return the dialog at this point in onCreateView.
        getDialog().getWindow().setLayout((int)(display.getWidth()-(display.getWidth()/4)), (int)(display.getHeight()-(display.getHeight()/4)));
		
		about_email_support = (TextView)v. findViewById(R.id.about_email_support);
		about_email_support.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// With no matching package, a message/rfc822 ACTION_SEND lets the chooser list
				// mail-capable apps; otherwise the chooser gets the package-bound intent.
				if (findGMailClient() == null) {
					Intent email = new Intent(Intent.ACTION_SEND);
					email.setType("message/rfc822");
					email.putExtra(android.content.Intent.EXTRA_EMAIL,
							new String[] { "admin@mail.example" });
					email.putExtra(android.content.Intent.EXTRA_SUBJECT,
							"Android Support");
					startActivity(Intent.createChooser(email, ""));
				} else {
					Intent email = findGMailClient();
					email.putExtra(android.content.Intent.EXTRA_EMAIL,
							new String[] { "admin@mail.example" });
					email.putExtra(android.content.Intent.EXTRA_SUBJECT,
							"Android Support");
					startActivity(Intent.createChooser(email, ""));
				}
			}
		}

		);

		return v;
	}
	
	/**
	 * Returns a text/plain ACTION_SEND bound to the first resolved package matching a prefix,
	 * trying prefixes in array order, or null when none match.
	 */
	public Intent findGMailClient() {
		String[] facebookApps = { "com.google.android.gm" };
		Intent facebookIntent = new Intent(Intent.ACTION_SEND);
		facebookIntent.setType("text/plain");

		final PackageManager packageManager = getActivity().getPackageManager();
		List<ResolveInfo> list = packageManager.queryIntentActivities(
				facebookIntent, PackageManager.MATCH_DEFAULT_ONLY);

		for (int i = 0; i < facebookApps.length; i++) {
			for (ResolveInfo resolveInfo : list) {
				String p = resolveInfo.activityInfo.packageName;
				if (p != null && p.startsWith(facebookApps[i])) {
					facebookIntent.setPackage(p);
					return facebookIntent;
				}
			}
		}
		return null;
	}
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	/**
	 * Reads the object stored at
	 * getFilesDir()/<cacheId>/cache/setting/<R.string.fobject_login_config>, creating the
	 * directory first with chkDir. The fragment must be attached.
	 */
	public void createSSO() {
		cache = new CacheObj(getActivity(), getString(R.string.cache_name));
		fObject_config_name = getString(R.string.fobject_login_config);
		fObject_config_path = getActivity().getFilesDir() + "/"
				+ this.cache.getcacheId() + "/cache/setting";
		UtilFileObject.chkDir(fObject_config_path);
		file = new UtilFileObject(fObject_config_path + "/"
				+ fObject_config_name);
		login_config = (HashMap<String, String>) file.read();
		// A null map from read() makes get() throw, and the catch sets USER_ID to ""; non-string
		// values pass through String.valueOf.
		try {
			Object userid = login_config.get("userid");
			this.USER_ID = userid != null ? String.valueOf(userid) : "";
		} catch (Exception e) {
			this.USER_ID = "";

		}
		// EMAIL falls back the same way, with the exception printed.
		try {
			Object email = login_config.get("email");
			this.EMAIL = email != null ? String.valueOf(email) : "";
		} catch (Exception e) {
			e.printStackTrace();
			this.EMAIL = "";
		}
	}
}
