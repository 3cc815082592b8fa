/*
 * An int error code and a list of Subscribe entries, with getters only.
 */
package com.jl.songyuan.model;

import java.util.List;

public class Subscribes {
	private int error;
	private List<Subscribe> data;

	public int getError() {
		return error;
	}

	public List<Subscribe> getData() {
		return data;
	}

}
