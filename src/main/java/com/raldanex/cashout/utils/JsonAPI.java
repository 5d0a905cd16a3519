package com.raldanex.cashout.utils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.raldanex.cashout.proto.DeviceCode;

/**
 * JSON reading and writing of the library's objects.
 */
public class JsonAPI {
	private static final Gson GSON = new Gson();

	/**
	 * Reads a DeviceCode from JSON, or null when the text is not one.
	 */
	public static DeviceCode deviceCodeGetByJson(String json) {
		try {
			return GSON.fromJson(json, DeviceCode.class);
		} catch (JsonParseException e) {
			LogUtil.e("deviceCodeGetByJson: " + e.getMessage());
			return null;
		}
	}

	/**
	 * Writes an object as JSON.
	 */
	public static String objectToStrByJson(Object object) {
		return GSON.toJson(object);
	}
}
