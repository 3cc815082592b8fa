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

	public void setUrl(String url) {
		this.url = url;
	}

	public String getSourcename() {
		return sourcename;
	}

	public void setSourcename(String sourcename) {
		this.sourcename = sourcename;
	}

	public String getGzhid() {
		return gzhid;
	}

	public void setGzhid(String gzhid) {
		this.gzhid = gzhid;
	}

	public String getImglink() {
		return imglink;
	}

	public void setImglink(String imglink) {
		this.imglink = imglink;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

}
