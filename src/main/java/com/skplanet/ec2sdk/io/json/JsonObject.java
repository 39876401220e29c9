package com.skplanet.ec2sdk.io.json;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;

import java.util.Set;

/**
 * Keys keep their insertion order. Getters never fail on a missing key: they return "", an empty
 * object or array, or the given default. Only getValue returns null.
 */
public class JsonObject extends JsonValue implements JsonMap {
    private final com.google.gson.JsonObject map;

    public JsonObject() {
        this(new com.google.gson.JsonObject());
    }

    /**
     * A deep copy, so changes to it leave the original as it was.
     */
    public JsonObject(JsonObject copy) {
        this(copy.map.deepCopy());
    }

    JsonObject(com.google.gson.JsonObject map) {
        super(map);
        this.map = map;
    }

    public boolean has(String key) {
        return map.has(key);
    }

    /**
     * A missing key gives a JSON null value.
     */
    public JsonValue get(String key) {
        return has(key) ? wrap(map.get(key)) : new JsonValue(JsonNull.INSTANCE);
    }

    public JsonValue getValue(String key) {
        return has(key) ? wrap(map.get(key)) : null;
    }

    public Set<String> keySet() {
        return map.keySet();
    }

    public String getString(String key) {
        return getString(key, "");
    }

    /**
     * A number or boolean is given as its text, an object or array as JSON text. A missing key or
     * JSON null gives fallback.
     */
    public String getString(String key, String fallback) {
        JsonElement value = map.get(key);
        if (value == null || value.isJsonNull()) {
            return fallback;
        }
        return value.isJsonPrimitive() ? value.getAsString() : value.toString();
    }

    public String optString(String key, String fallback) {
        return getString(key, fallback);
    }

    /**
     * A number or numeric string gives its int value; anything else gives fallback.
     */
    public int getInt(String key, int fallback) {
        JsonElement value = map.get(key);
        if (value != null && value.isJsonPrimitive()) {
            try {
                return value.getAsInt();
            } catch (NumberFormatException e) {
            }
        }
        return fallback;
    }

    public int optInt(String key, int fallback) {
        return getInt(key, fallback);
    }

    public boolean getBoolean(String key, boolean fallback) {
        JsonElement value = map.get(key);
        return value != null && value.isJsonPrimitive() ? value.getAsBoolean() : fallback;
    }

    public JsonObject getObject(String key) {
        return getObject(key, new JsonObject());
    }

    public JsonObject getObject(String key, JsonObject fallback) {
        JsonElement value = map.get(key);
        return value != null && value.isJsonObject() ? new JsonObject(value.getAsJsonObject()) : fallback;
    }

    public JsonObject getMap(String key) {
        return getObject(key);
    }

    /**
     * A missing key, or one that is not an array, gives a new empty array.
     */
    public JsonArray getArray(String key) {
        JsonElement value = map.get(key);
        return value != null && value.isJsonArray() ? new JsonArray(value.getAsJsonArray()) : new JsonArray();
    }

    public JsonArray getList(String key) {
        return getArray(key);
    }

    public void put(String key, JsonValue value) {
        map.add(key, value.element);
    }

    public void add(String key, JsonValue value) {
        put(key, value);
    }

    public void putString(String key, String value) {
        map.addProperty(key, value);
    }

    public void addProperty(String key, String value) {
        putString(key, value);
    }

    public void putInt(String key, int value) {
        map.addProperty(key, value);
    }
}
