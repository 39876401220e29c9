/*
 * Holds per-template state for a bound view tree: a weak reference to the root view group, ids of
 * input fields, and entries in two static maps shared by every instance. Values and the
 * enable/load flags are keyed by the prefix, so setPrefix must come before putValue or the flag
 * setters have any effect. The loaded flag is keyed by the page id instead. collectInputs reads
 * the text of each registered EditText under the root, and append builds a '|'-separated string
 * that getBuffer returns.
 */
package app.chat.template;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.IdRes;

import com.skplanet.ec2sdk.io.json.JsonObject;
import com.skplanet.ec2sdk.io.json.JsonValue;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;

public class TemplateBinder {
    String prefix;
    Boolean active = false;
    /**
     * Weak, so the binder does not keep the view tree alive, and findView returns null once it is
     * cleared. It must be set before findView is called.
     */
    WeakReference<ViewGroup> viewRef;
    Integer pageId;
    @IdRes int rootId = 1;
    HashMap<String, Integer> fieldIds = new HashMap<>();
    static ActionDispatcher.ActionListener callback;

    /**
     * Static and created on first access, so a value put by one binder is visible to every binder
     * with the same prefix.
     */
    static ConcurrentHashMap<String, Object> valueCache;
    static ConcurrentHashMap<String, Boolean> flagCache;

    private boolean ready = false;


    private String buffer = "";

    private ConcurrentHashMap<String, Boolean> getFlagCache() {
        if (flagCache == null) flagCache = new ConcurrentHashMap<>();
        return flagCache;
    }

    private ConcurrentHashMap<String, Object> getValueCache() {
        if (valueCache == null) valueCache = new ConcurrentHashMap<>();
        return valueCache;
    }

    static void setCallback(ActionDispatcher.ActionListener listener) {
        callback = listener;
    }

    void copyAll(JsonObject to, JsonObject from) {
        if (from == null) return;
        // Overwrites keys already in to, unlike copyMissing, which keeps them.
        for(String key : from.keySet()) {
            to.put(key, from.get(key));
        }
    }

    void append(Object append) {
        if (append instanceof String) {
            // Each non-empty value gets a trailing '|', so appending "a" then "b" gives "a|b|".
            // Objects that are neither String nor JsonValue are ignored.
            if (!TextUtils.isEmpty((String)append)) buffer += append + "|";
        } else if (append instanceof JsonValue) {
            if (!TextUtils.isEmpty(append.toString())) buffer += append + "|";
        }
    }

    void copyMissing(JsonObject to, JsonObject from) {
        if (from == null) return;
        for(String key : from.keySet()) {
            if (!to.has(key)) to.add(key, from.get(key));
        }
    }

    protected View findView(int id) {
        if (viewRef.get() == null) return null;
        return viewRef.get().findViewById(id);
    }

    JsonObject collectInputs() {
        JsonObject ret = new JsonObject();
        try {
            // Keys whose view is missing or is not an EditText are left out. An exception stops
            // the loop, and what was collected so far is returned.
            for (String key : fieldIds.keySet()) {
                View v = findView(fieldIds.get(key));
                if (v instanceof EditText) {
                    ret.putString(key, ((EditText) v).getText().toString());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    public String getBuffer() {
        return buffer;
    }

    protected String getPrefix() {return TextUtils.isEmpty(prefix) ? "" : prefix;}

    <T> T getValue(int id, Class<T> cls) {
        T value = null;
        try {
            // The cache key is prefix plus id, so prefix "p" and id 3 give "p3". A cached value of
            // another type is treated as absent.
            value = cls.cast(getValueCache().get(getPrefix() + id));
        } catch (ClassCastException e) {}
        // Missing String and Integer values default to "" and 0; other classes return null.
        if (cls == String.class) {
            if (value == null) return cls.cast("");
        } else if (cls == Integer.class) {
            if (value == null) return cls.cast(0);
        }
        return value;
    }

    protected String getPageIdText() {return pageId == null ? "" : pageId.toString();}

    boolean isEnabled() {
        if (getPrefix().isEmpty()) return false;
        // A flag that was never set reads as false.
        if (!getFlagCache().containsKey(getPrefix() + "_enable")) return false;
        return getFlagCache().get(getPrefix() + "_enable");
    }

    boolean isLoading() {
        if (getPrefix().isEmpty()) return false;
        if (!getFlagCache().containsKey(getPrefix() + "_load")) return false;
        return getFlagCache().get(getPrefix() + "_load");
    }

    boolean isLoaded() {
        // Keyed by page id, so page 7 uses "7_loaded" and the state is shared by all prefixes on
        // that page.
        if (getPageIdText().isEmpty()) return false;
        if (!getFlagCache().containsKey(getPageIdText() + "_loaded")) return false;
        return getFlagCache().get(getPageIdText() + "_loaded");
    }

    boolean isReady() {
        return ready;
    }

    void setEnabled(boolean enable) {
        if (getPrefix().isEmpty()) return;
        getFlagCache().put(getPrefix() + "_enable", enable);
    }

    void setLoading(boolean loading) {
        if (getPrefix().isEmpty()) return;
        getFlagCache().put(getPrefix() + "_load", loading);
    }

    void setLoaded(boolean loaded) {
        if (getPageIdText().isEmpty()) return;
        getFlagCache().put(getPageIdText() + "_loaded", loaded);
    }

    void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    void putValue(int id, Object value) {
        // Without a prefix the value is dropped.
        if (TextUtils.isEmpty(getPrefix())) return;
        getValueCache().put(getPrefix() + id, value);
    }

    void setReady(boolean ready) {
        this.ready = ready;
    }

    void setPageId(Integer pageId) {
        this.pageId = pageId;
    }
}
