/*
 * Stands in for the device: the README's start command runs this (it is no test; the normal test
 * run leaves it out). It starts the stand-in server, launches an Activity under Robolectric (the
 * one named by -Dstart.activity, by default the app's launcher SplashActivity), runs the main
 * looper and follows each Activity the app starts, up to MAX_SCREENS of them or until none starts
 * for QUIET_MS. For each screen it prints the class and the visible texts (with a shown dialog's)
 * and saves a PNG of it under target/screens/.
 */
package stubserver;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	private static final int MAX_SCREENS = 10;
	private static final long QUIET_MS = 8000;
	private static final long STEP_MS = 100;
	private final File screens = new File("target/screens");

	@Test
	public void start() throws Exception {
		StubServer.start();
		screens.mkdirs();
		for (File f : screens.listFiles()) {
			f.delete();
		}
		Intent next = new Intent().setClassName(RuntimeEnvironment.getApplication(),
				System.getProperty("start.activity", "com.alrovio.mobile.android.common.alrovio.truelifetv.fw.SplashActivity"));
		ActivityController<? extends Activity> previous = null;
		for (int n = 1; next != null && n <= MAX_SCREENS; n++) {
			if (previous != null) {
				previous.pause().stop();
			}
			Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
			previous = Robolectric.buildActivity(type, next).setup();
			Activity activity = previous.get();
			System.out.println("screen " + n + ": " + type.getName());
			next = awaitNext(activity);
			show(n, activity);
			if (next != null) {
				System.out.println("  starts " + next.getComponent().getClassName());
			}
		}
		StubServer.stop();
	}

	/** Runs the main looper until the activity starts one of the app's activities, or QUIET_MS pass. */
	private Intent awaitNext(Activity activity) throws InterruptedException {
		for (long waited = 0; waited < QUIET_MS; waited += STEP_MS) {
			Thread.sleep(STEP_MS);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(STEP_MS));
			Intent started = shadowOf(activity).getNextStartedActivity();
			if (started != null && started.getComponent() == null) {
				ResolveInfo info = activity.getPackageManager().resolveActivity(started, 0);
				if (info == null) {
					System.out.println("  sends outside the app: " + started);
					continue;
				}
				started.setClassName(info.activityInfo.packageName, info.activityInfo.name);
			}
			if (started != null) {
				return started;
			}
		}
		return null;
	}

	private void show(int n, Activity activity) throws Exception {
		String name = String.format("%02d-%s", n, activity.getClass().getSimpleName());
		print(activity.getWindow().getDecorView());
		save(activity.getWindow().getDecorView(), name);
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog.isShowing()) {
				System.out.println("  dialog:");
				print(dialog.getWindow().getDecorView());
				save(dialog.getWindow().getDecorView(), name + "-dialog");
			}
		}
	}

	/** Prints each visible TextView's text (an empty one's hint), with buttons and fields marked. */
	private static void print(View view) {
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			CharSequence s = text.getText().length() > 0 ? text.getText() : text.getHint();
			if (s != null && s.length() > 0) {
				String kind = view instanceof Button ? "button" : view instanceof EditText ? "field" : "text";
				System.out.println("  " + kind + ": " + s.toString().replace('\n', ' '));
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				print(group.getChildAt(i));
			}
		}
	}

	private void save(View view, String name) throws Exception {
		if (view.getWidth() == 0 || view.getHeight() == 0) {
			return;
		}
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		File file = new File(screens, name + ".png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("  png: " + file);
	}
}
