/*
 * Calls the seller endpoints and turns each JSON reply into a callback result. Most request
 * methods put their fields into a JSONObject with putIfPresent, encrypt it with
 * createEncryptedParams, post it to ChatConfig.tocBaseUrl plus an endpoint path, and call info
 * when the reply's state is 200, otherwise warn. Seller lists take a longer path: loadSellerList
 * hands the reply to SellerListHandler, ListParseTask stores it through saveSellerList and reads
 * it back with getSellerList, then ListApplyTask calls loadProductsFor, which requests products
 * one seller at a time. notifySuccess and notifyFailure deliver that path's results on the main
 * thread.
 */
package app.net.api.shop;

import app.chat.db.ChatDatabase;
import app.chat.room2.SellerManager;
import app.core.ModuleProvider;
import app.core.annotation.Cacheable;
import app.core.annotation.Loggable;
import app.res.ChatConfig;
import app.util.AppUtil;
import app.util.CryptoUtil;
import app.util.PermissionDialogs;

import android.text.TextUtils;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.skplanet.ec2sdk.data.ChatData.FaqEntry;
import com.skplanet.ec2sdk.data.ChatData.ProductInfo;
import com.skplanet.ec2sdk.data.Faq;
import com.skplanet.ec2sdk.data.Option;
import com.skplanet.ec2sdk.data.seller.ConciergeInfo;
import com.skplanet.ec2sdk.data.seller.Exhibition;
import com.skplanet.ec2sdk.data.seller.SellerInfo;
import com.skplanet.ec2sdk.data.seller.SellerSettings;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class exposes all accessible remote APIs defined for Sellers.
 */
public class SellerApi extends ApiClient {

    /**
     * Writes a parsed seller array into the SellerManager storage that the endpoint path selects,
     * inside one database transaction. ListParseTask calls it only after a state 200 reply. The
     * path strings here must match the ones in getSellerList, or the read-back that follows in
     * ListParseTask finds a different list. A path that matches no case still opens and commits a
     * transaction, but writes nothing.
     */
    final void saveSellerList(String api, JSONArray jsArr) {
        ChatDatabase.getInstance(ChatConfig.getContext()).beginTransaction();
        switch (api) {
            case "/api/v1/seller/recent":
                SellerManager.getInstance(context).saveRecentSellers(jsArr);
                break;
            // Favorites and recommendations share one save method and differ only in the flag:
            // true for the favorite list, false for recommended sellers. getSellerList reads them
            // back with the same flags.
            case "/api/v1/seller/favoriteList":
                SellerManager.getInstance(context).saveFavoriteSellers(jsArr, true);
                break;

            case "/api/v1/seller/recommend":
                SellerManager.getInstance(context).saveFavoriteSellers(jsArr, false);
                break;
        }
        // Commit is called before end, so the transaction begun above is closed only after the
        // switch has run.
        ChatDatabase.getInstance(ChatConfig.getContext()).commitTransaction();
        ChatDatabase.getInstance(ChatConfig.getContext()).endTransaction();
    }

