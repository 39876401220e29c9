/*
 * Wraps the room endpoints: each method packs its arguments into a JSON payload, encrypts it with
 * createEncryptedParams and posts it with the session cookie. fetchRoomList saves every returned
 * room to ChatDatabase in one transaction and stores the newest update_time in preferences. It
 * does this work on the executor and then reports on the main thread. The other calls go through
 * requestRoom, which maps the reply's state and result onto the LogCallback's info and warn.
 * leaveRoom also deletes the room from ChatDatabase once the server confirms.
 */
package app.net.api.shop;

import app.chat.db.ChatDatabase;
import app.core.ModuleProvider;
import app.core.annotation.Cacheable;
import app.core.annotation.Loggable;
import app.res.ChatConfig;
import app.util.AppUtil;
import app.util.PreferenceStore;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Room endpoints: the room list, leaving a room, room notifications and FAQ answers.
 */
public class RoomApi extends ApiClient {

    /**
     * Load the rooms changed since lastRequestTime from /api/v1/room/list, store them in
     * ChatDatabase and keep the newest update_time as pref last_room_requestV3.
     */
    public void fetchRoomList(int start, int end, final long lastRequestTime, String members, String lastContent,
                              final ModuleProvider.LogCallback callback) {
        JSONObject payload = new JSONObject();
        putIfNotNull(payload, "start", start);
        putIfNotNull(payload, "end", end);
        putIfNotNull(payload, "update_time", lastRequestTime);
        putIfPresent(payload, "members", members);
        putIfPresent(payload, "last_content", lastContent);

        RequestParams params = createEncryptedParams(payload);
        requestWithCookie(ChatConfig.tocBaseUrl + "/api/v1/room/list", params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, final JSONObject response) {
                // Parsing and the database transaction run on the executor; the result is posted
                // to the main thread.
                executor.submit(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // A missing state throws here and is reported as warn by the catch
                            // below.
                            if (response.getInt("state") != 200) {
                                notifyWarn(callback);
                                return;
                            }
                            JSONArray rooms = (JSONArray) RoomApi.this.parseResponse(response, Cacheable.class);
                            // Starting from the requested time means the stored mark never moves
                            // backwards. With lastRequestTime 100 and rooms at 150 and 120 it
                            // becomes 150, and an empty list stores 100 again. A room without
                            // update_time counts as 0 and leaves it unchanged.
                            long latest = lastRequestTime;
                            ChatDatabase db = ChatDatabase.getInstance(ChatConfig.getContext());
                            // All rooms are saved in one transaction; commitTransaction is reached
                            // only when every room was read and saved.
                            db.beginTransaction();
                            try {
                                for (int i = 0; i < rooms.length(); i++) {
                                    JSONObject room = rooms.getJSONObject(i);
                                    // saveRoom gets each room's raw JSON object; a room that fails
                                    // to read skips the rest and ends in warn through the outer
                                    // catch.
                                    db.saveRoom(room);
                                    latest = Math.max(latest, room.optLong("update_time", 0L));
                                }
                                db.commitTransaction();
                            } finally {
                                // endTransaction runs even when a JSONException leaves the loop
                                // before commitTransaction.
                                db.endTransaction();
                            }
                            // The preference is written only after the transaction ends, and it is
                            // skipped when parsing fails.
                            new PreferenceStore(ChatConfig.getContext()).putLong("last_room_requestV3", latest);
                            AppUtil.runOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    callback.info();
                                }
                            });
                        } catch (JSONException e) {
                            notifyWarn(callback);
                        }
                    }
                });
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // Both onFailure overloads, for JSON and for non-JSON error bodies, call warn
                // directly with no data and without the main-thread post used for parse errors.
                callback.warn();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                callback.warn();
            }
        });
    }

    /**
     * Leave the room on /api/v1/room/leave.
     */
    public void leaveRoom(final String room, final ModuleProvider.LogCallback callback) {
        JSONObject payload = new JSONObject();
        // The server gets the room as the number from toLongOrZero, while the local delete below
        // uses the string as given.
        putIfPresent(payload, "room", toLongOrZero(room));
        // answersRoom is false, so success arrives as info() with no data, and the wrapper passes
        // that empty array on.
        requestRoom("/api/v1/room/leave", payload, false, new ModuleProvider.LogCallback() {
            @Override
            public void info(Object... data) {
                // The room left is dropped here too, so a reload doesn't bring it back.
                ChatDatabase.getInstance(ChatConfig.getContext()).deleteRoom(room);
                // The delete runs before the caller's info, so the caller's handler already sees
                // the room gone from the database.
                callback.info(data);
            }

            @Override
            public void warn(Object... data) {
                callback.warn(data);
            }
        });
    }

    /**
     * Turn the room's notifications on (/api/v1/room/alarm with push_flag "Y").
     */
    public void enableAlarm(String room, final ModuleProvider.LogCallback callback) {
        setAlarm(room, "Y", callback);
    }

    /**
     * Turn the room's notifications off (/api/v1/room/alarm with push_flag "N").
     */
    public void disableAlarm(String room, final ModuleProvider.LogCallback callback) {
        setAlarm(room, "N", callback);
    }

    /**
     * Send the answer code picked on an FAQ or rating card to /api/v1/room/answer.
     */
    public void submitAnswer(String room, String code, final ModuleProvider.LogCallback callback) {
        JSONObject payload = new JSONObject();
        putIfPresent(payload, "room", toLongOrZero(room));
        putIfPresent(payload, "code", code);
        // The reply body isn't read; success is info() with no data.
        requestRoom("/api/v1/room/answer", payload, false, callback);
    }

    /**
     * One room from /api/v1/room/info: info(JSONObject room).
     */
    public void fetchRoomInfo(String room, final ModuleProvider.LogCallback callback) {
        JSONObject payload = new JSONObject();
        putIfPresent(payload, "room", toLongOrZero(room));
        requestRoom("/api/v1/room/info", payload, true, callback);
    }

    /**
     * The room of the part with the seller from /api/v1/room/find: info(JSONObject room), or info()
     * when there is none yet.
     */
    public void fetchRoomByKey(String part, String seller, final ModuleProvider.LogCallback callback) {
        JSONObject payload = new JSONObject();
        putIfPresent(payload, "part", part);
        putIfPresent(payload, "seller", seller);
        requestRoom("/api/v1/room/find", payload, true, callback);
    }

    /**
     * A new room on /api/v1/room/create: info(JSONObject room).
     */
    public void createRoom(String part, String seller, String prodCode, JSONArray receivers, String recentProduct,
                           String buddy, final ModuleProvider.LogCallback callback) {
        JSONObject payload = new JSONObject();
        putIfPresent(payload, "part", part);
        putIfPresent(payload, "seller", seller);
        putIfPresent(payload, "prod_code", prodCode);
        putIfPresent(payload, "receivers", receivers);
        putIfPresent(payload, "recent_product", recentProduct);
        putIfPresent(payload, "buddy", buddy);
        requestRoom("/api/v1/room/create", payload, true, callback);
    }

    /**
     * Ends a consultation or hands it on (/api/v1/room/exit): info().
     */
    public void requestExit(String type, String room, String action, final ModuleProvider.LogCallback callback) {
        JSONObject payload = new JSONObject();
        putIfPresent(payload, "type", type);
        putIfPresent(payload, "room", toLongOrZero(room));
        putIfPresent(payload, "action", action);
        requestRoom("/api/v1/room/exit", payload, false, callback);
    }

    /**
     * Shared by enableAlarm and disableAlarm; the flag is the only difference between their
     * requests, and the reply body isn't read.
     */
    private void setAlarm(String room, String pushFlag, final ModuleProvider.LogCallback callback) {
        JSONObject payload = new JSONObject();
        putIfPresent(payload, "room", toLongOrZero(room));
        putIfPresent(payload, "push_flag", pushFlag);
        requestRoom("/api/v1/room/alarm", payload, false, callback);
    }

    /**
     * Posts the encrypted payload; anything but state 200 calls warn(). When the call answers a
     * room, a room object answers info(room), an empty one info(), anything else warn(); other
     * calls answer info().
     */
    private void requestRoom(String path, JSONObject payload, final boolean answersRoom, final ModuleProvider.LogCallback callback) {
        RequestParams params = createEncryptedParams(payload);
        requestWithCookie(ChatConfig.tocBaseUrl + path, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                // optInt gives 0 when state is missing, so a reply without state is a warn rather
                // than an exception.
                if (response.optInt("state") != 200) {
                    callback.warn();
                    return;
                }
                if (!answersRoom) {
                    callback.info();
                    return;
                }
                // A parse failure leaves room null, which the instanceof check below turns into
                // warn.
                Object room = null;
                try {
                    room = RoomApi.this.parseResponse(response, Loggable.class);
                } catch (JSONException ignored) {
                }
                // A JSONArray or any other non-object result is a warn too.
                if (!(room instanceof JSONObject)) {
                    callback.warn();
                } else if (((JSONObject) room).length() == 0) {
                    callback.info();
                } else {
                    // The room object goes out as the single element of data, so callers read it
                    // as data[0].
                    callback.info(room);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                callback.warn();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                callback.warn();
            }
        });
    }

    /**
     * Called from the executor thread, so warn is posted to the main thread in the same way as the
     * info call in fetchRoomList.
     */
    private void notifyWarn(final ModuleProvider.LogCallback callback) {
        AppUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                callback.warn();
            }
        });
    }
}
