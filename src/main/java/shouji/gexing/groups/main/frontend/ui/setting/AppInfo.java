package shouji.gexing.groups.main.frontend.ui.setting;

/**
 * A recommended app (appInfo.php); field names are the JSON keys. downOrStart and update are
 * worked out on the device from the installed version.
 */
public class AppInfo {
	private String appname;
	private String desc;
	private String icon;
	private String packagename;
	/** download address */
	private String url;
	private String versioncode;
	/** a web page to open instead, "" for none */
	private String weburl = "";
	/** true: download (not installed or outdated), false: start */
	private boolean downOrStart;
	private boolean update;

	public String getAppname() {
		return appname;
	}

	public String getDesc() {
		return desc;
	}

	public String getIcon() {
		return icon;
	}

	public String getPackagename() {
		return packagename;
	}

	public String getUrl() {
		return url;
	}

	public String getVersioncode() {
		return versioncode;
	}

	public String getWeburl() {
		return weburl;
	}

	public boolean isDownOrStart() {
		return downOrStart;
	}

	public void setDownOrStart(boolean downOrStart) {
		this.downOrStart = downOrStart;
	}

	public boolean isUpdate() {
		return update;
	}

	public void setUpdate(boolean update) {
		this.update = update;
	}
}
