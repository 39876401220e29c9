package com.skplanet.ec2sdk.io.json;

import com.google.gson.JsonParseException;

public class JsonParser {
    /**
     * An object comes back as a JsonObject and an array as a JsonArray.
     */
    public static JsonValue parse(String text) {
        try {
            return JsonValue.wrap(com.google.gson.JsonParser.parseString(text));
        } catch (JsonParseException e) {
            throw new JSONException(e.getMessage(), e);
        }
    }
}
