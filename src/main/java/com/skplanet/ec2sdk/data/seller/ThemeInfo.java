/*
 * Holds a theme definition as raw JSON text plus its update time, both parsed from JSON or set
 * directly. A missing update_time gives 0.
 */
package com.skplanet.ec2sdk.data.seller;

import org.json.JSONException;
import org.json.JSONObject;

public class ThemeInfo {
  private long updateTime;
  private String themes;


  public String getThemes() {
    return themes;
  }

  public long getUpdateTime() {
    return updateTime;
  }

  public boolean parseJson(JSONObject json) {
    try {
      updateTime = json.has("update_time") ? json.getLong("update_time") : 0;

      // An absent "themes" key stores "{}", the text of an empty object, so getThemes returns
      // parseable text rather than null.
      themes = json.has("themes") ? json.getString("themes") : new JSONObject().toString();

      return true;
    } catch (JSONException e) {
      return false;
    }
  }

  public void setThemes(String themes) {
    this.themes = themes;
  }

  public void setUpdateTime(long updateTime) {
    this.updateTime = updateTime;
  }

}
