/*
 * Holds one news item's text, pictures, links and comment flag, plus the channel fields category,
 * type and postion. Only those three fields have setters, so code that caches items can tag each
 * one with its channel and place.
 */
package com.jl.songyuan.model;

/** One news item of a list group; its fields are also the columns of the cached rows (saved as Huodong). */
public class News {
	private String id;
	private String title;
	private String label;
	private String pics;
	private String pic;
	private String des;
	private String dat;
	private String keys;
	private String ali_url;
	private String link;
	private String share_url;
	private boolean iscomment;
	private String category;
	private String type;
	private int postion;

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getLabel() {
		return label;
	}

	public String getPics() {
		return pics;
	}

	public String getPic() {
		return pic;
	}

	public String getDes() {
		return des;
	}

	public String getDat() {
		return dat;
	}

	public String getKeys() {
		return keys;
	}

	public String getAli_url() {
		return ali_url;
	}

	public String getLink() {
		return link;
	}

	public String getShare_url() {
		return share_url;
	}

	public boolean isIscomment() {
		return iscomment;
	}

	/**
	 * category has a setter but no getter in this class.
	 */
	public void setCategory(String category) {
		this.category = category;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public int getPostion() {
		return postion;
	}

	public void setPostion(int postion) {
		this.postion = postion;
	}

}
