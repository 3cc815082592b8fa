/*
 * A user's id, email, nickname and user_head strings, read-only through getters; JsonParser's Gson
 * fills the private fields directly.
 */
package com.jl.songyuan.model;

public class User {
	private String user_id;
	private String user_email;
	private String nickname;
	private String user_head;

	public String getUser_id() {
		return user_id;
	}

	public String getUser_email() {
		return user_email;
	}

	public String getNickname() {
		return nickname;
	}

	public String getUser_head() {
		return user_head;
	}

}
