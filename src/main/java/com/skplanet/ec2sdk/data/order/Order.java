/*
 * Holds one order's header fields, the raw ord_list text and the options parsed from it. parseJson
 * fills everything from a JSON object and turns each ord_list element into an OrderOption.
 * writeToParcel and the Parcel constructor carry the same ten fields, so an order can be passed in
 * Intents. getOptions hands out the object's own list, so changes made through it change this
 * order.
 */
package com.skplanet.ec2sdk.data.order;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One order with its options. The same keys come from the order list and from an order chat's etc
 * (ord_no, ord_date, buyer_*, seller_name, prod_*, ord_list).
 */
public class Order implements Parcelable {
    private String orderNo;
    private String orderDate;
    private String buyerName;
    private String buyerId;
    private String sellerName;
    private String productId;
    private String productName;
    private String productThumb;
    private String orderList;
    /**
     * Starts empty, so getOptions on an unparsed order gives an empty list, not null.
     */
    private ArrayList<OrderOption> options = new ArrayList<OrderOption>();

    public Order() {
    }

    public String getOrderNo() {
        return orderNo;
    }

    public String getOrderDate() {
        return orderDate;
    }

    public String getBuyerName() {
        return buyerName;
    }

    public String getBuyerId() {
        return buyerId;
    }

    public String getSellerName() {
        return sellerName;
    }

    public String getProductId() {
        return productId;
    }

    public String getProductName() {
        return productName;
    }

    public String getProductThumb() {
        return productThumb;
    }

    /**
     * The ord_list array as JSON text, "[]" when it is missing.
     */
    public String getOrderList() {
        return orderList;
    }

    public List<OrderOption> getOptions() {
        return options;
    }

    /**
     * Gives "" for a key that is absent or holds JSON null, so {"ord_no":null} gives "". Otherwise
     * it returns getString's text, so a number 123 becomes "123".
     */
    private static String optText(JSONObject json, String key) throws JSONException {
        return (json.isNull(key) || !json.has(key)) ? "" : json.getString(key);
    }

    /**
     * Missing keys and JSON null become "". Returns false on a JSONException.
     */
    public boolean parseJson(JSONObject json) {
        try {
            orderNo = optText(json, "ord_no");
            orderDate = optText(json, "ord_date");
            buyerName = optText(json, "buyer_name");
            buyerId = optText(json, "buyer_id");
            sellerName = optText(json, "seller_name");
            productId = optText(json, "prod_id");
            productName = optText(json, "prod_name");
            productThumb = optText(json, "prod_thumb");

            // A present ord_list that is not an array makes getJSONArray throw. parseJson then
            // returns false with the text fields already set and options unchanged.
            JSONArray list = json.has("ord_list") ? json.getJSONArray("ord_list") : new JSONArray();
            // Keeps the array's compact JSON text, such as [{"a":1}], alongside the parsed
            // options.
            orderList = list.toString();
            // A new list on each call keeps a second parse from appending to the options left by
            // the first.
            options = new ArrayList<OrderOption>();
            for (int i = 0; i < list.length(); i++) {
                OrderOption option = new OrderOption();
                // Each element must be a JSON object. A string or number throws and ends the parse
                // with false, leaving the new options list partly filled.
                option.parseJson(list.getJSONObject(i));
                options.add(option);
            }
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
        // Write order must match Order(Parcel).
        dest.writeString(this.orderNo);
        dest.writeString(this.orderDate);
        dest.writeString(this.buyerName);
        dest.writeString(this.buyerId);
        dest.writeString(this.sellerName);
        dest.writeString(this.productId);
        dest.writeString(this.productName);
        dest.writeString(this.productThumb);
        dest.writeString(this.orderList);
        // writeTypedList writes each option through its own Parcelable code, and the constructor
        // reads them back at the same position with OrderOption.CREATOR.
        dest.writeTypedList(this.options);
    }

    protected Order(Parcel in) {
        this.orderNo = in.readString();
        this.orderDate = in.readString();
        this.buyerName = in.readString();
        this.buyerId = in.readString();
        this.sellerName = in.readString();
        this.productId = in.readString();
        this.productName = in.readString();
        this.productThumb = in.readString();
        this.orderList = in.readString();
        // createTypedArrayList returns a new ArrayList, so options after unparceling is not the
        // sender's list.
        this.options = in.createTypedArrayList(OrderOption.CREATOR);
    }

    public static final Creator<Order> CREATOR = new Creator<Order>() {
        // Rebuilds an Order through the protected constructor when unparceling.
        public Order createFromParcel(Parcel source) {
            return new Order(source);
        }

        public Order[] newArray(int size) {
            return new Order[size];
        }
    };
}
