/*
 * Shows and edits the signed-in user's profile. onCreateView reads the saved login settings file
 * for the user id, access token and clock offset, builds the screen, sends a
 * get_profile_by_access_token request and loads the avatar, while onResume asks the social hub for
 * the two connection states. Each network reply returns through rendercallback tagged with the
 * connection key given on its request, and that key's branch parses the reply and posts UI changes
 * onto handler. Edit dialogs and the date picker first write the new value into its TextView, then
 * updateProfile reads every field back from the screen and sends the whole profile at once. Picked
 * or captured photos go through a confirm dialog and a multipart upload, after which the avatar is
 * reloaded.
 */
package com.alrovio.mobile.android.common.alrovio.truelifetv.fw.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.alrovio.mobile.android.access_blocking.util.TrueAppUtility;
import com.alrovio.mobile.android.callback.ResponseCallback;
import com.alrovio.mobile.android.common.alrovio.truelifetv.fw.MainActivity;
import com.alrovio.mobile.android.common.alrovio.truelifetv.fw.NewPasswordActivity;
import com.alrovio.mobile.android.common.alrovio.truelifetv.fw.R;
import com.alrovio.mobile.android.service.socialhub.api.SocialHubAPIs;
import com.alrovio.mobile.android.service.socialhub.json.SocialHubConnectResultParser;
import com.alrovio.mobile.android.service.socialhub.model.BeanGetSocialHubConnection;
import com.alrovio.mobile.android.service.sso.api.SSOAPIs;
import com.alrovio.mobile.android.service.sso.json.SSOResultParser;
import com.alrovio.mobile.android.service.sso.model.BeanGetProfileByAccessToken;
import com.alrovio.mobile.android.service.sso.model.BeanUpdateProfileByUserId;
import com.alrovio.mobile.android.service.sso.model.BeanUploadAvatar;
import com.alrovio.mobile.android.service.theone.json.ProfileResultParser;
import com.alrovio.mobile.android.service.theone.model.profile.BeanGetProfile;
import com.alrovio.mobile.android.service.theone.model.profile.BeanUpdateProfile;
import com.alrovio.mobile.android.util.UtilGenerator;
import com.alrovio.mobile.android.util.UtilNetwork;
import com.alrovio.mobile.android.util.file.CacheObj;
import com.alrovio.mobile.android.util.file.UtilFileObject;
import com.alrovio.mobile.android.util.http.UtilHttpConnection;
import com.alrovio.mobile.android.util.imageloader.CacheImageLoader;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONException;

/**
 * Serves as the click listener for every profile row and the photo action sheet, and as the
 * ResponseCallback for every request it sends, so onClick dispatches on view id and rendercallback
 * on connection key.
 */
public class ProfileFragment extends Fragment implements OnClickListener, ResponseCallback {
	private Button		def_header_bt_right;
	private TextView	def_header_title;
	private View		include_header;
	/**
	 * Header text passed to the constructor and put into the header title in onCreateView.
	 */
	String Title="";
	/**
	 * Offset added to UtilGenerator.getMilisec() whenever a request token is built; read from the
	 * login config key "timestamp" and left at 0 when that key is missing or not a number.
	 */
	private long		DIV_TIME 					= 0;
	private CacheObj 	cache 						= null;
	private String 		fObject_config_name 		= "";
	/**
	 * Settings folder under the app's private files directory, keyed by the cache id; the login
	 * config file is read from here.
	 */
	private String 		fObject_config_path 		= "";
	private String 		fObject_config_imgpath 		= "";

	private UtilFileObject							 file = null;
	/**
	 * Map read from the login config file; it supplies userid, access_token, msisdn, email,
	 * employee_id and timestamp. Requests and settings URLs read it, so onCreateView must have run
	 * before any of them.
	 */
	private HashMap<String, String> 								login_config = null;
	private Bundle 									extras    				= null;
	/**
	 * Created with the no-argument constructor, so it is bound to the looper of the thread that
	 * builds the fragment. Reply callbacks post all view changes through it; onDestroy sets it to
	 * null and both callbacks check for null, so replies arriving after destroy are dropped.
	 */
	public	Handler 								handler 				= new Handler();
	private AlertDialog.Builder						builder   				= null;
	private BeanGetProfile 							param 					= null;
	private BeanUploadAvatar 						param_upload 			= null;
	private BeanUpdateProfile 						param_update 			= null;
	private BeanUpdateProfileByUserId 				param_updateprofile_byUserId 			= null;
	private BeanGetProfileByAccessToken 				param_getprofile_access_token 			= null;
	/**
	 * Set from social hub replies; once true, the matching isFBConnect()/isTWConnect() method
	 * sends no further request, so a connected state is not checked again on later resumes. The
	 * fields share their names with those methods.
	 */
	private boolean													isFBConnect				= false;
	private boolean													isTWConnect				= false;
	private BeanGetSocialHubConnection 											   			param_social				= null;
	private SocialHubConnectResultParser												   	json_social					= null;

	private String 													via 						= "";
	/**
	 * Device id from UtilGenerator; goes into every SSO token and request bean.
	 */
	private String 													UID 						= "";
	private String 													token 						= "";
	/**
	 * String.valueOf of the "userid" entry, so a missing key becomes the text "null" rather than a
	 * null reference.
	 */
	private String 													USER_ID 					= "";
	private String 													FILE_NAME 					= "";
	private String 													api_avatar 					= "";
	/**
	 * Holds the raw token after onCreateView; updateProfile overwrites it with the URL-encoded
	 * form before sending.
	 */
	private String 													ACCESS_TOKEN 				= "";
	/**
	 * Shown in the account row: the msisdn when present, otherwise the email (see onCreateView).
	 */
	private String 													ACCOUNT											= "";
	/**
	 * Filesystem path of the last picked or captured image, set in onActivityResult and read again
	 * when the upload_avatar reply redraws the thumbnail.
	 */
	private String 													file_path 					= null;
	/**
	 * For a capture, the empty MediaStore row inserted before launching the camera; for a pick,
	 * the content URI returned by the chooser. onActivityResult resolves or deletes it.
	 */
	private Uri 																uri_selected 			= null;
	/**
	 * Request codes that tell onActivityResult which of the two photo flows returned.
	 */
	private int REQCODE_CHOOSE_PIX 																= 1;
	private int REQCODE_TAKE_PHOTO 																= 2;

