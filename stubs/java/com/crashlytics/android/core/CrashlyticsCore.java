// Stand-in for Crashlytics' core (a crash-reporting service, which can't be had here): keeps the log lines and
// keys it is given, readable back, and sends nothing.
package com.crashlytics.android.core;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CrashlyticsCore {

	public final List<String> logs = new ArrayList<>();
	public final Map<String, Object> keys = new ConcurrentHashMap<>();

	public synchronized void log(String msg) {
		logs.add(msg);
	}

	public void setBool(String key, boolean value) {
		keys.put(key, value);
	}

	public void setString(String key, String value) {
		keys.put(key, String.valueOf(value));
	}
}
