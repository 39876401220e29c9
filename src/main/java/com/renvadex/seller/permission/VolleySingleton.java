/*
 * Holds one process-wide Volley request queue and a byte-sized in-memory LRU of bitmaps keyed by
 * URL, and offers image lookup plus GET and POST string requests. Images are sought in three
 * tiers: the memory cache, then a disk cache through FileCacheUtilSingleton, then a direct
 * download through DownloadUtil. A hit in a lower tier is copied into the tiers above it. String
 * requests decode response bytes as euc-kr, add a User-Agent header when none is set, and report
 * through StringRequestCallback with a success flag. getInstance or initInstance must have run
 * with a non-null context before any instance method is used.
 */
package com.renvadex.seller.permission;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import androidx.collection.LruCache;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import com.renvadex.seller.support.AppLogger;
import app.useragent.UserAgentHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * VolleyHelperSingleton so that img comes from 1) memory cache first 2) storage
 * 3) server (from network)
 */
public class VolleySingleton {
    /**
     * Created once by initInstance; later initInstance calls keep it and only empty its memory
     * cache.
     */
    private static VolleySingleton       instance;
    /**
     * Static so the ImageCache callbacks and getImage can reach FileCacheUtilSingleton; assigned
     * in the constructor.
     */
    private static Context               appContext;
    private        RequestQueue          requestQueue;
    /**
     * Capacity is counted in bytes, because sizeOf below returns each bitmap's byte count.
     */
    private        LruCache<String, Bitmap> memoryCache;
    /**
     * Built lazily by getDecodeOptions and shared by every decode in getImage.
     */
    private static BitmapFactory.Options decodeOptions;

    private VolleySingleton(Context app_context) {
        AppLogger.logDebug("VolleyHelperSingleton", "HVolleySingleton(Context)");

        VolleySingleton.appContext = app_context;
        requestQueue = Volley.newRequestQueue(app_context);

        // One eighth of the heap limit, in bytes; for example a 256 MB limit gives 268435456 / 8 =
        // 33554432 bytes of bitmap cache.
        final int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 8);
        AppLogger.logDebug("VolleyHelperSingleton", "HVolleySingleton(Context), setting cache size to: " + cacheSize + " bytes");

        memoryCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                // Weighs each entry in bytes so the limit above is a byte budget; a 100x100
                // RGB_565 bitmap weighs 100*100*2 = 20000.
                return value.getByteCount();
            }
        };
        // The ImageCache adapter sends Volley image-cache writes to both disk and memory, and
        // serves reads from memory, then disk.
        new ImageLoader(requestQueue, new ImageLoader.ImageCache() {
            @Override
            public void putBitmap(String url, Bitmap bitmap) {
                if ((url == null) || (url.length() < 1)) {
                    // An empty or null URL is logged and nothing is cached.
                    AppLogger.logWarning("VolleyHelperSingleton", "putBitmap(null OR empty string, Bitmap), ignore ..");
                } else {
                    if (bitmap == null) {
                        AppLogger.logWarning("VolleyHelperSingleton", "putBitmap(" + url + ", Bitmap: null), ignore ..");
                    } else {
                        Bitmap.Config config = bitmap.getConfig();
                        // Only ARGB_4444 bitmaps are saved as transparent; any other config,
                        // including null, is saved with false.
                        if ((config != null) && (config == Bitmap.Config.ARGB_4444)) {
                            FileCacheUtilSingleton.getInstance(appContext).saveBitmapToFile(url, bitmap, true);
                        } else {
                            FileCacheUtilSingleton.getInstance(appContext).saveBitmapToFile(url, bitmap, false);
                        }

                        // The memory entry is added only after the disk save call.
                        memoryCache.put(url, bitmap);
                    }
                }
            }

            @Override
            public Bitmap getBitmap(String url) {

                if ((url == null) || (url.length() < 1)) {
                    AppLogger.logWarning("VolleyHelperSingleton", "getBitmap(null OR empty string)");
                    return null;
                } else {
                    Bitmap bRet = memoryCache.get(url);
                    if (null == bRet) {
                        // memory cache is null

                        if (url.toLowerCase(Locale.US).contains(".png")) { // .png
                            // The transparency flag is guessed from the URL: any URL containing
                            // ".png" in any letter case, such as "A/IMG.PNG?v=2", is read as
                            // transparent.
                            bRet = FileCacheUtilSingleton.getInstance(appContext).loadBitmapFromFile(url, true);
                        } else { // other than .png
                            bRet = FileCacheUtilSingleton.getInstance(appContext).loadBitmapFromFile(url, false);
                        }

                        if (null == bRet) {
                            AppLogger.logInfo("VolleyHelperSingleton", "getBitmap(" + url + ") : NOT FOUND in disk (L2) .. need to load from Network ?");
                        }
                    }

                    // A disk hit is returned without being placed in memoryCache; null means a
                    // miss in both tiers.
                    return bRet;
                }
            }
        });
    }


    public static BitmapFactory.Options getDecodeOptions() {

        if( null == decodeOptions ) {
            // inTempStorage gives the decoder a 32 KB scratch buffer; getImage later overwrites
            // inPreferredConfig on this same shared object for each decode.
            decodeOptions = new BitmapFactory.Options();
            decodeOptions.inDither = false;
            decodeOptions.inPurgeable = true;
            decodeOptions.inInputShareable = true;
            decodeOptions.inTempStorage = new byte[32 * 1024];
        }
        return decodeOptions;
    }



    /**
     * Returns the existing instance; if none exists, creates one when context is non-null, and
     * otherwise returns null.
     */
    public static VolleySingleton getInstance(Context context) {

        if( null == instance ) {
            if( null != context ) {
                AppLogger.logDebug("VolleyHelperSingleton", "getInstance(), VolleyHelperSingleton is null but successfully re-created");
                return initInstance(context);
            } else {
                AppLogger.logWarning("VolleyHelperSingleton", "getInstance(), VolleyHelperSingleton is null but UNABLE to create it because mContext is also null");
            }
        }

        return instance;
    }

    /**
     * The first call builds the queue and caches; later calls keep the existing queue and evict
     * every bitmap from memory.
     */
    public static VolleySingleton initInstance(Context context) {
        if( null == instance ) {
            instance = new VolleySingleton(context);
        } else {
            // already initialized
            // just clear cache
            if( null != instance.memoryCache ) {
                instance.memoryCache.evictAll();
            }
        }
        return instance;
    }

    /**
     * Volley's default getHeaders returns Collections.emptyMap(), which is immutable, so it is
     * swapped for a new HashMap before put. A User-Agent the caller already set is left as is.
     */
    private Map<String, String> addDefaultHeaders(Map<String, String> headers) {
        if( headers==null || headers.equals(Collections.emptyMap()) ) {
            headers = new HashMap();
        }
        if( !headers.containsKey("User-Agent") ) {
            headers.put("User-Agent", UserAgentHelper.getInstance().getUserAgent());
        }
        return headers;
    }


    /**
     * Returns a bitmap from memory, disk or a fresh download, in that order, or null when all
     * three fail. The disk lookup is skipped when appContext is null. Successful downloads are
     * stored in both caches.
     */
    public Bitmap getImage(String url, boolean isTransparent) {
        Bitmap bRet = memoryCache.get(url);

        if (null == bRet) {
            // [1] BEGIN - if not exist in memory cache then look at disk cache
            if( null != appContext ) {
                bRet = FileCacheUtilSingleton.getInstance(appContext).loadBitmapFromFile(url, isTransparent);
            }

            if (null == bRet) {
                // [2] BEGIN - if not exist in disk cache then load from server

                // [2-1] BEGIN - load byte[]
                byte[] downloadBuf = DownloadUtil.downloadUrlContent(url);

                // A null or zero-length download ends the lookup with a warning, and null is
                // returned.
                if (null == downloadBuf || downloadBuf.length <= 0) {
                    AppLogger.logWarning("VolleyHelperSingleton", "getImage(" + url + ", transparent: " + isTransparent + "), not exist in memory cache, not exist in storage, failed to download from server");
                } else {
                    // if received byte[] successfully
                    // then decode it

                    // [2-2] BEGIN - decode byte[] to bitmap
                    try {
                        // Transparent images decode as ARGB_4444, which keeps alpha; others as
                        // RGB_565, which has none. Both use 2 bytes per pixel.
                        BitmapFactory.Options options = getDecodeOptions();
                        if( isTransparent ) {
                            options.inPreferredConfig = Bitmap.Config.ARGB_4444;
                        } else {
                            options.inPreferredConfig = Bitmap.Config.RGB_565;
                        }
                        bRet = BitmapFactory.decodeByteArray(downloadBuf, 0, downloadBuf.length, options);
                    } catch (java.lang.OutOfMemoryError ex) {
                        AppLogger.logError("VolleyHelperSingleton", "getImageButIfNotExistThenLoadFromServer(" + url + ", transparent: " + isTransparent + "), OutOfMemoryError !!!!", ex);
                    }
                    // [2-2] END - decode byte[] to bitmap

                    if (null == bRet) {
                        AppLogger.logWarning("VolleyHelperSingleton", "getImage(" + url + ", transparent: " + isTransparent + "), not exist in memory cache, not exist in storage, failed to DECODE data byte length: " + downloadBuf.length);
                    } else {
                        AppLogger.logDebug("VolleyHelperSingleton", "getImageButIfNotExistThenLoadFromServer(String url: " + url + ", transparent: " + isTransparent + "), success to download bitmap resolution: " + bRet.getWidth() + "*" + bRet.getHeight());

                        // The same transparency flag used for decoding is passed to the disk save.
                        FileCacheUtilSingleton.getInstance(appContext).saveBitmapToFile(url, bRet,
                                isTransparent);
                        memoryCache.put(url, bRet);
                    }

                }

                // [2] END - if not exist in disk cache then load from server
            } else {
                AppLogger.logDebug("VolleyHelperSingleton", "getImageButIfNotExistThenLoadFromServer(" + url + ", transparent: " + isTransparent + "), success to load bitmap (" + bRet.getWidth() + "*" + bRet.getHeight() + ") from storage, so store in memory cache");
                // A disk hit is promoted into memory so the next call returns from the first tier.
                memoryCache.put(url, bRet);
            }
            // [1] END - if not exist in memory cache then look at disk cache
        } else { // not null, good hit, no need to load from server nor disk
            AppLogger.logDebug("VolleyHelperSingleton", "getImageButIfNotExistThenLoadFromServer(" + url + ", transparent: " + isTransparent + "), success to load from memory cache, resolution: " + bRet.getWidth() + "*" + bRet.getHeight());
        }

        return bRet;
    }


    /**
     * On success, response holds the decoded body, which may be null or empty, and error is null.
     * On failure, response is null and error carries the Volley error message.
     */
    public interface StringRequestCallback {
        public void onStringResult(String url, boolean success, String response, String error);
    }


    public  StringRequest getString(String url, final StringRequestCallback callback) {
        // A timeoutMs of 0 keeps Volley's default retry policy.
        return getStringWithRetry(url, callback, 0);
    }


    // timeoutMs, when positive, is passed as the initial timeout in milliseconds of a policy with one retry
    public StringRequest getStringWithRetry(final String url, final StringRequestCallback callback, int timeoutMs) {
        AppLogger.logDebug("VolleyHelperSingleton", "getString(url: " + url + ", StringRequestCallback)");

        // The request is built as an anonymous StringRequest subclass so headers and body decoding
        // can be overridden.
        StringRequest request = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    String urlField = url;
                    StringRequestCallback callbackField = callback;

                    @Override
                    public void onResponse(String response) {
                        // A whitespace-only body counts as empty for the log, but it is still
                        // reported to the callback as a success.
                        int iResponseLength = (null == response ? 0 : response.trim().length());
                        if(iResponseLength>0) {
                            AppLogger.logDebug("VolleyHelperSingleton", "getString(...).onResponse(String response), response length: " + iResponseLength);
                        } else {
                            AppLogger.logWarning("VolleyHelperSingleton", "getString(...).onResponse(String response), response is NULL or empty, url: " + urlField);
                        }

                        if( null != callbackField ) {
                            callbackField.onStringResult(urlField, true, response, null);
                        }
                    }
                },
                new Response.ErrorListener() {
                    String urlField = url;
                    StringRequestCallback callbackField = callback;
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        AppLogger.logWarning("VolleyHelperSingleton", "### getString(...).onErrorResponse(VolleyError) : " + error.getLocalizedMessage());

                        if( null != callbackField ) {
                            // Only the localized message is passed on, not the VolleyError itself.
                            callbackField.onStringResult(urlField, false, null, error.getLocalizedMessage());
                        }
                    }
                })
        {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // The base headers, normally Volley's empty map, are extended with a default
                // User-Agent.
                Map<String, String> headers = super.getHeaders();
                return addDefaultHeaders(headers);
            }

            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                String parsed;
                try {
                    // The body bytes are always decoded as euc-kr, whatever charset the response
                    // headers declare; if the charset is unavailable, null is still delivered as a
                    // success.
                    parsed = new String(response.data, "euc-kr");
                } catch (UnsupportedEncodingException e) {
                    parsed = null;
                    AppLogger.logError("VolleyHelperSingleton", "getString UnsupportedEncodingException", e);
                }
                // The cache entry parsed from the response headers lets Volley's cache store and
                // reuse this response.
                return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
            }

        };

        // With timeoutMs 5000, the first attempt times out at 5000 ms; one retry with backoff 1.0
        // grows it by 5000 * 1.0 to 10000 ms. Zero or negative values keep the default policy.
        if(timeoutMs>0){
            request.setRetryPolicy(new DefaultRetryPolicy(timeoutMs, 1, 1.0F));
        }

        // The request runs asynchronously on the queue; returning it lets the caller cancel it.
        requestQueue.add(request);
        return request;
    }


    public StringRequest postString(final String url, final StringRequestCallback callback) {
        AppLogger.logDebug("VolleyHelperSingleton", "postString(url: " + url + ", StringRequestCallback)");

        // Only a URL with exactly one "?" is split, for example "x?a=1&b=2" into "x" and
        // "a=1&b=2". With no "?" or several, the whole url is posted and body2 stays null. A
        // trailing "?" also yields a single part, because split drops trailing empty strings.
        String[] splitUrl = url.split("\\?");
        String url2 = url;
        String body2 = null;

        if( splitUrl != null && splitUrl.length==2 ) {
            url2 = splitUrl[0];
            body2 = splitUrl[1];
        }

        // When body2 stays null, getParams below sends no form fields.
        return postStringWithBody(url2, body2, callback);
    }

    /**
     * Posts body as form parameters to url. The body is parsed only when Volley asks for params,
     * so its format is checked at send time, not here.
     */
    public StringRequest postStringWithBody(final String url, final String body,
                                            final StringRequestCallback callback) {
        AppLogger.logDebug("VolleyHelperSingleton", "postString(url: " + url + ", body: "+body+", StringRequestCallback)");


        StringRequest request = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    String urlField = url;
                    StringRequestCallback callbackField = callback;

                    @Override
                    public void onResponse(String response) {
                        int iResponseLength = (null == response ? 0 : response.trim().length());
                        if(iResponseLength>0) {
                            AppLogger.logDebug("VolleyHelperSingleton", "getString(...).onResponse(String response), response length: " + iResponseLength);
                        } else {
                            AppLogger.logWarning("VolleyHelperSingleton", "getString(...).onResponse(String response), response is NULL or empty, url: " + urlField);
                        }

                        if( null != callbackField ) {
                            callbackField.onStringResult(urlField, true, response, null);
                        }
                    }
                },
                new Response.ErrorListener() {
                    String urlField = url;
                    StringRequestCallback callbackField = callback;
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        AppLogger.logWarning("VolleyHelperSingleton", "### getString(...).onErrorResponse(VolleyError) : "+error.getLocalizedMessage());

                        if( null != callbackField ) {
                            callbackField.onStringResult(urlField, false, null, error.getLocalizedMessage());
                        }
                    }
                })
        {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                AppLogger.logDebug("VolleyHelperSingleton", "getHeaders() *** ");
                Map<String, String> headers = super.getHeaders();
                return addDefaultHeaders(headers);
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();

                if(body==null) {
                    return params;
                }

                String[] bodyList = body.split("&");
                int bodyListLen = (null == bodyList? 0 : bodyList.length);
                for(int i=0; i<bodyListLen; i++ ) {
                    String[] tagsList = bodyList[i].split("=");
                    if(tagsList != null && tagsList.length == 2) {
                        try {
                            // Values are URL-decoded as euc-kr, and keys are left as given; if the
                            // charset is unavailable, the raw value is kept.
                            tagsList[1] = URLDecoder.decode(tagsList[1], "euc-kr");
                        } catch (UnsupportedEncodingException e){
                            AppLogger.logError("VolleyHelperSingleton", "postStringWithBody UnsupportedEncodingException", e);
                        }

                        AppLogger.logDebug("VolleyHelperSingleton", "body "+i+", key: "+tagsList[0]+", value: "+tagsList[1]);
                        // A repeated key overwrites the earlier value, so "a=1&a=2" sends a=2.
                        params.put(tagsList[0],tagsList[1]);
                    } else {
                        AppLogger.logDebug("VolleyHelperSingleton", "body "+i+", tags error because tags length: "+(null == tagsList ? 0 : tagsList.length));
                    }
                }

                return params;
            }

            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                String parsed;
                try {
                    // The response is decoded as euc-kr, the same as in getStringWithRetry.
                    parsed = new String(response.data, "euc-kr");
                } catch (UnsupportedEncodingException e) {
                    parsed = null;
                    AppLogger.logError("VolleyHelperSingleton", "postStringWithBody UnsupportedEncodingException", e);
                }
                return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
            }

        };


        // Unlike getStringWithRetry, no retry policy is set here, so Volley's default applies.
        requestQueue.add(request);
        return request;
    }

}
