/*
 * Date helpers: same-day checks, duration buckets for statistics tags, formatting and strict
 * parsing, and the relative chat-time display built on them.
 */
package shouji.gexing.framework.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimeUtils {

	// 统计用的耗时分段(秒)
	private static final int[] TAG_SECONDS = {1, 3, 5, 10, 20, 30, 60};

	public static boolean isSameDay(long time1, long time2) {
		Calendar c1 = Calendar.getInstance();
		c1.setTimeInMillis(time1);
		Calendar c2 = Calendar.getInstance();
		c2.setTimeInMillis(time2);
		// Compares year and day of year in the default time zone, so it is calendar days, not a
		// 24-hour window.
		return c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR)
				&& c1.get(Calendar.DAY_OF_YEAR) == c2.get(Calendar.DAY_OF_YEAR);
	}

	/**
	 * 耗时(毫秒)所在的分段，如 1500 -> "3s"，超过60秒为 "more"，用作统计事件名的后缀
	 */
	public static String getTag(long ms) {
		for (int s : TAG_SECONDS) {
			// Bounds are inclusive: exactly 1000 gives "1s", and 0 or a negative value also gives
			// "1s".
			if (ms <= s * 1000L) {
				return s + "s";
			}
		}
		return "more";
	}

	public static String getSimpleDateFormat(String pattern, Date date) {
		// A new formatter is built on each call, so concurrent callers never share one.
		return new SimpleDateFormat(pattern).format(date);
	}

	// 按格式解析，失败返回null
	public static Date getDateByString(String pattern, String str) {
		try {
			SimpleDateFormat format = new SimpleDateFormat(pattern);
			// Non-lenient parsing rejects out-of-range fields, such as month 13, instead of
			// rolling them over.
			format.setLenient(false);
			return format.parse(str);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * 聊天时间(yyyy-MM-dd HH:mm:ss)的显示：今天 "HH:mm"，昨天 "昨天 HH:mm"，今年 "MM-dd HH:mm"，
	 * 更早 "yyyy-MM-dd HH:mm"；无法解析时原样返回
	 */
	public static String getChatShowTime(String time) {
		Date date = getDateByString("yyyy-MM-dd HH:mm:ss", time);
		if (date == null) {
			return time;
		}
		long now = System.currentTimeMillis();
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		if (isSameDay(now, date.getTime())) {
			return getSimpleDateFormat("HH:mm", date);
		} else if (isSameDay(now - 24L * 3600 * 1000, date.getTime())) {
			return "昨天 " + getSimpleDateFormat("HH:mm", date);
		} else if (c.get(Calendar.YEAR) == Calendar.getInstance().get(Calendar.YEAR)) {
			return getSimpleDateFormat("MM-dd HH:mm", date);
		}
		return getSimpleDateFormat("yyyy-MM-dd HH:mm", date);
	}
}
