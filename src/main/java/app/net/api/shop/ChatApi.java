/*
 * Holds chat-side server calls and the helpers that the message-paging classes call back into.
 * loadMsgFilter keeps the server's message filter in PreferenceStore and skips the request when
 * the stored date equals DateUtil.todayString(). loadMessages sends room, time and paging values
 * to the v3 list endpoint and gives the response to a MessageListHandler, which parses, stores and
 * pages through history. ParseAndStoreRunnable uses createReadReceipt and saveLastChat while it
 * writes a page.
 */
package app.net.api.shop;

import app.res.ChatConfig;
import app.chat.room2.RoomManager;
import app.core.ModuleProvider.LogCallback;
import app.core.annotation.Cacheable;
import app.util.CryptoUtil;
import app.util.DateUtil;
import app.util.PreferenceStore;

import android.text.TextUtils;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.skplanet.ec2sdk.data.ChatData.Chat;
import com.skplanet.ec2sdk.data.ChatData.ChatType;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class ChatApi extends ApiClient {

    /**
     *
     * @param msg Original message
     * @return A local "read up to here" message for the same room, with
     * a create time one less than the original message.
     */
    final Chat createReadReceipt(Chat msg) {
        Chat readMsg = new Chat();
        readMsg.room = msg.room;
        readMsg.partCode = msg.partCode;
        // The writer is the local identifier, not the sender of the original message.
        readMsg.writer = ChatConfig.getIdentifier();
        readMsg.uuid = CryptoUtil.generateUuid();
        readMsg.type = ChatType.getCode(ChatType.LOCAL_CURRENT_READ);
        // For example, a createTime of "1500" gives "1499". A non-numeric createTime throws
        // NumberFormatException, which the caller in ParseAndStoreRunnable catches as a general
        // Exception.
        readMsg.createTime = String.valueOf(Long.parseLong(msg.createTime) - 1);
        readMsg.content = "여기까지 확인하셨습니다.";
        return readMsg;
    }

    /**
     * This delegates to RoomManager. ParseAndStoreRunnable calls it with the first message of the
     * first page.
     */
    final void saveLastChat(String part, String createTime, String roomId) {
        RoomManager.getInstance(ChatConfig.getContext()).setRoomRequestTime(part, createTime, roomId);
    }

    /**
     * Load message filter from /api/v1/msg/filter
     * Parses response JSONArray, saves it to PreferenceStore and notifies the callback
     */
    public void loadMsgFilter(final LogCallback callback) {
        PreferenceStore preferenceStore = new PreferenceStore(ChatConfig.getContext());
        String savedDate = preferenceStore.getString("filter_expired", "");

        // A match means the filter was already stored today, so info() is reported with no network
        // call.
        if (DateUtil.todayString().equals(savedDate)) {
            callback.info();
            return;
        }

        JSONObject payload = new JSONObject();
        RequestParams params = createEncryptedParams(payload);

        String url = ChatConfig.tocBaseUrl + "/api/v1/msg/filter";
        requestWithCookie(url, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    if (response.getInt("state") != 200) {
                        return;
                    }
                    JSONArray info = (JSONArray) ChatApi.this.parseResponse(response, Cacheable.class);
                    PreferenceStore prefs = new PreferenceStore(ChatConfig.getContext());
                    prefs.putString("filter_value", info.toString());
                    // The date is written after the value, so today's date is recorded only once a
                    // filter has been stored.
                    prefs.putString("filter_expired", DateUtil.todayString());
                    callback.info();
                } catch (Exception ex) {
                    ex.printStackTrace();
                    callback.warn();
                }
            }

            // The three failure overloads cover string, object and array error bodies, and each
            // reports warn().
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                callback.warn();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                callback.warn();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                callback.warn();
            }
        });
    }

    /**
     * Load message history from /api/v3/msg/list
     * Parses response JSONArray, stores each message in ChatDatabase, handles pagination
     */
    public void loadMessages(final String part, final String roomId, final String createTime,
            final String offset, final String count, final String first, final LogCallback callback) {

        // An empty or null room id reports warn() without sending a request.
        if (TextUtils.isEmpty(roomId)) {
            callback.warn();
            return;
        }
        JSONObject payload = new JSONObject();
        // Each numeric string goes through toLongOrZero before it is put into the payload.
        putIfPresent(payload, "room", toLongOrZero(roomId));
        putIfPresent(payload, "create_time", toLongOrZero(createTime));
        putIfPresent(payload, "start", toLongOrZero(offset));
        putIfPresent(payload, "rows", toLongOrZero(count));

        RequestParams params = createEncryptedParams(payload);

        String url = ChatConfig.tocBaseUrl + "/api/v3/msg/list";
        // The handler keeps every argument, so RetryFetchRunnable can reissue this call for the
        // next page.
        requestWithCookie(url, params, new MessageListHandler(this, callback, roomId, part, offset, createTime, count, first));
    }
}
