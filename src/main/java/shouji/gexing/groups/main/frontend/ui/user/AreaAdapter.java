/*
 * Feeds a list of strings to a wheel picker and treats a null list as empty, so the count, item
 * lookup and longest-item width all still return a value.
 */
package shouji.gexing.groups.main.frontend.ui.user;

import shouji.gexing.groups.plugin.schedule.wheel.WheelAdapter;

import java.util.List;

public class AreaAdapter implements WheelAdapter {
	private List<String> list;

	public AreaAdapter(List<String> list) {
		this.list = list;
	}

	@Override
	public int getItemsCount() {
		return null != list ? list.size() : 0;
	}

	@Override
	public String getItem(int index) {
		// The bound check covers only the upper end, returning an empty string for any index at or
		// beyond the list size.
		return null != list && list.size() > index ? list.get(index) : "";
	}

	@Override
	public int getMaximumLength() {
		int max = 0;
		if (null != list) {
			for (String item : list) {
				if (null != item && item.length() > max) {
					max = item.length();
				}
			}
		}
		return max;
	}
}
