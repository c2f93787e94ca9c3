/*
 * Turns face codes in text into HTML img tags whose src is the drawable resource id; codes are
 * built and parsed with the same three-digit form.
 */
package shouji.gexing.framework.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 表情：文字中的表情代码为 [face001] ~ [face105]，对应图片 R.drawable.face001 ~ face105
 */
public class FaceUtils {

	public static final int FACE_COUNT = 105;

	/**
	 * Matches only exactly three digits, so "[face1]" or "[face1000]" is left as plain text.
	 */
	private static final Pattern FACE = Pattern.compile("\\[face(\\d{3})\\]");

	// 第n个表情(1起)的代码
	public static String getFaceCode(int n) {
		// Zero-pads to three digits, e.g. 7 gives "[face007]".
		return String.format("[face%03d]", n);
	}

	// 第n个表情(1起)的图片id，没有时为0
	public static int getFaceId(int n) {
		try {
			// Looks up the drawable field by name through reflection; a missing field or any other
			// error returns 0.
			return R.drawable.class.getField(String.format("face%03d", n)).getInt(null);
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * 把表情代码换成 <img src="图片id">，交给 Html.fromHtml 和 ImageGetter 显示
	 */
	public static String getCharSequence(String text) {
		if (text == null) {
			return "";
		}
		Matcher m = FACE.matcher(text);
		StringBuffer sb = new StringBuffer();
		while (m.find()) {
			int id = getFaceId(Integer.parseInt(m.group(1)));
			// A code with no drawable is kept as written; otherwise e.g. "hi[face001]" becomes
			// "hi<img src=\"id\"/>" with the resource id in place of id.
			m.appendReplacement(sb, id == 0 ? Matcher.quoteReplacement(m.group()) : "<img src=\"" + id + "\"/>");
		}
		m.appendTail(sb);
		return sb.toString();
	}
}
