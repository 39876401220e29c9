/*
 * Logs the current user in to the chat server with a plain form POST of identity and token values
 * taken from ChatConfig, then maps the string "state" of the JSON reply onto a LoginCallback. On
 * state "200" it copies the session cookie into the WebView CookieManager for both tocHost and
 * tocBHost, stores the returned identifier and user key in ChatConfig, and seeds SessionSync with
 * a clock offset, expiry and session key. The cookie copy matters because the ApiClient cookie
 * helpers read tocHost cookies from CookieManager and send nothing when there are none, so login
 * has to succeed before those requests.
 */
package app.net.api.shop;

import app.res.ChatConfig;
import app.chat.room2.EventBus;
import app.chat.room2.SessionSync;
import app.core.UserAgent;
import app.util.DebugLog;

import android.text.TextUtils;
import android.webkit.CookieManager;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;

import java.net.SocketTimeoutException;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginRequest extends ApiClient {
    /**
     * Each reply ends in at most one of these methods, and onFinish is reached only for state
     * "603".
     */
    public interface LoginCallback {
        public void onSuccess();
        public void onError();
        public void onSessionExpired();
        public void onFinish();

    }

    public void login(final LoginCallback callback){
        final AsyncHttpClient asyncClient = new AsyncHttpClient();

        RequestParams params = new RequestParams();
        try {
            // A persisted cookie store is set when the library has this method; the
            // NoSuchMethodError catch lets login go on without it.
            asyncClient.setCookieStore(new PersistentCookieStore(ChatConfig.getContext()));
        } catch(NoSuchMethodError e) {
            // not supported
        }

        params.put("namespace", "examplemall");
        params.put("usn", ChatConfig.getIdentifier());
        params.put("type", ChatConfig.isSellerRoom() ? "S" : "B");
        params.put("token", ChatConfig.tmallAuth);
        params.put("sub_token", ChatConfig.pcid);
        params.put("app_id", ChatConfig.getRoomCode());
        asyncClient.addHeader("User-Agent", UserAgent.getUserAgent());
        AsyncHttpClient.allowRetryExceptionClass(SocketTimeoutException.class);
        // The post bypasses ApiClient's cookie helpers because a session cookie may not exist yet,
        // and its parameters are sent plain, not encrypted.
        asyncClient.post(ChatConfig.tocBaseUrl + "/api/v1/auth/login", params, new JsonHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                callback.onError();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                callback.onError();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                callback.onError();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                // Only HTTP 200 is examined; the app-level outcome comes from the string field
                // "state", so a reply such as {"state":"701"} ends in onSessionExpired.
                if(statusCode==200) {
                    try {
                        DebugLog.log("API Login Success");
                        long local_time = System.currentTimeMillis();
                        if(response.getString("state").equals("200")) {
                            // Only the first Set-Cookie header is copied, since the loop breaks
                            // there. An IllegalStateException from setCookie is printed and does
                            // not stop the login.
                            for(Header header : headers) {
                                if(header.getName().equals("Set-Cookie")) {
                                    try {
                                        CookieManager.getInstance().setCookie(ChatConfig.tocHost, header.getValue());
                                        CookieManager.getInstance().setCookie(ChatConfig.tocBHost, header.getValue());
                                    } catch (IllegalStateException e) {
                                        e.printStackTrace();
                                    }
                                    break;
                                }
                            }
                            // onSuccess is called only after usn, key, server_timestamp and
                            // private_key all read without error; a missing field throws
                            // JSONException and ends in onError instead.
                            if(response.has("res")) {
                                JSONObject res = response.getJSONObject("res");
                                if(res!=null) {
                                    String usn = res.getString("usn");
                                    ChatConfig.setIdentifier(usn);
                                    String user_auth_key = res.getString("key");
                                    ChatConfig.setUserAuth(user_auth_key);
                                    Long server_timestamp = res.getLong("server_timestamp");
                                    // difference between the local clock and the server clock
                                    long time_offset = local_time - server_timestamp;
                                    // Example: local_time 1000500 and server_timestamp 1000000
                                    // give 500, stored through setLastUpdate, while the raw server
                                    // time goes to setExpiry.
                                    SessionSync.getInstance().setLastUpdate(time_offset);
                                    SessionSync.getInstance().setExpiry(server_timestamp);
                                    SessionSync.getInstance().setSessionKey(res.getString("private_key"));
                                    callback.onSuccess();
                                }
                            }
                        } else if(response.getString("state").equals("701")) {
                            callback.onSessionExpired();
                        } else if(response.getString("state").equals("603")) {
                            callback.onFinish();
                        } else if(response.getString("state").equals("600")) {
                            callback.onError();
                        } else if(response.getString("state").equals("1001")) {
                            // show the update message, if any
                            if(response.has("res")) {
                                // The 1001 branch reads res.update_info.message and fires EventBus
                                // event 221 only when that text is present and non-empty; neither
                                // this branch nor the 2001 one calls the LoginCallback.
                                JSONObject res = response.getJSONObject("res");
                                if(res.has("update_info")) {
                                    JSONObject update_info = res.getJSONObject("update_info");
                                    String message = "";
                                    if(update_info.has("message")) {
                                        message = update_info.getString("message");
                                    }

                                    if (!TextUtils.isEmpty(message)) {
                                        EventBus.getInstance().fire(221, message);
                                    }
                                }
                            }
                        } else if(response.getString("state").equals("2001")) {
                            if (response.has("res")) {
                                // For 2001 the "res" field itself is the message string.
                                String message = response.getString("res");
                                EventBus.getInstance().fire(221, message);
                            }
                        } else {
                            // general error
                            callback.onError();
                        }

                    }catch (JSONException e) {
                        callback.onError();
                    }
                }
            }
        });
    }

}
