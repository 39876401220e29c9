/*
 * Parses one contact entry from JSON and supplies its memo for display, falling back to a fixed
 * placeholder text when the memo is empty.
 */
package com.skplanet.ec2sdk.data;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class Friend {
    public String usn;
    public String memo;

    public String name;
    public String profileImage;

    public String isFriend;


    public String getMemoOrDefault() {
        return !TextUtils.isEmpty(memo) ? memo : "고객메모를 작성해주세요.";
    }

    public boolean fromJson(JSONObject json) {
        try {
            usn = json.has("usn") ? json.getString("usn") : "";
            // Entries without a usn are rejected before any other field is read.
            if (TextUtils.isEmpty(usn))
                return false;

            name = json.has("name") ? json.getString("name") : "";
            String profileName = json.has("profile_name") ? json.getString("profile_name") : "";
            String type = json.has("type") ? json.getString("type") : "";
            profileImage = json.has("profile_image") ? json.getString("profile_image") : "";

            isFriend = json.has("is_friend") ? json.getString("is_friend") : "";
            // A JSON null memo is treated like an absent one and becomes empty text.
            memo = json.has("memo") && !json.isNull("memo") ? json.getString("memo") : "";
            return true;
        }
        catch (JSONException e) {
            e.printStackTrace();
        }

        return false;
    }
}
