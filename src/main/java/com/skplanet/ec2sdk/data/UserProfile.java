/*
 * Reads a user's usn, name and profile image from JSON, using empty strings for missing keys.
 */
package com.skplanet.ec2sdk.data;

import org.json.JSONException;
import org.json.JSONObject;

public class UserProfile {
    public String usn;
    public String profileId;
    public String name;
    public String profileImage;

    public void fromJson(JSONObject json) {
        try {
            usn = json.has("usn") ? json.getString("usn") : "";
            String id = json.has("id") ? json.getString("id") : "";
            name = json.has("name") ? json.getString("name") : "";
            String profileName = json.has("profile_name") ? json.getString("profile_name") : "";
            String type = json.has("type") ? json.getString("type") : "";
            profileImage = json.has("profile_image") ? json.getString("profile_image") : "";
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
