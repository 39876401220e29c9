package app.chat.room2;

import android.text.TextUtils;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import app.res.ChatConfig;
import app.chat.db.ChatDatabase;
import com.skplanet.ec2sdk.data.CompositeKey;

/**
 * Singleton cache of toggle values, loaded from ChatDatabase. Every write updates both the map and
 * the database.
 */
public class ToggleStore {
    private Map<String,String> values;


    private static volatile ToggleStore instance;
    public static ToggleStore getInstance() {
        if(instance == null) {
            synchronized (ToggleStore.class) {
                if(instance == null) {
                    ToggleStore store = new ToggleStore();
                    // Stored values are read once, when the singleton is first created.
                    store.loadValues();
                    instance = store;
                }
            }
        }
        return instance;
    }

    public enum ToggleFlag {
        yes("y"),
        no("n"),
        not_found("nf");
        private String value;
        ToggleFlag(String str) {
            value = str;
        }
    }

    private void loadValues() {
        values = ChatDatabase.getInstance(ChatConfig.getContext()).getLikeStates();
    }

    private void saveValue(String key, String value) {
        // 값을 업데이트 한다.
        values.put(key,value);
        // 정보를 저장한다.
        ChatDatabase.getInstance(ChatConfig.getContext()).saveLike(key,value);
    }

    /**
     * Builds a key from payload.uuid (prefix) and payload.action.like_id (suffix), using an empty
     * string for a missing field. Returns null for empty input, malformed JSON, or no
     * payload/action object.
     */
    public CompositeKey parsePayload(String payload) {
        if(TextUtils.isEmpty(payload)) {
            return null;
        }

        try {
            JSONObject root = new JSONObject(payload);
            if(root.has("payload")) {
                CompositeKey key = new CompositeKey();
                JSONObject payLoadObj = root.getJSONObject("payload");
                if(payLoadObj.has("action")) {
                    JSONObject action = payLoadObj.getJSONObject("action");
                    key.setSuffix(action.has("like_id") ? action.getString("like_id") : "");
                    key.setPrefix(payLoadObj.has("uuid") ? payLoadObj.getString("uuid") : "");
                    return key;
                }
            }
        } catch (JSONException ex) {

        } catch(NullPointerException ex) {

        }
        return null;
    }

    /**
     * A missing or empty value is replaced by defaultValue and persisted, so the first read of a
     * key writes to the database.
     */
    public String getOrDefault(String key, String defaultValue) {
        String value = values.get(key);
        if(TextUtils.isEmpty(value)) {
            saveValue(key,defaultValue);
            return defaultValue;
        }
        return value;
    }

    /**
     * Anything other than "y", including "nf", maps to "y". str must not be null.
     */
    public String invert(String str) {
        if(str.equals(ToggleFlag.yes.value)) {
            return ToggleFlag.no.value;
        } else {
            return ToggleFlag.yes.value;
        }
    }

    /**
     * An unset key starts at "n", so the first toggle stores "y".
     */
    public void toggle(String key) {
        String current = getOrDefault(key,"n");
        String value = invert(current);
        saveValue(key,value);
    }
}
