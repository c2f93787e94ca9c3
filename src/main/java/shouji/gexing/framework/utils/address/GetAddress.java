/*
 * Loads the bundled address JSON from raw resources and maps it with Gson into the province, city
 * and area beans.
 */
package shouji.gexing.framework.utils.address;

import android.content.Context;

import com.google.gson.Gson;

import java.io.InputStreamReader;

import shouji.gexing.groups.main.frontend.ui.R;

/**
 * 读取应用自带的省市区数据(res/raw/address.json)
 */
public class GetAddress {

	public static AddressItem getShortJSON(Context context) {
		InputStreamReader reader = null;
		try {
			reader = new InputStreamReader(context.getResources().openRawResource(R.raw.address), "UTF-8");
			// Any read or parse error returns null, so callers must check for it.
			return new Gson().fromJson(reader, AddressItem.class);
		} catch (Exception e) {
			return null;
		} finally {
			// The reader is closed whether parsing succeeds or fails.
			if (reader != null) {
				try {
					reader.close();
				} catch (Exception e) {
				}
			}
		}
	}
}
