/*
 * Serializable holder for three path strings of one picture (original, large and small), read and
 * written through plain getters and setters with no checks, each null until set.
 */
package shouji.gexing.groups.main.frontend.ui.newsfeed.model;

import java.io.Serializable;

public class PictureBean implements Serializable{
	private static final long serialVersionUID = 1L;
	private String originalSrc;// 原图路径
	private String bigSrc;// 大图路径
	private String src;// 小图路径

	public String getOriginalSrc() {
		return originalSrc;
	}

	public void setOriginalSrc(String originalSrc) {
		this.originalSrc = originalSrc;
	}

	public String getBigSrc() {
		return bigSrc;
	}

	public void setBigSrc(String bigSrc) {
		this.bigSrc = bigSrc;
	}

	public String getSrc() {
		return src;
	}

	public void setSrc(String src) {
		this.src = src;
	}

}
