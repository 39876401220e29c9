/*
 * Receives the response of one message-history page and carries the request arguments that later
 * page fetches reuse. A successful object response is handed to ParseAndStoreRunnable on the
 * ChatApi executor, so parsing and database writes run off the HTTP callback. Each failure
 * overload posts a small runnable through runOnMainThread, and each of those reports warn().
 */
package app.net.api.shop;

import app.core.ModuleProvider.LogCallback;
import app.util.AppUtil;

import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

class MessageListHandler extends JsonHttpResponseHandler {

    final ChatApi chatApi;
    final LogCallback callback;
    final String roomId;
    final String partCode;
    final String start;
    final String createTime;
    final String rows;
    final String extra;

    MessageListHandler(ChatApi api, LogCallback cb, String roomId, String part, String offset, String createTime, String count, String first) {
        this.chatApi = api;
        this.callback = cb;
        this.roomId = roomId;
        this.partCode = part;
        this.start = offset;
        this.createTime = createTime;
        this.rows = count;
        this.extra = first;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
        // This only submits the work, and the callback is reported later by ParseAndStoreRunnable
        // or a task it posts.
        chatApi.executor.submit(new ParseAndStoreRunnable(this, response));
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
        AppUtil.runOnMainThread(new ErrorNotifyRunnable(this));
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
        AppUtil.runOnMainThread(new ArrayFailRunnable(this));
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        // super runs first so the library's default handling for string failures still happens
        // before warn() is posted.
        super.onFailure(statusCode, headers, responseString, throwable);
        AppUtil.runOnMainThread(new StringFailRunnable(this));
    }
}
