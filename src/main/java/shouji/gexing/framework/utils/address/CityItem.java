/*
 * One city in the address data: its name and its list of area names.
 */
package shouji.gexing.framework.utils.address;

import java.util.List;

public class CityItem {

	private String cityname;
	private List<String> areas;

	public String getCityname() {
		return cityname;
	}

	@Override
	public String toString() {
		// Returns the name so list widgets that show toString() display the city name.
		return cityname;
	}

	public List<String> getAreas() {
		return areas;
	}

	public void setAreas(List<String> areas) {
		this.areas = areas;
	}
}
