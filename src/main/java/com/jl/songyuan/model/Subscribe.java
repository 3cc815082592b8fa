/*
 * One subscription entry holding url, sourcename, gzhid, imglink and title strings, each readable
 * through a getter and none settable.
 */
package com.jl.songyuan.model;

public class Subscribe {
	private String url;
	private String sourcename;
	private String gzhid;
	private String imglink;
	private String title;

	public String getUrl() {
		return url;
	}

	public String getSourcename() {
		return sourcename;
	}

	public String getGzhid() {
		return gzhid;
	}

	public String getImglink() {
		return imglink;
	}

	public String getTitle() {
		return title;
	}

}
