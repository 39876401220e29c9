/*
 * Holds a seller's profile, coupon, response-rate, address and timing data, parsed from a server
 * JSON object into public string and long fields, and is Serializable. Several fields keep raw
 * JSON text (prodList, recentSell, conciergeInfo) that getProducts and the getRecentSell methods
 * decode anew on each call. copyFrom merges another instance, overwriting some fields always and
 * others only when the source value is non-empty or positive. toMember and toMemberList turn the
 * profile into chat Member objects.
 */
package com.skplanet.ec2sdk.data.seller;

import android.text.TextUtils;

import com.skplanet.ec2sdk.data.ChatData.ProductInfo;
import com.skplanet.ec2sdk.data.RoomData.Member;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.util.DateUtil;

public class SellerInfo implements Serializable {

  public String usn = null;

  public String seller = null;
  public String name = null;
  public String id = null;
  public String profileMessage = null;
  public String profileImage = null;
  public String recentSell = null;
  public String isRecommend = null;
  public String isRecent = null;
  public String grade = null;
  /**
   * Raw JSON array text, decoded on each getProducts call rather than cached.
   */
  public String prodList = null;
  public String display = "N";
  public String conciergeInfo = null;
  /**
   * Flags here are "Y"/"N" strings; getFavorite treats only "Y" as true.
   */
  public String isFavorite = "N";
  public String tel = "N";
  public String avgDelivery = null;
  public String sellerImage;
  /**
   * With the default "N", isIssuable returns false until parseJson sets another value.
   */
  public String isCoupon = "N";

  public String type = "S";
  public String couponType = "";
  public String couponDisc = "";
  public String shopNo = "";

  /**
   * Stays at 0 when the feed omits issue_time or sends "0".
   */
  public long issueTime = 0;

  public String profileBackground = "";
  /**
   * Neither parseJson nor copyFrom sets this, so it stays 0 unless a caller assigns it, and then
   * any positive issueTime passes the check in isIssuable.
   */
  public long issueTimeLimit = 0;

  public String prodThumb = null;

  public String waitMinute;
  
  public String avgResponseRate;

  public long sellerNo;
  
  public String addressText;
  public String addressLon;
  public String addressLat;
  
  public long recommendTime;
  public long favoriteTime;
  public long recentTime;

  public String memo;
  
  public SellerInfo() {	  
  }
  
  /**
   * parseJson does not read sellerNo; only this constructor, copyFrom or a direct assignment sets
   * it.
   */
  public SellerInfo(long sellerNo) {
	  this.sellerNo = sellerNo;
  }
  
  public List<ProductInfo> getProducts(){
	  // A new list is built on each call, so callers can modify the result freely; an empty or
	  // null prodList gives an empty list.
	  List<ProductInfo> listProdlist = new ArrayList<ProductInfo>();
	  
	  if(TextUtils.isEmpty(prodList)){
		  return listProdlist;
	  }
	  
	  try {
		  
		  JSONArray json =  new JSONArray(prodList);
		  for(int i = 0; i < json.length(); i++){
			  
			  ProductInfo data = new ProductInfo();
			  data.parseJson(json.getJSONObject(i));
			  
			  listProdlist.add(data);
		  }
	  } catch (JSONException e) {
		  // On a parse error the entries read before it are still returned.
		  e.printStackTrace();
	  } finally {
		  // A list of exactly ten products gets a trailing placeholder entry
		  if(listProdlist.size() == 10) {
			  // A list of ten parsed entries therefore comes back with eleven; nine or eleven get
			  // none. The finally block also adds it after a parse error if exactly ten were read.
			  ProductInfo data = new ProductInfo();
			  data.setProductId("-1");
			  
			  listProdlist.add(data);
		  }
	  }
	  
	  return listProdlist;
  }
  
  public boolean hasAddress(){
	  // Gives the same result as hasCompleteAddress: all three address fields must be non-empty.
	  if(TextUtils.isEmpty(addressText) 
			  || TextUtils.isEmpty(addressLon) 
			  || TextUtils.isEmpty(addressLat)){
		  
		  return false;
	  }
	  
	  return true;
  }

  public boolean hasCompleteAddress() {
    return !TextUtils.isEmpty(addressText)
            && !TextUtils.isEmpty(addressLat)
            && !TextUtils.isEmpty(addressLon);
  }

  public boolean hasConciergeInfo() {
    return !TextUtils.isEmpty(conciergeInfo);
  }

