/*
 * Holds meta property names, lowercased by OpenGraphParser, with their content values, plus
 * shortcuts for the og:image and og:title entries.
 */
package app.opengraph;

import java.util.HashMap;

public class OpenGraphData {
  private HashMap<String, String> values = new HashMap();

  public String get(String key) {
    return values.get(key);
  }

  public String getImageUrl() {
    return get("og:image");
  }

  public String getTitle() {
    return get("og:title");
  }

  public boolean contains(String key) {
    return values.containsKey(key);
  }

  public void put(String key, String value) {
    values.put(key, value);
  }
}
