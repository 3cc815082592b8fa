package com.jl.songyuan.model;

import java.util.List;

public class Subscribes {
	private int error;
	private List<Subscribe> data;

	public int getError() {
		return error;
	}

	public void setError(int error) {
		this.error = error;
	}

	public List<Subscribe> getData() {
		return data;
	}

	public void setData(List<Subscribe> data) {
		this.data = data;
	}

}
