/*
 * Holds one floor of a topic: its author as a nested UserBean and its body as an array of
 * DetailBean segments, each with a type and the fields that type uses.
 */
package shouji.gexing.groups.main.frontend.ui.family.model;

/**
 * 帖子的一层楼：发帖人、时间、位置和内容段落
 */
public class FloorBean {

	private String rid;
	private String floor;// "1" 楼主
	private UserBean user;
	private String add_time;
	private String comment_num;
	/**
	 * address and detail default to an empty string and an empty array, and latitude and longitude
	 * default to 0.0, so a floor without a location or content still gives non-null values.
	 */
	private String address = "";
	private double latitude;
	private double longitude;
	private DetailBean[] detail = new DetailBean[0];

	public String getRid() {
		return rid;
	}

	public String getFloor() {
		return floor;
	}

	public UserBean getUser() {
		return user;
	}

	public String getAdd_time() {
		return add_time;
	}

	public String getComment_num() {
		return comment_num;
	}

	public String getAddress() {
		return address;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public DetailBean[] getDetail() {
		return detail;
	}

	/** 发帖人 */
	public static class UserBean {
		private String uid;
		private String avatar;
		private String nickname;
		private String mylevel;
		private String mylevel_id;
		private String userdisplay;// 在家族里的身份

		public String getUid() {
			return uid;
		}

		public String getAvatar() {
			return avatar;
		}

		public String getNickname() {
			return nickname;
		}

		public String getMylevel() {
			return mylevel;
		}

		public String getMylevel_id() {
			return mylevel_id;
		}

		public String getUserdisplay() {
			return userdisplay;
		}
	}

	/** 内容段落：type 1图片 2文字 3音乐 4视频 */
	public static class DetailBean {
		private int type;
		private String content;
		private String url;
		private String song_name;
		private String artist_name;

		public int getType() {
			return type;
		}

		public String getContent() {
			return content;
		}

		public String getUrl() {
			return url;
		}

		public String getSong_name() {
			return song_name;
		}

		public String getArtist_name() {
			return artist_name;
		}
	}
}
