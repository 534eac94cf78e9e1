package com.gc.gclibrary;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5 {

	/**
	 * 取字符串的MD5摘要, 32位小写十六进制
	 */
	public static String getMD5(String str) throws NoSuchAlgorithmException {
		MessageDigest md = MessageDigest.getInstance("MD5");
		// The string is turned into bytes with the platform's default charset.
		byte[] bytes = md.digest(str.getBytes());
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			// Masking keeps two hex digits per byte: -1 prints as "ff", and 16 bytes give 32
			// characters.
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}
}
