/*
 * Serializable album record, filled by Gson from server JSON whose keys match the field names, and
 * passed between screens as an Intent extra. Every getter turns a null field into an empty string,
 * so callers can call equals on the result without a null check.
 */
package shouji.gexing.groups.main.frontend.ui.setting;

import java.io.Serializable;

/**
 * 相册id		"zhuanji_id"
 * 相册名称		"zhuanji_name"
 * 相册图片数量	  "zhuanji_pic_num"
 * 相册封面图片url  "zhuanji_cover_url"
 * 相册可见性	  "zhuanji_allow_visit"
 * 是否默认相册  "is_default"
 */
public class Album implements Serializable {
	/**
	 * All values stay strings as received, including the picture count and the default flag. The
	 * list screen treats is_default "1" as the default album and the id "-1" as its create
	 * placeholder.
	 */
	private String zhuanji_id, zhuanji_name, zhuanji_pic_num,
			zhuanji_cover_url, zhuanji_allow_visit, is_default;

	public String getZhuanji_id() {
		return zhuanji_id == null ? "" : zhuanji_id;
	}

	public void setZhuanji_id(String zhuanji_id) {
		this.zhuanji_id = zhuanji_id;
	}

	public String getZhuanji_name() {
		return zhuanji_name == null ? "" : zhuanji_name;
	}

	public void setZhuanji_name(String zhuanji_name) {
		this.zhuanji_name = zhuanji_name;
	}

	public String getZhuanji_pic_num() {
		return zhuanji_pic_num == null ? "" : zhuanji_pic_num;
	}

	public void setZhuanji_pic_num(String zhuanji_pic_num) {
		this.zhuanji_pic_num = zhuanji_pic_num;
	}

	public String getZhuangji_cover_url() {
		return zhuanji_cover_url == null ? "" : zhuanji_cover_url;
	}

	public void setZhuangji_cover_url(String zhuanji_cover_url) {
		this.zhuanji_cover_url = zhuanji_cover_url;
	}

	public String getZhuanji_allow_visit() {
		return zhuanji_allow_visit == null ? "" : zhuanji_allow_visit;
	}

	public void setZhuanji_allow_visit(String zhuanji_allow_visit) {
		this.zhuanji_allow_visit = zhuanji_allow_visit;
	}

	public String getIsDefautl() {
		return is_default == null ? "" : is_default;
	}

	public void setIsDefautl(String isDefautl) {
		is_default = isDefautl;
	}
}
