package com.alibaba.mobileim.util;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES-encrypts a user id into the hex name of that user's settings file, so the file name does
 * not show the account.
 */
public class DES {
	private static final byte[] KEY = "mobileim".getBytes();

	public static String encode(byte[] data) {
		try {
			Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(KEY)));
			byte[] out = cipher.doFinal(data);
			StringBuilder sb = new StringBuilder(out.length * 2);
			for (byte b : out) {
				sb.append(UIHelper.byteToHex(b));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
