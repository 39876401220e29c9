/*
 * Reads one FAQ item from JSON, keeping its number and answer text; active and locked are plain
 * flags that parseJson leaves alone, and Serializable lets the entry be passed whole.
 */
package com.skplanet.ec2sdk.data.ChatData;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class FaqEntry implements Serializable {
    public Integer number;
    public String answer;
    public Boolean active = false;
    public Boolean locked = false;

    public boolean parseJson(JSONObject json) {

        try {

            // -1 stands for an entry without a "no" key.
            number = (json.has("no")) ? json.getInt("no") : -1;
            // subject, category and the time fields are read but not kept
            if (json.has("subject")) {
                json.getString("subject");
            }
            if (json.has("category")) {
                json.getString("category");
            }

            // "content" wins over "answer"; with neither key, answer keeps its previous value
            // (null on a new entry).
            if (json.has("content")) {
                answer = json.getString("content");
            } else if (json.has("answer")) {
                answer = json.getString("answer");
            }

            // getLong throws on a non-numeric time, and the catch then reports the whole entry as
            // not parsed.
            if (json.has("use_time")) {
                json.getLong("use_time");
            }
            if (json.has("update_time")) {
                json.getLong("update_time");
            }

        } catch (JSONException e) {
            return false;

        }
        return true;
    }
}
