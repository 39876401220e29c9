/*
 * Wraps the shop endpoints used from the chat room: each public method builds a JSON request,
 * turns it into one encrypt_data parameter with createEncryptedParams, and posts it through
 * requestWithCookie to a path under tocBaseUrl. Replies carry a numeric "state" that must be 200;
 * parseResponse then decrypts the "res" string and, by the Cacheable or Loggable marker, parses it
 * as an array or object. Results become Friend, Coupon, Order, OrderInfo or ProductInfo rows for
 * LogCallback.info. Without a session cookie requestWithCookie calls onFailure with status -1,
 * which these handlers route to warn.
 */
package app.net.api.shop;

import app.res.ChatConfig;
import app.core.ModuleProvider.LogCallback;
import app.core.annotation.Cacheable;
import app.core.annotation.Loggable;
import app.util.DateUtil;
import app.util.PreferenceStore;

import android.text.TextUtils;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.skplanet.ec2sdk.data.ChatData.ProductInfo;
import com.skplanet.ec2sdk.data.Coupon;
import com.skplanet.ec2sdk.data.Friend;
import com.skplanet.ec2sdk.data.order.Order;
import com.skplanet.ec2sdk.data.order.OrderInfo;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The API of ChatRoom and friends.
 *
 */
public class ShopApi extends ApiClient {

