/*
 * Plain bean for one stored location record, filled by GPSUtils before it is saved and uploaded,
 * and updated after a successful upload.
 */
package shouji.gexing.framework.gps.bean;

/**
 * 一条定位记录，对应表 gps_location
 */
public class GPSLocation {

	/**
	 * Row key kept as text; GPSUtils does not set it before saving.
	 */
	private String id;
	private String uid;
	private String deviceno;
	/**
	 * Coordinates in degrees, written as the decimal text of the doubles from the fix and sent to
	 * the server unchanged.
	 */
	private String latitude;
	private String longitude;
	private String altitude;
	private String direction;
	private String address;
	/**
	 * Local time of the save in epoch milliseconds, sent as addtime.
	 */
	private long time;
	// 0 未发送，1 已发送
	private int status;
	/**
	 * Milliseconds since the previous valid fix of the same GPSTask, 0 for the first one.
	 */
	private long spacetime;
	/**
	 * Set only when the server accepts the record, as "yyyy-MM-dd HH:mm:ss" text; null before
	 * that.
	 */
	private String sendtime;
	/**
	 * The previous record's sendtime at the moment this one was saved, or "" when that record had
	 * none.
	 */
	private String lastsendtime;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getUid() {
		return uid;
	}
	public void setUid(String uid) {
		this.uid = uid;
	}
	public String getDeviceno() {
		return deviceno;
	}
	public void setDeviceno(String deviceno) {
		this.deviceno = deviceno;
	}
	public String getLatitude() {
		return latitude;
	}
	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}
	public String getLongitude() {
		return longitude;
	}
	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}
	public String getAltitude() {
		return altitude;
	}
	public void setAltitude(String altitude) {
		this.altitude = altitude;
	}
	public String getDirection() {
		return direction;
	}
	public void setDirection(String direction) {
		this.direction = direction;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public long getTime() {
		return time;
	}
	public void setTime(long time) {
		this.time = time;
	}
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public long getSpacetime() {
		return spacetime;
	}
	public void setSpacetime(long spacetime) {
		this.spacetime = spacetime;
	}
	public String getSendtime() {
		return sendtime;
	}
	public void setSendtime(String sendtime) {
		this.sendtime = sendtime;
	}
	public String getLastsendtime() {
		return lastsendtime;
	}
	public void setLastsendtime(String lastsendtime) {
		this.lastsendtime = lastsendtime;
	}
}
