/*
 * Asks the server for the unread message count of one room and hands it back as a string through a
 * LogCallback. The room and type are encrypted into the request. The JSON reply's state and result
 * decide between info and warn.
 */
package app.net.api.shop;

import android.content.Context;

import app.core.ModuleProvider;
import app.core.annotation.Loggable;
import app.res.ChatConfig;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Count of unread messages from /api/v1/msg/unread.
 */
public class UnreadMessageApi extends ApiClient {

    /**
     * Reports the count as info(String); a failure calls warn().
     */
    public void requestMessageCount(Context context, String roomId, String roomType, final ModuleProvider.LogCallback callback) {
        JSONObject payload = new JSONObject();
        putIfPresent(payload, "room", roomId);
        putIfPresent(payload, "type", roomType);

        RequestParams params = createEncryptedParams(payload);
        requestWithCookie(ChatConfig.tocBaseUrl + "/api/v1/msg/unread", params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    // getInt throws when state is missing, and that ends in the catch as warn.
                    if (response.getInt("state") != 200) {
                        callback.warn();
                        return;
                    }
                    JSONObject result = (JSONObject) UnreadMessageApi.this.parseResponse(response, Loggable.class);
                    // The count is passed as text, so a count of 3 arrives as "3"; a missing count
                    // also ends in warn.
                    callback.info(String.valueOf(result.getInt("count")));
                } catch (JSONException e) {
                    callback.warn();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // Both failure overloads, for JSON and for non-JSON error bodies, report warn with
                // no data.
                callback.warn();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                callback.warn();
            }
        });
    }
}
