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

}
