/*
 * One province in the address data: its name and its cities.
 */
package shouji.gexing.framework.utils.address;

import java.util.List;

public class ProvinceItem {

	private String provincename;
	private List<CityItem> citys;

	public String getProvincename() {
		return provincename;
	}

	@Override
	public String toString() {
		// Returns the name so list widgets display the province name.
		return provincename;
	}

	public List<CityItem> getCitys() {
		return citys;
	}
}