	/**
	 * Whether the photo action sheet is meant to be open; openActionFrame flips it before starting
	 * the animation, so a second tap mid-animation reverses direction.
	 */
	private boolean													opened_action_frame 	= false;
	private ImageView 							profilesetting_profile_image_thumb 				= null;
	private LinearLayout 						profilesetting_profile_image_frame 				= null;
	private LinearLayout 						profile_setting_displayname_button 				= null;
	private LinearLayout 						profile_setting_firstname_button 				= null;
	private LinearLayout 						profile_setting_lastname_button 				= null;
	private LinearLayout 						profile_setting_gender_button 					= null;
	private LinearLayout 						profile_setting_change_password_button 			= null;
	private LinearLayout 						profile_setting_lifestyle_setting_button 		= null;
	private RelativeLayout						profilesetting_profile_fb_frame_button			= null;
	private RelativeLayout						profilesetting_profile_tw_frame_button			= null;
	private RelativeLayout 						profilesetting_profile_notification_setting 	= null;
	private LinearLayout 						profilesetting_profile_social_setting 			= null;
	private LinearLayout 						profilesetting_profile_privacy_setting 			= null;
	private LinearLayout 						profile_setting_payment_setting_button 			= null;
	private ImageView                           profile_setting_fb                              =null;
	private ImageView                           profile_setting_tw                              =null;
	private ImageView 						    profile_setting_fb_arrow						= null;
	private ImageView 						    profile_setting_tw_arrow						= null;
	private TextView 							profile_setting_account_text 					= null;
	private TextView 							profile_setting_displayname_text 				= null;
	private TextView 							profile_setting_firstname_text 					= null;
	private TextView 							profile_setting_lastname_text 					= null;
	private TextView 							profile_setting_gender_text 					= null;
	private TextView 							profile_setting_birthday_text 					= null;
	private TextView 							profile_setting_email_text 						= null;
	private TextView 							profile_setting_mobile_text 					= null;
	private TextView 							profile_setting_iservicee_text 					= null;
	private RelativeLayout 						profilesetting_action_frame 					= null;
	private Button 								profilesetting_button_capture_a_photo 			= null;
	private Button 								profilesetting_button_choose_photo 				= null;
	private Button 								profilesetting_button_cancel 					= null;
	private LinearLayout 						profilesetting_loadingframe 					= null;
	/**
	 * Birthday parts in Calendar form, with mMonth 0-based. They start as today's date and are
	 * replaced by the profile reply or the date picker; updateProfile and updateDisplay format
	 * them.
	 */
	private int 								mDay 											= 0;
	private int 								mYear 											= 0;
	private int 								mMonth											= 0;
	private int 								mHour 											= 0;
	private int 								mMinute 										= 0;
	/**
	 * Dialog ids; DATE_DIALOG_ID is the one handed to the activity's showDialog for the birthday
	 * picker.
	 */
	static final int 							TIME_DIALOG_ID 									= 0;
	public static final int 							DATE_DIALOG_ID 									= 1;
	private SSOResultParser 					json_avatar 									= null;
	private ProfileResultParser 				json_profile 									= null;
	/**
	 * The "data" map of the most recent profile reply. It is assigned on the callback thread and
	 * read inside the runnables posted to handler.
	 */
	private HashMap<String, Object> 			data_profile_hm 								= null;
	/**
	 * Connection keys for the two social hub requests; rendercallback compares incoming keys
	 * against them case-insensitively to tell which service replied.
	 */
	private String tw_connection_key= "hasConnection|twitter";
	private String fb_connection_key= "hasConnection|facebook";
	/**
	 * Multipart form fields (userid, method) for the file upload, built in the File overload of
	 * uploadPicture.
	 */
	HashMap<String, String> param_update_avatar 					= null;
	/**
	 * Connection key of the multipart avatar upload; its reply only hides the loader and reloads
	 * the avatar from the server.
	 */
	private String upload_avatar_connection_key 					= "upload_alrovio_avatar";



