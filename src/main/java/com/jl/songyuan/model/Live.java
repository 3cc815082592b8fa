/*
 * A parsed live-replies response: an error code and the list of LiveItem replies.
 */
package com.jl.songyuan.model;

import java.util.List;

public class Live {
	private int error;
	private List<LiveItem> data;

	public int getError() {
		return error;
	}

	public List<LiveItem> getData() {
		return data;
	}

}
