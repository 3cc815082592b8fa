package com.jl.songyuan.model;

import java.util.List;

public class Live {
	private int error;
	private List<LiveItem> data;

	public int getError() {
		return error;
	}

	public void setError(int error) {
		this.error = error;
	}

	public List<LiveItem> getData() {
		return data;
	}

	public void setData(List<LiveItem> data) {
		this.data = data;
	}

}
