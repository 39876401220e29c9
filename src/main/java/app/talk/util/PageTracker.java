/*
 * Static analytics helpers: trackPage builds a tagged page event and a page_show event, and skips
 * a page that is the same as the one just tracked.
 */
package app.talk.util;

import com.skplanet.ec2sdk.data.TrackingEvent;

import java.util.HashMap;
import java.util.Map;

public class PageTracker {
	private static String currentPage = "";

	/**
	 * Returns a new mutable map holding the single pair.
	 */
	public static Map<String, String> toMap(String param, String value) {
		Map<String, String> map = new HashMap<>();
		map.put(param, value);
		return map;
	}

	public static void trackPage(String pagePath) {
		// Only consecutive repeats are skipped: the sequence A, A, B, A builds events for the
		// first A, then B, then the last A.
		if (currentPage.equals(pagePath))
			return;

		TrackingEvent.Builder builderPage = new TrackingEvent.Builder();
		builderPage.setTag(pagePath);
		builderPage.build();

		TrackingEvent.Builder build = new TrackingEvent.Builder();
		build.setCategory("page_show");
		build.build();

		currentPage = pagePath;
	}

	public static void logEventWithParams(String category, String event, String label, Map<String, String> params) {
	}

	public static void logEvent(String category, String event, String label) {
	}
}
