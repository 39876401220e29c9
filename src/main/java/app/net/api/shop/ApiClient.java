package app.net.api.shop;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.CookieManager;

import app.res.ChatConfig;
import app.core.UserAgent;
import app.core.annotation.Cacheable;
import app.core.annotation.Loggable;
import app.util.CookieUtils;
import app.util.CryptoUtil;
import app.util.DebugLog;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.lang.annotation.Annotation;
import java.net.SocketTimeoutException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * Base class for ChatRoom api
 */
public class ApiClient {

    Context context = ChatConfig.getContext();

    /**
     * Behaves as a cached pool: no core threads, and a SynchronousQueue that holds no tasks. Each
     * submit with no idle thread starts a new thread, and idle threads end after 60 seconds.
     */
    @SuppressWarnings("unused")
    ExecutorService executor;
    {
        // cached thread pool
        executor = new ThreadPoolExecutor(
                0, Integer.MAX_VALUE,
                60L, TimeUnit.SECONDS,
                new SynchronousQueue<Runnable>()
        );
    }

    /**
     * Create encrypted param from JSON.
     *
     * @param json input JSON to encrypt
     * @return RequestParams to put in http request
     */
    RequestParams createEncryptedParams(JSONObject json) {
        // The whole JSON is serialized and sent as the single encrypted field encrypt_data. An
        // empty object still goes out, as the encryption of "{}".
        RequestParams ret = new RequestParams();
        String data = json.toString();
        ret.put("encrypt_data", CryptoUtil.encrypt(data));
        return ret;
    }

    public String decodeBody(String body) {
        return CryptoUtil.decrypt(body);
    }

    /**
     * Skips null and any value whose toString() is empty, so "" is dropped while 0L ("0") is kept.
     * A JSONException from put is printed and the key is left out.
     */
    void putIfPresent(JSONObject json, String key, Object value) {
        if (value == null || TextUtils.isEmpty(value.toString()))
            return;
        try {
            json.put(key,value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike putIfPresent, this keeps empty strings; only null is skipped.
     */
    void putIfNotNull(JSONObject json, String key, Object value) {
        if (value == null)
            return;
        try {
            json.put(key,value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Convert string to Long or default 0
     * @param text numeric string
     * @return converted long value
     */
    public Long toLongOrZero(String text) {
        // Signs and decimal points fail isDigitsOnly, so "-5" and "1.5" both give 0. A digit
        // string above Long.MAX_VALUE, such as twenty nines, still reaches parseLong and throws
        // NumberFormatException.
        if (TextUtils.isEmpty(text) || !TextUtils.isDigitsOnly(text)) {
            return 0L;
        }
        return Long.parseLong(text);
    }

    /**
     * general request method with timeout
     * @param url request url
     * @param timeout timeout value
     * @param params encrypted or plain http params object
     * @param handler request resulting callback handler with JSON parsing
     */
    protected void requestWithTimeout(String url, int timeout,
                                      RequestParams params, JsonHttpResponseHandler handler) {

        // Session cookies come from the WebView CookieManager for tocHost, where LoginRequest
        // stores them. They are copied into a fresh cookie store for each request.
        String cookies = CookieManager.getInstance().getCookie(ChatConfig.tocHost);

        if (!TextUtils.isEmpty(cookies)) {
            AsyncHttpClient asyncClient = new AsyncHttpClient();
            asyncClient.addHeader("User-Agent", UserAgent.getUserAgent());
            AsyncHttpClient.allowRetryExceptionClass(SocketTimeoutException.class);
            asyncClient.setCookieStore(CookieUtils.createCookieStore(cookies, ChatConfig.tocHost));
            asyncClient.setTimeout(timeout);
            asyncClient.post(url, params, handler);
        } else {
            // Without cookies no request is made. The handler's JSONObject failure overload runs
            // at once on the calling thread, with status -1 and an empty object.
            handler.onFailure(-1, null, new Throwable(), new JSONObject());
        }
    }

    /**
     * general request method
     * @param url request url
     * @param params encrypted or plain http params object
     * @param handler request resulting callback handler with JSON parsing
     */
    protected void requestWithCookie(String url, RequestParams params, JsonHttpResponseHandler handler) {

        String cookies = CookieManager.getInstance().getCookie(ChatConfig.tocHost);

        if (!TextUtils.isEmpty(cookies)) {
            AsyncHttpClient asyncClient = new AsyncHttpClient();
            asyncClient.addHeader("User-Agent", UserAgent.getUserAgent());
            AsyncHttpClient.allowRetryExceptionClass(SocketTimeoutException.class);
            asyncClient.setCookieStore(CookieUtils.createCookieStore(cookies, ChatConfig.tocHost));
            asyncClient.post(url, params, handler);
        } else {
            handler.onFailure(-1, null, new Throwable(), new JSONObject());
        }
    }


    // raw data http callback handler
    protected void requestWithCookieRaw(String url, RequestParams params, AsyncHttpResponseHandler handler) {

        String cookies = CookieManager.getInstance().getCookie(ChatConfig.tocHost);

        // Without cookies this returns without any call to the handler. SyncHttpClient runs the
        // request on the calling thread, so this call blocks until the response is handled.
        if (!TextUtils.isEmpty(cookies)) {
            AsyncHttpClient asyncClient = new SyncHttpClient();
            asyncClient.addHeader("User-Agent", UserAgent.getUserAgent());
            asyncClient.setCookieStore(CookieUtils.createCookieStore(cookies, ChatConfig.tocHost));
            asyncClient.post(url, params, handler);
        }
    }

    /**
     * Sends no session cookies, and takes the User-Agent from the given context rather than from
     * ChatConfig.
     */
    protected void requestWithoutCookie(Context context, String url, RequestParams params, JsonHttpResponseHandler handler) {
        AsyncHttpClient asyncClient = new AsyncHttpClient();
        asyncClient.addHeader("User-Agent", UserAgent.getUserAgent(context));
        asyncClient.setMaxRetriesAndTimeout(0, 0);
        asyncClient.post(url, params, handler);
    }

    /**
     * parse api response to JSON or JSONArray
     *
     * @param response full response of api
     * @param resultType annotation selecting the result type
     * @return JSONArray or JSONObject
     * @throws JSONException if response has no "res" field or the decoded body is not valid JSON
     */
    Object parseResponse(JSONObject response, Class<? extends Annotation> resultType) throws JSONException {
        // Both the raw envelope and the decrypted body are written to DebugLog in full.
        DebugLog.log("responseBody" + response.toString());
        // The payload sits encrypted under "res"; a missing key throws JSONException before any
        // decryption.
        String responseBody = decodeBody(response.getString("res"));
        DebugLog.log("responseBody" + responseBody);

        // The annotation class only selects the result shape: Cacheable for an array body,
        // Loggable for an object body. These match the annotations on the two converters below.
        if (resultType.equals(Cacheable.class)) {
            return this.toJsonArray(responseBody);
        } else if (resultType.equals(Loggable.class)) {
            return this.toJsonObject(responseBody);
        } else {
            DebugLog.log("responseBody Method not found");
            return resultType.equals(Cacheable.class) ? new JSONArray() : new JSONObject();
        }
    }

    @Cacheable
    public JSONArray toJsonArray(String body) throws JSONException {
        return new JSONArray(body);
    }

    @Loggable
    public JSONObject toJsonObject(String body) throws JSONException {
        return new JSONObject(body);
    }
}
