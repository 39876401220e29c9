/*
 * Keeps parsed Open Graph data per URL in one lazily created in-memory map, letting
 * OpenGraphLoader answer repeat requests without fetching.
 */
package app.opengraph;

import android.text.TextUtils;

import java.util.HashMap;

public class OpenGraphCache {
  private static OpenGraphCache instance;

  private HashMap<String, OpenGraphData> cache = new HashMap<>();

  private OpenGraphCache() {}

  public static OpenGraphCache getInstance() {
    if (OpenGraphCache.instance == null) {
      OpenGraphCache.instance = new OpenGraphCache();
    }
    return OpenGraphCache.instance;
  }

  /**
   * Null data is not stored, and the first value stored for a URL is kept.
   */
  public void cacheIfAbsent(String url, OpenGraphData data) {

    if (data == null) {
      return;
    }

    if (get(url) == null) {
      cache.put(url, data);
    }
  }

  public OpenGraphData get(String key) {

    // Null or empty keys always miss.
    if (TextUtils.isEmpty(key)) {
      return null;
    }
    return cache.get(key);
  }

  public boolean contains(String key) {
    return get(key) != null ? true : false;
  }
}
