/*
 * Checks that LoginConfig, given tvcache and login.dat, gives null before the file exists and
 * reads back the map written to files/tvcache/cache/setting/login.dat. It also checks that read
 * gives null once the file is deleted.
 */
package com.alrovio.mobile.android.util.file;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.alrovio.mobile.android.truelifelogin.utils.LoginConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class UtilFileObjectTest {

	@Test
	public void loginConfigReadsBackWhatWasWrittenAndNullOnceDeleted() {
		Context ctx = RuntimeEnvironment.getApplication();
		String dir = ctx.getFilesDir() + "/tvcache/cache/setting";
		// Runs before anything is written, so the file does not exist yet.
		assertNull(new LoginConfig(ctx, "tvcache", "login.dat").getLoginConfig());

		UtilFileObject.chkDir(dir);
		UtilFileObject file = new UtilFileObject(dir + "/login.dat");
		HashMap<String, String> config = new HashMap<String, String>();
		config.put("userid", "42");
		config.put("access_token", "t0k");
		file.write(config);
		assertEquals(config, new LoginConfig(ctx, "tvcache", "login.dat").getLoginConfig());

		file.delete();
		assertFalse(file.isFile());
		assertNull(file.read());
	}
}
