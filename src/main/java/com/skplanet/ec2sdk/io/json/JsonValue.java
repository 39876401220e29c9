package com.skplanet.ec2sdk.io.json;

import com.google.gson.JsonElement;

/**
 * A JSON value backed by a Gson element. Objects and arrays are always wrapped as exactly
 * JsonObject and JsonArray. A wrapper shares its element, so a change made through it shows in
 * the tree it was read from.
 */
public class JsonValue implements JsonItem {
    final JsonElement element;

    JsonValue(JsonElement element) {
        this.element = element;
    }

    static JsonValue wrap(JsonElement element) {
        if (element.isJsonObject()) {
            return new JsonObject(element.getAsJsonObject());
        }
        if (element.isJsonArray()) {
            return new JsonArray(element.getAsJsonArray());
        }
        return new JsonValue(element);
    }

    /**
     * Throws ClassCastException when this value is not an object.
     */
    public JsonObject asObject() {
        return (JsonObject) this;
    }

    public JsonObject getAsObject() {
        return asObject();
    }

    public JsonObject asMap() {
        return asObject();
    }

    public boolean isNumber() {
        return element.isJsonPrimitive() && element.getAsJsonPrimitive().isNumber();
    }

    public boolean isString() {
        return element.isJsonPrimitive() && element.getAsJsonPrimitive().isString();
    }

    public String getAsString() {
        return element.getAsString();
    }

    public int getAsInt() {
        return element.getAsInt();
    }

    public float getAsFloat() {
        return element.getAsFloat();
    }

    /**
     * A string reads as true only when it is "true", ignoring case.
     */
    public boolean asBoolean() {
        return element.getAsBoolean();
    }

    /**
     * The value as JSON text.
     */
    @Override
    public String toString() {
        return element.toString();
    }
}