    /**
     * remove the seller from the list of favorite sellers
     * 
     * @param usn
     * @param callback
     */
    public void removeFavorite(String usn, final ModuleProvider.LogCallback callback) {

        JSONObject jsob = new JSONObject();
        // The seller key goes in the "seller" field. The reply's push_flag is returned to the
        // caller.
        putIfPresent(jsob, "seller", usn);
        RequestParams rp = createEncryptedParams(jsob);

        String url = ChatConfig.tocBaseUrl + "/api/v1/seller/favoriteRemove";
        requestWithCookie(url, rp, new JsonHttpResponseHandler() {
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject response) {
                callback.warn();
            };

            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {

                    int state = response.getInt("state");
                    if (state == 200) {
                        JSONObject jsob = (JSONObject)SellerApi.this.parseResponse(response, Loggable.class);
                        // A reply without push_flag counts as "N", so callback.info always
                        // receives a string on the success path.
                        String pushFlag = jsob.has("push_flag") ? jsob.getString("push_flag") : "N";
                        callback.info(pushFlag);

                    } else {
                        callback.warn();
                    }
                } catch (JSONException e) {
                    callback.warn();
                }
            }
        });

    }

    /**
     * retrieve the relevant seller list depending on the specified type of list, from the
     * local storage
     * 
     * @param api type of list, ex recent, favorites, recommends
     * @return fetched list
     */
    public List<SellerInfo> getSellerList(String api) {
        // Reads the list for the same path strings that saveSellerList writes. It uses
        // peekInstance and takes no context. In the ListParseTask flow, saveSellerList has already
        // called getInstance(context) before this runs.
        switch (api) {
            case "/api/v1/seller/recent":
                return SellerManager.peekInstance().getRecentSellers();
            case "/api/v1/seller/favoriteList":
                return SellerManager.peekInstance().getFavoriteOrRecommendedSellers(true);

            case "/api/v1/seller/recommend":
                return SellerManager.peekInstance().getFavoriteOrRecommendedSellers(false);
        }
        // An unknown path gives a new empty list rather than null. If loadProductsFor receives it,
        // index 0 is already past the end, so it reports success at once.
        return new ArrayList<SellerInfo>();
    }

    /**
     * check whether the seller feature is in use
     * 
     * @param callback callback
     */
    public void getUse(final ModuleProvider.LogCallback callback) {

        JSONObject jsob = new JSONObject();
        // The request body is an empty JSONObject, still sent through createEncryptedParams like
        // every other request.
        RequestParams rp = createEncryptedParams(jsob);

        String url = ChatConfig.tocBaseUrl + "/api/v1/seller/getUse";
        requestWithCookie(url, rp, new JsonHttpResponseHandler() {
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject response) {
                // Failures pass Boolean.FALSE, so callers receive a Boolean from both warn and
                // info.
                callback.warn(Boolean.FALSE);
            };

            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {

                    int state = response.getInt("state");
                    if (state == 200) {
                        // The "res" field is decrypted and parsed here directly rather than
                        // through parseResponse. A missing "use" key counts as "N". Only the exact
                        // string "Y" yields true, so "y" or "N" both give false.
                        String res = CryptoUtil.decrypt(response.getString("res"));
                        JSONObject jsel = new JSONObject(res);
                        String use = jsel.has("use") ? jsel.getString("use") : "N";
                        callback.info(use.equals("Y"));

                    } else {
                        callback.warn(Boolean.FALSE);
                    }
                } catch (JSONException e) {
                    callback.warn(Boolean.FALSE);
                }
            }
        });
    }


    /**
     * get seller info and seller product listing.
     * 
     * @param usn seller's key
     * @param callback callback
     */
    public void fetchSellerInfo(String usn, String campaign, String isProdList, Long start, Long rows, final ModuleProvider.LogCallback callback) {

        JSONObject jsob = new JSONObject();
        putIfPresent(jsob, "seller", usn);

        // The campaign value is sent under the "buyer" key, and only when it is neither null nor
        // empty.
        if (!TextUtils.isEmpty(campaign)) {
            putIfPresent(jsob, "buyer", campaign);
        }

        // The listing flag and the paging values start and rows are passed through as given by the
        // caller.
        putIfPresent(jsob, "is_prod_list", isProdList);
        putIfPresent(jsob, "start", start);
        putIfPresent(jsob, "rows", rows);

        RequestParams rp = createEncryptedParams(jsob);

        String url = ChatConfig.tocBaseUrl + "/api/v2/seller/info";
        // Lets the anonymous handler reach this instance's context when it updates SellerManager.
        final SellerApi api = this;
        requestWithCookie(url, rp, new JsonHttpResponseHandler() {
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject response) {
                callback.warn();
            };

            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {

                    int state = response.getInt("state");
                    if (state == 200) {
                        // Cast to JSONObject: this endpoint returns a single seller record, unlike
                        // the array endpoints.
                        JSONObject jsob = (JSONObject)SellerApi.this.parseResponse(response, Loggable.class);
                        // Update platform's store and seller info
                        SellerInfo sellerInfo = SellerManager.getInstance(api.context).updateSeller(jsob);
                        // The caller receives the SellerInfo that SellerManager returns after
                        // merging the reply, not the raw JSON.
                        callback.info(sellerInfo);

                    } else {
                        callback.warn();
                    }
                } catch (JSONException e) {
                    callback.warn();
                }
            }
        });
    }

    /**
     * get store's available options
     * 
     * @param usn seller's key
     * @param callback callback
     */
    public void fetchOptionList(String usn, final ModuleProvider.LogCallback callback) {

        JSONObject jsob = new JSONObject();
        putIfPresent(jsob, "seller", usn);
        RequestParams rp = createEncryptedParams(jsob);

        String url = ChatConfig.tocBaseUrl + "/api/v2/seller/optionList";
        requestWithCookie(url, rp, new JsonHttpResponseHandler() {
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject response) {
                callback.warn();
            };

            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {

                    int state = response.getInt("state");
                    if (state == 200) {
                        // get the response json
                        JSONObject jsel = (JSONObject)SellerApi.this.parseResponse(response, Loggable.class);

                        // parse the json object and cast the information
                        // into SellerSettings entity
                        SellerSettings sellerSettings = new SellerSettings();
                        // When SellerSettings cannot parse the reply, a toast is shown and warn is
                        // called, even though the server state was 200.
                        if (!sellerSettings.parseJson(jsel)) {
                            PermissionDialogs.showAppToast("셀러 옵션 로드에 실패 했습니다.");
                            callback.warn();
                        } else {
                            callback.info(sellerSettings);
                        }
                    } else {
                        callback.warn();
                    }
                } catch (JSONException e) {
                    callback.warn();
                }
            }
        });

    }

    /**
     * set seller's options
     * 
     * @param key option key
     * @param value option value
     * @param callback callback
     */
    public void saveOption(String key, String value, final ModuleProvider.LogCallback callback) {

        JSONObject jsob = new JSONObject();
        putIfPresent(jsob, "opt_key", key);
        putIfPresent(jsob, "opt_value", value);

        RequestParams rp = createEncryptedParams(jsob);

        String url = ChatConfig.tocBaseUrl + "/api/v2/seller/optionSave";
        requestWithCookie(url, rp, new JsonHttpResponseHandler() {
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject response) {
                callback.warn();
            };

            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {

                    int state = response.getInt("state");
                    if (state == 200) {
                        // The reply body is not read, so info is called with no arguments on state
                        // 200.
                        callback.info();
                    } else {
                        callback.warn();
                    }
                } catch (JSONException e) {
                    callback.warn();
                }
            }
        });

    }

    /**
     * get seller's preferences
     * 
     * @param usn seller key
     * @param callback callback
     */
    public void fetchPreferences(String usn, final ModuleProvider.LogCallback callback) {

        JSONObject jsob = new JSONObject();
        putIfPresent(jsob, "seller", usn);

        RequestParams rp = createEncryptedParams(jsob);

        String url = ChatConfig.tocBaseUrl + "/api/v1/seller/preferences";
        requestWithCookie(url, rp, new JsonHttpResponseHandler() {
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject response) {
                callback.warn();
            };

            // These overloads also route string and array error bodies to warn, so each kind of
            // failure reply reaches the caller.
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                callback.warn();
            };
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray response) {
                callback.warn();
            };

            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {

                    // A reply without a "state" key is treated as 400. It therefore takes the
                    // warn(state) branch and reports 400 rather than throwing JSONException.
                    int state = 400;
                    if (response.has("state")) {
                        state = response.getInt("state");
                    }

                    if (state == 200) {
                        // get the response json
                        JSONObject jsel = (JSONObject)SellerApi.this.parseResponse(response, Loggable.class);

                        // parse the json object and cast the information
                        // into ConciergeInfo entity
                        ConciergeInfo conciergeSettings = new ConciergeInfo();
                        // A state 200 reply that ConciergeInfo cannot parse ends in warn() with no
                        // code. Callers can tell it apart from warn(state) by the missing
                        // argument.
                        if (conciergeSettings.parseJson(jsel)) {
                            callback.info(conciergeSettings);
                        } else {
                            callback.warn();
                        }

                    } else {
                        // The server state is passed to warn, so callers see codes such as the 400
                        // default above.
                        callback.warn(state);
                    }
                } catch (JSONException e) {
                    callback.warn();
                }
            }
        });

    }

    /**
     * get store's products list
     * 
     * @param rp request params
     * @param callback callback
     */
    public void fetchProducts(RequestParams rp, final ModuleProvider.LogCallback callback) {

        // The caller builds and supplies the request params, so nothing is encrypted or added
        // here.
        String url = ChatConfig.tocBaseUrl + "/api/v1/seller/products";
        requestWithCookie(url, rp, new JsonHttpResponseHandler() {
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject response) {
                callback.warn();
            };

            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {

                    int state = response.getInt("state");
                    if (state == 200) {
                        List<ProductInfo> sellerProdList = new ArrayList<ProductInfo>();
                        // parseResponse with Cacheable is expected to yield an array here. Each
                        // element is turned into a ProductInfo in reply order.
                        JSONArray jsel = (JSONArray)SellerApi.this.parseResponse(response, Cacheable.class);
                        int len = jsel.length();

                        for (int i = 0; i < len; i++) {
                            JSONObject jsc = jsel.getJSONObject(i);
                            ProductInfo productInfo = new ProductInfo();
                            productInfo.parseJson(jsc);
                            sellerProdList.add(productInfo);
                        }
                        callback.info(sellerProdList);
                    } else {
                        callback.warn();
                    }
                } catch (Exception e) {
                    callback.warn();
                }
            }
        });

    }

    /**
     * pre-load products
     * 
     * @param sellerList
     * @param index
     * @param callback
     */
    public void loadProductsFor(final List<SellerInfo> sellerList, final int index, final ModuleProvider.LogCallback callback) {

        // check if request is valid and fetch not over
        if (sellerList == null || sellerList.size() - 1 < index) {
            // The chain ends when the list is null or the index is past the last element, for
            // example index 3 in a three-seller list. Reaching the end counts as success, so a
            // null or empty list reports success without sending any request.
            notifySuccess(callback);
            return;
        }

        // fetch the seller information
        final SellerInfo si = sellerList.get(index);
        // A null entry is skipped by recursing at once on the same thread with the next index. If
        // it is the last entry, the next call reaches the end check and reports success.
        if (si == null) {
            // keep fetching the other stores
            loadProductsFor(sellerList, index + 1, callback);
            return;
        }

        JSONObject jsob = new JSONObject();
        putIfPresent(jsob, "seller", si.usn);
        // Only the first page is preloaded: 10 rows starting at 0 for each seller.
        putIfPresent(jsob, "start", 0);
        putIfPresent(jsob, "rows", 10);

        RequestParams rp = createEncryptedParams(jsob);

        String url = ChatConfig.tocBaseUrl + "/api/v1/seller/products";

        // Uses requestWithTimeout with a value of 1000 rather than requestWithCookie, so each
        // seller in the chain is fetched under that limit.
        requestWithTimeout(url, 1000, rp, new JsonHttpResponseHandler() {
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject response) {
                // Any transport failure reports warn on the main thread and stops the chain.
                // Sellers after this index are not fetched, and their earlier-stored product lists
                // stay as they were.
                notifyFailure(callback);
            };

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                notifyFailure(callback);
            };

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray response) {
                notifyFailure(callback);
            };

            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    int state = response.getInt("state");
                    if (state != 200) {
                        // A non-200 state is thrown as InterruptedException so that it shares the
                        // JSONException catch below and ends the chain with one failure report.
                        throw new InterruptedException();
                    }

                    JSONArray jsel = (JSONArray)SellerApi.this.parseResponse(response, Cacheable.class);
                    // Stores the product array as a JSON string keyed by the seller's usn.
                    SellerManager.peekInstance().setProdList(si.usn, jsel.toString());

                    // Continues the chain until the last index. For three sellers, index 0 calls
                    // index 1 and index 1 calls index 2. At index 2 the test 2 < 2 fails, so
                    // control falls through to notifySuccess once.
                    if (index < sellerList.size() - 1) {
                        loadProductsFor(sellerList, index + 1, callback);
                        return;
                    }

                } catch (JSONException | InterruptedException e) {
                    // Returns so that the trailing notifySuccess is not also called after a
                    // failure.
                    notifyFailure(callback);
                    return;
                }
                // the last seller has been loaded
                notifySuccess(callback);
            }
        });
    }


    /**
     * retrieve store list info from the specified list
     * 
     * @param api list type
     * @param fetch whether to preload the products of the stored sellers
     * @param callback callback
     */
    public void loadSellerList(final String api, final boolean fetch, final ModuleProvider.LogCallback callback) {

        // The list endpoints take no request fields, so an empty encrypted body is sent.
        JSONObject jsob = new JSONObject();
        RequestParams rp = createEncryptedParams(jsob);

        // Here api is an endpoint path appended to the base URL. The same string later selects the
        // storage in saveSellerList and getSellerList.
        String url = ChatConfig.tocBaseUrl + api;
        // fetch becomes SellerListHandler's useCache flag. When it is true, the stored list is
        // read back and its products are preloaded. When it is false, only success is reported
        // after saving.
        requestWithCookie(url, rp, new SellerListHandler(this, api, fetch, callback));


    }

    /**
     * search sellers
     * 
     * @param keyword
     * @param callback
     */
    public void searchSellers(String keyword, final ModuleProvider.LogCallback callback) {

        JSONObject jsob = new JSONObject();
        // The search keyword is sent in the "name" field.
        putIfPresent(jsob, "name", keyword);
        RequestParams rp = createEncryptedParams(jsob);

        String url = ChatConfig.tocBaseUrl + "/api/v1/seller/search";
        requestWithCookie(url, rp, new JsonHttpResponseHandler() {
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject response) {
                callback.warn();
            };

            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {

                    int state = response.getInt("state");
                    if (state == 200) {
                        JSONArray jsel = (JSONArray)SellerApi.this.parseResponse(response, Cacheable.class);
                        // The parsed array goes to the caller unconverted. Turning it into seller
                        // objects is left to the caller.
                        callback.info(jsel);

                    } else {
                        callback.warn();
                    }
                } catch (JSONException e) {
                    callback.warn();
                }
            }
        });

    }

    /**
     * set whether the seller feature is used
     * 
     * @param usn use flag
     * @param agree agree notice
     * @param callback callback
     */
    public void setUse(String usn, String agree, final ModuleProvider.LogCallback callback) {

        JSONObject jsob = new JSONObject();
        // The first argument is sent as the "use" field and agree as the "agree" field.
        putIfPresent(jsob, "use", usn);
        putIfPresent(jsob, "agree", agree);

        RequestParams rp = createEncryptedParams(jsob);

        String url = ChatConfig.tocBaseUrl + "/api/v1/seller/setUse";
        requestWithCookie(url, rp, new JsonHttpResponseHandler() {
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject response) {
                callback.warn();
            };

            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {

                    int state = response.getInt("state");
                    if (state == 200) {
                        callback.info();

                    } else {
                        callback.warn();
                    }
                } catch (JSONException e) {
                    callback.warn();
                }
            }
        });

    }

    /**
     * get seller's theme
     * 
     * @param usn seller key
     * @param callback callback
     */
    public void fetchTheme(String usn, final ModuleProvider.LogCallback callback) {

        JSONObject jsob = new JSONObject();
        putIfPresent(jsob, "seller", usn);

        RequestParams rp = createEncryptedParams(jsob);

        String url = ChatConfig.tocBaseUrl + "/api/v1/seller/theme";
        requestWithCookie(url, rp, new JsonHttpResponseHandler() {
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject response) {
                callback.warn();
            };

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                callback.warn();
            };
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray response) {
                callback.warn();
            };

            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {

                    int state = response.getInt("state");
                    if (state == 200) {
                        // get the response json
                        JSONObject jsel = (JSONObject)SellerApi.this.parseResponse(response, Loggable.class);

                        callback.info(jsel);
                    } else {
                        // Reads "state" again to pass the server code to warn. Success carries the
                        // parsed theme JSONObject instead.
                        callback.warn(response.getInt("state"));
                    }
                } catch (JSONException e) {
                    callback.warn();
                }
            }
        });

    }



    /**
     * add an answer
     * 
     * @param title answer title
     * @param callback callback
     */
    public void addAnswer(String title, final ModuleProvider.LogCallback callback) {
        JSONObject jsob = new JSONObject();
        // The title argument is sent as the "answer" field.
        putIfPresent(jsob, "answer", title);

        RequestParams rp = createEncryptedParams(jsob);

        String url = ChatConfig.tocBaseUrl + "/api/v1/seller/answerAdd";
        requestWithCookie(url, rp, new JsonHttpResponseHandler() {
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject response) {
                callback.warn();
            };

            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    int state = response.getInt("state");
                    if (state == 200) {
                        JSONObject jsel = (JSONObject)SellerApi.this.parseResponse(response, Loggable.class);
                        FaqEntry faq = new FaqEntry();
                        // A state 200 reply that FaqEntry cannot parse ends in warn() with no
                        // code.
                        if (faq.parseJson(jsel)) {
                            callback.info(faq);
                        } else {
                            callback.warn();
                        }
                    } else {
                        // The server state goes to the caller's info, which tells 403 and 406
                        // apart (FavoriteAnswerManager). JSON errors give plain warn().
                        Integer resultcode= response.getInt("state");
                        callback.info(resultcode);
                    }
                } catch (JSONException e) {
                    callback.warn();
                }
            }
        });
    }

    /**
     * retrieve saved answers
     * 
     * @param callback callback
     */
    public void fetchAnswerList(final ModuleProvider.LogCallback callback) {

        JSONObject jsob = new JSONObject();
        RequestParams rp = createEncryptedParams(jsob);

        String url = ChatConfig.tocBaseUrl + "/api/v1/seller/answerList";
        requestWithCookie(url, rp, new JsonHttpResponseHandler() {
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject response) {
                callback.warn();
            };

            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    int state = response.getInt("state");
                    if (state == 200) {
                        JSONArray jsel = (JSONArray)SellerApi.this.parseResponse(response, Cacheable.class);
                        callback.info(jsel);
                    } else {
                        callback.warn();
                    }
                } catch (JSONException e) {
                    callback.warn();
                }
            }
        });

    }

    /**
     * alter an answer pre-set item
     * 
     * @param answerNo answer key
     * @param title new answer title
     * @param callback callback
     */
    public void modifyAnswer(Integer answerNo, String title, final ModuleProvider.LogCallback callback) {

        JSONObject jsob = new JSONObject();
        putIfPresent(jsob, "no", answerNo);
        putIfPresent(jsob, "answer", title);

        RequestParams rp = createEncryptedParams(jsob);

        String url = ChatConfig.tocBaseUrl + "/api/v1/seller/answerModify";
        requestWithCookie(url, rp, new JsonHttpResponseHandler() {
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject response) {
                // -1 marks transport, parse and JSON errors. Server-side rejections pass their own
                // state code in the else branch, so callers can tell the two apart.
                callback.warn( -1);
            };

            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    int state = response.getInt("state");
                    if (state == 200) {
                        JSONObject jsel = (JSONObject)SellerApi.this.parseResponse(response, Loggable.class);
                        FaqEntry faq = new FaqEntry();
                        if (faq.parseJson(jsel)) {
                            callback.info(faq);
                        } else {
                            callback.warn( -1);
                        }
                    } else {
                        Integer resultcode= response.getInt("state");
                        // Unlike addAnswer, which sends a non-200 state to info, this method sends
                        // it to warn.
                        callback.warn(resultcode);
                    }
                } catch (JSONException e) {
                    callback.warn( -1);
                }
            }
        });

    }

    /**
     * remove an answer
     * 
     * @param answerNo answer key
     * @param callback callback
     */
    public void removeAnswer(Integer answerNo, final ModuleProvider.LogCallback callback) {

        JSONObject jsob = new JSONObject();
        putIfPresent(jsob, "no", answerNo);

        RequestParams rp = createEncryptedParams(jsob);

        String url = ChatConfig.tocBaseUrl + "/api/v1/seller/answerRemove";
        requestWithCookie(url, rp, new JsonHttpResponseHandler() {
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject response) {
                callback.warn();
            };

            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    int state = response.getInt("state");
                    if (state == 200) {
                        // Removal succeeds with info and no arguments. The caller already holds
                        // the answerNo it asked to remove.
                        callback.info();
                    } else {
                        callback.warn();
                    }
                } catch (JSONException e) {
                    callback.warn();
                }
            }
        });

    }

    /**
     * get seller's product categories
     * 
     * @param usn seller key
     * @param callback callback
     */
    public void fetchCategories(String usn, final ModuleProvider.LogCallback callback) {

        JSONObject jsob = new JSONObject();
        putIfPresent(jsob, "seller", usn);

        RequestParams rp = createEncryptedParams(jsob);

        String url = ChatConfig.tocBaseUrl + "/api/v1/seller/category";
        requestWithCookie(url, rp, new JsonHttpResponseHandler() {
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject response) {
                callback.warn();
            };

            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    int state = response.getInt("state");
                    if (state == 200) {
                        JSONArray jsel = (JSONArray)SellerApi.this.parseResponse(response, Cacheable.class);
                        int len = jsel.length();
                        List<Option> cateList = new ArrayList<Option>();
                        for (int i = 0; i < len; i++) {
                            JSONObject jsc = jsel.getJSONObject(i);
                            Option cate = new Option();
                            // An entry is kept only when it has cate_no, cate_name and prod_cnt,
                            // which become label, value and description. For example,
                            // {"cate_no":"5","cate_name":"Bags"} has no prod_cnt and is skipped
                            // without error.
                            if (jsc.has("cate_no")) {
                                cate.label = jsc.getString("cate_no");
                                if (jsc.has("cate_name")) {
                                    cate.value = jsc.getString("cate_name");
                                    if (jsc.has("prod_cnt")) {
                                        cate.description = jsc.getString("prod_cnt");
                                        cateList.add(cate);
                                    }
                                }
                            }
                        }
                        // The list can be empty when no entry carries all three keys. This still
                        // counts as success.
                        callback.info(cateList);
                    } else {
                        callback.warn();
                    }
                } catch (JSONException e) {
                    callback.warn();
                }
            }
        });

    }

    /**
     * Posts warn onto the main thread through AppUtil.runOnMainThread. The list and preload path
     * uses it because ListParseTask runs on the executor.
     */
    void notifyFailure(final ModuleProvider.LogCallback callback) {
        AppUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                callback.warn();
            }
        });
    }

    /**
     * The success counterpart: info is posted with no arguments, both when a list has been saved
     * without preloading and when a preload chain ends.
     */
    void notifySuccess(final ModuleProvider.LogCallback callback) {
        AppUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                callback.info();
            }
        });
    }

    public void fetchExhibitions(final ModuleProvider.LogCallback callback) {

        JSONObject jsob = new JSONObject();
        RequestParams rp = createEncryptedParams(jsob);

        String url = ChatConfig.tocBaseUrl + "/api/v1/seller/exhibitions";
        requestWithCookie(url, rp, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    int state = response.getInt("state");
                    if (state == 200) {
                        List<Exhibition> exhibitions = new ArrayList<Exhibition>();
                        // Entries whose parseJson returns false are dropped, so the list passed to
                        // info may be shorter than the reply's array.
                        JSONArray exhibitionArray = (JSONArray)(SellerApi.this.parseResponse(response, Cacheable.class));
                        for (int i = 0; i < exhibitionArray.length(); i++) {
                            JSONObject exhibitionJson = exhibitionArray.getJSONObject(i);
                            Exhibition exhibition = new Exhibition();
                            if (exhibition.parseJson(exhibitionJson)) {
                                exhibitions.add(exhibition);
                            }
                        }
                        callback.info(exhibitions);
                        return;
                    }
                } catch (JSONException e) {
                    // The stack trace is printed and control falls through to the warn below. A
                    // non-200 state reaches the same warn, because only the 200 branch returns.
                    e.printStackTrace();
                }
                callback.warn();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                callback.warn();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                callback.warn();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                callback.warn();
            }
        });
    }

    /**
     * add a FAQ entry
     * 
     * @param title FAQ title
     * @param question FAQ question
     * @param answer FAQ content
     * @param callback callback
     */
    public void addFaq(String title, String question, String answer, final ModuleProvider.LogCallback callback) {
        JSONObject jsob = new JSONObject();
        putIfPresent(jsob, "title", title);
        putIfPresent(jsob, "question", question);
        putIfPresent(jsob, "content", answer);
        RequestParams rp = createEncryptedParams(jsob);

        String url = ChatConfig.tocBaseUrl + "/api/v1/seller/faqAdd";
        requestWithCookie(url, rp, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    int state = response.getInt("state");
                    if (state == 200) {
                        JSONObject jsel = (JSONObject)SellerApi.this.parseResponse(response, Loggable.class);
                        Faq faq = new Faq();
                        // A parsed Faq returns early. A state 200 reply that Faq cannot read drops
                        // to warn(-1), the same code used for JSON and transport errors.
                        if (faq.fromJson(jsel)) {
                            callback.info(faq);
                            return;
                        }
                        callback.warn( -1);
                    } else {
                        Integer resultcode= response.getInt("state");
                        // Server rejections pass the state code to warn so callers can tell them
                        // apart from the -1 local errors.
                        callback.warn(resultcode);
                    }
                } catch (JSONException e) {
                    callback.warn( -1);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                callback.warn( -1);
            }
        });
    }

    public void fetchFaqList(String usn, final ModuleProvider.LogCallback callback) {
        // An empty or null usn ends in warn right away, on the calling thread, without sending a
        // request.
        if (TextUtils.isEmpty(usn)) {
            callback.warn();
            return;
        }
        JSONObject jsob = new JSONObject();
        // This endpoint takes the seller key in a "usn" field, where most other seller requests
        // use "seller".
        putIfPresent(jsob, "usn", usn);
        RequestParams rp = createEncryptedParams(jsob);

        String url = ChatConfig.tocBaseUrl + "/api/v1/seller/faqList";
        requestWithCookie(url, rp, new JsonHttpResponseHandler() {
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject response) {
                callback.warn();
            };

            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    int state = response.getInt("state");
                    if (state == 200) {
                        JSONArray jsel = (JSONArray)SellerApi.this.parseResponse(response, Cacheable.class);
                        callback.info(jsel);
                    } else {
                        callback.warn();
                    }
                } catch (JSONException e) {
                    callback.warn();
                }
            }
        });

    }

    public void modifyFaq(final Integer no, String title, String question, String answer, final ModuleProvider.LogCallback callback) {

        JSONObject jsob = new JSONObject();
        putIfPresent(jsob, "no", no);
        putIfPresent(jsob, "title", title);
        putIfPresent(jsob, "question", question);
        putIfPresent(jsob, "content", answer);

        RequestParams rp = createEncryptedParams(jsob);

        String url = ChatConfig.tocBaseUrl + "/api/v1/seller/faqModify";
        requestWithCookie(url, rp, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    int state = response.getInt("state");
                    if (state == 200) {
                        // The "res" field is decrypted and parsed here directly rather than
                        // through parseResponse.
                        String res = CryptoUtil.decrypt(response.getString("res"));
                        JSONObject jsel = new JSONObject(res);
                        Faq faq = new Faq();
                        if (faq.fromJson(jsel)) {
                            callback.info(faq);
                            return;
                        }
                    }

                } catch (JSONException e) {}
                // Every non-success outcome reaches this one warn with no code: a non-200 state,
                // an unparseable Faq, or a swallowed JSONException.
                callback.warn();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                callback.warn();
            }
        });

    }

    public void removeFaq(final Integer no, final ModuleProvider.LogCallback callback) {

        JSONObject jsob = new JSONObject();
        putIfPresent(jsob, "no", no);

        RequestParams rp = createEncryptedParams(jsob);

        String url = ChatConfig.tocBaseUrl + "/api/v1/seller/faqRemove";
        requestWithCookie(url, rp, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    int state = response.getInt("state");
                    if (state == 200) {
                        // Success echoes the requested number back, so the caller can remove the
                        // matching entry locally.
                        callback.info(no);
                        return;
                    }
                } catch (JSONException e) {}
                callback.warn();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                callback.warn();
            }
        });

    }

    /**
     * add store to user's list of favorite stores
     * 
     * @param usn seller's key
     * @param pushFlag push flag
     * @param callback callback
     */
    public void addFavorite(String usn, String pushFlag, final ModuleProvider.LogCallback callback) {

        JSONObject jsob = new JSONObject();
        putIfPresent(jsob, "seller", usn);
        // push_flag is sent with the add request. removeFavorite later returns the server's flag
        // for the same seller.
        putIfPresent(jsob, "push_flag", pushFlag);

        RequestParams rp = createEncryptedParams(jsob);

        String url = ChatConfig.tocBaseUrl + "/api/v1/seller/favoriteAdd";
        requestWithCookie(url, rp, new JsonHttpResponseHandler() {
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject response) {
                callback.warn();
            };

            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {

                    int state = response.getInt("state");
                    if (state == 200) {
                        callback.info();

                    } else {
                        callback.warn();
                    }
                } catch (JSONException e) {
                    callback.warn();
                }
            }
        });

    }

}
