/*
 * Reads the seller, operator, chatbot and concierge sections of a JSON object into a display name,
 * a profile image, two enable flags and the raw concierge object. toMember turns the seller part
 * into a chat Member. Each missing section is treated as an empty object, so its fields fall back
 * to "" or false instead of failing.
 */
package com.skplanet.ec2sdk.data.seller;

import com.skplanet.ec2sdk.data.RoomData.Member;

import org.json.JSONException;
import org.json.JSONObject;

public class ConciergeInfo {

  private String name = "";
  private String profileImage = "";
  private Boolean chatbotEnabled = false;
  private Boolean operatorEnabled = false;

  private JSONObject concierge;

  public JSONObject getConcierge() {
    return concierge;
  }

  public String getName() {
    return name;
  }

  public String getProfileImage() {
    return profileImage;
  }

  public Boolean getChatbotEnabled() {
    return chatbotEnabled;
  }

  public Boolean getOperatorEnabled() {
    return operatorEnabled;
  }

  public boolean parseJson(JSONObject json) {
    JSONObject object;

    try {
      // An absent section becomes an empty JSONObject, so the has() checks below pick the defaults
      // rather than throwing.
      object = json.has("seller") ? json.getJSONObject("seller") : new JSONObject();
      name = (object.has("name")) ? object.getString("name") : "";
      profileImage = (object.has("profile_image")) ? object.getString("profile_image") : "";

      // The variable object is reused; after the next assignment it points at the chatbot section,
      // so mem_no and version are read from the chatbot section.
      object = json.has("operator") ? json.getJSONObject("operator") : new JSONObject();
      operatorEnabled = (object.has("enable")) ? object.getBoolean("enable") : false;
      object = json.has("chatbot") ? json.getJSONObject("chatbot") : new JSONObject();
      chatbotEnabled = (object.has("enable")) ? object.getBoolean("enable") : false;

      String mem_no = (object.has("mem_no")) ? object.getString("mem_no") : "";
      String version = (object.has("version")) ? object.getString("version") : "";

      // The parsed object is stored and returned by getConcierge.
      concierge = json.has("concierge") ? json.getJSONObject("concierge") : new JSONObject();
      return true;
    } catch (JSONException e) {
      return false;
    }
  }

  /**
   * The caller supplies usn because this class stores none; type is always "S".
   */
  public Member toMember(String usn) {
    Member member = new Member();
    member.usn = usn;
    member.name = this.name;
    member.profileImage = this.profileImage;
    member.type = "S";
    return member;
  }
}