  public boolean isIssuable() {
    // Any isCoupon value other than "N" passes this test. Example: isRecommend "N", isCoupon "Y",
    // issueTime 5 and issueTimeLimit 0 gives true; with issueTime 0 it gives false.
    if ("Y".equals(isRecommend) || "N".equals(isCoupon)) {
      return false;
    }
    return issueTime > issueTimeLimit;
  }

  public boolean parseJson(JSONObject json) {
    try {
      // Most keys become "" when absent, overwriting field defaults; type, for instance, becomes
      // "" rather than "S", while display falls back to "N".
      this.id = json.has("id") ? json.getString("id") : "";
      this.usn = json.has("usn") ? json.getString("usn") : "";
      this.seller = json.has("seller") ? json.getString("seller") : "";
      // If neither key is present, name keeps its prior value; a JSON null name becomes "".
      if (json.has("name")) {
        this.name = json.isNull("name") ? "" : json.getString("name");
      }
      // A non-null profile_name overrides name; a JSON null profile_name keeps whatever name
      // already holds.
      if (json.has("profile_name")) {
        this.name = json.isNull("profile_name") ? this.name : json.getString("profile_name");
      }
      if (json.has("profile_message")) {
        this.profileMessage = json.isNull("profile_message") ? "" : json.getString("profile_message");
      }
      // description overrides profile_message in the same way profile_name overrides name.
      if (json.has("description")) {
        this.profileMessage = json.isNull("description") ? this.profileMessage : json.getString("description");
      }
      this.profileImage = json.has("profile_image") ? json.getString("profile_image") : "";
      this.isFavorite = json.has("is_favorite") ? json.getString("is_favorite") : "";
      this.isRecommend = json.has("is_recommend") ? json.getString("is_recommend") : "";
      this.isRecent = json.has("is_recent") ? json.getString("is_recent") : "";
      this.tel = json.has("tel") ? json.getString("tel") : "";
      String sTmp = json.has("seller_image") ? json.getString("seller_image") : "";
      this.avgDelivery = (json.has("avg_delivery") && !json.isNull("avg_delivery")) ? json.getString("avg_delivery") : "";
      this.recentSell = (json.has("recent_sell")) ? json.getString("recent_sell") : "";
      this.prodList = (json.has("prod_list")) ? json.getString("prod_list") : "";
      this.grade = (json.has("grade")) ? json.getString("grade") : "";
      this.conciergeInfo = (json.has("concierge_info")) ? json.getString("concierge_info") : "";
      sTmp = json.has("is_holiday") ? json.getString("is_holiday") : "";
      sTmp = json.has("chatbot") ? json.getString("chatbot") : "";
      this.display = (json.has("display")) ? json.getString("display") : "N";
      this.shopNo = (json.has("shop_no")) ? json.getString("shop_no") : "";
      this.profileBackground = (json.has("profile_background")) ? json.getString("profile_background") : "";

      this.type = json.has("type") ? json.getString("type") : "";
      this.prodThumb = json.has("prod_thumb") ? json.getString("prod_thumb") : "";

      // Without favorite_cpn, isCoupon becomes "N"; couponType and couponDisc change only when
      // their keys exist and otherwise keep earlier values.
      JSONObject couponObject = json.has("favorite_cpn") ? json.getJSONObject("favorite_cpn") : new JSONObject();
      this.isCoupon = (couponObject.has("is_cpn")) ? couponObject.getString("is_cpn") : "N";
      if (couponObject.has("type")) {
        this.couponType = couponObject.getString("type");
      }
      if (couponObject.has("disc")) {
        this.couponDisc = couponObject.getString("disc");
      }
      if (couponObject.has("issue_time")) {
        String issue = couponObject.getString("issue_time");
        // An issue_time of "0" leaves issueTime unchanged.
        if (!"0".equals(issue)) {
          this.issueTime = DateUtil.parseCompactDateTime(issue);
        }
      }

      JSONObject responseObj = (json.has("response_rate")) ? json.getJSONObject("response_rate") : new JSONObject();
      // Unlike most fields, these become null rather than "" when absent.
      this.waitMinute = (responseObj.has("wait_minute")) ? responseObj.getString("wait_minute") : null;
      this.avgResponseRate = (responseObj.has("avg_response_rate")) ? responseObj.getString("avg_response_rate") : null;

      JSONObject addressObj = (json.has("address")) ? json.getJSONObject("address") : new JSONObject();
      this.addressText = (addressObj.has("text")) ? addressObj.getString("text") : null;
      this.addressLon = (addressObj.has("lon")) ? addressObj.getString("lon") : null;
      this.addressLat = (addressObj.has("lat")) ? addressObj.getString("lat") : null;
  	
      // A non-numeric value throws here, and the catch below takes any Exception, so earlier
      // fields stay set and parseJson returns false.
      this.recentTime = json.has("recent_time") ? json.getLong("recent_time") : 0;
      this.recommendTime = json.has("recommend_time") ? json.getLong("recommend_time") : 0;
      this.favoriteTime = json.has("favorite_time") ? json.getLong("favorite_time") : 0;
      
      return true;
    } catch (Exception e) {
      return false;
    }
  }

