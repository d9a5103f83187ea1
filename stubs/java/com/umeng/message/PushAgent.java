// Local stand-in for the Umeng push SDK's entry point (com.umeng.message.PushAgent), not the real
// push service: no network; enable() only records that the app asked for push.
package com.umeng.message;

import android.content.Context;

public class PushAgent {

	private static final PushAgent INSTANCE = new PushAgent();

	private boolean enabled;

	private PushAgent() {
	}

	public static PushAgent getInstance(Context context) {
		return INSTANCE;
	}

	public void enable() {
		enabled = true;
	}

	public boolean isEnabled() {
		return enabled;
	}
}
