/*
 * Wraps the data list of Atlas pictures, matching a response that has a data array.
 */
package com.jl.songyuan.model;

import java.util.List;

public class Atlases {
	private List<Atlas> data;

	public List<Atlas> getData() {
		return data;
	}

}
