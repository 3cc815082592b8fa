package com.jl.songyuan.model;

/** A news item the user has collected. */
public class Collection {
	private int id;
	private String collectionid;
	private String userid;

	public Collection() {
	}

	public Collection(String collectionid, String userid) {
		this.collectionid = collectionid;
		this.userid = userid;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getCollectionid() {
		return collectionid;
	}

	public void setCollectionid(String collectionid) {
		this.collectionid = collectionid;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

}
