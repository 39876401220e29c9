/*
 * Fetches, parses and caches Open Graph data for a URL and reports it through a callback.
 */
package app.opengraph;

public class OpenGraphLoader {
  /**
   * Returns false only for a null callback. A cache hit calls back at once; otherwise the callback
   * may get null when the page was empty or unreadable, and nothing is cached then.
   */
  public static Boolean fetch(final String url, ResponseCallback<OpenGraphData> callback) {

    if (callback == null) {
      return Boolean.valueOf(false);
    }

    if (OpenGraphCache.getInstance().contains(url)) {
      callback.onResponse(OpenGraphCache.getInstance().get(url));
      return Boolean.valueOf(true);
    }

    FetchQueue.getInstance().enqueue(url, new ResponseCallback<String>() {
      @Override
      public void onResponse(String html) {

        OpenGraphParser parser = new OpenGraphParser();
        OpenGraphData data = parser.parse(html);
        OpenGraphCache.getInstance().cacheIfAbsent(url, data);
        callback.onResponse(data);
      }
    });
    return Boolean.valueOf(true);
  }

  public interface ResponseCallback<T> {
    void onResponse(T response);
  }
}
