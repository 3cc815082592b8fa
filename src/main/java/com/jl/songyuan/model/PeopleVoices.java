/*
 * An int error code and a list of PeopleVoice reports, with getters only.
 */
package com.jl.songyuan.model;

import java.util.List;

public class PeopleVoices {
	private int error;
	private List<PeopleVoice> data;

	public int getError() {
		return error;
	}

	public List<PeopleVoice> getData() {
		return data;
	}

}
