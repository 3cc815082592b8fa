package com.jl.songyuan.model;

import java.util.List;

/**
 * A group of a news list ("hd", "news" or "ad"). The items are parsed as Huodong so that they can be
 * cached and cast back; callers read them as any subtype of News.
 */
public class Newses {
	private String type;
	private List<Huodong> list;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	@SuppressWarnings("unchecked")
	public <T extends News> List<T> getList() {
		return (List<T>) (List<?>) list;
	}

	public void setList(List<Huodong> list) {
		this.list = list;
	}
}
