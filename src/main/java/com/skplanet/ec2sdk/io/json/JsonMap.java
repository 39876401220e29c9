package com.skplanet.ec2sdk.io.json;

/**
 * Read-only view of a JsonObject.
 */
public interface JsonMap {
    JsonObject getMap(String key);

    JsonArray getList(String key);
}
