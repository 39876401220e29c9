package com.skplanet.ec2sdk.io.json;

/**
 * Thrown by JsonParser for text that is not JSON. Unchecked, so parse needs no try.
 */
public class JSONException extends RuntimeException {
    public JSONException(String message, Throwable cause) {
        super(message, cause);
    }
}
