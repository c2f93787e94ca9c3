/*
 * Reuses ProvinceAdapter.names to turn each CityItem into its toString text for AreaAdapter.
 */
package shouji.gexing.groups.main.frontend.ui.user;

import java.util.List;

import shouji.gexing.framework.utils.address.CityItem;

/**
 * Wheel adapter showing city names.
 */
public class CityAdapter extends AreaAdapter {

	public CityAdapter(List<CityItem> list) {
		super(ProvinceAdapter.names(list));
	}
}
