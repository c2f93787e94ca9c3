package shouji.gexing.groups.main.frontend.ui.user;

import java.util.List;

import shouji.gexing.framework.utils.address.ProvinceItem;
import shouji.gexing.groups.plugin.schedule.wheel.WheelAdapter;

/**
 * Wheel adapter showing province names.
 */
public class ProvinceAdapter implements WheelAdapter {
	private List<ProvinceItem> list;

	public ProvinceAdapter(List<ProvinceItem> list) {
		this.list = list;
	}

	@Override
	public int getItemsCount() {
		return null != list ? list.size() : 0;
	}

	@Override
	public String getItem(int index) {
		return null != list && list.size() > index ? list.get(index).getProvincename() : "";
	}

	@Override
	public int getMaximumLength() {
		return null != list ? list.size() : 0;
	}
}
