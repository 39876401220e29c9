/*
 * Downloads one URL's page text on a background thread and hands it to FetchQueue, which passes it
 * to every callback waiting on that URL. The task follows a single 302 redirect and decodes the
 * body with the charset named in Content-Type. It yields null when reading fails.
 */
package app.opengraph;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.Charset;
import java.util.concurrent.atomic.AtomicInteger;

public class PageFetchTask extends AsyncTask<String, Integer, String> {
  private static final int REDIRECTION = 302;
  private String url;
  private OpenGraphLoader.ResponseCallback<String> callback;

  PageFetchTask(String url) {
    new AtomicInteger();
    this.url = url;
  }

  /**
   * Expects lowercased input and splits on ";" within the part before any ":", returning the value
   * after "charset=": "text/html; charset=utf-8" gives "utf-8", and a header with no such
   * parameter gives null.
   */
  private static String parseCharset(String contentType) {

    String[] values = contentType.split(":");
    String charset = null;

    if (values.length > 0) {

      String[] params = values[0].split(";");

      for (String param : params) {

        param = param.trim();
        if (param.startsWith("charset=")) {
          charset = param.substring("charset=".length()).trim();
          break;
        }
      }
    }
    return charset;
  }

  /**
   * Falls back to the platform default charset when the header is missing, has no charset, or
   * names one that Charset.forName rejects.
   */
  private static Charset getCharset(URLConnection connection) {

    String contentType = connection.getContentType();

    if ((contentType == null) || (contentType.length() <= 0)) {
      return Charset.defaultCharset();
    }
    contentType = contentType.toLowerCase();

    String charset = parseCharset(contentType);
    if ((charset == null) || (charset.length() <= 0)) {
      return Charset.defaultCharset();
    }

    Charset contentCharset;
    try {
      contentCharset = Charset.forName(charset);
    } catch (Exception e) {
      contentCharset = Charset.defaultCharset();
    }
    return contentCharset;
  }

  @Override
  protected void onCancelled() {
    super.onCancelled();
  }

  @Override
  protected void onPreExecute() {
    super.onPreExecute();
  }

  @Override
  protected String doInBackground(String... params) {

    HttpURLConnection connection = null;

    try {
      StringBuffer buffer = new StringBuffer();
      String text;

      connection = (HttpURLConnection) new URL(url).openConnection();
      // Only one 302 hop is taken, to the Location header value; other responses are read as they
      // are.
      if (connection.getResponseCode() == REDIRECTION) {
        String location = connection.getHeaderField("Location");
        connection.disconnect();
        connection = (HttpURLConnection) new URL(location).openConnection();
      }

      Charset charset = getCharset(connection);
      BufferedReader br = new BufferedReader(new InputStreamReader(connection.getInputStream(), charset));

      while ((text = br.readLine()) != null) {
        // Lines are rejoined with CRLF, so the original line endings are not kept.
        buffer.append(text).append("\r\n");
      }
      br.close();
      return buffer.toString();

    } catch (IOException e) {
      e.printStackTrace();

    } finally {
      if (connection != null) {
        connection.disconnect();
      }
    }
    // Reached only after an IOException, and this null is still delivered to the callbacks.
    return null;
  }

  @Override
  protected void onPostExecute(String pageSource) {
    // AsyncTask runs this on the main thread, so deliverResult and every callback run there too.
    FetchQueue.getInstance().deliverResult(url, pageSource);
  }

  public OpenGraphLoader.ResponseCallback<String> getCallback() {
    return callback;
  }

  public String getUrl() {
    return this.url;
  }

  public void setCallback(OpenGraphLoader.ResponseCallback<String> callback) {
    this.callback = callback;
  }
}
