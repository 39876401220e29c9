package com.skplanet.ec2sdk.io.json;

/**
 * Read-only view of a JsonArray.
 */
public interface JsonList {
    int size();

    JsonItem get(int index);
}
