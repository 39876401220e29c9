package com.skplanet.ec2sdk.io.json;

/**
 * An entry of a JsonList, read as a map.
 */
public interface JsonItem {
    JsonObject asMap();
}