	/**
	 * setRetainInstance(true) keeps this object across activity recreation, so onCreateView runs
	 * again on the same instance with its fields, including the birthday parts and connection
	 * flags, still set.
	 */
	public ProfileFragment(String header_title) {
		super();
		this.Title =header_title;
		setRetainInstance(true);
	}
	/** MainActivity's birthday picker hands the date chosen on to this; it is shown and saved. */
	public DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
		// updateDisplay runs before updateProfile so the birthday text is no longer empty; with
		// empty text updateProfile would send "0000-00-00" instead of the chosen date.
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			mYear = year;
			mMonth = monthOfYear;
			mDay = dayOfMonth;
			updateDisplay();
			updateProfile();
		}
	};
	/**
	 * Stores hour and minute and redraws the birthday text; updateDisplay shows only the date, so
	 * the time does not appear on screen.
	 */
	private TimePickerDialog.OnTimeSetListener mTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			mHour = hourOfDay;
			mMinute = minute;
			updateDisplay();
		}
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Nulling the handler makes errorcallback and rendercallback skip any reply that arrives
		// after the fragment is destroyed.
		handler=null;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		cache = new CacheObj(getActivity(), getString(R.string.cache_name));
		fObject_config_name 		= getString(R.string.fobject_login_config);
		// Folder path is built from the private files directory plus the cache id, so it has to
		// match where the login step saved the config.
		fObject_config_path 		= getActivity().getFilesDir() + "/" + cache.getcacheId() + "/cache/setting";
		fObject_config_imgpath 		= Environment.getExternalStorageDirectory() + "/" + cache.getcacheId() + "/cache/picture";

		file 				= new UtilFileObject(fObject_config_path + "/" + fObject_config_name);
		// file.read() returns an Object that is cast to the map; the config file has to exist
		// already, since login_config is dereferenced right after.
		login_config 		= (HashMap<String, String>) file.read();

		UID = UtilGenerator.getDeviceID(getActivity());
		// String.valueOf turns an absent entry into "null", which then travels into request
		// parameters and URLs as that text.
		USER_ID = String.valueOf(login_config.get("userid"));
		ACCESS_TOKEN = String.valueOf(login_config.get("access_token"));
		try
		{
			// Any failure here, including a missing key that String.valueOf turns into "null",
			// falls back to an offset of 0.
			DIV_TIME = Long.parseLong(String.valueOf((login_config.get("timestamp"))));
		}
		catch(Exception e)
		{
			DIV_TIME = 0;
		}

		// String.valueOf maps a missing msisdn to "null", so this compare catches both an absent
		// key and a stored literal "null" and then shows the email instead.
		if(String.valueOf(login_config.get("msisdn")).equalsIgnoreCase("null")) ACCOUNT = String.valueOf(login_config.get("email"));
		else
			ACCOUNT = String.valueOf(login_config.get("msisdn"));

		// get the current date
		final Calendar c = Calendar.getInstance();
		// Today's date is the fallback until the profile reply supplies a birthday; updateProfile
		// would send it if the birthday text were set without a reply.
		mYear = c.get(Calendar.YEAR);
		mMonth = c.get(Calendar.MONTH);
		mDay = c.get(Calendar.DAY_OF_MONTH);

		// Inflated with no parent, so layout params from the root's XML attributes are not applied
		// against the container.
		View v = LayoutInflater.from(getActivity()).inflate(R.layout.profilesetting_fregment, null);
		
		include_header= v.findViewById(R.id.include_header);
		def_header_title=(TextView)include_header.findViewById(R.id.def_header_title);
		 def_header_title.setText(Title);
		 final Button def_header_bt_left1=(Button)include_header.findViewById(R.id.def_header_bt_left1);
		 def_header_bt_right=(Button)include_header.findViewById(R.id.def_header_bt_right);
		 Button def_header_bt_right1=(Button)include_header.findViewById(R.id.def_header_bt_right1);
		 ImageView def_header_bt_left0=(ImageView)include_header.findViewById(R.id.def_header_bt_left0);
		 // The shared header is reshaped for this screen: both right buttons are hidden, the left
		 // icon is shown and the left text button becomes a transparent "Back".
		 def_header_bt_right1.setVisibility(View.INVISIBLE);
		 def_header_bt_right.setVisibility(View.INVISIBLE);
		 def_header_bt_left0.setVisibility(View.VISIBLE);
		 def_header_bt_left1.setText("Back  ");
		 def_header_bt_left1.setBackgroundResource(R.color.transparent);
		 try {
			// Text colour comes from an XML colour state list; if loading it fails, the button
			// keeps its default colour and the trace is printed.
			def_header_bt_left1.setTextColor(ColorStateList.createFromXml(getResources(), getResources().getXml(R.drawable.new_button_1_text1)));
		} catch (Exception e) {
			e.printStackTrace();
		}
		 def_header_bt_left1.setLayoutParams(new  LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		 def_header_bt_left1.setOnClickListener(new OnClickListener() {
	           @Override
	           public void onClick(View view) {
	        	   // Back pops the fragment back stack, returning to whatever fragment was stacked
	        	   // before this one.
	        	   FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
	    			fragmentManager.popBackStack();
	           }
		 });
		 
		 def_header_bt_left0.setOnClickListener(new OnClickListener() {
	           @Override
	           public void onClick(View view) {
	        	   // The icon forwards to the text button so both run the same back-stack pop.
	        	   def_header_bt_left1.performClick();
	           }
		 });
		
		profilesetting_profile_image_thumb 				= (ImageView) v.findViewById(R.id.profilesetting_profile_image_thumb);
		profilesetting_profile_image_frame 				= (LinearLayout) v.findViewById(R.id.profilesetting_profile_image_frame);
		profile_setting_displayname_button 				= (LinearLayout) v.findViewById(R.id.profile_setting_displayname_button);
		profile_setting_firstname_button 				= (LinearLayout) v.findViewById(R.id.profile_setting_firstname_button);
		profile_setting_lastname_button 				= (LinearLayout) v.findViewById(R.id.profile_setting_lastname_button);
		profile_setting_gender_button 					= (LinearLayout) v.findViewById(R.id.profile_setting_gender_button);
		profile_setting_change_password_button 			= (LinearLayout) v.findViewById(R.id.profile_setting_change_password_button);
		profile_setting_lifestyle_setting_button 		= (LinearLayout) v.findViewById(R.id.profile_setting_lifestyle_setting_button);
		profilesetting_profile_notification_setting 	= (RelativeLayout) v.findViewById(R.id.profilesetting_profile_notification_setting);
		profilesetting_profile_social_setting 			= (LinearLayout) v.findViewById(R.id.profilesetting_profile_social_setting);
		profilesetting_profile_privacy_setting 			= (LinearLayout) v.findViewById(R.id.profilesetting_profile_privacy_setting);
		profile_setting_payment_setting_button 			= (LinearLayout) v.findViewById(R.id.profile_setting_payment_setting_button);
		profile_setting_iservicee_text 					= (TextView) v.findViewById(R.id.profile_setting_iservicee_text);
		profile_setting_fb						= (ImageView) v.findViewById(R.id.profile_setting_fb);
		profile_setting_tw						= (ImageView) v.findViewById(R.id.profile_setting_tw);
		profile_setting_account_text 					= (TextView) v.findViewById(R.id.profile_setting_account_text);
		profile_setting_displayname_text 				= (TextView) v.findViewById(R.id.profile_setting_displayname_text);
		profile_setting_firstname_text 					= (TextView) v.findViewById(R.id.profile_setting_firstname_text);
		profile_setting_lastname_text 					= (TextView) v.findViewById(R.id.profile_setting_lastname_text);
		profile_setting_gender_text 					= (TextView) v.findViewById(R.id.profile_setting_gender_text);
		profile_setting_birthday_text 					= (TextView) v.findViewById(R.id.profile_setting_birthday_text);
		profile_setting_email_text 						= (TextView) v.findViewById(R.id.profile_setting_email_text);
		profile_setting_mobile_text 					= (TextView) v.findViewById(R.id.profile_setting_mobile_text);
		profilesetting_action_frame 					= (RelativeLayout) v.findViewById(R.id.profilesetting_action_frame);
		profilesetting_button_capture_a_photo 			= (Button) v.findViewById(R.id.profilesetting_button_capture_a_photo);
		profilesetting_button_choose_photo 				= (Button) v.findViewById(R.id.profilesetting_button_choose_photo);
		profilesetting_button_cancel 					= (Button) v.findViewById(R.id.profilesetting_button_cancel);
		profile_setting_account_text.setText(ACCOUNT);
		profilesetting_loadingframe 					=(LinearLayout) v.findViewById(R.id.profilesetting_loadingframe);
		// Loading overlay starts hidden; updateProfile and the uploads show it, and the reply
		// branches hide it again.
		profilesetting_loadingframe.setVisibility(View.GONE);
		// The action frame and loading frame have no case in onClick, but registering a listener
		// makes them clickable, so they take taps that would otherwise reach the rows beneath
		// them.
		profilesetting_action_frame.setOnClickListener(this);
		profilesetting_button_cancel.setOnClickListener(this);
		profilesetting_button_choose_photo.setOnClickListener(this);
		profilesetting_button_capture_a_photo.setOnClickListener(this);
		profilesetting_profile_image_frame.setOnClickListener(this);
		profile_setting_displayname_button.setOnClickListener(this);
		profile_setting_firstname_button.setOnClickListener(this);
		profile_setting_lastname_button.setOnClickListener(this);
		profile_setting_gender_button.setOnClickListener(this);
		// The email and mobile TextViews are clickable themselves instead of through a row
		// container.
		profile_setting_email_text.setOnClickListener(this);
		profile_setting_mobile_text.setOnClickListener(this);

		profilesetting_loadingframe.setOnClickListener(this);
		profile_setting_birthday_text.setOnClickListener(this);
		profilesetting_profile_social_setting.setOnClickListener(this);
		profile_setting_change_password_button.setOnClickListener(this);
		profilesetting_profile_privacy_setting.setOnClickListener(this);
		profile_setting_lifestyle_setting_button.setOnClickListener(this);
		profilesetting_profile_notification_setting.setOnClickListener(this);
		profile_setting_payment_setting_button.setOnClickListener(this);
		profile_setting_iservicee_text.setOnClickListener(this);
		try {

			// Token is built from the device id, the method name and the current time plus
			// DIV_TIME, then URL-encoded. Any exception while building or sending is swallowed,
			// leaving the fields empty with no loader and no message.
			token= SSOAPIs.generateToken(UID, "get_profile_by_access_token", String.valueOf(UtilGenerator.getMilisec() + DIV_TIME)); 
			token = URLEncoder.encode(token, "UTF-8");
			param_getprofile_access_token	= new BeanGetProfileByAccessToken(token,UID);
			// The access token is URL-encoded here separately; the stored ACCESS_TOKEN field keeps
			// its raw form until updateProfile.
			param_getprofile_access_token.setACCESS_TOKEN(URLEncoder.encode(String.valueOf(login_config.get("access_token")), "UTF-8"));
			param_getprofile_access_token.setCARRIER_NAME(URLEncoder.encode(UtilNetwork.getNetworkOperatorName(getActivity()), "UTF-8"));
			param_getprofile_access_token.setCOUNTRY_CODE(UtilNetwork.getCountryCode(getActivity()));
			// The reply comes back through rendercallback with the key
			// get_profile_by_access_token, which fills the fields and the birthday.
			UtilHttpConnection.get(getActivity(), "http://auth-adapter.example/rest/", param_getprofile_access_token.getParamObj(), "get_profile_by_access_token",cache, 0, this, false, false);

		} catch (Exception e) {
		}
		// Avatar loading is separate from the profile request and starts as soon as the request
		// has been handed off.
		displayAvatar();
		return v;
	}

	@Override
		public void onSaveInstanceState(Bundle outState) {
			super.onSaveInstanceState(outState);
			
		}

	@Override
	public void onClick(View v) {
		// Dispatch on the tapped view's id; ids with no case, such as the action and loading
		// frames, fall to default and do nothing.
		switch (v.getId()) {
		case R.id.profile_setting_displayname_button:
			// Each edit dialog is keyed by a string resource id, and showDialogWithInput uses the
			// same id for its title.
			showDialogWithInput(R.string.profilesetting_editview_text_001);
			break;
			case R.id.profile_setting_payment_setting_button: 
				// The payment, privacy, notification and social cases share one pattern: a title
				// plus a settings-page URL carrying userid and access_token as query parameters,
				// pushed as a LevelDViewFragment under the tag "leveld".
				HashMap<String, Object> noti_payment_param	= new HashMap<String, Object>();
				noti_payment_param.put("title", (String)(getString(R.string.profilesetting_textview_013)));
				noti_payment_param.put("url", (String)(getString(R.string.api_setting_payment)+"?m_ssoid="+String.valueOf(login_config.get("userid"))+"&m_accesstoken="+String.valueOf(login_config.get("access_token"))));
				((MainActivity) getActivity()).stackFragment(new LevelDViewFragment(noti_payment_param, true, true), "leveld");
				break;
		case R.id.profilesetting_profile_privacy_setting:
			HashMap<String, Object> privacy_setting_param	= new HashMap<String, Object>();
			privacy_setting_param.put("title", (String)(getString(R.string.profilesetting_textview_015)));
			privacy_setting_param.put("url", (String)(getString(R.string.api_setting_privacy)+"?m_ssoid="+String.valueOf(login_config.get("userid"))+"&m_accesstoken="+String.valueOf(login_config.get("access_token"))));
			((MainActivity) getActivity()).stackFragment(new LevelDViewFragment(privacy_setting_param, true, true), "leveld");
			break;

		case R.id.profilesetting_profile_image_frame:
			// Tapping the avatar toggles the photo action sheet open or closed.
			openActionFrame();
			break;
		case R.id.profile_setting_firstname_button:
			showDialogWithInput(R.string.profilesetting_editview_text_002);
			break;
		case R.id.profile_setting_lastname_button:
			showDialogWithInput(R.string.profilesetting_editview_text_003);
			break;
		case R.id.profile_setting_gender_button:
			showDialogWithInput(R.string.profilesetting_editview_text_004);
			break;
				case R.id.profile_setting_birthday_text:
					// The dialog is owned by the activity through showDialog with this id, so the
					// birthday is not edited inside this fragment.
					getActivity().showDialog(DATE_DIALOG_ID);
					break;
		case R.id.profile_setting_email_text:
			showDialogWithInput(R.string.profilesetting_editview_text_005);
			break;
		case R.id.profile_setting_mobile_text:
			showDialogWithInput(R.string.profilesetting_editview_text_006);
			break;
		case R.id.profile_setting_change_password_button:
			  // Password change is a separate activity with nothing passed to it from here.
			  getActivity().startActivity(new Intent(getActivity(), NewPasswordActivity.class));
			break;
	case R.id.profilesetting_profile_notification_setting:
			HashMap<String, Object> noti_setting_param	= new HashMap<String, Object>();
			noti_setting_param.put("title", (String)(getString(R.string.profilesetting_textview_018)));
			noti_setting_param.put("url", (String)(getString(R.string.api_setting_notification)+"?m_ssoid="+String.valueOf(login_config.get("userid"))+"&m_accesstoken="+String.valueOf(login_config.get("access_token"))));
			((MainActivity) getActivity()).stackFragment(new LevelDViewFragment(noti_setting_param, true, true), "leveld");
			break;
			 		
	case R.id.profilesetting_profile_social_setting:
			HashMap<String, Object> social_setting_param	= new HashMap<String, Object>();
			social_setting_param.put("title", (String)(getString(R.string.profilesetting_textview_019)));
			social_setting_param.put("url", (String)(getString(R.string.api_setting_social)+"?m_ssoid="+String.valueOf(login_config.get("userid"))+"&m_accesstoken="+String.valueOf(login_config.get("access_token"))));
			((MainActivity) getActivity()).stackFragment(new LevelDViewFragment(social_setting_param, true, true), "leveld");
			break;

				case R.id.profile_setting_iservicee_text:  
					// getApplicationInfo throws NameNotFoundException when the package is absent,
					// so the flag ends up true only when that package is installed.
					boolean flashInstalled = false;
					try {
						PackageManager pm = getActivity().getPackageManager();
		                ApplicationInfo ai = pm.getApplicationInfo("com.adobe.flashplayer", 0);
		                
		                if(ai != null) {
		                    flashInstalled = true;
		                } else
		                    flashInstalled = false;
		            } catch (NameNotFoundException e) {
		                flashInstalled = false;
		            }
					
					// screen diagonal in inches
					DisplayMetrics metrics = new DisplayMetrics();
					getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
				 // Pixels divided by dots per inch gives inches per side, and the diagonal follows
				 // by Pythagoras. Example: 720x1280 px at 320 dpi on both axes gives w=2.25, h=4.0
				 // and a diagonal of sqrt(21.0625), about 4.59.
				 float w=(float) (metrics.widthPixels/metrics.xdpi);
				  float h=(float) (metrics.heightPixels/metrics.ydpi);
				 double inch=Math.sqrt(h*h+w*w);
				 
					String url = "https://account-portal.example/members/editProfile";
					// The constant base has no "?", so the first branch runs; the else lets a base
					// that already has a query get its parameters joined with "&".
					if(url.indexOf("?") == -1) {
						// Sends user id, token, app name, employee id, SIM operator, OS release,
						// screen diagonal and the package flag as query parameters.
						url += "?m_ssoid="+String.valueOf(login_config.get("userid"))+"&m_accesstoken="+String.valueOf(login_config.get("access_token"))+"&appname="+String.valueOf(getString(R.string.app_name))+"&emp="+String.valueOf(login_config.get("employee_id"))+"&carriername="+TrueAppUtility.getSimOperator(getActivity())+"&osversion="+Build.VERSION.RELEASE+"&screensize="+inch+"&isflash="+flashInstalled;
					} else {
						url += "&m_ssoid="+String.valueOf(login_config.get("userid"))+"&m_accesstoken="+String.valueOf(login_config.get("access_token"))+"&appname="+String.valueOf(getString(R.string.app_name))+"&emp="+String.valueOf(login_config.get("employee_id"))+"&carriername="+TrueAppUtility.getSimOperator(getActivity())+"&osversion="+Build.VERSION.RELEASE+"&screensize="+inch+"&isflash="+flashInstalled;
					}
					// ACTION_VIEW hands the URL to an outside app such as the browser instead of
					// the in-app LevelDViewFragment.
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					break;
		case R.id.profilesetting_button_capture_a_photo:
			// Capture needs mounted external storage, since the camera writes into a MediaStore
			// external-images row; otherwise only a toast is shown.
			String state = Environment.getExternalStorageState();
			if (state.equals(Environment.MEDIA_MOUNTED)) {
				Intent camera_intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// An empty image row is inserted first so the camera has a content URI to write to
				// through EXTRA_OUTPUT; uri_selected keeps it so onActivityResult can read it or
				// delete it.
				uri_selected = getActivity().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
				camera_intent.putExtra(MediaStore.EXTRA_OUTPUT, uri_selected);
				startActivityForResult(camera_intent, REQCODE_TAKE_PHOTO);
			} else {
				Toast.makeText(getActivity(), getActivity().getString(R.string.error_sdcard), Toast.LENGTH_SHORT).show();
			}

			break;
		case R.id.profilesetting_button_choose_photo:
			// Any app that returns image content can answer, shown through a system chooser titled
			// "Select photo".
			Intent fChooser = new Intent(Intent.ACTION_GET_CONTENT);
			fChooser.setType("image/*");
			startActivityForResult(Intent.createChooser(fChooser, "Select photo"), REQCODE_CHOOSE_PIX);
			break;
		case R.id.profilesetting_button_cancel:
			// Cancel is reachable only while the sheet is showing, so this toggle closes it.
			openActionFrame();
			break;

		default:break;
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only successful results from the two photo requests go on to upload; a non-OK pick does
		// nothing.
		if (resultCode == Activity.RESULT_OK && (requestCode == REQCODE_CHOOSE_PIX || requestCode == REQCODE_TAKE_PHOTO)) {
			if (requestCode == REQCODE_CHOOSE_PIX) {
				// A pick returns its URI in the result intent, while a capture already has
				// uri_selected from the insert done before launch.
				uri_selected = data.getData();
			}
			file_path = getRealPathFromURI(uri_selected);
			// The File argument selects the File/ByteArrayInputStream overload of uploadPicture,
			// whose confirm dialog leads to the file branch of the multipart upload.
			uploadPicture(new File(file_path), null);
		} else if (requestCode == REQCODE_TAKE_PHOTO) {
			// no photo taken: the empty picture made for it goes
			getActivity().getContentResolver().delete(uri_selected, null, null);
		}
	}

	@Override
	public void errorcallback(final String msg) {
		if ( handler != null ) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					profilesetting_loadingframe.setVisibility(View.GONE);
					Toast.makeText(getActivity(), String.valueOf(msg), Toast.LENGTH_SHORT).show();
				}
			});
		}

	}
	@Override
	public void rendercallback(final String data, final String connection_key) {
		if ( handler != null ) {

					// Profile reply nested as datas -> data; fields are filled only when both
					// levels exist, and otherwise nothing is posted, so the loader keeps its
					// current state.
					if ( connection_key.equalsIgnoreCase("getProfileByID") ) {
						try {

							json_profile 					= new ProfileResultParser(data);
							final HashMap<String, Object> result_profile 					= json_profile.getResult();

							if ( result_profile.get ("datas") != null ) {
								HashMap<String, Object> datas_hm 					= (HashMap<String, Object>) result_profile.get ("datas");

								if ( datas_hm.get("data") != null ) {
									data_profile_hm 			= (HashMap<String, Object>) datas_hm.get("data");
									handler.post(new Runnable() {

										@Override
										public void run() {
											profilesetting_loadingframe.setVisibility(View.GONE);
											profile_setting_displayname_text.setText(String.valueOf(data_profile_hm.get("display_name")));
											profile_setting_firstname_text.setText(String.valueOf(data_profile_hm.get("first_name")));
											profile_setting_lastname_text.setText(String.valueOf(data_profile_hm.get("last_name")));
											profile_setting_gender_text.setText(String.valueOf(data_profile_hm.get("gender")));
											profile_setting_email_text.setText(String.valueOf(data_profile_hm.get("email")));
											// This branch reads the mobile number from the key
											// "misidn", while the access-token branch reads
											// "mobile_contact".
											profile_setting_mobile_text.setText(String.valueOf(data_profile_hm.get("misidn")));
										}
									});

								}
							}

						} catch (final JSONException e2) {
							e2.printStackTrace();
							handler.post(new Runnable() {
								@Override
								public void run() {
									profilesetting_loadingframe.setVisibility(View.GONE);
									Toast.makeText(getActivity(), e2.getMessage(), Toast.LENGTH_SHORT).show();
								}
							});
						}
					} else	if ( connection_key.equalsIgnoreCase("get_profile_by_access_token") ) {
						try {
							json_avatar 					= new SSOResultParser(data);
							final HashMap<String, Object> result_avatar 					= json_avatar.getResult();


							if ( String.valueOf(result_avatar.get("code")).equals("200")) {
								data_profile_hm 			= (HashMap<String, Object>) result_avatar.get ("data");
								handler.post(new Runnable() {
									@Override
									public void run() {
										profilesetting_loadingframe.setVisibility(View.GONE);
										profile_setting_displayname_text.setText(String.valueOf(data_profile_hm.get("display")));
										profile_setting_firstname_text.setText(String.valueOf(data_profile_hm.get("first_name")));
										profile_setting_lastname_text.setText(String.valueOf(data_profile_hm.get("last_name")));
										profile_setting_gender_text.setText(String.valueOf(data_profile_hm.get("gender")));
										profile_setting_email_text.setText(String.valueOf(data_profile_hm.get("email")));
										profile_setting_mobile_text.setText(String.valueOf(data_profile_hm.get("mobile_contact")));
										// birthday comes as yyyy-MM-dd
										if(!String.valueOf(data_profile_hm.get("birthday")).equalsIgnoreCase("0000-00-00")){
											try {
												mYear 		= Integer.parseInt( String.valueOf(data_profile_hm.get("birthday")).substring(0, 4) )	;
											} catch (Exception e) {
											}
											
											try {
												if(Integer.parseInt(String.valueOf(data_profile_hm.get("birthday")).substring(5, 7)) <=12)
													mMonth 		= Integer.parseInt( String.valueOf(data_profile_hm.get("birthday")).substring(5, 7) ) - 1;
												
											} catch (Exception e) {
											}
											
											try {
												mDay 		= Integer.parseInt( String.valueOf(data_profile_hm.get("birthday")).substring(8, String.valueOf(data_profile_hm.get("birthday")).length() ) );
											} catch (Exception e) {
											}
											
											// Shown without zero padding, unlike the padded form
											// updateProfile sends.
											profile_setting_birthday_text.setText(new StringBuilder()
									    // Month is 0 based, just add 1
									    .append(mYear).append("-").append(mMonth + 1).append("-")
									    .append(mDay));
										}
										}
								});

							} else {
								handler.post(new Runnable() {
									@Override
									public void run() {
										profilesetting_loadingframe.setVisibility(View.GONE);
										Toast.makeText(getActivity(), String.valueOf(result_avatar.get("display_msg")), Toast.LENGTH_SHORT).show();
									}
								});
							}

						} catch (final JSONException e2) {
							e2.printStackTrace();
							handler.post(new Runnable() {
								@Override
								public void run() {
									profilesetting_loadingframe.setVisibility(View.GONE);
									Toast.makeText(getActivity(), e2.getMessage(), Toast.LENGTH_SHORT).show();
								}
							});
						}
					} else if ( connection_key.equalsIgnoreCase("update_profile_by_userid") ) {
						try {
							json_avatar 					= new SSOResultParser(data);
							final HashMap<String, Object> result_avatar 					= json_avatar.getResult();


							if ( String.valueOf(result_avatar.get("code")).equals("200")) {
								handler.post(new Runnable() {
									@Override
									public void run() {
										
										profilesetting_loadingframe.setVisibility(View.GONE);
										
									}
								});

							} else {
								handler.post(new Runnable() {
									@Override
									public void run() {
										profilesetting_loadingframe.setVisibility(View.GONE);
										Toast.makeText(getActivity(), String.valueOf(result_avatar.get("desc")), Toast.LENGTH_SHORT).show();
									}
								});
							}

						} catch (final JSONException e2) {
							e2.printStackTrace();
							handler.post(new Runnable() {
								@Override
								public void run() {
									profilesetting_loadingframe.setVisibility(View.GONE);
									Toast.makeText(getActivity(), e2.getMessage(), Toast.LENGTH_SHORT).show();
								}
							});
						}
					} else	if ( connection_key.equalsIgnoreCase("updateProfile") ) {
						try {

							json_profile 					= new ProfileResultParser(data);
							final HashMap<String, Object> result_profile 					= json_profile.getResult();

							// This service reports success as code "0", unlike the "200" the SSO
							// replies use.
							if ( String.valueOf(result_profile.get("code")).equals("0") ) {
									handler.post(new Runnable() {

										@Override
										public void run() {
											profilesetting_loadingframe.setVisibility(View.GONE);
										}
									});
							} else {
								handler.post(new Runnable() {
									@Override
									public void run() {
										profilesetting_loadingframe.setVisibility(View.GONE);
										Toast.makeText(getActivity(), String.valueOf(result_profile.get("desc")), Toast.LENGTH_SHORT).show();
									}
								});
							}

						} catch (final JSONException e2) {
							e2.printStackTrace();
							handler.post(new Runnable() {
								@Override
								public void run() {
									profilesetting_loadingframe.setVisibility(View.GONE);
									Toast.makeText(getActivity(), e2.getMessage(), Toast.LENGTH_SHORT).show();
								}
							});
						}
					}else if ( connection_key.equalsIgnoreCase(tw_connection_key) || connection_key.equalsIgnoreCase(fb_connection_key)) {
								try {

									json_social					= new SocialHubConnectResultParser(data);
									final HashMap<String, String> obj									= json_social.getResult();
									if ( String.valueOf(obj.get ("code")).equals("200")) {
										if (String.valueOf(obj.get ("data")).equalsIgnoreCase("true") || String.valueOf(obj.get ("data")).equalsIgnoreCase("false") ) {
											
											if(connection_key.equalsIgnoreCase(fb_connection_key)){
												
												// The flag is set before posting, so a later
												// onResume sees it and skips this service's request
												// once it is connected.
												isFBConnect=Boolean.parseBoolean(String.valueOf(obj.get ("data")).toLowerCase());
												handler.post(new Runnable() {
													@Override
													public void run() {
														profilesetting_loadingframe.setVisibility(View.GONE);
														if(isFBConnect) profile_setting_fb.setImageResource(R.drawable.facebook_ic);
														else 			profile_setting_fb.setImageResource(R.drawable.disable_facebook_ic);
													}
												});
											}else{
												
												isTWConnect=Boolean.parseBoolean(String.valueOf(obj.get ("data")).toLowerCase());
												handler.post(new Runnable() {
													@Override
													public void run() {
														profilesetting_loadingframe.setVisibility(View.GONE);
														if(isTWConnect) profile_setting_tw.setImageResource(R.drawable.twitter_ic);
														else			 profile_setting_tw.setImageResource(R.drawable.disable_twitter_ic);
													}
												});
											}
										}
									} else {
										handler.post(new Runnable() {
											@Override
											public void run() {
												profilesetting_loadingframe.setVisibility(View.GONE);
												showAlertDialog(String.valueOf(obj.get ("description")));
											}
										});
									}
								} catch (final JSONException e2) {
									e2.printStackTrace();
									handler.post(new Runnable() {
										@Override
										public void run() {
											profilesetting_loadingframe.setVisibility(View.GONE);
											showAlertDialog(String.valueOf(e2.getMessage()));
										}
									});
								}

							} else if ( connection_key.equalsIgnoreCase("upload_avatar") ) {
								try {							
									json_avatar 					= new SSOResultParser(data);
									final HashMap<String, Object> result_avatar 					= json_avatar.getResult();

								
									if ( String.valueOf(result_avatar.get("code")).equals("200")) {
										handler.post(new Runnable() {
											@Override
											public void run() {	
												profilesetting_loadingframe.setVisibility(View.GONE);
												profilesetting_profile_image_thumb.setImageBitmap(reScalingImage(file_path));
												// 70 here is in raw pixels, matching the w=70&h=70
												// asked for in displayAvatar.
												profilesetting_profile_image_thumb.setLayoutParams(new RelativeLayout.LayoutParams(70, 70));
											}
										});
									} else {
										handler.post(new Runnable() {
											@Override
											public void run() {	
												profilesetting_loadingframe.setVisibility(View.GONE);
												Toast.makeText(getActivity(), String.valueOf(result_avatar.get("description")), Toast.LENGTH_SHORT).show();
											}
										});
									}
								} catch (final JSONException e2) {
									e2.printStackTrace();
									handler.post(new Runnable() {
										@Override
										public void run() {
											profilesetting_loadingframe.setVisibility(View.GONE);
											Toast.makeText(getActivity(), e2.getMessage(), Toast.LENGTH_SHORT).show();
										}
									});
								}
							} else if ( connection_key.equalsIgnoreCase(upload_avatar_connection_key) ) {
								handler.post(new Runnable() {
									@Override
									public void run() {	
										profilesetting_loadingframe.setVisibility(View.GONE);
										displayAvatar();
									}
								});
							}	
		}
	}

	/**
	 * Builds the avatar URL from the api_avatar resource plus the user id, requesting 70x70, and
	 * adds a fresh transaction id as r so each call yields a different URL and a new upload shows
	 * rather than an earlier copy. The URL is also set as the view's tag before loading.
	 */
	private void displayAvatar() {
		api_avatar = getActivity().getString(R.string.api_avatar) + USER_ID+"/avatar?key=1&w=70&h=70";
		api_avatar += "&r="+UtilGenerator.genTransactionId();

		profilesetting_profile_image_thumb.setTag(api_avatar);
		CacheImageLoader.getInstance(getActivity()).load(profilesetting_profile_image_thumb, api_avatar, true  );


	}

	/**
	 * Toggles the photo action sheet. Closing plays the slide-out while the frame is still visible
	 * and sets GONE only when the animation ends; opening makes it visible first and then slides
	 * it in.
	 */
	private void openActionFrame() {
		if (opened_action_frame) {
			opened_action_frame = false;
			Animation slide_down = AnimationUtils.loadAnimation(getActivity(), R.anim.libeye_buttom_out);
			slide_down.setAnimationListener(new AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {}

				@Override
				public void onAnimationRepeat(Animation animation) {}

				@Override
				public void onAnimationEnd(Animation animation) {
					profilesetting_action_frame.setVisibility(View.GONE);
				}
			});
			profilesetting_action_frame.startAnimation(slide_down);

		} else {
			opened_action_frame = true;
			Animation slide_up = AnimationUtils.loadAnimation(getActivity(), R.anim.libeye_buttom_in);
			slide_up.setAnimationListener(new AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {}

				@Override
				public void onAnimationRepeat(Animation animation) {}

				@Override
				public void onAnimationEnd(Animation animation) {
					profilesetting_action_frame.setVisibility(View.VISIBLE);
				}
			});
			// A GONE view draws nothing, so it has to be visible before the slide-in starts or the
			// animation would not be seen.
			profilesetting_action_frame.setVisibility(View.VISIBLE);
			profilesetting_action_frame.startAnimation(slide_up);


		}
	}

	/**
	 * Builds an edit dialog in code from the string id, which picks the case and the title. Text
	 * cases prefill from the current TextView, and OK with non-empty text writes it back and calls
	 * updateProfile, while empty text is ignored. An id with no case shows a bare dialog with no
	 * title or buttons.
	 */
	private void showDialogWithInput(int id) {

		AlertDialog.Builder dialog_text = new AlertDialog.Builder(getActivity());

		final RelativeLayout dialog_frame				= new RelativeLayout(getActivity());
		RelativeLayout.LayoutParams layout_param	= new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		dialog_frame.setLayoutParams(layout_param);
		// Padding is 10 raw pixels on the left and right.
		dialog_frame.setPadding(10, 0, 10, 0);

		switch (id) {
		case R.string.profilesetting_editview_text_001:
			final EditText displayname_edittext = new EditText(getActivity());
			RelativeLayout.LayoutParams displayname_edittext_layout_param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			displayname_edittext.setLayoutParams(displayname_edittext_layout_param);
			displayname_edittext.setText(String.valueOf(profile_setting_displayname_text.getText()));
			dialog_frame.addView(displayname_edittext);

			dialog_text.setView(dialog_frame);
			dialog_text.setTitle(R.string.profilesetting_editview_text_001);
			dialog_text.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					if (!String.valueOf(displayname_edittext.getText()).equals("")) {
						profile_setting_displayname_text.setText(String.valueOf(displayname_edittext.getText()));
						updateProfile();

					}
				}
			});
			dialog_text.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					//Canceled.
				}
			});
			break;
		case R.string.profilesetting_editview_text_002:
			final EditText firstname_edittext = new EditText(getActivity());
			RelativeLayout.LayoutParams firstname_edittext_layout_param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			firstname_edittext.setLayoutParams(firstname_edittext_layout_param);
			firstname_edittext.setText(String.valueOf(profile_setting_firstname_text.getText()));
			dialog_frame.addView(firstname_edittext);

			dialog_text.setView(dialog_frame);
			dialog_text.setTitle(R.string.profilesetting_editview_text_002);
			dialog_text.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					if (!String.valueOf(firstname_edittext.getText()).equals("")) {
						profile_setting_firstname_text.setText(String.valueOf(firstname_edittext.getText()));
						updateProfile();
					}
				}
			});
			dialog_text.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {}
			});
			break;
		case R.string.profilesetting_editview_text_003:
			final EditText lastname_edittext = new EditText(getActivity());
			RelativeLayout.LayoutParams lastname_edittext_layout_param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			lastname_edittext.setLayoutParams(lastname_edittext_layout_param);
			lastname_edittext.setText(String.valueOf(profile_setting_lastname_text.getText()));
			dialog_frame.addView(lastname_edittext);

			dialog_text.setView(dialog_frame);
			dialog_text.setTitle(R.string.profilesetting_editview_text_003);
			dialog_text.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					if (!String.valueOf(lastname_edittext.getText()).equals("")) {
						profile_setting_lastname_text.setText(String.valueOf(lastname_edittext.getText()));
						updateProfile();
					}
				}
			});
			dialog_text.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					//Canceled.
				}
			});
			break;
		case R.string.profilesetting_editview_text_004:
			// The gender spinner is filled from the string array resource and opens on its first
			// item, not the current gender; OK saves whatever is selected with no empty check.
			final Spinner gender_spinner = new Spinner(getActivity());
			RelativeLayout.LayoutParams gender_spinner_layout_param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			gender_spinner.setLayoutParams(gender_spinner_layout_param);

			ArrayAdapter<CharSequence> gender_spinner_adapter = ArrayAdapter.createFromResource(getActivity(), R.array.profilesetting_spinner_gender_array, android.R.layout.simple_spinner_item);
			gender_spinner_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			gender_spinner.setAdapter(gender_spinner_adapter);

			dialog_frame.addView(gender_spinner);

			dialog_text.setView(dialog_frame);
			dialog_text.setTitle(R.string.profilesetting_editview_text_004);
			dialog_text.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					// The selected item's text becomes the displayed gender, which updateProfile
					// lowercases before sending.
					profile_setting_gender_text.setText(String.valueOf(gender_spinner.getItemAtPosition(gender_spinner.getSelectedItemPosition())));
					updateProfile();
				}
			});
			dialog_text.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					//Canceled.
				}
			});
			break;
		case R.string.profilesetting_editview_text_005:
			final EditText email_edittext = new EditText(getActivity());
			RelativeLayout.LayoutParams email_edittext_layout_param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			email_edittext.setLayoutParams(email_edittext_layout_param);
			email_edittext.setText(String.valueOf(profile_setting_email_text.getText()));
			dialog_frame.addView(email_edittext);

			dialog_text.setView(dialog_frame);
			dialog_text.setTitle(R.string.profilesetting_editview_text_005);
			dialog_text.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					if (!String.valueOf(email_edittext.getText()).equals("")) {
						profile_setting_email_text.setText(String.valueOf(email_edittext.getText()));
						updateProfile();
					}
				}
			});
			dialog_text.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					//Canceled.
				}
			});
			break;
		case R.string.profilesetting_editview_text_006:
			final EditText msisdn_edittext = new EditText(getActivity());
			RelativeLayout.LayoutParams msisdn_edittext_layout_param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			msisdn_edittext.setLayoutParams(msisdn_edittext_layout_param);
			msisdn_edittext.setText(String.valueOf(profile_setting_mobile_text.getText()));
			dialog_frame.addView(msisdn_edittext);

			dialog_text.setView(dialog_frame);
			dialog_text.setTitle(R.string.profilesetting_editview_text_006);
			dialog_text.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					if (!String.valueOf(msisdn_edittext.getText()).equals("")) {
						profile_setting_mobile_text.setText(String.valueOf(msisdn_edittext.getText()));
						updateProfile();
					}
				}
			});
			dialog_text.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					//Canceled.
				}
			});
			break;

		default:break;
		}
		dialog_text.show();

	}

	/**
	 * Alert used by the social hub branch; the OK button has no listener, so it only dismisses.
	 * The builder is stored in the field and replaced on each call.
	 */
	private void showAlertDialog(String text) {
		this.builder = new AlertDialog.Builder(getActivity());
		this.builder.setIcon(R.drawable.icon);
		this.builder.setTitle(getString(R.string.app_name));
		this.builder.setMessage(text);
		this.builder.setPositiveButton(R.string.button_ok, null);
		this.builder.show();
	}

	/**
	 * Decodes the file at reduced size to save memory; the decoder may round an inSampleSize of 5
	 * down to 4, so a 2000x1500 image comes out about 500x375. Returns null if decoding fails or
	 * throws.
	 */
	private Bitmap reScalingImage(String file_path) {
		BitmapFactory.Options options 	= null;
		Bitmap bitmapOrg 				= null;

		try {
			options = new BitmapFactory.Options();
			options.inSampleSize 		= 5;
			bitmapOrg = BitmapFactory.decodeFile(file_path, options);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmapOrg;
	}

	/**
	 * Looks up the MediaStore DATA column for the URI and returns the first row's value, so it
	 * depends on the providing app exposing that column. managedQuery ties the cursor to the
	 * activity's lifecycle.
	 */
	private String getRealPathFromURI(Uri contentUri) {
		String[] proj = { MediaStore.Images.Media.DATA };
		Cursor cursor = getActivity().managedQuery(contentUri, proj, null, null, null);
		int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		cursor.moveToFirst();
		return cursor.getString(column_index);
	}

	/**
	 * Sends the whole profile built from what the screen shows, so one edited field carries every
	 * other current value with it. Birthdate is padded from mYear/mMonth/mDay: 1990, mMonth 6,
	 * mDay 4 gives "1990-07-04", and mMonth 11, mDay 25 gives "1990-12-25".
	 */
	private void updateProfile() {
		String DISPLAY_NAME 	= String.valueOf(profile_setting_displayname_text.getText());
		String FIRST_NAME 		= String.valueOf(profile_setting_firstname_text.getText());
		String LAST_NAME 		= String.valueOf(profile_setting_lastname_text.getText());
		String SEXUAL 			= String.valueOf(profile_setting_gender_text.getText());
		
		String BIRTHDATE = "";
		if (mMonth+1 < 10){
			BIRTHDATE = new StringBuilder()
		    // Month is 0 based, just add 1
		    .append(mYear).append("-0").append(mMonth + 1).toString();
		}else {
			BIRTHDATE = new StringBuilder()
		    // Month is 0 based, just add 1
		    .append(mYear).append("-").append(mMonth + 1).toString();
		}
		if (mDay < 10){
			BIRTHDATE = new StringBuilder()
		    .append(BIRTHDATE).append("-0").append(mDay).toString();
		}else {
			BIRTHDATE = new StringBuilder()
		    .append(BIRTHDATE).append("-").append(mDay).toString();
		}
		// TextView.length() is the length of its text; it stays empty until the profile reply or
		// the picker sets a birthday.
		if (profile_setting_birthday_text.length() == 0) {
			// no birthday yet: the server's "none" goes back unchanged
			BIRTHDATE = "0000-00-00";
		}
		String MSISDN 			= String.valueOf(profile_setting_mobile_text.getText());

		try {
			// Encoding failure blanks the token, names and birthdate so the request still goes
			// out; the number keeps its last value.
			ACCESS_TOKEN		= URLEncoder.encode(String.valueOf(login_config.get("access_token")), "UTF-8");
			DISPLAY_NAME 		= URLEncoder.encode(DISPLAY_NAME, "UTF-8");
			FIRST_NAME 			= URLEncoder.encode(FIRST_NAME, "UTF-8");
			LAST_NAME 			= URLEncoder.encode(LAST_NAME, "UTF-8");
			BIRTHDATE			= URLEncoder.encode(BIRTHDATE, "UTF-8");
			MSISDN				= URLEncoder.encode(MSISDN, "UTF-8");
		} catch (Exception e) {
			ACCESS_TOKEN = "";
			DISPLAY_NAME ="";
			FIRST_NAME 	 = "";
			LAST_NAME 	 = "";
			BIRTHDATE 	 = "";
		}

		try {

			// A fresh token is made per update with the same device id and time offset as the
			// initial profile request.
			token= SSOAPIs.generateToken(UID, "update_profile_by_userid", String.valueOf(UtilGenerator.getMilisec() + DIV_TIME)); 
			token = URLEncoder.encode(token, "UTF-8");
			param_updateprofile_byUserId	= new BeanUpdateProfileByUserId(token,UID);
			param_updateprofile_byUserId.setACCESS_TOKEN(ACCESS_TOKEN);
			param_updateprofile_byUserId.setUSER_ID(USER_ID);
			param_updateprofile_byUserId.setDISPLAY_NAME(DISPLAY_NAME);
			param_updateprofile_byUserId.setFIRST_NAME(FIRST_NAME);
			param_updateprofile_byUserId.setLAST_NAME(LAST_NAME);
			// Gender is sent lowercased, exactly as the spinner or profile reply left it apart
			// from case.
			param_updateprofile_byUserId.setGENDER(SEXUAL.toLowerCase());
			param_updateprofile_byUserId.setBIRTHDAY(BIRTHDATE);
			param_updateprofile_byUserId.setMOBILE(MSISDN);
			// The loader is shown just before sending; the update_profile_by_userid reply hides it
			// again.
			profilesetting_loadingframe.setVisibility(View.VISIBLE);
			UtilHttpConnection.get(getActivity(), "http://auth-adapter.example/rest/", param_updateprofile_byUserId.getParamObj(), "update_profile_by_userid",cache, 0, this, false, false);

		} catch (Exception e) {
		}

	}

	/**
	 * Posts the bean's parameters as a multipart request with no file part, tagged upload_avatar;
	 * reached from the String overload of uploadPicture.
	 */
	private void uploadAvatar(BeanUploadAvatar param_upload) {

		profilesetting_loadingframe.setVisibility(View.VISIBLE);
		UtilHttpConnection.postMultipart(
				getActivity(), 
				"http://auth-adapter.example/rest/", 
				param_upload.getParamObj(), 
				null,
				null,
				null,
				null, 
				null, 
				null, 
				"upload_avatar", 
				null,
				0, 
				this, 
				false
				);
	}

	/**
	 * Posts to the api_upload resource under the multipart key. With no file, the byte stream goes
	 * in the stream slots under "picture" with a fresh transaction id beside it; otherwise the
	 * file goes in the file slots as "picture" with type image/jpg.
	 */
	private void uploadAvatar(HashMap<String, String> param_upload, File file, ByteArrayInputStream bytes) {

		profilesetting_loadingframe.setVisibility(View.VISIBLE);
		if(file == null) {
			UtilHttpConnection.postMultipart(
					getActivity(),
					getActivity().getString(R.string.api_upload), 
					param_upload, 
					"picture",
					UtilGenerator.genTransactionId(),
					bytes,
					null, 
					null, 
					null, 
					upload_avatar_connection_key, 
					null,
					0, 
					this, 
					false
					);
		} else {
			UtilHttpConnection.postMultipart(
					getActivity(), 
					getActivity().getString(R.string.api_upload), 
					param_upload,
					null,
					null,
					null,
					"picture", 
					"image/jpg", 
					file, 
					upload_avatar_connection_key, 
					null,
					0, 
					this, 
					false
					);
		}
	}
	/**
	 * Asks the social hub only while no connection is known; the request passes no cache, and the
	 * reply comes back under fb_connection_key.
	 */
	private void isFBConnect(){
		
		if(!isFBConnect){
		param_social							=new	BeanGetSocialHubConnection();
		param_social.setUSER_ID(USER_ID);
		param_social.setFORMAT("json");
		param_social.setSERVICE("facebook");
		UtilHttpConnection.get(getActivity(),SocialHubAPIs.SOCIALHUB_REST, param_social.getParamObj(), fb_connection_key, null, 0, this, false, false);
		}
		
	}
	/**
	 * Same as isFBConnect() for the twitter service, with its reply under tw_connection_key.
	 */
	private void isTWConnect(){
		if(!isTWConnect){
		    param_social							=new	BeanGetSocialHubConnection();
			param_social.setUSER_ID(USER_ID);
			param_social.setFORMAT("json");
			param_social.setSERVICE("twitter");
			UtilHttpConnection.get(getActivity(), SocialHubAPIs.SOCIALHUB_REST, param_social.getParamObj(), tw_connection_key, null, 0, this, false, false);
		}
		
	}
	/**
	 * Writes the birthday without zero padding, for example 1990, mMonth 6, mDay 4 gives
	 * "1990-7-4".
	 */
	private void updateDisplay() {
		profile_setting_birthday_text.setText(
		    new StringBuilder()
		            // Month is 0 based, just add 1
		            .append(mYear).append("-").append(mMonth + 1).append("-")
		            .append(mDay));
	}
	@Override
	public void onResume() {
		super.onResume();
		isFBConnect();
		isTWConnect();
	}
	/**
	 * Confirm dialog for the bean-based upload: Yes fills a BeanUploadAvatar with user id, file
	 * name, source and json format, then posts the upload; Cancel only dismisses.
	 */
	private void uploadPicture(final String file_name, final String encodedImage) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("Avatar");
		builder.setMessage("Do you want to change your Avatar?");
		builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				try {
					param_upload = new BeanUploadAvatar();
					param_upload.setUSER_ID(USER_ID);
					param_upload.setFILENAME(file_name);
					param_upload.setSOURCE(encodedImage);
					param_upload.setFORMAT("json");
					// The upload is posted to the handler instead of run inside the click
					// callback, so it starts after the dialog's click handling returns.
					handler.post(new Runnable() {
						@Override
						public void run() {
							uploadAvatar(param_upload);
						}
					});

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		builder.setNegativeButton("Cancel", null);
		builder.show();
	}

	/**
	 * Confirm dialog for the multipart upload: Yes builds the userid/method form fields and posts
	 * the upload. onActivityResult passes a null stream, so the file branch is the one taken.
	 */
	private void uploadPicture(final File file, final ByteArrayInputStream bytes) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("Avatar");
		builder.setMessage("Do you want to change your Avatar?");
		builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				try {

					param_update_avatar = new HashMap<String, String>();				
					param_update_avatar.put("userid", USER_ID);
					param_update_avatar.put("method", "avatar");

					handler.post(new Runnable() {
						@Override
						public void run() {
							uploadAvatar(param_update_avatar, file, bytes);
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		builder.setNegativeButton("Cancel", null);
		builder.show();
	}
}
