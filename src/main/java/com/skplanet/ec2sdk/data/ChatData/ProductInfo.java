/*
 * Holds one product's id, name, price and thumbnail read from prod_* JSON keys, plus an enabled
 * flag that only callers set. parseJson writes only the keys present, so absent keys keep earlier
 * values, and a JSONException from a bad value reaches the caller.
 */
package com.skplanet.ec2sdk.data.ChatData;

import org.json.JSONException;
import org.json.JSONObject;

public class ProductInfo {
    private String productId;
    private String productName;
    private String productPrice;
    private String productThumb;
    /**
     * Starts false and is changed only through setEnabled; parseJson never touches it.
     */
    private boolean enabled = false;

    public String getProductPrice() {
        return productPrice;
    }

    public String getProductName() {
        return productName;
    }

    public String getProductId() {
        return productId;
    }

    public String getProductThumb() {
        return productThumb;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Each field is overwritten only when its key exists, so calling this on a filled object
     * merges rather than resets.
     */
    public void parseJson(JSONObject json) throws JSONException {

        if (json.has("prod_id")) {
            productId = json.getString("prod_id");
        }
        if (json.has("prod_name")) {
            productName = json.getString("prod_name");
        }
        if (json.has("prod_price")) {
            productPrice = json.getString("prod_price");
        }
        if (json.has("prod_thumb")) {
            productThumb = json.getString("prod_thumb");
        }
        json.has("prod_discount");

    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Lets a caller replace the id after parsing, for example when the id comes from somewhere
     * other than "prod_id".
     */
    public void setProductId(String productId) {
        this.productId = productId;
    }
}
