package app.net.api.shop;

import app.core.annotation.Cacheable;
import app.util.AppUtil;

import java.util.List;

import com.skplanet.ec2sdk.data.seller.SellerInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs on the executor. It saves the list, then reports the result or starts the product preload.
 */
class ListParseTask implements Runnable {
    final SellerListHandler handler;
    final JSONObject response;

    ListParseTask(SellerListHandler handler, JSONObject response) {
        this.handler = handler;
        this.response = response;
    }

    @Override
    public void run() {
        // finally runs on the success path too. Every failure branch has already notified the
        // callback, so this flag keeps finally from sending a second, contradictory result.
        boolean failed = false;
        try {
            int state = response.getInt("state");
            if (state == 200) {
                JSONArray jsArr = (JSONArray)handler.sellerApi.parseResponse(response, Cacheable.class);
                handler.sellerApi.saveSellerList(handler.path, jsArr);
            } else {
                handler.sellerApi.notifyFailure(handler.callback);
                failed = true;
            }
        } catch (JSONException e) {
            handler.sellerApi.notifyFailure(handler.callback);
            failed = true;
        } catch (RuntimeException e) {
            handler.sellerApi.notifyFailure(handler.callback);
            failed = true;
        } finally {
            // reported failures end here
            if (!failed) {
                // On success with useCache set, the stored list is read back here. The preload
                // then starts on the main thread.
                if (handler.useCache) {
                    // load local storage data
                    final List<SellerInfo> storeList = handler.sellerApi.getSellerList(handler.path);
                    AppUtil.runOnMainThread(new ListApplyTask(this, storeList));

                } else {
                    // notify completion
                    handler.sellerApi.notifySuccess(handler.callback);
                }
            }
        }
    }
}
