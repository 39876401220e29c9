/*
 * Receives the reply to a seller-list request made by loadSellerList. Every failure overload
 * reports warn on the main thread. A successful reply is handed to a ListParseTask on
 * sellerApi.executor, which stores the list and, when useCache is true, starts product preloading.
 * The fields carry the API, path, flag and callback that task needs.
 */
package app.net.api.shop;

import app.core.ModuleProvider;

import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

class SellerListHandler extends JsonHttpResponseHandler {
    final SellerApi sellerApi;
    final String path;
    final boolean useCache;
    final ModuleProvider.LogCallback callback;

    SellerListHandler(SellerApi sellerApi, String path, boolean useCache, ModuleProvider.LogCallback callback) {
        this.sellerApi = sellerApi;
        this.path = path;
        this.useCache = useCache;
        this.callback = callback;
    }

    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject response) {
        sellerApi.notifyFailure(callback);
    };

    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray response) {
        sellerApi.notifyFailure(callback);
    };

    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        sellerApi.notifyFailure(callback);
    };

    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
        // Parsing and database writes are moved off this callback onto the executor.
        sellerApi.executor.submit(new ListParseTask(this, response));
    }
}
