package com.jl.songyuan.model;

public class LiveHead {
	private String ID;
	private String share_url;
	private String post_title;
	private String article_id;
	private String ali_url;
	private String pic;

	public String getID() {
		return ID;
	}

	public void setID(String ID) {
		this.ID = ID;
	}

	public String getShare_url() {
		return share_url;
	}

	public void setShare_url(String share_url) {
		this.share_url = share_url;
	}

	public String getPost_title() {
		return post_title;
	}

	public void setPost_title(String post_title) {
		this.post_title = post_title;
	}

	public String getArticle_id() {
		return article_id;
	}

	public void setArticle_id(String article_id) {
		this.article_id = article_id;
	}

	public String getAli_url() {
		return ali_url;
	}

	public void setAli_url(String ali_url) {
		this.ali_url = ali_url;
	}

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

}
