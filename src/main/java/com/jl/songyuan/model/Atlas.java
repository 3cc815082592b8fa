/*
 * One gallery picture: its title and picture URL, readable only.
 */
package com.jl.songyuan.model;

public class Atlas {
	private String title;
	private String picurl;

	public String getTitle() {
		return title;
	}

	public String getPicurl() {
		return picurl;
	}

}
