/*
 * Parses an order summary from JSON into a list of Order objects, a buy count and an order sum,
 * and carries them between Android components as a Parcelable. parseJson fills orders only when
 * the "orders" key is present, and the counts only when "recent_order" is present. writeToParcel
 * and the Parcel constructor must handle the fields in the same order: orders, then buyCount, then
 * orderSum.
 */
package com.skplanet.ec2sdk.data.order;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderInfo implements Parcelable {

    public ArrayList<Order> orders;
    public int buyCount;
    public int orderSum;

    public OrderInfo() {
    }

    public boolean parseJson(JSONObject json) {
        try {
            JSONObject jsonObject;
            // When "orders" is absent, orders keeps its previous value, which is null on a new
            // instance.
            if (json.has("orders")) {
                orders = new ArrayList<Order>();
                JSONArray jsonArray = json.getJSONArray("orders");
                for (int i = 0; i < jsonArray.length(); i++) {
                    jsonObject = jsonArray.getJSONObject(i);
                    Order order = new Order();
                    // Entries whose Order.parseJson returns false are skipped, so orders can be
                    // shorter than the JSON array.
                    if(order.parseJson(jsonObject)){
                        orders.add(order);
                    }
                }
            }

            if (json.has("recent_order")) {
                jsonObject = json.getJSONObject("recent_order");
                // A missing key gives 0, but a key holding a non-integer value throws, and
                // parseJson returns false after orders may already have been replaced.
                buyCount = jsonObject.has("buy_count") ? jsonObject.getInt("buy_count") : 0;
                orderSum = jsonObject.has("order_sum") ? jsonObject.getInt("order_sum") : 0;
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
        // This is the order the Parcel constructor reads back; a null list is written as a null
        // marker and read back as null.
        dest.writeTypedList(orders);
        dest.writeInt(this.buyCount);
        dest.writeInt(this.orderSum);
    }

    protected OrderInfo(Parcel in) {
        this.orders = in.createTypedArrayList(Order.CREATOR);
        this.buyCount = in.readInt();
        this.orderSum = in.readInt();
    }

    public static final Creator<OrderInfo> CREATOR = new Creator<OrderInfo>() {
        public OrderInfo createFromParcel(Parcel source) {
            return new OrderInfo(source);
        }

        public OrderInfo[] newArray(int size) {
            return new OrderInfo[size];
        }
    };
}
