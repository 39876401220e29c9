package app.chat.room2;

import android.content.Context;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import app.res.ChatConfig;
import app.core.ModuleProvider;

/**
 * Throttles message-count requests. Between requests, callers get the last stored count instead of
 * a new request.
 */
public class MessageRequestThrottle {
    private Context context = null;
    private String roomId;
    private String roomType;
    /**
     * Backoff multiplier shared by all entries. It starts at 1, rises on each failed request, and
     * returns to 1 on a numeric response.
     */
    private int attempt = 1;
    private Map<String,ThrottleEntry> entries = new HashMap<>();
    private Map<String, UrlLauncher.ResultCallback> callbacks = new HashMap<>();

    MessageRequestThrottle() {
    }

    private class ThrottleEntry {
        private long lastSentTime;
        private int attempts;
        public int getAttempts() {
            return attempts;
        }
        public Boolean isReady() {
            long currentTime = System.currentTimeMillis();
            // The wait is attempt × 5 minutes, capped at 12 (60 minutes). For example, attempt 3
            // gives 900000 ms. The largest product, 3600000, fits in an int.
            long delay = ((attempt < 12) ? attempt : 12) * 300000;
            long elapsedTime = currentTime - lastSentTime;
            // A lastSentTime of 0, as in a new or reset entry, makes the entry ready at once.
            if (elapsedTime < delay) {
                return Boolean.FALSE;
            } else {
                return Boolean.TRUE;
            }
        }

        void markSent() {
            lastSentTime = System.currentTimeMillis();
        }

        public void setLastSentTime(long value) {
            lastSentTime = value;
        }

        public void setAttempts(int value) {
            attempts = value;
        }
    }

    private String typeFor(String roomType) {
        if(ChatConfig.isSellerRoomType(roomType)) {
            return "S";
        } else {
            return "B";
        }
    }

    private void incrementAttempt() {
        attempt++;
    }

    private void clearAll() {
        entries.clear();
        callbacks.clear();
    }

    private void ensureEntry(String key) {
        if(!entries.containsKey(key)) {
            entries.put(key,new ThrottleEntry());
        }
    }

    /**
     * On failure, this raises the backoff, reports the stored count, then zeroes all send times so
     * the next request goes out immediately.
     */
    private void retryRequest(String key) { {
        // 카운터를 증가
        incrementAttempt();
        // 콜백을 호출한다.
        notifyCallback(key);
        // 모든 엔트리의 전송 시간을 초기화 한다.
        resetAllEntries();
    }
    }

    /**
     * Only a String first parameter is parsed. A non-numeric value leaves the stored count and
     * backoff unchanged, but the callback is still notified. Nothing happens unless the entry and
     * callback are both registered.
     */
    private void onResponse(String key, Object... params) {
        if(params.length <= 0) {
            return;
        }

        ThrottleEntry entry = entries.get(key);
        UrlLauncher.ResultCallback callback = callbacks.get(key);
        if(entry == null || callback == null) {
            return;
        }

        try {
            if(params[0] instanceof String) {
                int resultValue = Integer.parseInt((String)params[0]);
                entry.setAttempts(resultValue);
                resetAttempt();
            }
        } catch(NumberFormatException ex) {
        } catch(IndexOutOfBoundsException ex) {
        }

        notifyCallback(key);
    }

    private void resetAttempt() {
        attempt = 1;
    }

    private void notifyCallback(String key) {
        ThrottleEntry entry = entries.get(key);
        UrlLauncher.ResultCallback callback = callbacks.get(key);
        if(entry == null || callback == null) {
            return;
        }
        callback.onResult(entry.getAttempts());
    }

    /**
     * Repeating the same room id is ignored and keeps cached counts. A new room clears all entries
     * and callbacks. roomType is stored as "S" or "B".
     */
    public void configure(Context context, String roomId, String roomType) {
        if(TextUtils.isEmpty(roomId)) {
            return;
        }

        if(roomId.equals(this.roomId)) {
            return;
        }

        this.context = context;
        this.roomId = roomId;
        this.roomType = typeFor(roomType);

        // 모든 내용을 초기화 한다.
        clearAll();
    }

    void requestMsgCount(UrlLauncher.ResultCallback callback, Boolean forced) {
        if(callback == null) {
            return;
        }

        // 콜백정보 등록한다.
        callbacks.put("MsgCount",callback);
        // 키값이 등록되어 있는지 확인
        ensureEntry("MsgCount");
        // 엔트리정보 가져오기
        ThrottleEntry entry = entries.get("MsgCount");
        if(entry == null) {
            return;
        }

        // 대기 시간이 지나지 않았으면 요청하지 않고 저장된 값으로 콜백한다.
        if(!entry.isReady()) {
            notifyCallback("MsgCount");
            return;
        }

        // 현재 시간을 기록한다.
        entry.markSent();

        ModuleProvider provider = new ModuleProvider();
        provider.getUnreadMessageApi().requestMessageCount(context, roomId, roomType, new ModuleProvider.LogCallback() {
            @Override
            public void info(Object... params) {
                // A success with no parameters neither updates nor notifies.
                if (params.length > 0) {
                    onResponse("MsgCount", params);
                }
            }
            @Override
            public void warn(Object... params) {
                retryRequest("MsgCount");
            }
        });
    }

    public void resetAllEntries() {
        for(java.util.Map.Entry<String, ThrottleEntry> entry : entries.entrySet()) {
            entry.getValue().setLastSentTime(0);
        }
    }

    /**
     * A pushed count is handled like a server response, resetting backoff. It is ignored until
     * requestMsgCount has registered the entry and callback.
     */
    public void updateCount(int count) {
        onResponse("MsgCount", String.valueOf(count));
    }

    public void release() {
    }

}
