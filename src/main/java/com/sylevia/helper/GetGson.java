/*
 * Lazily creates one Gson for the whole app; the method is synchronized, so callers racing on the
 * first use still share one instance.
 */
package com.sylevia.helper;

import com.google.gson.Gson;

/**
 * 共用的Gson
 */
public class GetGson {

	private static Gson gson = null;

	public static synchronized Gson getInstance() {
		if (gson == null) {
			gson = new Gson();
		}
		return gson;
	}
}
