/*
 * Computes MD5 digests of files, byte arrays and UTF-8 strings and renders them as 32-character
 * lowercase hex. getDigest hands each thread its own reused MessageDigest from TL_DIGEST. Calling
 * digest() resets it after each hash, so the next call on that thread starts empty. checkPassword
 * hashes a string and compares the result with a stored hex value.
 */
package com.alibaba.sdk.android.media.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class Md5Utils {

	/**
	 * 
	 * 用来计算Md5，TL是ThreadLocal，防止每次计算都要new一个
	 * 
	 */
	private static ThreadLocal<MessageDigest> TL_DIGEST = new ThreadLocal<MessageDigest>();

	/**
	 * md的byte[]计算中byte[] 。即每次从文件获取的bytes个数
	 */
	private static int BYTE_CACHE_SIZE = 50 * 1024;

	protected static final char[] hexDigits = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };

	/**
	 * 
	 * 从ThreadLocal中取出的MessageDigest来计算，很快
	 */
	private static MessageDigest getDigest() throws NoSuchAlgorithmException {

		// Each thread gets its own instance, so concurrent callers never share digest state.
		MessageDigest digest = TL_DIGEST.get();
		if (digest == null) {
			digest = MessageDigest.getInstance("MD5");
			TL_DIGEST.set(digest);
		}
		return digest;
	}
	
	
	public static String getMD5(File file) {
		return getMD5(file, BYTE_CACHE_SIZE);
	}
	
	/**
	 * 文件的Md5，这个关键在byte cache的大小，有些情况，IO操作会很慢， 所以需要调cache大小。
	 */
	public static String getMD5(File file, int cache) {
		String md5 = null;
		FileInputStream fis = null;
		try {
			MessageDigest digest = getDigest();
			fis = new FileInputStream(file);
			// Each read pulls up to cache bytes; 50 * 1024 = 51,200 by default.
			byte[] buffer = new byte[cache];
			int len;
			while ((len = fis.read(buffer)) != -1) {
				digest.update(buffer, 0, len);
			}
			
			md5 = bufferToHex(digest.digest());
		} catch (Exception e) {
			// Removing the digest drops one that may hold partial input, so the next getDigest on
			// this thread creates a fresh one.
			TL_DIGEST.remove();
			MediaLog.printStack(e);
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
				}
			}
		}
		return md5;
	}
	
	public static String getMD5String(byte[] byteArray) {
		try {
			// Both getDigest calls return this thread's same instance, so the update and the
			// digest act on one object.
			getDigest().update(byteArray);
			return bufferToHex(getDigest().digest());
		} catch (NoSuchAlgorithmException e) {
		    MediaLog.printStack(e);
		}
		return null;
	}
	
	public static String getMD5String(String str) throws NoSuchAlgorithmException {
		try {
			return getMD5String(str.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
		    MediaLog.printStack(e);
		}
		return null;
	}

	/**
	 * check & wheather the str(after encoded) is equals md5Str
	 */
	public static boolean checkPassword(String str, String md5Str) throws NoSuchAlgorithmException {

		String newStr = getMD5String(str);
		// The comparison is case-sensitive, so md5Str must be lowercase hex to match.
		return newStr.equals(md5Str);
	}

	private static String bufferToHex(byte bytes[]) {
		return bufferToHex(bytes, 0, bytes.length);
	}

	private static String bufferToHex(byte bytes[], int m, int n) {
		// Each byte becomes two characters, hence the capacity of 2 * n.
		StringBuffer stringbuffer = new StringBuffer(2 * n);
		int k = m + n;
		for (int l = m; l < k; l++) {
			appendHexPair(bytes[l], stringbuffer);
		}
		return stringbuffer.toString();
	}

	private static void appendHexPair(byte val, StringBuffer stringbuffer) {

		// Byte 0xA3 (-93) becomes the int 0xFFFFFFA3; masking with 0xf0 gives 0xA0, and >> 4 gives
		// 10, which is 'a'. val & 0xf gives 3, so the pair is "a3". Masking before the shift keeps
		// the index within 0–15.
		char c0 = hexDigits[(val & 0xf0) >> 4];
		char c1 = hexDigits[val & 0xf];
		stringbuffer.append(c0);
		stringbuffer.append(c1);
	}
}
