package com.jl.songyuan.model;

import com.lidroid.xutils.db.annotation.Id;

/** A news item as it is parsed from a list and cached per channel (category, postion, type). */
public class Huodong extends News {
	/** Own key of the cached row: one news item can stand in several channels. */
	@Id
	private int hdId;

}
