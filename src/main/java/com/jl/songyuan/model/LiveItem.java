package com.jl.songyuan.model;

/** One reply of a live broadcast; audio is the URL of a voice reply. */
public class LiveItem {
	private String author;
	private String content;
	private String dat;
	private String pic;
	private String audio;

	public String getAuthor() {
		return author;
	}

	public String getContent() {
		return content;
	}

	public String getDat() {
		return dat;
	}

	public String getPic() {
		return pic;
	}

	public String getAudio() {
		return audio;
	}

}
