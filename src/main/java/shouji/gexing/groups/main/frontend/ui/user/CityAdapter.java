package shouji.gexing.groups.main.frontend.ui.user;

import java.util.List;

import shouji.gexing.framework.utils.address.CityItem;
import shouji.gexing.groups.plugin.schedule.wheel.WheelAdapter;

/**
 * Wheel adapter showing city names.
 */
public class CityAdapter implements WheelAdapter {
	private List<CityItem> list;

	public CityAdapter(List<CityItem> list) {
		this.list = list;
	}

	@Override
	public int getItemsCount() {
		return null != list ? list.size() : 0;
	}

	@Override
	public String getItem(int index) {
		return null != list && list.size() > index ? list.get(index).getCityname() : "";
	}

	@Override
	public int getMaximumLength() {
		return null != list ? list.size() : 0;
	}
}
