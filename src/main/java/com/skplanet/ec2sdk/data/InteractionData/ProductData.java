/*
 * Holds one product's id, name, price and thumbnail as text. parse fills it from a JSON object,
 * and the Parcel constructor rebuilds it so it can travel in Intents. isValid checks only the id,
 * so an object parsed from {} is not valid even though parse returned true.
 */
package com.skplanet.ec2sdk.data.InteractionData;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The product a chat is opened about. It uses the prod_* keys of a room's recent_product.
 */
public class ProductData implements Parcelable {
    public String id;
    public String name;
    public String price;
    public String thumb;

    public ProductData() {
    }

    public String getProductId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPrice() {
        return price;
    }

    public String getImageUrl() {
        return thumb;
    }

    /**
     * A product counts only when it has an id.
     */
    public boolean isValid() {
        return !TextUtils.isEmpty(id);
    }

    /**
     * Missing keys become "". Returns false on a JSONException.
     */
    public boolean parse(JSONObject json) {
        try {
            // When false is returned, fields assigned before the failing key keep their new
            // values.
            id = json.has("prod_id") ? json.getString("prod_id") : "";
            name = json.has("prod_name") ? json.getString("prod_name") : "";
            price = json.has("prod_price") ? json.getString("prod_price") : "";
            thumb = json.has("prod_thumb") ? json.getString("prod_thumb") : "";
            return true;
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match ProductData(Parcel), which reads the four strings back in the
        // same sequence.
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(price);
        dest.writeString(thumb);
    }

    protected ProductData(Parcel in) {
        id = in.readString();
        name = in.readString();
        price = in.readString();
        thumb = in.readString();
    }

    public static final Creator<ProductData> CREATOR = new Creator<ProductData>() {
        // The Parcelable machinery calls this to rebuild an object through the protected
        // constructor.
        public ProductData createFromParcel(Parcel source) {
            return new ProductData(source);
        }

        public ProductData[] newArray(int size) {
            return new ProductData[size];
        }
    };
}
