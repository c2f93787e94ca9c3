/*
 * Converts a fastjson JSONArray into an ArrayList of strings, one per element and in the same
 * order.
 */
package shouji.gexing.groups.plugin.profiles.util;

import com.alibaba.fastjson.JSONArray;

import java.util.ArrayList;

public class JsonListUtil {

	/** JSON数组转为字符串列表; a null array gives an empty list **/
	public static ArrayList<String> JsonToList(JSONArray array) {
		ArrayList<String> list = new ArrayList<String>();
		if (array != null) {
			for (int i = 0; i < array.size(); i++) {
				String s = array.getString(i);
				// A null element becomes "", so the list has no null entries: ["a", null] gives
				// ["a", ""].
				list.add(s == null ? "" : s);
			}
		}
		return list;
	}
}
