// Stand-in for spring's mobile measurement (OEWA), which can't be had here: keeps the commits it is given
// (readable back) and sends nothing.
package de.spring.mobile;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SpringMobile {

	private static final List<Map<String, Object>> COMMITS = new ArrayList<>();

	private final String site;
	private final String offer;
	private int timeout;

	public SpringMobile(String site, String offer, Context context) {
		this.site = site;
		this.offer = offer;
	}

	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	public void commit(Map<String, Object> params) {
		Map<String, Object> commit = new HashMap<>(params);
		commit.put("site", site);
		commit.put("offer", offer);
		synchronized (COMMITS) {
			COMMITS.add(commit);
		}
	}

	public int getTimeout() {
		return timeout;
	}

	/** Every commit made in this process so far, with the site and offer it was made for. */
	public static List<Map<String, Object>> getCommits() {
		synchronized (COMMITS) {
			return new ArrayList<>(COMMITS);
		}
	}
}
