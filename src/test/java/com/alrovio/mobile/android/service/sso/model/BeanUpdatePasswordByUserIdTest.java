/*
 * Checks that the password bean's old_password and new_password params can be read back. Each
 * value is Base64-decoded and decrypted with AES in CBC mode with PKCS5 padding, using the UTF-8
 * bytes of UtilAESEncryption's key and IV.
 */
package com.alrovio.mobile.android.service.sso.model;

import static org.junit.Assert.assertEquals;

import com.alrovio.mobile.android.util.encryption.UtilAESEncryption;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

@RunWith(RobolectricTestRunner.class)
public class BeanUpdatePasswordByUserIdTest {

	@Test
	public void passwordsDecryptBackWithTheSameKeyAndIv() throws Exception {
		BeanUpdatePasswordByUserId bean = new BeanUpdatePasswordByUserId("token", "uid");
		bean.setOLD_PASSWORD("old pass");
		// The new password has a non-ASCII character and takes 32 UTF-8 bytes, more than one
		// 16-byte AES block. This tests multi-byte text and padding across several blocks.
		bean.setNEW_PASSWORD("n\u00e9w-pass-longer-than-one-block");
		Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
		c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(UtilAESEncryption.SECRET_KEY.getBytes("UTF-8"), "AES"),
				new IvParameterSpec(UtilAESEncryption.IV.getBytes("UTF-8")));
		assertEquals("old pass", new String(c.doFinal(
				java.util.Base64.getDecoder().decode(bean.getParamObj().get("old_password"))), "UTF-8"));
		assertEquals("n\u00e9w-pass-longer-than-one-block", new String(c.doFinal(
				java.util.Base64.getDecoder().decode(bean.getParamObj().get("new_password"))), "UTF-8"));
	}
}
