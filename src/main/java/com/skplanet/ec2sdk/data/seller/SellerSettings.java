/*
 * Parses seller chat settings from JSON. allow_chat sets the ChatConfig.setUse11Talk flag, which
 * lives outside this object. The allow_service array is turned into a weekday-to-service-time map,
 * and the welcome, friends and off-time message entries are kept as JSON arrays. The constructor
 * seeds the map with a key for each day from Sunday to Saturday plus key 8, all set to "", before
 * parseJson overwrites marked days.
 */
package com.skplanet.ec2sdk.data.seller;

import android.text.TextUtils;

import app.res.ChatConfig;

import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SellerSettings {

  /**
   * Keys are Calendar day constants 1 (SUNDAY) to 7 (SATURDAY) plus 8; the LinkedHashMap keeps
   * that insertion order.
   */
  public HashMap<Integer, String> timeByWeekday;
  public String allowServiceJson;

  public JSONArray welcomeMessage;
  public JSONArray friendsMessage;
  public JSONArray welcomeMessageOffTime;

  public SellerSettings() {
    this.initDefaults();
  }

  private void initDefaults() {
    this.timeByWeekday = new LinkedHashMap<>();
    this.timeByWeekday.put(Calendar.SUNDAY, "");
    this.timeByWeekday.put(Calendar.MONDAY, "");
    this.timeByWeekday.put(Calendar.TUESDAY, "");
    this.timeByWeekday.put(Calendar.WEDNESDAY, "");
    this.timeByWeekday.put(Calendar.THURSDAY, "");
    this.timeByWeekday.put(Calendar.FRIDAY, "");
    this.timeByWeekday.put(Calendar.SATURDAY, "");
    this.timeByWeekday.put(8, "");
  }

  public boolean parseJson(JSONObject json) {
    try {
      // optString returns "" for an absent key, so the flag stays unchanged then; any present
      // value other than "Y" turns it off.
      String allowChat = json.optString("allow_chat");
      if (!TextUtils.isEmpty(allowChat)) {
        ChatConfig.setUse11Talk("Y".equals(allowChat));
      }
      this.allowServiceJson = json.optString("allow_service");
      if (!TextUtils.isEmpty(this.allowServiceJson)) {
        // allow_service holds JSON array text; malformed text throws and makes parseJson return
        // false with the map partly updated.
        JSONArray arr = new JSONArray(this.allowServiceJson);
        for (int i = 0; i < arr.length(); i++) {
          JSONObject ser = arr.getJSONObject(i);
          if (ser.has("week") && ser.has("time")) {
              String weekday = ser.optString("week");
              String timeValue = ser.optString("time");

              // Each "1" character marks a day (1-based position) that gets this time
              if (!TextUtils.isEmpty(weekday)) {
                // Example: week "0100010" with time T sets key 2 (Calendar.MONDAY) and key 6
                // (Calendar.FRIDAY) to T. An eighth character sets key 8, and longer strings add
                // keys above 8.
                for (int j = 0; j < weekday.length(); j++) {
                  String value = weekday.substring(j, j + 1);
                  if (value.equals("1")) {
                    // A later entry marking the same day overwrites the earlier time. The map is
                    // never reset, so unmarked days keep their previous values across calls.
                    this.timeByWeekday.put(j + 1, timeValue);
                  }
                }
              }
          }
        }
      }

      String allowAlarm = json.optString("allow_alarm");
      String allowAutoRes = json.optString("allow_autores");

      JSONObject welcomeMessage = json.optJSONObject("welcome_message");
      if (welcomeMessage != null) {
        // optJSONArray returns null when "entry" is missing or not an array, so this field can be
        // null even when the section exists.
        this.welcomeMessage = welcomeMessage.optJSONArray("entry");
        int typeWelcomeMessage = welcomeMessage.optInt("type");
      } else {
        this.welcomeMessage = new JSONArray();
      }

      JSONObject friendsMessage = json.optJSONObject("friends_message");
      if (friendsMessage != null) {
        this.friendsMessage = friendsMessage.optJSONArray("entry");
        int typeFriendsMessage = friendsMessage.optInt("type");
      } else {
        this.friendsMessage = new JSONArray();
      }

      JSONObject welcomeMessageOffTime = json.optJSONObject("welcome_message_offtime");
      if (welcomeMessageOffTime != null) {
        this.welcomeMessageOffTime = welcomeMessageOffTime.optJSONArray("entry");
        int typeOffTime = welcomeMessageOffTime.optInt("type");
      } else {
        this.welcomeMessageOffTime = new JSONArray();
      }

      String welcomeMessageContinue = json.optString("welcome_message_continue");
      String completeMessage = json.optString("complete_message");
      String allowMessage = json.optString("allow_message");
    } catch (JSONException e) {
      e.printStackTrace();
      return false;
    }
    return true;
  }

}
