/*
 * A wheel adapter fed with province names; its static names helper, shared with CityAdapter, turns
 * any list into toString strings.
 */
package shouji.gexing.groups.main.frontend.ui.user;

import java.util.ArrayList;
import java.util.List;

import shouji.gexing.framework.utils.address.ProvinceItem;

/**
 * Wheel adapter showing province names.
 */
public class ProvinceAdapter extends AreaAdapter {

	public ProvinceAdapter(List<ProvinceItem> list) {
		super(names(list));
	}

	/** 各项的名称(省、市的toString) */
	static List<String> names(List<?> list) {
		List<String> names = new ArrayList<String>();
		// A null list gives an empty list, so the wheel simply shows no items.
		if (list != null)
			for (Object o : list)
				names.add(o.toString());
		return names;
	}
}