  public String getRecentSellTitle() {
    // recentSell is decoded on each call; empty, malformed or title-less text gives "".
    if (TextUtils.isEmpty(recentSell)) {
      return "";
    }
    try {
      JSONObject oRecentSell = new JSONObject(recentSell);
      return oRecentSell.has("title") ? oRecentSell.getString("title") : "";
    } catch (JSONException e) {
      return "";
    }
  }

  public String getRecentSellValue() {
    if (TextUtils.isEmpty(recentSell)) {
      return "";
    }
    try {
      JSONObject oRecentSell = new JSONObject(recentSell);
      return oRecentSell.has("value") ? oRecentSell.getString("value") : "";
    } catch (JSONException e) {
      return "";
    }
  }

  public void setProdList(String string) {
    this.prodList = string;
  }

  public void setFavorite(Boolean isFavorite) {
    this.isFavorite = isFavorite ? "Y" : "N";
  }

  public Boolean getFavorite() {
    if (TextUtils.isEmpty(this.isFavorite)) {
      return false;
    }
    // Only exactly "Y" yields true; "", null or any other value yields false.
    return this.isFavorite.equals("Y");
  }

  /**
   * Type is always "S"; only usn, name and profile image are carried over.
   */
  public Member toMember() {
    Member member = new Member();
    member.usn = this.usn;
    member.name = this.name;
    member.profileImage = this.profileImage;
    member.type = "S";
    return member;
  }

  public ArrayList<Member> toMemberList() {
    // Always a single-element list holding this seller's Member.
    ArrayList<Member> list = new ArrayList<Member>();
    list.add(this.toMember());
    return list;
  }

  public void copyFrom(SellerInfo lSI) {
    // Name, id, flags, grade, profile and response fields are copied as is, even when empty.
    // Others are copied only when the source value is set. Example: a source sellerNo of 0 or an
    // empty addressText keeps this instance's value. usn, seller, prodList, isCoupon and issueTime
    // are not copied.
    this.name = lSI.name;
    this.id = lSI.id;
    if (!TextUtils.isEmpty(lSI.prodThumb)) {
      this.prodThumb = lSI.prodThumb;
    }
    this.isFavorite = lSI.isFavorite;
    this.isRecommend = lSI.isRecommend;
    this.tel = lSI.tel;
    this.grade = lSI.grade;
    this.avgDelivery = lSI.avgDelivery;
    if (!TextUtils.isEmpty(lSI.isRecent)) {
      this.isRecent = lSI.isRecent;
    }
    this.profileImage = lSI.profileImage;
    this.profileMessage = lSI.profileMessage;

    if (!TextUtils.isEmpty(lSI.couponType)) {
      this.couponType = lSI.couponType;
    }
    if (!TextUtils.isEmpty(lSI.couponDisc)) {
      this.couponDisc = lSI.couponDisc;
    }
    this.avgResponseRate = lSI.avgResponseRate;
    this.waitMinute = lSI.waitMinute;
    this.sellerNo = (lSI.sellerNo > 0) ? lSI.sellerNo : this.sellerNo;
    this.favoriteTime = (lSI.favoriteTime > 0) ? lSI.favoriteTime : this.favoriteTime;
    this.recommendTime = (lSI.recommendTime > 0) ? lSI.recommendTime : this.recommendTime;
    this.recentTime = (lSI.recentTime > 0) ? lSI.recentTime : this.recentTime;
    this.addressText = !TextUtils.isEmpty(lSI.addressText) ? lSI.addressText : this.addressText;
    this.addressLon = !TextUtils.isEmpty(lSI.addressLon) ? lSI.addressLon : this.addressLon;
    this.addressLat = !TextUtils.isEmpty(lSI.addressLat) ? lSI.addressLat : this.addressLat;
  }
  
  public String getCouponFlag(){
	  // Returns the raw isCoupon string, "N" by default.
	  return this.isCoupon;
  }  
  
}
