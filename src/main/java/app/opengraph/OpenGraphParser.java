/*
 * Extracts meta property/content pairs from raw HTML with regular expressions into one
 * OpenGraphData. It then fills og:title from the title tag and og:image from an image_src link
 * when no meta tag supplied them. Each parser holds its result, so a second parse call adds to the
 * same data.
 */
package app.opengraph;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class OpenGraphParser {
  private OpenGraphData data = new OpenGraphData();

  private void putMeta(String key, String value) {

    if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
      return;
    }
    data.put(key.toLowerCase(), value);
  }

  /**
   * Returns the cleaned first capture group, or null when nothing matches or the capture is blank.
   */
  private String matchFirst(String source, String pattern) {
    Matcher m = Pattern.compile(pattern).matcher(source);
    String result = "";

    if (m.find()) {
      result = m.group(1);
    }
    return clean(result);
  }

  private List<String> findMetaTags(String source) {
    List<String> result = new ArrayList<>();
    Matcher m = Pattern.compile("<meta(.*?)>").matcher(source);

    while (m.find()) {
      // Group 1 is the attribute text between "<meta" and the first ">".
      result.add(clean(m.group(1)));
    }
    return result;
  }

  private void putIfMatch(String key, String source, String pattern) {

    if (data.contains(key)) {
      return;
    }
    putMeta(key, matchFirst(source, pattern));
  }

  /**
   * Collapses every whitespace run to one space and trims; null or empty input gives null.
   */
  private String clean(String text) {

    if (TextUtils.isEmpty(text)) {
      return null;
    }

    return text.replaceAll("\\s+", " ").replace("\n", " ").replace("\r", " ").trim();
  }

  public OpenGraphData parse(String pageSource) {

    if (TextUtils.isEmpty(pageSource)) {
      return null;
    }

    List<String> metaTags = findMetaTags(pageSource);
    Iterator<String> iterator = metaTags.iterator();

    while (iterator.hasNext()) {
      String metaTag = iterator.next();
      // Only tags mentioning property are parsed, and a later tag with the same key replaces an
      // earlier one.
      if (!metaTag.toLowerCase().contains("property")) {
        continue;
      }

      String key = matchFirst(metaTag, "(?i)property *?= *?[\"|'](.*?)[\"|']");
      // The lookbehind notes which quote opened the value, so it runs to the matching quote:
      // content='say "hi"' yields say "hi".
      String value = matchFirst(metaTag, "(?i)content *?= *?[\"']((?<=\")[^\"]*|(?<=')[^']*)[\"']");

      putMeta(key, value);
    }

    putIfMatch("og:title", pageSource, "<title>(.*?)</title>");
    putIfMatch("og:image", pageSource, "link *?rel=[\"|']image_src[\"|'] *?href=[\"|'](.*?)[\"|']");

    return this.data;
  }
}
