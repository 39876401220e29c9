/*
 * Holds one coupon as string fields read from a JSON object by fromJson and formats them into
 * display text. It is passed between Android components as a Parcelable. Every field, including
 * amounts and dates, stays as text, and the whole JSON is kept in rawJson. writeToParcel and the
 * Parcel constructor must write and read the fields in the same order, which differs from the
 * declaration order.
 */
package com.skplanet.ec2sdk.data;

import app.res.ResourceIds;
import app.util.TextHelper;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class Coupon implements Parcelable {
    public String couponId;
    public String name;
    public String kind;
    public String type;
    public String discountAmount;
    public String discountRatio;
    public String maxDiscountAmount;
    public String issueBeginDate;
    public String issueEndDate;
    public String issueLimitQty;
    public String effectiveBeginDate;
    public String effectiveEndDate;
    public String limitType;
    public String remainQty;
    public String duplicateDiscount;
    public String issuerName;
    public String typeName;
    /**
     * fromJson does not fill this field; it only travels through the parcel.
     */
    public String extra;

    public String rawJson;

    /**
     * A non-empty amount other than "0" wins. Otherwise the ratio is shown with a percent sign, so
     * amount "0" and ratio "10" give "10%".
     */
    public String getDiscountText() {
        if (TextUtils.isEmpty(discountAmount) == false && discountAmount.equals("0") == false)
            return discountAmount;
        if (TextUtils.isEmpty(discountRatio) == false)
            return discountRatio + "%";
        return "";
    }

    public String getDateText() {
        // Limit type "0" shows the app's expiration text filled with issueLimitQty instead of a
        // date range.
        if (limitType.equals("0"))
            return String.format(TextHelper.getAppString(ResourceIds.tp_expiration_date), issueLimitQty);

        // Each date needs at least eight characters in year, month, day order, split at 4, 6 and 8
        // into a dotted form. A short or null date throws, and the caught exception leads to empty
        // text.
        try {
            final String beginDate = String.format("%s.%s.%s", issueBeginDate.substring(0, 4), issueBeginDate.substring(4, 6), issueBeginDate.substring(6, 8));
            final String endDate = String.format("%s.%s.%s", issueEndDate.substring(0, 4), issueEndDate.substring(4, 6), issueEndDate.substring(6, 8));
            return String.format("%s ~ %s", beginDate, endDate);
        }
        catch (Exception ignore) {
        }
        return "";
    }

    public String getIssuePeriodText() {
        if (TextUtils.isEmpty(issueBeginDate) || TextUtils.isEmpty(issueEndDate))
            return "";
        // Unlike getDateText, this shows the raw date strings unchanged.
        return String.format("%s ~ %s", issueBeginDate, issueEndDate);
    }

    public String getMaxDiscountText() {
        // Only a positive, digits-only amount is formatted with grouping, so "15000" appears as
        // 15,000 in the Korean pattern. Otherwise the coupon kind is returned instead.
        if(!TextUtils.isEmpty(maxDiscountAmount) && TextUtils.isDigitsOnly(maxDiscountAmount)) {
            int value = Integer.parseInt(maxDiscountAmount);
            if(value > 0)
                return String.format(Locale.KOREAN, "최대 %,d원", value);
        }

        return kind;
    }

    /**
     * Missing keys become empty strings, and present values are taken as text through getString.
     * On a JSONException it returns false; fields assigned before the failure stay in place and
     * rawJson is left unchanged.
     */
    public boolean fromJson(JSONObject json) {
        try {
            couponId = json.has("cpn_id") ? json.getString("cpn_id") : "";
            name = json.has("cpn_name") ? json.getString("cpn_name") : "";
            typeName = json.has("cpn_type_name") ? json.getString("cpn_type_name") : "";
            kind = json.has("cpn_kind") ? json.getString("cpn_kind") : "";
            issuerName = json.has("cpn_iss_name") ? json.getString("cpn_iss_name") : "";
            type = json.has("cpn_type") ? json.getString("cpn_type") : "";
            discountAmount = json.has("disc_amt") ? json.getString("disc_amt") : "";
            discountRatio = json.has("disc_ratio") ? json.getString("disc_ratio") : "";
            maxDiscountAmount = json.has("max_disc_amt") ? json.getString("max_disc_amt") : "";
            issueBeginDate = json.has("iss_begin_date") ? json.getString("iss_begin_date") : "";
            issueEndDate = json.has("iss_end_date") ? json.getString("iss_end_date") : "";
            issueLimitQty = json.has("iss_limit_qty") ? json.getString("iss_limit_qty") : "";
            effectiveBeginDate = json.has("eff_begin_date") ? json.getString("eff_begin_date") : "";
            effectiveEndDate = json.has("eff_end_date") ? json.getString("eff_end_date") : "";
            limitType = json.has("limit_type") ? json.getString("limit_type") : "";
            remainQty = json.has("remain_qty") ? json.getString("remain_qty") : "";
            duplicateDiscount = json.has("is_dupl_disc") ? json.getString("is_dupl_disc") : "";

            this.rawJson = json.toString();

            return true;
        }
        catch (JSONException ignore) {
        }

        return false;
    }

    public Coupon() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.couponId);
        dest.writeString(this.name);
        dest.writeString(this.kind);
        dest.writeString(this.type);
        dest.writeString(this.issueBeginDate);
        dest.writeString(this.issueEndDate);
        dest.writeString(this.discountAmount);
        dest.writeString(this.maxDiscountAmount);
        dest.writeString(this.discountRatio);
        dest.writeString(this.extra);
        dest.writeString(this.limitType);
        dest.writeString(this.issueLimitQty);
        dest.writeString(this.effectiveBeginDate);
        dest.writeString(this.effectiveEndDate);
        dest.writeString(this.remainQty);
        dest.writeString(this.duplicateDiscount);
        dest.writeString(this.issuerName);
        dest.writeString(this.typeName);
        dest.writeString(this.rawJson);
    }

    protected Coupon(Parcel in) {
        this.couponId = in.readString();
        this.name = in.readString();
        this.kind = in.readString();
        this.type = in.readString();
        this.issueBeginDate = in.readString();
        this.issueEndDate = in.readString();
        this.discountAmount = in.readString();
        this.maxDiscountAmount = in.readString();
        this.discountRatio = in.readString();
        this.extra = in.readString();
        this.limitType = in.readString();
        this.issueLimitQty = in.readString();
        this.effectiveBeginDate = in.readString();
        this.effectiveEndDate = in.readString();
        this.remainQty = in.readString();
        this.duplicateDiscount = in.readString();
        this.issuerName = in.readString();
        this.typeName = in.readString();
        this.rawJson = in.readString();
    }

    /**
     * Lets the platform rebuild Coupon instances and arrays from a parcel.
     */
    public static final Parcelable.Creator<Coupon> CREATOR = new Parcelable.Creator<Coupon>() {
        public Coupon createFromParcel(Parcel source) {
            return new Coupon(source);
        }

        public Coupon[] newArray(int size) {
            return new Coupon[size];
        }
    };
}
