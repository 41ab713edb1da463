/*
 * Login screen that extends the shared login activity with a language toggle, a register-choice
 * dialog, an about dialog and a keyboard-aware hint popup. The label on the header switch button
 * drives every language decision, and the code re-reads it each time instead of keeping its own
 * state: a label of "en" selects the non-_en resources, and any other label selects the _en ones.
 * Clicks go to the parent's onClick first and are then routed here. Several buttons forward to
 * hidden parent views by calling onClick with those views. A global layout listener records how
 * far the visible frame ends above the root's bottom, and the hint popup later uses that to pick
 * its offset.
 */
package com.alrovio.mobile.android.common.alrovio.truelifetv.fw;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alrovio.mobile.android.common.alrovio.truelifetv.fw.view.AboutFragmentDialog;
import com.alrovio.mobile.android.common.alrovio.truelifetv.fw.view.QuickAction;

/**
 * Also acts as the touch listener for the two language buttons, dimming them while they are
 * pressed.
 */
public class LoginActivity extends com.alrovio.mobile.android.truelifelogin.LoginActivity implements View.OnTouchListener{
	Button truelifelogin_header_frame_button_switch_lan, truelifelogin_button_register_email, truelifelogin_button_register, truelifelogin_button_register_all, truelifelogin_button_register_truecard, truelifelogin_button_signin, truelifelogin_header_frame_button_info, btn_en, btn_th, btn_hint;
	Button truelifelogin_text_forgot1_password;
	TextView  text_activity_user, truelifelogin_button_forgetpassword, txt_about_buttom;
	EditText truelifelogin_edittext_username, truelifelogin_edittext_password;
	Dialog popupRegisterDialog;
	String lang = "";
	Dialog popupInfoDialog;
	InputMethodManager imm;
	/**
	 * True while the keyboard is judged hidden. The layout listener flips it so the frame's layout
	 * params are reapplied once per change, not on every layout pass.
	 */
	boolean enable = true;
	/**
	 * Last height gap measured by the layout listener, in pixels. It is read when the hint button
	 * is clicked, so it stays 0 until the first layout pass.
	 */
	int heightDiffs = 0;
	LinearLayout truelifelogin_main_frame;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Holo Light exists only from Honeycomb on, so older devices keep the default theme.
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB){
			setTheme(android.R.style.Theme_Holo_Light);
		}
		imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		// findViewById here relies on a content view already being set when super.onCreate
		// returns.
		truelifelogin_header_frame_button_switch_lan = (Button)findViewById(R.id.truelifelogin_header_frame_button_switch_lan);
		truelifelogin_header_frame_button_info = (Button)findViewById(R.id.truelifelogin_header_frame_button_info);
		truelifelogin_button_register_email = (Button)findViewById(R.id.truelifelogin_button_register_email);
		truelifelogin_button_register = (Button)findViewById(R.id.truelifelogin_button_register);
		truelifelogin_button_register_truecard = (Button)findViewById(R.id.truelifelogin_button_register_truecard);
		truelifelogin_button_register_all = (Button)findViewById(R.id.truelifelogin_button_register_all);
		truelifelogin_button_signin = (Button)findViewById(R.id.truelifelogin_button_signin);
		truelifelogin_text_forgot1_password = (Button)findViewById(R.id.truelifelogin_text_forgot1_password);
		truelifelogin_button_forgetpassword = (TextView)findViewById(R.id.truelifelogin_button_forgetpassword);
		truelifelogin_edittext_username = (EditText)findViewById(R.id.truelifelogin_edittext_username);
		truelifelogin_edittext_password = (EditText)findViewById(R.id.truelifelogin_edittext_password); 
		btn_th = (Button)findViewById(R.id.btn_th);
		btn_en = (Button)findViewById(R.id.btn_en);
		btn_hint = (Button)findViewById(R.id.btn_hint);
		text_activity_user = (TextView)findViewById(R.id.text_activity_user);
		txt_about_buttom = (TextView)findViewById(R.id.txt_about_buttom);
		
		// The switch label names the other language. "en" means the screen uses the non-_en
		// strings and stores lang "th"; any other label, including an empty one, gives lang "en".
		String temp_lang = String.valueOf(truelifelogin_header_frame_button_switch_lan.getText()).toLowerCase();
		if(temp_lang.equalsIgnoreCase("en")){
			lang = "th";
			truelifelogin_button_register_all.setText("\u0e2a\u0e21\u0e31\u0e04\u0e23\u0e1f\u0e23\u0e35"); 
			text_activity_user.setText(getString(R.string.text_def)); 
			txt_about_buttom.setText(getString(R.string.text_register_true_id));
			btn_en.setBackgroundResource(R.color.transparent);
			btn_en.setTextColor(Color.parseColor("#FFFFFF"));
			// The active language button gets the highlighted drawable and the other gets a
			// transparent background; both keep white text.
			btn_th.setBackgroundResource(R.drawable.language_btn_active);
			btn_th.setTextColor(Color.parseColor("#FFFFFF"));
			
		}else{
			lang = "en";
			truelifelogin_button_register_all.setText("Free Sign Up"); 
			text_activity_user.setText(getString(R.string.text_def_en));
			txt_about_buttom.setText(getString(R.string.text_register_true_id_en));
			btn_th.setBackgroundResource(R.color.transparent);
			btn_th.setTextColor(Color.parseColor("#FFFFFF"));
			btn_en.setBackgroundResource(R.drawable.language_btn_active);
			btn_en.setTextColor(Color.parseColor("#FFFFFF"));
		}
		
		
		
		truelifelogin_text_forgot1_password.setOnClickListener(this);
		truelifelogin_button_register_all.setOnClickListener(this);
		truelifelogin_main_frame = (LinearLayout)findViewById(R.id.truelifelogin_main_frame);
		
		final View activityRootView = findViewById(R.id.activityRoot);
		 
		// Runs after every layout pass, including the passes caused by the soft keyboard opening
		// or closing.
		activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() { 
		    @Override
		    public void onGlobalLayout() {
		        Rect r = new Rect();
		        activityRootView.getWindowVisibleDisplayFrame(r);
		        // Gap between the root's full height and the bottom of the visible frame. With a
		        // 1920 px root and the keyboard leaving the frame bottom at 1100, the gap is 820;
		        // with no keyboard the bottom reaches 1920 and the gap is 0.
		        int heightDiff = activityRootView.getRootView().getHeight() - (r.bottom); 
		        heightDiffs = heightDiff;
		        if (heightDiff > 100) { // if more than 100 pixels, its probably a keyboard... 
		            // Acts only on a transition: enable keeps this from running again on later
		            // passes while the keyboard state stays the same.
		            if(enable){ 
		            	enable = false;
		            	// Setting the frame's own current params back on it requests a fresh
		            	// layout of the frame.
		            	RelativeLayout.LayoutParams activityScroll_params = (RelativeLayout.LayoutParams)truelifelogin_main_frame.getLayoutParams();
						truelifelogin_main_frame.setLayoutParams(activityScroll_params);
		            }
		        }else{
		        	if(!enable){
		        		enable = true;
			        	RelativeLayout.LayoutParams activityScroll_params = (RelativeLayout.LayoutParams)truelifelogin_main_frame.getLayoutParams();
		            	truelifelogin_main_frame.setLayoutParams(activityScroll_params);
		        	}
		        }
		    }
		});
		
		
		truelifelogin_header_frame_button_info.setOnClickListener(this);
		btn_th.setOnClickListener(this);
		btn_en.setOnClickListener(this);
		btn_th.setOnTouchListener(this);
		btn_en.setOnTouchListener(this);
		btn_hint.setOnClickListener(this);
		// Runs after the language branch, so both buttons end with empty text whatever label was
		// chosen above.
		truelifelogin_button_register_all.setText("");
		truelifelogin_button_signin.setText("");
	}
	
	@Override
	public void onClick(View v) {
		
		// The parent handles the view first; the routing below only adds behaviour on top of that.
		super.onClick(v);
		
		try { 
        	// getCurrentFocus() returns null when no view has focus. The resulting exception is
        	// swallowed so the click still proceeds.
        	imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }catch(Exception e){
        }	
		if(v.getId()==R.id.truelifelogin_text_forgot1_password){
			// Re-enters onClick with the hidden forget-password view. The parent acts on that
			// view, and because its id matches none of these branches, the final else then
			// refreshes the language texts.
			onClick(truelifelogin_button_forgetpassword);
		}else if(v.getId()==R.id.truelifelogin_button_register_all){
			popupRegisterMenu();
		}else if(v.getId()==R.id.truelifelogin_header_frame_button_info){
			popupInfoMenu();
		}
		else if(v.getId()==R.id.btn_th || v.getId()==R.id.btn_en){
			// Both language buttons act as the header switch. The nested call lets the parent
			// handle the switch, then the final else re-reads its label and updates texts and
			// highlights to match.
			onClick(truelifelogin_header_frame_button_switch_lan);
		}
		else if(v.getId()==R.id.btn_hint){
			HintQuickAction hq = new HintQuickAction (v);
			hq.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() { 
				}
			});
			// A gap over 100 px means the keyboard was up at the last layout, so the popup is
			// raised higher. The "en" label lifts it another 50 px, giving y offsets of -150,
			// -100, -50 or 0.
			if(heightDiffs>100){
				if(String.valueOf(truelifelogin_header_frame_button_switch_lan.getText()).toLowerCase().equalsIgnoreCase("en")){
					hq.showLikeQuickAction(0, -150);
				}else{
					hq.showLikeQuickAction(0, -100);
				}
			}else{
				if(String.valueOf(truelifelogin_header_frame_button_switch_lan.getText()).toLowerCase().equalsIgnoreCase("en")){
					hq.showLikeQuickAction(0, -50);
				}else{
					hq.showLikeQuickAction(0, 0);
				}
			}
		}
		else{
			// Reached for any other view, including the forwarded forget-password and switch
			// views. It uses the same label-to-resources mapping as onCreate but leaves the
			// register button text alone.
			String temp_lang = String.valueOf(truelifelogin_header_frame_button_switch_lan.getText()).toLowerCase();
			if(temp_lang.equalsIgnoreCase("en")){ 
				text_activity_user.setText(getString(R.string.text_def));  
				txt_about_buttom.setText(getString(R.string.text_register_true_id));
				btn_en.setBackgroundResource(R.color.transparent);
				btn_en.setTextColor(Color.parseColor("#FFFFFF"));
				btn_th.setBackgroundResource(R.drawable.language_btn_active);
				btn_th.setTextColor(Color.parseColor("#FFFFFF"));
			}else{ 
				text_activity_user.setText(getString(R.string.text_def_en));
				txt_about_buttom.setText(getString(R.string.text_register_true_id_en));
				btn_th.setBackgroundResource(R.color.transparent);
				btn_th.setTextColor(Color.parseColor("#FFFFFF"));
				btn_en.setBackgroundResource(R.drawable.language_btn_active);
				btn_en.setTextColor(Color.parseColor("#FFFFFF"));
			}
		} 
		
	}

	/**
	 * Builds a translucent, title-less dialog holding four buttons created in code. Three of them
	 * forward to the parent's hidden register buttons and then dismiss.
	 */
	public void popupRegisterMenu(){
		popupRegisterDialog = new Dialog(this,android.R.style.Theme_Translucent_NoTitleBar);
		popupRegisterDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		popupRegisterDialog.setContentView(R.layout.action_view);
		LinearLayout action_view_layout = (LinearLayout)popupRegisterDialog.findViewById(R.id.action_view_layout);
		// The dialog's layout is cleared first so only the buttons added below appear.
		action_view_layout.removeAllViews();
		Button bt_email,bt_mobile,bt_truecard,bt_cancel;
		bt_email = new Button(this);
		bt_mobile = new Button(this);
		bt_truecard = new Button(this);
		bt_cancel = new Button(this);
		// Labels are copied from the hidden register buttons, so they follow whatever text those
		// carry.
		bt_email.setText(truelifelogin_button_register_email.getText());
		bt_mobile.setText(truelifelogin_button_register.getText());
		bt_truecard.setText(truelifelogin_button_register_truecard.getText());
		bt_cancel.setText("Cancel");
		
		// Calling onClick with the hidden button gives the parent the same view id as a direct tap
		// on it. The dialog is dismissed after that call returns.
		bt_email.setOnClickListener(new View.OnClickListener() {public void onClick(View v) {LoginActivity.this.onClick(truelifelogin_button_register_email);popupRegisterDialog.dismiss();}});
		bt_mobile.setOnClickListener(new View.OnClickListener() {public void onClick(View v) {LoginActivity.this.onClick(truelifelogin_button_register);popupRegisterDialog.dismiss();}});
		bt_truecard.setOnClickListener(new View.OnClickListener() {public void onClick(View v) {LoginActivity.this.onClick(truelifelogin_button_register_truecard);popupRegisterDialog.dismiss();}});
		bt_cancel.setOnClickListener(new View.OnClickListener() {public void onClick(View v) {popupRegisterDialog.dismiss();}});
		// Tapping the layout outside the buttons dismisses the dialog without making a choice.
		action_view_layout.setOnClickListener(new View.OnClickListener() {public void onClick(View v) {popupRegisterDialog.dismiss();}});
		bt_email.setBackgroundResource(R.drawable.login_btn_slim);
		bt_mobile.setBackgroundResource(R.drawable.login_btn_slim);
		bt_truecard.setBackgroundResource(R.drawable.login_btn_slim);
		bt_cancel.setBackgroundResource(R.drawable.login_btn_slim);
		action_view_layout.addView(bt_email);
		action_view_layout.addView(bt_mobile);
		action_view_layout.addView(bt_truecard);
		action_view_layout.addView(bt_cancel);
		popupRegisterDialog.show();
	}
	/**
	 * Opens the about dialog through the support fragment manager under tag "about", creating a
	 * new dialog instance on every call.
	 */
	public void popupInfoMenu(){
		FragmentManager fm = getSupportFragmentManager();
		AboutFragmentDialog ab = new AboutFragmentDialog("About");
		// Same API-level split as onCreate: Holo Light from Honeycomb on, the base theme before
		// that.
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB){
			ab.setStyle(1, android.R.style.Theme_Holo_Light);
		}else{
			ab.setStyle(1, android.R.style.Theme);
		}
		ab.show(fm.beginTransaction(), "about");
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Every menu item is treated as the info button. performClick runs onClick, which opens
		// the about dialog, and returning true marks the item handled.
		if(truelifelogin_header_frame_button_info!=null){
			truelifelogin_header_frame_button_info.performClick();
		}
		return true;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		String temp_lang = String.valueOf(truelifelogin_header_frame_button_switch_lan.getText()).toLowerCase();
		// Dimming happens only while the switch label reads "en"; otherwise the background alpha
		// is left untouched.
		if(temp_lang.equalsIgnoreCase("en")){
			if(event.getAction()==MotionEvent.ACTION_DOWN || event.getAction()==MotionEvent.ACTION_MOVE){
				// Alpha 125 of 255 marks the pressed state; up or cancel restores full opacity.
				v.getBackground().setAlpha(125);
			}
			if(event.getAction()==MotionEvent.ACTION_UP || event.getAction()==MotionEvent.ACTION_CANCEL){
				v.getBackground().setAlpha(255);
			}
		}
		// Returning false leaves the event unconsumed, so the normal click still reaches onClick.
		return false;
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only successful results for request code 65533 are examined.
		if (resultCode == Activity.RESULT_OK) {
			if(requestCode == 65533){
				try{
					// A null intent or a missing "register" extra throws inside the try and is
					// ignored, leaving the text unchanged.
					if (data.getStringExtra("register").equals("register_success")){ 		
						// Same label inversion as elsewhere: "en" picks the non-_en welcome
						// string.
						if(String.valueOf(truelifelogin_header_frame_button_switch_lan.getText()).toLowerCase().equalsIgnoreCase("en")){
							text_activity_user.setText(getString(R.string.text_welcome_true_id));
						}else{
							text_activity_user.setText(getString(R.string.text_welcome_true_id_en)); 
						}
					}  
				}catch(Exception e){}
				
			}
			
		}
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	@Override
	public void finish() {
		super.finish();
		// Called after super.finish() so closing uses no enter animation and slides this screen
		// out to the right.
		overridePendingTransition(0, android.R.anim.slide_out_right);
	}
	/**
	 * Hint popup anchored to the hint button; its text is chosen when the popup builds its
	 * content.
	 */
	private class HintQuickAction extends QuickAction {

		public HintQuickAction(View anchor) {
			super(anchor);
		}

		@Override
		protected void onCreate() {
			LayoutInflater inflater = (LayoutInflater) anchor.getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflated with no parent, then handed to the popup as its content.
			ViewGroup root = (ViewGroup) inflater.inflate(R.layout.popup, null);
			TextView text_hints = (TextView)root.findViewById(R.id.text_hints);
			// Reads the switch label at build time: "en" gives text_hint, and any other label
			// gives text_hint_en.
			if(String.valueOf(truelifelogin_header_frame_button_switch_lan.getText()).toLowerCase().equalsIgnoreCase("en")){
				text_hints.setText(LoginActivity.this.getString(R.string.text_hint));
			}else{
				text_hints.setText(LoginActivity.this.getString(R.string.text_hint_en));
			}
			setContentView(root);
		}
	}

}
