/*
 * Wraps one private SharedPreferences file, named "pref" unless another name is given, behind
 * typed get and put calls. Each call looks the file up again through getPreferences. With a null
 * context, getters return the supplied default and writers return false. Writers also refuse a
 * null or empty key, and each commits synchronously, returning the commit result. clearAll removes
 * only a fixed list of known keys, so any other keys survive.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.security.InvalidParameterException;
import java.util.ArrayList;

public class PreferenceStore {
    /**
     * May be null; every method then takes its fallback branch instead of touching storage.
     */
    private Context context;
    private String prefName;

    public PreferenceStore(Context context) {
        this(context, "pref");
    }

    /**
     * Returns null for a null context but throws InvalidParameterException when the name is null,
     * so a store built with a null name fails on first use rather than at construction.
     */
    private SharedPreferences getPreferences(Context context) {
        if (context == null) {
            return null;
        }

        if (prefName == null) {
            throw new InvalidParameterException();
        }

        return context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
    }

    /**
     * Fixed list of keys that clearAll erases; a key left out of this list keeps its value across
     * clearAll.
     */
    private ArrayList<String> getAllKeys() {
        ArrayList<String> keys = new ArrayList<String>();
        keys.add("tp_my_name");
        keys.add("profile_image");
        keys.add("profile_message");
        keys.add("local_profile");
        keys.add("regist_contact");
        keys.add("MyProfileImage");
        keys.add("tp_identify");
        keys.add("userAuth");
        keys.add("delete_chat");
        keys.add("contact_version");
        keys.add("filter_value");
        keys.add("filter_expired");
        keys.add("buddy_count");
        keys.add("db_version");
        keys.add("tab");
        keys.add("auth_time");
        keys.add("last_auth_request");
        keys.add("last_buddy_request");
        keys.add("chat_delete_time");
        keys.add("last_room_requestV2");
        keys.add("request_recom_seller");
        keys.add("auto_sync");
        keys.add("auth");
        keys.add("use11talk");
        keys.add("notice");
        keys.add("holiday_expire");
        keys.add("isholiday");
        keys.add("tp_bot_version");
        keys.add("tp_check_new");
        keys.add("tp_contact_db_version");
        keys.add("tp_last_seller_page_time");
        keys.add("tp_public_find_user");
        keys.add("tp_chatbot_intro");
        keys.add("show_mart_search_popup");
        keys.add("show_mart_search_badge");
        keys.add("request_seller_time");
        keys.add("custom_profile");
        keys.add("last_room_requestV3");
        return keys;
    }

    /**
     * All removals share one editor and a single commit; returns false when there is no context.
     */
    public Boolean clearAll() {
        SharedPreferences pref = getPreferences(context);
        if (pref == null) {
            return false;
        }

        SharedPreferences.Editor edit = pref.edit();
        ArrayList<String> keys = getAllKeys();

        for (String key : keys) {
            edit.remove(key);
        }

        return edit.commit();
    }

    /**
     * A missing key gives defValue; a key stored with another type makes SharedPreferences throw
     * ClassCastException, as in the other getters.
     */
    public int getInt(String key, int defValue) {
        SharedPreferences pref = getPreferences(context);
        if (pref == null) {
            return defValue;
        }

        int value = pref.getInt(key, defValue);
        return value;
    }

    public long getLong(String key, long defValue) {
        SharedPreferences pref = getPreferences(context);
        if (pref == null) {
            return defValue;
        }

        long value = pref.getLong(key, defValue);
        return value;
    }

    /**
     * Behaves the same as getInt.
     */
    public int getIntValue(String key, int defaultValue) {
        SharedPreferences pref = getPreferences(context);
        if (pref == null) {
            return defaultValue;
        }

        return pref.getInt(key, defaultValue);
    }

    public String getString(String key, String defValue) {
        SharedPreferences pref = getPreferences(context);
        if (pref == null) {
            return defValue;
        }

        String value = pref.getString(key, defValue);
        return value;
    }

    public boolean getBoolean(String key, boolean defValue) {
        SharedPreferences pref = getPreferences(context);
        if (pref == null) {
            return defValue;
        }

        boolean value = pref.getBoolean(key, defValue);
        return value;
    }

    /**
     * An empty key gives false without a lookup.
     */
    public boolean contains(String key) {
        SharedPreferences pref = getPreferences(context);
        if (pref == null || TextUtils.isEmpty(key)) {
            return false;
        }

        return pref.contains(key);
    }

    /**
     * Removing a key that is not stored still commits and returns the commit result.
     */
    public Boolean remove(String key) {
        SharedPreferences pref = getPreferences(context);

        if (pref == null || TextUtils.isEmpty(key)) {
            return false;
        }

        SharedPreferences.Editor edit = pref.edit();
        edit.remove(key);

        return edit.commit();
    }

    public Boolean putInt(String key, int value) {
        SharedPreferences pref = getPreferences(context);
        if (pref == null || TextUtils.isEmpty(key)) {
            return false;
        }

        SharedPreferences.Editor edit = pref.edit();
        edit.putInt(key, value);

        return edit.commit();
    }

    public Boolean putLong(String key, long value) {
        SharedPreferences pref = getPreferences(context);
        if (pref == null || TextUtils.isEmpty(key)) {
            return false;
        }

        SharedPreferences.Editor edit = pref.edit();
        edit.putLong(key, value);

        return edit.commit();
    }

    public Boolean putString(String key, String value) {
        SharedPreferences pref = getPreferences(context);
        if (pref == null || TextUtils.isEmpty(key)) {
            return false;
        }

        SharedPreferences.Editor edit = pref.edit();
        edit.putString(key, value);

        return edit.commit();
    }

    public Boolean putBoolean(String key, boolean value) {
        SharedPreferences pref = getPreferences(context);
        if (pref == null || TextUtils.isEmpty(key)) {
            return false;
        }

        SharedPreferences.Editor edit = pref.edit();
        edit.putBoolean(key, value);

        return edit.commit();
    }

    /**
     * Stores both arguments as given; no file is opened until a method runs.
     */
    public PreferenceStore(Context context, String prefName) {
        super();
        this.context = context;
        this.prefName = prefName;
    }
}
