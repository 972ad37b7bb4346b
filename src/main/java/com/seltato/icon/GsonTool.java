/*
 * Parses a JSON string into an instance of the given class, using a new Gson on each call.
 */
package com.seltato.icon;

import com.google.gson.Gson;

/**
 * 把接口返回的json解析成对象
 */
public class GsonTool {
	public static <T> T getGsonData(String json, Class<T> cls) {
		return new Gson().fromJson(json, cls);
	}
}
