package com.jl.songyuan.utils;

import com.google.gson.Gson;

/** JSON to beans and back, field by field. */
public class JsonParser {
	private static final Gson GSON = new Gson();

	public static <T> T parseJsonStrToBean(String json, Class<T> type) {
		return GSON.fromJson(json, type);
	}

	public static String parseBeanToJson(Object bean) {
		return GSON.toJson(bean);
	}
}
