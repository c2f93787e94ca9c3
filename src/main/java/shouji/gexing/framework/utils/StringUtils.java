/*
 * String checks: blank detection and a character count in which ASCII counts half, used to limit
 * text length.
 */
package shouji.gexing.framework.utils;

public class StringUtils {

	// 每个字符串都不为null且不全是空白
	public static boolean isNotBlank(String... strs) {
		for (String s : strs) {
			if (s == null || s.trim().length() == 0) {
				return false;
			}
		}
		return true;
	}

	// 字数：中文等非ASCII字符算1个，ASCII字符算半个
	public static float getTextCount(String str) {
		float count = 0;
		if (str == null) {
			return count;
		}
		for (int i = 0; i < str.length(); i++) {
			// E.g. "ab中" counts 0.5 + 0.5 + 1 = 2.0.
			count += str.charAt(i) < 128 ? 0.5f : 1f;
		}
		return count;
	}

	// 超过maxCount字时截取前面不超过maxCount字的部分
	public static String getSubStringIfCountOut(String str, int maxCount) {
		float count = 0;
		// str must not be null; e.g. "a中b" with maxCount 1 reaches 1.5 at index 1 and returns "a".
		for (int i = 0; i < str.length(); i++) {
			count += str.charAt(i) < 128 ? 0.5f : 1f;
			if (count > maxCount) {
				return str.substring(0, i);
			}
		}
		return str;
	}
}
