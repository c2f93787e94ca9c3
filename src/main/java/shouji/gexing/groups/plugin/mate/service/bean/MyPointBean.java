package shouji.gexing.groups.plugin.mate.service.bean;

import java.io.Serializable;

/**
 * 家或学校的位置 (myhome / myschool): degrees, description, time set and type (1 家, 2 学校).
 * Setters are also what fastjson fills.
 */
public class MyPointBean implements Serializable {
	private static final long serialVersionUID = 1L;
	private double latitude;
	private double longitude;
	private String des;
	private String addtime;
	private int type;

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public String getDes() {
		return des;
	}

	public void setDes(String des) {
		this.des = des;
	}

	public void setAddtime(String addtime) {
		this.addtime = addtime;
	}

	public void setType(int type) {
		this.type = type;
	}
}
