/*
 * Parses one exhibition plan (number, name, banner image, URL, begin and end dates) from JSON and
 * keeps a selection flag for UI use. Dates are cut to the text before the first space. It is
 * Parcelable, but only the six plan strings are written, so an instance rebuilt from a Parcel is
 * always unselected.
 */
package com.skplanet.ec2sdk.data.seller;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class Exhibition implements Parcelable {
  /**
   * Not written to the Parcel; it resets to false when an instance is rebuilt from a Parcel.
   */
  private boolean selected = false;

  private String planNo;
  private String planName;
  private String bannerImage;
  private String planUrl;
  private String beginDate;
  private String endDate;

  public Exhibition() {
  }

  public String getBannerImage() {
    return bannerImage;
  }

  public String getBeginDate() {
    return beginDate;
  }

  public String getEndDate() {
    return endDate;
  }

  public String getPlanName() {
    return planName;
  }

  public String getPlanUrl() {
    return planUrl;
  }

  public boolean isSelected() {
    return selected;
  }

  public boolean parseJson(JSONObject json) {
    try {
      planNo = json.has("plan_no") ? json.getString("plan_no") : "";
      planName = json.has("plan_name") ? json.getString("plan_name") : "";
      bannerImage = json.has("plan_banner_image") ? json.getString("plan_banner_image") : "";
      planUrl = json.has("plan_url") ? json.getString("plan_url") : "";

      // Keep only the date part before the first space
      String sTmp = json.has("plan_begin_date") ? json.getString("plan_begin_date") : "";
      // When the value is empty or absent, beginDate is left unchanged (null on a new instance),
      // unlike the fields above, which become "".
      if (!TextUtils.isEmpty(sTmp)) {
        int idx = sTmp.indexOf(" ");
        // A value like "D T" yields "D". A value without a space, or one starting with a space
        // (idx 0), is kept whole.
        beginDate = idx > 0 ? sTmp.substring(0, idx) : sTmp;
      }
      sTmp = json.has("plan_end_date") ? json.getString("plan_end_date") : "";
      if (!TextUtils.isEmpty(sTmp)) {
        int idx = sTmp.indexOf(" ");
        endDate = idx > 0 ? sTmp.substring(0, idx) : sTmp;
      }
      return true;
    } catch (JSONException e) {
      return false;
    }
  }

  public void setSelected(boolean selected) {
    this.selected = selected;
  }


  public int describeContents() {
    return 0;
  }

  public void writeToParcel(Parcel dest, int flags) {
    // planNo has no getter but is still carried; this write order must match the reads in the
    // Parcel constructor.
    dest.writeString(planNo);
    dest.writeString(planName);
    dest.writeString(bannerImage);
    dest.writeString(planUrl);
    dest.writeString(beginDate);
    dest.writeString(endDate);
  }

  public Exhibition(Parcel in) {
    planNo = in.readString();
    planName = in.readString();
    bannerImage = in.readString();
    planUrl = in.readString();
    beginDate = in.readString();
    endDate = in.readString();
  }

  public static final Creator<Exhibition> CREATOR = new Creator<Exhibition>() {
    public Exhibition createFromParcel(Parcel source) {
      return new Exhibition(source);
    }

    public Exhibition[] newArray(int size) {
      return new Exhibition[size];
    }
  };
}
