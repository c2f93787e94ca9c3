/*
 * Computes the MD5 of the UTF-8 bytes of a string and returns it as 32 lowercase hex digits.
 */
package shouji.gexing.framework.utils;

import java.security.MessageDigest;

public class Md5Utils {

	// 32位小写MD5
	public static String MD5(String str) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Masking with 0xff keeps negative bytes as two digits, e.g. -1 gives "ff"; any
				// error, including a null input, returns "".
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			return "";
		}
	}
}
