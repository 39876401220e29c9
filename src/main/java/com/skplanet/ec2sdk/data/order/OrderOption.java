/*
 * Holds one order option's name, price, state, sell quantity and sequence as strings parsed from
 * JSON, with read-only getters. It is Parcelable, and writeToParcel and the Parcel constructor
 * must keep the same five-field order. parseJson returns nothing, so a caller cannot tell whether
 * parsing finished.
 */
package com.skplanet.ec2sdk.data.order;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderOption implements Parcelable {
    private String optName;
    private String ordPrice;
    private String ordState;
    private String sellQty;
    private String ordSeq;

    public OrderOption() {
    }

    public String getSellQty() {
        return sellQty;
    }

    public String getOptName() {
        return optName;
    }

    public String getOrdSeq() {
        return ordSeq;
    }

    public String getOrdPrice() {
        return ordPrice;
    }

    public String getOrdState() {
        return ordState;
    }

    public void parseJson(JSONObject json) {
        try {
            // isNull is also true when the key is absent, so a missing key and a JSON null both
            // become "".
            optName = (json.isNull("opt_name") || !json.has("opt_name")) ? "" : json.getString("opt_name");
            ordPrice = (json.isNull("ord_price") || !json.has("ord_price")) ? "" : json.getString("ord_price");
            ordState = (json.isNull("ord_state") || !json.has("ord_state")) ? "" : json.getString("ord_state");
            sellQty = (json.isNull("sell_qty") || !json.has("sell_qty")) ? "" : json.getString("sell_qty");
            ordSeq = (json.isNull("ord_seq") || !json.has("ord_seq")) ? "" : json.getString("ord_seq");
        } catch (JSONException ignored) {
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here must match the reads in the Parcel constructor.
        dest.writeString(this.optName);
        dest.writeString(this.ordPrice);
        dest.writeString(this.ordState);
        dest.writeString(this.sellQty);
        dest.writeString(this.ordSeq);
    }

    protected OrderOption(Parcel in) {
        this.optName = in.readString();
        this.ordPrice = in.readString();
        this.ordState = in.readString();
        this.sellQty = in.readString();
        this.ordSeq = in.readString();
    }

    public static final Creator<OrderOption> CREATOR = new Creator<OrderOption>() {
        public OrderOption createFromParcel(Parcel source) {
            return new OrderOption(source);
        }

        public OrderOption[] newArray(int size) {
            return new OrderOption[size];
        }
    };
}
