/*
 * Root object that Gson fills from the address JSON; the address list holds the provinces.
 */
package shouji.gexing.framework.utils.address;

import java.util.List;

// 省市区数据：省列表
public class AddressItem {

	private List<ProvinceItem> address;

	public List<ProvinceItem> getAddress() {
		return address;
	}
}
