package com.jl.songyuan.model;

import java.util.List;

public class LiveNew {
	private String error;
	private List<LiveHead> data;

	public String getError() {
		return error;
	}

	public void setError(String error) {
		this.error = error;
	}

	public List<LiveHead> getData() {
		return data;
	}

	public void setData(List<LiveHead> data) {
		this.data = data;
	}

}
