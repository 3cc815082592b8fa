package com.jl.songyuan.model;

/** A reader's report; zhibo_id "0" is a plain report, another value names its live broadcast. */
public class PeopleVoice {
	private String id;
	private String title;
	private String content;
	private String user_name;
	private String dat;
	private String pic;
	private String zhibo_id;
	private String ali_url;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getUser_name() {
		return user_name;
	}

	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}

	public String getDat() {
		return dat;
	}

	public void setDat(String dat) {
		this.dat = dat;
	}

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	public String getZhibo_id() {
		return zhibo_id;
	}

	public void setZhibo_id(String zhibo_id) {
		this.zhibo_id = zhibo_id;
	}

	public String getAli_url() {
		return ali_url;
	}

	public void setAli_url(String ali_url) {
		this.ali_url = ali_url;
	}

}
