/*
 * An error string and a list of Newses groups, read through getters.
 */
package com.jl.songyuan.model;

import java.util.List;

public class NewsesSet {
	private String error;
	private List<Newses> data;

	public String getError() {
		return error;
	}

	public List<Newses> getData() {
		return data;
	}

}
