/*
 * One live broadcast as listed: its id, title, article id, picture and two addresses.
 * LiveNewAdapter shows only its pic and post_title.
 */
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

	public String getShare_url() {
		return share_url;
	}

	public String getPost_title() {
		return post_title;
	}

	public String getArticle_id() {
		return article_id;
	}

	public String getAli_url() {
		return ali_url;
	}

	public String getPic() {
		return pic;
	}

}