    /**
     * Get buyer(friend) information with given buyer code.
     *
     * @param buyer buyer code string
     * @param callback info returner
     */
    public void getBuyerInfo(String buyer, final LogCallback callback) {

        // putIfPresent leaves "buyer" out when it is null or empty, so the request then goes out
        // as an encrypted empty object.
        JSONObject request = new JSONObject();
        putIfPresent(request,"buyer", buyer);

        RequestParams params = createEncryptedParams(request);
        requestWithCookie(ChatConfig.tocBaseUrl + "/api/v1/buyer/info", params, new JsonHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                callback.warn();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                JSONObject result;
                try {
                    // Only state 200 is handled: the body is decoded as an object and passed to
                    // info only when Friend.fromJson accepts it, otherwise warn.
                    if (response.getInt("state") == 200) {
                        result = (JSONObject) ShopApi.this.parseResponse(response, Loggable.class);
                        Friend f = new Friend();
                        if (f.fromJson(result)) {
                            callback.info(f);
                        } else {
                            callback.warn();
                        }
                    }
                } catch (JSONException e1) {
                    callback.warn();
                }
            }
        });
    }

    /**
     * Get coupon list informaton.
     *
     * @param seller seller code
     * @param buyer buyer code
     * @param callback info returner
     */
    public void getCouponList(String seller, String buyer, final LogCallback callback) {

        // Both codes are needed; an empty one warns at once and sends no request. The order, cart,
        // favorite and recent-product methods open with the same guard.
        if (TextUtils.isEmpty(seller) || TextUtils.isEmpty(buyer)) {
            callback.warn();
            return;
        }

        JSONObject request = new JSONObject();
        putIfPresent(request,"seller", seller);
        putIfPresent(request,"buyer", buyer);

        RequestParams params = createEncryptedParams(request);
        requestWithCookie(ChatConfig.tocBaseUrl + "/api/v1/coupon/list", params, new JsonHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                callback.warn();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                JSONArray result;
                try {
                    if (response.getInt("state") == 200) {
                        result = (JSONArray) ShopApi.this.parseResponse(response, Cacheable.class);
                        ArrayList<Coupon> retval = new ArrayList<Coupon>();
                        // Elements that Coupon.fromJson rejects are dropped, so three elements
                        // with one rejected give a list of two; an empty list still goes to info.
                        for (int i = 0; i < result.length(); ++i) {
                            Coupon coupon = new Coupon();
                            if (coupon.fromJson(result.getJSONObject(i))) {
                                retval.add(coupon);
                            }
                        }
                        callback.info(retval);
                    }
                } catch (JSONException e1) {
                    // A parse error is printed and reported through warn.
                    e1.printStackTrace();
                    callback.warn();
                }

            }
        });
    }

    /**
     * Get holiday setting infromation.
     *
     * @param callback info returner (true if holiday)
     */
    public void getHolidayInfo(final LogCallback callback) {
        // The holiday flag is cached in preferences per calendar day: holiday_expire holds the
        // date string of the last good fetch, and when it equals today's string the stored
        // isholiday value answers without a request.
        PreferenceStore store = new PreferenceStore(ChatConfig.getContext());
        String expired = store.getString("holiday_expire", "");

        if(DateUtil.todayString().equals(expired)) {
            callback.info(store.getBoolean("isholiday", false));
            return;
        }

        // This endpoint takes no fields, so the encrypted payload is an empty JSON object.
        JSONObject request = new JSONObject();
        RequestParams params = createEncryptedParams(request);

        requestWithCookie(ChatConfig.tocBaseUrl + "/api/v1/date/holiday", params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                JSONObject result;
                boolean isHoliday = false;
                try {
                    if (response.getInt("state") == 200) {
                        result = (JSONObject) ShopApi.this.parseResponse(response, Loggable.class);
                        // A missing "holiday" field counts as "N"; only the exact string "Y" means
                        // a holiday.
                        String holiday = "N";
                        if (result.has("holiday")) {
                            holiday = result.getString("holiday");
                        }
                        isHoliday = holiday.equals("Y");

                        // The cache is written only after a state-200 reply parses, so later calls
                        // the same day skip the request; other states report false without
                        // caching.
                        store.putString("holiday_expire", DateUtil.todayString());
                        store.putBoolean("isholiday", isHoliday);
                    } else {
                        isHoliday = false;
                    }
                } catch (JSONException | NullPointerException e1) {
                    // Returning here still runs the finally block, so a parse error reports info
                    // with the value reached so far, which is false when parsing failed.
                    return;
                } finally {
                    callback.info(isHoliday);
                }
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // Transport failures use warn with a false flag instead of info.
                callback.warn(false);
            }
        });
    }

    /**
     * Write a new memo
     *
     * @param buyer buyer code
     * @param content memo string
     * @param callback info returner
     */
    public void writeMemo(String buyer, String content, final LogCallback callback) {
        JSONObject request = new JSONObject();
        putIfPresent(request,"buyer", buyer);
        putIfPresent(request,"content", content);

        RequestParams params = createEncryptedParams(request);
        requestWithCookie(ChatConfig.tocBaseUrl + "/api/v1/memo/write", params, new JsonHttpResponseHandler() {
            // All three onFailure forms are overridden so a failed write warns whether the error
            // body arrives as text, an array or an object.
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                callback.warn();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                callback.warn();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject response) {
                callback.warn();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    // Success carries no data: info is called with no argument on state 200, and
                    // any other state warns.
                    if (response.getInt("state") == 200) {
                        callback.info();
                    } else {
                        callback.warn();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    callback.warn();
                }
            }
        });
    }

    /**
     * Get the order list information.
     *
     * @param seller seller code
     * @param buyer buyer code
     * @param callback info call
     */
    public void getOrderList(String seller, String buyer, final LogCallback callback) {
        if (TextUtils.isEmpty(seller) || TextUtils.isEmpty(buyer)) {
            callback.warn();
            return;
        }

        JSONObject request = new JSONObject();
        putIfPresent(request,"seller", seller);
        putIfPresent(request,"buyer", buyer);
        RequestParams params = createEncryptedParams(request);
        requestWithCookie(ChatConfig.tocBaseUrl + "/api/v1/order/list", params, new JsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                callback.warn();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                JSONArray result;
                try {
                    if (response.getInt("state") == 200) {
                        result = (JSONArray) ShopApi.this.parseResponse(response, Cacheable.class);
                        ArrayList<Order> retval = new ArrayList<Order>();
                        JSONObject order;
                        for (int i = 0; i < result.length(); ++i) {
                            // The parseJson result is not checked, so every element becomes an
                            // Order, unlike the coupon list.
                            order = result.getJSONObject(i);
                            Order o = new Order();
                            o.parseJson(order);
                            retval.add(o);
                        }
                        // An empty order array is reported through warn rather than as an empty
                        // list, unlike the coupon list.
                        if (retval.size() == 0) {
                            callback.warn();
                        } else {
                            callback.info(retval);
                        }
                    }
                } catch (JSONException e1) {
                    callback.warn();
                }
            }
        });
    }

    /**
     * Get the order information with pagination.
     *
     * @param seller seller code
     * @param buyer buyer code
     * @param start information starting value
     * @param rows information count
     * @param callback info callback
     */
    public void getOrderInfoV2(String seller, String buyer, long start, long rows, final LogCallback callback) {
        if (TextUtils.isEmpty(seller) || TextUtils.isEmpty(buyer)) {
            callback.warn();
            return;
        }

        JSONObject request = new JSONObject();
        putIfPresent(request,"seller", seller);
        putIfPresent(request,"buyer", buyer);
        // A long boxes to a non-null value whose text is never empty, so start and rows are always
        // put; a start of 0 is sent as 0.
        putIfPresent(request, "start", start);
        putIfPresent(request, "rows", rows);

        RequestParams params = createEncryptedParams(request);
        requestWithCookie(ChatConfig.tocBaseUrl + "/api/v2/order/list", params, new JsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers,
                          Throwable throwable, JSONObject errorResponse) {
                callback.warn();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                JSONObject result;
                try {
                    if (response.getInt("state") == 200) {
                        // Unlike the v1 order list, this reply decodes to one object that
                        // OrderInfo parses as a whole, and a rejected parse warns.
                        result = (JSONObject) ShopApi.this.parseResponse(response, Loggable.class);
                        OrderInfo info = new OrderInfo();
                        if (info.parseJson(result)) {
                            callback.info(info);
                        } else {
                            callback.warn();
                        }
                    }
                } catch (JSONException e1) {
                    callback.warn();
                }
            }
        });
    }

    /**
     * Get the cart information.
     *
     * @param seller seller code
     * @param buyer buyer code
     * @param callback info callback
     */
    public void getCart(String seller, String buyer, final LogCallback callback) {
        if (TextUtils.isEmpty(seller) || TextUtils.isEmpty(buyer)) {
            callback.warn();
            return;
        }

        JSONObject request = new JSONObject();
        putIfPresent(request,"seller", seller);
        putIfPresent(request,"buyer", buyer);

        RequestParams params = createEncryptedParams(request);

        // Cart, favorites and recent products share ProductListHandler; a new instance per request
        // keeps its rows list from mixing results of separate calls.
        requestWithCookie(ChatConfig.tocBaseUrl + "/api/v1/product/cart", params, new ProductListHandler(callback));
    }

    /**
     * Get the favorite product list.
     *
     * @param seller seller code
     * @param buyer buyer code
     * @param callback info callback
     */

    public void getFavorites(String seller, String buyer, final LogCallback callback) {
        if (TextUtils.isEmpty(seller) || TextUtils.isEmpty(buyer)) {
            callback.warn();
            return;
        }

        JSONObject request = new JSONObject();
        putIfPresent(request,"seller", seller);
        putIfPresent(request,"buyer", buyer);

        RequestParams params = createEncryptedParams(request);

        requestWithCookie(ChatConfig.tocBaseUrl + "/api/v1/product/favorite", params, new ProductListHandler(callback));
    }

    /**
     * Get the recently visited products.
     *
     * @param seller seller code
     * @param buyer buyer code
     * @param callback info callback
     */
    public void getRecentProducts(String seller, String buyer, final LogCallback callback) {
        if (TextUtils.isEmpty(seller) || TextUtils.isEmpty(buyer)) {
            callback.warn();
            return;
        }

        JSONObject request = new JSONObject();
        putIfPresent(request,"seller", seller);
        putIfPresent(request,"buyer", buyer);

        RequestParams params = createEncryptedParams(request);

        requestWithCookie(ChatConfig.tocBaseUrl + "/api/v1/product/recent", params, new ProductListHandler(callback));
    }


    /**
     * Decodes a product array and groups it into rows of three, which are handed to
     * LogCallback.info as a list of arrays.
     */
    private class ProductListHandler extends JsonHttpResponseHandler {

        private LogCallback callback;
        /**
         * Filled only by onSuccess and never cleared, so it holds the rows of the one request this
         * handler serves.
         */
        List<ProductInfo[]> rows = new ArrayList<ProductInfo[]>();

        ProductListHandler(LogCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
            callback.warn();
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
            JSONArray result;
            try {
                if (response.getInt("state") == 200) {
                    // The Cacheable marker makes parseResponse decode "res" as an array; a body
                    // that is not an array throws JSONException and warns.
                    result = (JSONArray) ShopApi.this.parseResponse(response, Cacheable.class);

                    ProductInfo[] row = null;
                    for (int i = 0; i < result.length(); i++) {
                        // start of row
                        if (i % 3 == 0) {
                            if (row != null) {
                                rows.add(row);
                            }
                            row = new ProductInfo[3];
                        }

                        JSONObject info = result.getJSONObject(i);
                        ProductInfo p = new ProductInfo();
                        p.parseJson(info);
                        if (row != null) {
                            row[i % 3] = p;
                        }
                    }

                    // append last part or if only one part.
                    if (row != null) {
                        // The last row, full or partial, is still pending after the loop and is
                        // added here; an empty array leaves row null, so info receives an empty
                        // list.
                        if (row.length > 0) {
                            rows.add(row);
                        }
                    }

                    callback.info(rows);
                }
            } catch (JSONException e1) {
                callback.warn();
            }
        }

    }
}
