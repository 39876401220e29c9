/*
 * Collapses concurrent page fetches for the same URL into one PageFetchTask run and fans the
 * result out to every waiting callback. enqueue records a task per request but starts one only
 * when none for that URL is pending. When a task finishes, PageFetchTask calls deliverResult,
 * which invokes and removes each task registered for that URL.
 */
package app.opengraph;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class FetchQueue {
  private static FetchQueue instance;
  private List<PageFetchTask> tasks;

  private FetchQueue() {
    tasks = new ArrayList();
  }

  public static FetchQueue getInstance() {
    if (FetchQueue.instance == null) {
      FetchQueue.instance = new FetchQueue();
    }
    return instance;
  }

  private Boolean isPending(String url) {
    for (PageFetchTask task : tasks) {
      if (task.getUrl().equals(url)) {
        return true;
      }
    }
    return false;
  }

  public void deliverResult(String url, String pageSource) {

    Iterator<PageFetchTask> i = this.tasks.iterator();

    while (i.hasNext()) {
      PageFetchTask task = i.next();

      if (task.getUrl().equals(url)) {
        task.getCallback().onResponse(pageSource);
        i.remove();
      }
    }
  }

  public void enqueue(String url, OpenGraphLoader.ResponseCallback<String> callback) {

    PageFetchTask task = new PageFetchTask(url);
    task.setCallback(callback);

    // Tasks added while one for the URL is pending never run; they only carry callbacks for
    // deliverResult.
    if (!isPending(url)) {
      task.execute(new String[0]);
    }
    tasks.add(task);
  }
}
