/*
 * Starts the app: if a running task already has MainActivity as its base it jumps straight there,
 * otherwise it shows a splash image that fades in and then hands a login intent to AccessBlocking.
 * The same login intent is built whether the user taps the splash or 4.5 seconds pass, and the
 * forcedStop flag lets only the first of the two through. onSaveInstanceState marks the splash as
 * run, so a recreated activity does not arm the tap or the timer again. The back key ends the
 * whole process.
 */
package com.alrovio.mobile.android.common.alrovio.truelifetv.fw;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.AppEventsLogger;
import com.alrovio.mobile.android.access_blocking.util.AccessBlocking;
import com.alrovio.mobile.android.access_blocking.util.TrueAppUtility;

import java.util.HashMap;
import java.util.List;

public class SplashActivity extends Activity {
    HashMap<String, Object> data;
    TextView state;
    private String versionName = "";
    private AccessBlocking ac = null;
    /**
     * Set by whichever of the tap or the timer fires first, so the other one then does nothing.
     */
    boolean forcedStop = false;

    /**
     * Drawable chosen in initeFade by orientation and shown by the delayed fade-in.
     */
    public int imgResources1 = R.drawable.new_splash_i5;

    Handler handler = new Handler();

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the field reference; the delayed posts below use their own Handler instances.
        handler = null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Support Facebook
        AppEventsLogger.activateApp(this, getString(R.string.facebook_app_id));
    }

    /**
     * Call when activity launch
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // A task already based on MainActivity means the app is running, so the splash is skipped.
        if (isServiceRunning(this)) {
            // start normal mode
            final Intent notificationIntent = new Intent(this, MainActivity.class);
            // CLEAR_TOP with SINGLE_TOP brings the existing MainActivity forward instead of
            // stacking a new one; finishing with a zero transition removes the splash with no
            // visible animation.
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(notificationIntent);
            finish();
            overridePendingTransition(0, 0);
        } else {
            // start splash animation
            initeFade(savedInstanceState);
        }
    }

    /**
     * Animation that fade in
     * splash screen
     *
     * @param savedInstanceState
     */
    public void initeFade(final Bundle savedInstanceState) {
        // request no title
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Zero disables window animations for this splash.
        getWindow().setWindowAnimations(0);

        //Remove notification bar
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.splashscreen);
        // portrait on phones, sensor-driven orientation on tablets
        if (!isTablet(this)) {
            // Phones are locked to portrait, while large and xlarge screens follow the sensor in
            // all four orientations.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
        }

        // The current orientation picks the artwork: portrait gets the phone image, and anything
        // else gets the tablet image.
        int orientation = getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            imgResources1 = R.drawable.new_splash_i5;
        } else {
            imgResources1 = R.drawable.new_splash_pad;
        }

        final ImageView splash = (ImageView) findViewById(R.id.splashimage);
        final View splashLayout = findViewById(R.id.splashimage);

        try {
            // The version name is sent to the access check, and "n/a" is sent instead if the
            // package lookup fails.
            versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (final PackageManager.NameNotFoundException e) {
            versionName = "n/a";
            e.printStackTrace();
        }

        // After 1.5 s the image is set and fades in over another 1.5 s; setFillAfter keeps it
        // fully opaque when the animation ends, so the image is fully shown at about 3 s.
        new Handler().postDelayed(new Runnable() {
            public void run() {

                // set the image
                splash.setImageResource(imgResources1);
                // fade in
                final Animation anim = AnimationUtils.loadAnimation(SplashActivity.this, android.R.anim.fade_in);
                anim.setDuration(1500L);
                anim.setFillAfter(true);
                splash.startAnimation(anim);
            }
        }, 1500L);
        // navigate on click or after a delay, unless restoring a saved state
        if (savedInstanceState == null || !savedInstanceState.containsKey("run") || !savedInstanceState.getBoolean("run")) {
            splashLayout.setOnClickListener(new View.OnClickListener() {
                public void onClick(final View v) {
                    // allow one navigation path only
                    if (!forcedStop) {
                        forcedStop = true;

                        // The extras carry the app identity, SSO credentials from resources, the
                        // cache name, the icon, and the class names to open after login and after
                        // registration, with native registration turned off.
                        final Intent intent = new Intent(SplashActivity.this, LoginActivity.class);
                        intent.putExtra("app_name", getString(R.string.app_name));
                        intent.putExtra("app_id", getString(R.string.app_id));
                        intent.putExtra("app_version", getString(R.string.app_version));
                        intent.putExtra("desc_classname", "com.alrovio.mobile.android.common.alrovio.truelifetv.fw.GetMenuActivity");
                        intent.putExtra("sso_secret", getString(R.string.sso_secret));
                        intent.putExtra("sso_api_key", getString(R.string.sso_api_key));
                        intent.putExtra("cache_name", getString(R.string.cache_name));
                        intent.putExtra("res_icon", R.drawable.ic_launcher2);
                        intent.putExtra("register_native", false);
                        intent.putExtra("register_desc_classname", "com.alrovio.mobile.android.common.alrovio.truelifetv.fw.GetMenuActivity");
                        // An empty intent is passed as the second intent to
                        // AccessBlocking.getInstance.
                        final Intent preIntent = new Intent();
                        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        final AccessBlocking ac = AccessBlocking.getInstance(SplashActivity.this, intent, preIntent);
                        // The check is given a fixed app key string, the version name, the device
                        // IMEI and the platform name.
                        ac.checking("truelifetv", versionName, TrueAppUtility.getIMEI(SplashActivity.this), "android");
                        overridePendingTransition(0, 0);
                    }
                }
            });
            // Fallback path 4.5 s after creation, which is 1.5 s after the fade-in completes,
            // using the same intent as the tap path.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    // allow one navigation path only
                    if (!forcedStop) {
                        forcedStop = true;

                        final Intent intent = new Intent(SplashActivity.this, LoginActivity.class);
                        intent.putExtra("app_name", getString(R.string.app_name));
                        intent.putExtra("app_id", getString(R.string.app_id));
                        intent.putExtra("app_version", getString(R.string.app_version));
                        intent.putExtra("desc_classname", "com.alrovio.mobile.android.common.alrovio.truelifetv.fw.GetMenuActivity");
                        intent.putExtra("sso_secret", getString(R.string.sso_secret));
                        intent.putExtra("sso_api_key", getString(R.string.sso_api_key));
                        intent.putExtra("cache_name", getString(R.string.cache_name));
                        intent.putExtra("res_icon", R.drawable.ic_launcher2);
                        intent.putExtra("register_native", false);
                        intent.putExtra("register_desc_classname", "com.alrovio.mobile.android.common.alrovio.truelifetv.fw.GetMenuActivity");
                        final Intent preIntent = new Intent();
                        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        final AccessBlocking ac = AccessBlocking.getInstance(SplashActivity.this, intent, preIntent);
                        ac.checking("truelifetv", versionName, TrueAppUtility.getIMEI(SplashActivity.this), "android");
                        overridePendingTransition(0, 0);
                    }
                }
            }, 4500L);
        }
    }

    protected void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);
    }

    /**
     * Remember that the splash already ran
     */
    protected void onSaveInstanceState(final Bundle outState) {
        // Written before the superclass saves the bundle so that initeFade finds it on recreation,
        // for example after rotation on a tablet.
        outState.putBoolean("run", true);
        super.onSaveInstanceState(outState);
    }

    @Override
    /* Back key event */
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        boolean r = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back ends the whole process rather than finishing this activity, and true marks the
            // key as consumed.
            System.exit(0);
            r = true;
        }
        return r;
    }

    /**
     * Check if MainActivity is the base of a running task.
     *
     * @param context Application Context
     * @return bool Is MainActivity running
     */
    public static boolean isServiceRunning(final Context context) {
        // Asks for up to Integer.MAX_VALUE running tasks and returns true if any task's base
        // activity string contains MainActivity's full class name; every task is checked, even
        // after a match.
        final ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        final List<ActivityManager.RunningTaskInfo> services = manager.getRunningTasks(Integer.MAX_VALUE);
        boolean isServiceFound = false;

        for (int i = 0; i < services.size(); i++) {
            if ((services.get(i).baseActivity).toString().contains("com.alrovio.mobile.android.common.alrovio.truelifetv.fw.MainActivity")) {
                isServiceFound = true;
            }
        }
        return isServiceFound;
    }

    public boolean isTablet(final Context context) {
        // Masks the size bits of screenLayout, then compares them with 4 and with
        // SCREENLAYOUT_SIZE_LARGE; either match counts as a tablet.
        final boolean xlarge = (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == 4;
        final boolean large = (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE;
        return (xlarge || large);
    }

}
