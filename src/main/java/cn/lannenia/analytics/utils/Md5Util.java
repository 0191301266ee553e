/*
 * Computes MD5 digests and renders them as hex in two encodings that differ in case: the String
 * overload gives uppercase, and the byte-array overload gives lowercase.
 */
package cn.lannenia.analytics.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Util {
	
	public static String salt = "REPLACE_WITH_SALT";

	/**
	 * 获取字符串的Md5的16进制字符串表示
	 */
	public static String md5Hex(String srcStr) throws NoSuchAlgorithmException {
		if(srcStr==null){
			return null;
		}
		// getBytes() with no argument encodes with the platform default charset.
		byte[] src = srcStr.getBytes();
		StringBuffer output = new StringBuffer();
		MessageDigest md = MessageDigest.getInstance("MD5");
		md.reset();
		md.update(src);
		byte[] md5 = md.digest();
		for(int i=0; i<md5.length; i++){
			output.append(String.format("%02X",md5[i]));
		}
		return output.toString();
	}

	public static String md5Hex(byte[] data) {
		return toHex(md5Digest(data));
	}

	public static byte[] md5Digest(byte[] data) {
		MessageDigest digest = null;
		try {
			digest = MessageDigest.getInstance("MD5");
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (digest != null) {
			digest.update(data);
			return digest.digest();
		}
		// Reached only when MD5 is unavailable, in which case md5Hex(byte[]) returns null through
		// toHex.
		return null;
	}

	private static String toHex(byte[] bytes) {
		if (bytes == null) return null;

		StringBuilder builder = new StringBuilder(bytes.length * 2);
		for (int i = 0; i < bytes.length; ++i) {
			// Masking with 15 cancels sign extension. For byte 0xAB (-85), shifting right by 4
			// gives -6, and -6 & 15 is 10, so the high nibble prints as a.
			builder.append("0123456789abcdef".charAt(bytes[i] >> 4 & 15));
			builder.append("0123456789abcdef".charAt(bytes[i] & 15));
		}
		return builder.toString();
	}

}
