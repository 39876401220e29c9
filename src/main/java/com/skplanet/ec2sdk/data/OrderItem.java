/*
 * Holds the bucket sequence, product id and quantity of one order line. It is filled either by the
 * setters or by parsing a JSON object in fromJson.
 */
package com.skplanet.ec2sdk.data;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderItem {
    private String bucketSeq;
    private String productId;
    private int quantity;

    public int getQuantity() {
        return quantity;
    }

    public String getBucketSeq() {
        return bucketSeq;
    }

    public String getProductId() {
        return productId;
    }

    public boolean fromJson(JSONObject json) {
        try {
            productId = json.has("prod_id") ? json.getString("prod_id") : "";
            // An absent quantity becomes 0. A value that can't be read as an int throws, and
            // fromJson then returns false with productId already set.
            quantity = json.has("prod_quantity") ? json.getInt("prod_quantity") : 0;
            int price = json.has("prod_price") ? json.getInt("prod_price") : 0;
            String prodName = json.has("prod_name") ? json.getString("prod_name") : "";
            bucketSeq = json.has("prod_bckt_seq") ? json.getString("prod_bckt_seq") : "";
            return true;
        }
        catch (JSONException ignore) {
        }

        return false;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public void setBucketSeq(String bucketSeq) {
        this.bucketSeq = bucketSeq;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }
}
