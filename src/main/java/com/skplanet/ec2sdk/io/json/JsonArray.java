/*
 * Wraps a Gson array so entries come back as JsonValue wrappers that share the stored elements. A
 * change made through an object or array from get shows in this list, and add stores the given
 * value's element itself.
 */
package com.skplanet.ec2sdk.io.json;

public class JsonArray extends JsonValue implements JsonList {
    private final com.google.gson.JsonArray list;

    public JsonArray() {
        this(new com.google.gson.JsonArray());
    }

    JsonArray(com.google.gson.JsonArray list) {
        super(list);
        this.list = list;
    }

    public int size() {
        return list.size();
    }

    public JsonValue get(int index) {
        return wrap(list.get(index));
    }

    public void add(JsonValue value) {
        list.add(value.element);
    }

    /**
     * Drops null entries, so size() counts only the entries that can be dispatched.
     */
    public void normalize() {
        // Walks from the end so each removal leaves the indexes still to check unchanged; for
        // example, [1, null, null] removes index 2, then index 1, leaving [1].
        for (int i = list.size() - 1; i >= 0; i--) {
            if (list.get(i).isJsonNull()) {
                list.remove(i);
            }
        }
    }

    public void refresh() {
        normalize();
    }
}
