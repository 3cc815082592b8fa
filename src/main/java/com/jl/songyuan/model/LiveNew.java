/*
 * A parsed broadcast-list response; unlike Live, it keeps its error code as a string.
 */
package com.jl.songyuan.model;

import java.util.List;

public class LiveNew {
	private String error;
	private List<LiveHead> data;

	public String getError() {
		return error;
	}

	public List<LiveHead> getData() {
		return data;
	}

}
