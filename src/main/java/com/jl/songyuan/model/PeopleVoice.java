package com.jl.songyuan.model;

/** A reader's report; zhibo_id "0" is a plain report, another value names its live broadcast. */
public class PeopleVoice {
	private String title;
	private String content;
	private String user_name;
	private String dat;
	private String pic;
	private String zhibo_id;
	private String ali_url;

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public String getUser_name() {
		return user_name;
	}

	public String getDat() {
		return dat;
	}

	public String getPic() {
		return pic;
	}

	public String getZhibo_id() {
		return zhibo_id;
	}

	public String getAli_url() {
		return ali_url;
	}

}
