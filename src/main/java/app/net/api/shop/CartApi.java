/*
 * Runs the cart and keyword-autocomplete calls against the mart endpoints under
 * ChatConfig.tocBaseUrl and reports each outcome through a LogCallback. Each request is built from
 * a JSONObject payload that createEncryptedParams wraps. The four cart calls go through
 * requestWithTimeout, and autocomplete goes through requestWithCookie. The response's "state"
 * picks the path: 200 sends the body through parseResponse and reports info(...), and 622 on add,
 * insert and subtract reports warn(String) with the top-level "res" value. Only loadCartList
 * touches shared state, replacing the items held by the CartManager singleton.
 */
package app.net.api.shop;

import android.text.TextUtils;

import app.res.ChatConfig;
import app.chat.room2.CartManager;
import app.core.ModuleProvider.LogCallback;
import app.core.annotation.Cacheable;
import app.core.annotation.Loggable;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.skplanet.ec2sdk.data.OrderItem;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CartApi extends ApiClient {

    /**
     * Load cart list from server
     * Parses "products" from /api/v1/mart/cartList response and populates CartManager
     */
    public void loadCartList(final LogCallback callback) {
        // The cart list takes no parameters, but the empty payload still goes through
        // createEncryptedParams like every other request here.
        JSONObject payload = new JSONObject();
        RequestParams params = createEncryptedParams(payload);

        // 15000 is passed to requestWithTimeout as its timeout value. All four cart calls use the
        // same figure.
        int timeout = 15000;
        String url = ChatConfig.tocBaseUrl + "/api/v1/mart/cartList";
        requestWithTimeout(url, timeout, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    if (response.getInt("state") == 200) {
                        JSONObject info = (JSONObject) CartApi.this.parseResponse(response, Loggable.class);
                        // The cart is replaced only after a 200 state and a full parse, so a
                        // JSONException partway through the loop leaves the cart as it was.
                        List<OrderItem> items = new ArrayList<OrderItem>();
                        // A 200 body without "products" leaves the list empty, so the cart is
                        // cleared and info() is still reported.
                        if( info.has("products") ){
                            JSONArray products = info.getJSONArray("products");
                            for (int i = 0; i < products.length(); i++) {
                                JSONObject productObj = products.getJSONObject(i);
                                OrderItem item = new OrderItem();
                                // Products whose fromJson returns false are dropped without any
                                // report, so the local cart can hold fewer items than the server
                                // sent.
                                if (item.fromJson(productObj)) {
                                    items.add(item);
                                }
                            }
                        }
                        // Clearing first makes the local cart mirror this response rather than
                        // merge with earlier contents.
                        CartManager.getInstance().clearItems();
                        for (OrderItem item : items) {
                            CartManager.getInstance().addItemLocally(item.getProductId(), item);
                        }
                        // Reached only for a 200 state. Any other state produces no callback at
                        // all.
                        callback.info();
                    }
                } catch (JSONException e) {
                    // A JSONException, including a missing "state", reports the no-argument
                    // warn().
                    e.printStackTrace();
                    callback.warn();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // Transport failures and error bodies report the same no-argument warn() as a
                // parse failure, so the caller cannot tell them apart.
                callback.warn();
            }
        });
    }

    /**
     * Add product to cart via /api/v1/mart/cartAdd
     * Parses "product" object and "delivery_price" from response
     */
    public void addToCart(final String productId, final String bucketSeq, final LogCallback callback) {
        JSONObject payload = new JSONObject();
        putIfPresent(payload, "prod_id", productId);
        putIfPresent(payload, "prod_bckt_seq", bucketSeq);
        RequestParams params = createEncryptedParams(payload);

        // This is the same timeout as loadCartList, sent through requestWithTimeout rather than
        // requestWithCookie.
        int timeout = 15000;
        String url = ChatConfig.tocBaseUrl + "/api/v1/mart/cartAdd";
        requestWithTimeout(url, timeout, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    // The fee defaults to "", so info("", item) is reported when "delivery_price"
                    // is absent.
                    String deliveryFee = "";
                    if (response.getInt("state") == 200) {
                        JSONObject info = (JSONObject) CartApi.this.parseResponse(response, Loggable.class);
                        if (info.has("delivery_price")) {
                            deliveryFee = info.getString("delivery_price");
                        }
                        // If "product" is missing or fromJson returns false, control leaves this
                        // branch and reaches the generic warn() below, even with state 200, and
                        // the fee read above is discarded.
                        if (info.has("product")) {
                            JSONObject productObj = info.getJSONObject("product");
                            OrderItem item = new OrderItem();
                            if (item.fromJson(productObj)) {
                                callback.info(deliveryFee, item);
                                return;
                            }
                        }
                    } else if (response.getInt("state") == 622) {
                        deliveryFee = "";
                        if (response.has("res")) {
                            deliveryFee = response.getString("res");
                        }
                        callback.warn(deliveryFee);
                        return;
                    }
                    // This is reached for a 200 state with no usable product, and for any state
                    // other than 200 or 622.
                    callback.warn();
                } catch (JSONException e) {
                    callback.warn();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                callback.warn();
            }
        });
    }

    /**
     * Insert product to cart via /api/v1/mart/cartInsert
     * Parses "product" object and "delivery_price" from response
     */
    public void insertToCart(final String productId, final LogCallback callback) {
        JSONObject payload = new JSONObject();
        // Unlike addToCart, the insert request carries only the product id, with no bucket
        // sequence.
        putIfPresent(payload, "prod_id", productId);
        RequestParams params = createEncryptedParams(payload);

        int timeout = 15000;
        String url = ChatConfig.tocBaseUrl + "/api/v1/mart/cartInsert";
        requestWithTimeout(url, timeout, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    String deliveryFee = "";
                    // The branching matches addToCart, but it uses explicit else branches instead
                    // of early returns, and each path reports exactly one callback.
                    if (response.getInt("state") == 200) {
                        JSONObject info = (JSONObject) CartApi.this.parseResponse(response, Loggable.class);
                        if (info.has("delivery_price")) {
                            deliveryFee = info.getString("delivery_price");
                        }
                        if (info.has("product")) {
                            JSONObject productObj = info.getJSONObject("product");
                            OrderItem item = new OrderItem();
                            if (item.fromJson(productObj)) {
                                callback.info(deliveryFee, item);
                                return;
                            }
                        }

                        // State 200 with no "product", or with a product that fromJson rejects,
                        // lands here.
                        callback.warn();
                    }else if (response.getInt("state") == 622) {
                        deliveryFee = "";
                        if (response.has("res")) {
                            deliveryFee = response.getString("res");
                        }
                        callback.warn(deliveryFee);
                    }else
                        callback.warn();
                }catch (JSONException e) {
                    callback.warn();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                callback.warn();
            }
        });

    }

    /**
     * Subtract product from cart via /api/v1/mart/cartSub
     * Parses "product" object from response; if no "product" key, creates OrderItem locally
     */
    public void subtractFromCart(final String productId, final String bucketSeq, final LogCallback callback) {
        // The payload has the same two fields as addToCart, so the server can tell which bucket
        // entry to decrement.
        JSONObject payload = new JSONObject();
        putIfPresent(payload, "prod_id", productId);
        putIfPresent(payload, "prod_bckt_seq", bucketSeq);
        RequestParams params = createEncryptedParams(payload);

        int timeout = 15000;
        String url = ChatConfig.tocBaseUrl + "/api/v1/mart/cartSub";
        requestWithTimeout(url, timeout, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    String deliverFee = "";
                    if (response.getInt("state") == 200) {
                        JSONObject info = (JSONObject) CartApi.this.parseResponse(response, Loggable.class);
                        // Without "product" the item is rebuilt from the request arguments with
                        // quantity 0, so the caller gets the same info(item) shape whether the
                        // item was decremented or removed.
                        if(!info.has("product")){
                            // Item was removed from cart
                            OrderItem item = new OrderItem();
                            item.setProductId(productId);
                            item.setBucketSeq(bucketSeq);
                            item.setQuantity(0);
                            // The subtract call passes only the item, with no delivery fee, unlike
                            // add and insert.
                            callback.info(item);
                            return;
                        }
                        JSONObject productObj = info.getJSONObject("product");
                        OrderItem item = new OrderItem();
                        // If fromJson returns false, control falls through to the generic warn()
                        // after the 622 branch.
                        if (item.fromJson(productObj)) {
                            callback.info(item);
                            return;
                        }
                    } else if (response.getInt("state") == 622) {
                        deliverFee = "";
                        if (response.has("res")) {
                            deliverFee = response.getString("res");
                        }
                        callback.warn(deliverFee);
                        return;
                    }
                    callback.warn();
                }catch (JSONException e) {
                    callback.warn();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                callback.warn();
            }
        });

    }

    /**
     * Autocomplete search via /api/v1/mart/autoComplete
     * Parses response array into List<String> and passes via LogCallback.info(List)
     */
    public void autoComplete(final String txt, final LogCallback callback) {
        // TextUtils.isEmpty is true for both null and "", so neither sends a request and both
        // report warn() at once.
        if (TextUtils.isEmpty(txt)) {
            callback.warn();
            return;
        }
        JSONObject payload = new JSONObject();
        putIfNotNull(payload, "keyword", txt);
        RequestParams params = createEncryptedParams(payload);

        String url = ChatConfig.tocBaseUrl + "/api/v1/mart/autoComplete";
        // Autocomplete uses requestWithCookie with no explicit timeout, unlike the cart calls.
        requestWithCookie(url, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    if (response.getInt("state") == 200) {
                        // The body is cast to a JSONArray of keywords. For example, ["a","ab"]
                        // becomes the list [a, ab], and an empty array reports info with an empty
                        // list.
                        JSONArray items = (JSONArray) CartApi.this.parseResponse(response, Cacheable.class);
                        List<String> result = new ArrayList<String>();
                        for (int i = 0; i < items.length(); i++) {
                            result.add(items.getString(i));
                        }
                        callback.info(result);
                    } else {
                        callback.warn();
                    }
                } catch (JSONException e) {
                    callback.warn();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                callback.warn();
            }
        });
    }
}
