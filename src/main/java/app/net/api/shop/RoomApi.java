package app.net.api.shop;

import app.core.ModuleProvider.LogCallback;

import org.json.JSONArray;

/**
 * Compile placeholder: only the signatures RoomManager and the room screens call. The full RoomApi
 * (room endpoints on the chat server) replaces this file; until then every call reports warn.
 */
public class RoomApi {

    public void fetchRoomList(int start, int end, long lastRequestTime, String members, String lastContent,
                              LogCallback callback) {
        callback.warn();
    }

    public void leaveRoom(String room, LogCallback callback) {
        callback.warn();
    }

    public void enableAlarm(String room, LogCallback callback) {
        callback.warn();
    }

    public void disableAlarm(String room, LogCallback callback) {
        callback.warn();
    }

    public void submitAnswer(String room, String code, LogCallback callback) {
        callback.warn();
    }

    /** info(JSONObject room) */
    public void fetchRoomInfo(String room, LogCallback callback) {
        callback.warn();
    }

    /** info(JSONObject room), or info() when the part and seller have no room yet */
    public void fetchRoomByKey(String part, String seller, LogCallback callback) {
        callback.warn();
    }

    /** info(JSONObject room) */
    public void createRoom(String part, String seller, String prodCode, JSONArray receivers, String recentProduct,
                           String buddy, LogCallback callback) {
        callback.warn();
    }

    /** info() */
    public void requestExit(String type, String room, String action, LogCallback callback) {
        callback.warn();
    }
}
