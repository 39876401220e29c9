/*
 * Uploads one local file as a multipart request and reports progress, the stored file's url and
 * thumbnail, or an error code through an UploadListener. uploadFile builds the encrypted params
 * and attaches the file, then passes a raw-byte response handler to requestWithCookieRaw. That
 * handler turns byte counts into percentages and reads the JSON reply itself.
 */
package app.net.api.shop;

import app.core.annotation.Loggable;
import app.res.ChatConfig;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Multipart upload of a chat image ("I") or a profile image ("P") to /api/v1/file/upload.
 */
public class FileUploadApi extends ApiClient {

    /**
     * The code given to onError comes from one of three places: -1 when the file can't be opened,
     * the reply's state when it isn't 200, or the HTTP status for transport failures and for
     * replies that can't be read.
     */
    public interface UploadListener {
        void onProgress(int percent);
        void onSuccess(int code, String url, String thumb);
        void onError(int code);
    }

    /**
     * Runs on the calling thread (UploadExecutor's worker) until the reply is handled. The kind and
     * mime type go in encrypt_data beside the file part; the reply carries the file's url and thumb.
     */
    public void uploadFile(String path, String kind, String mimeType, final UploadListener listener) {
        JSONObject payload = new JSONObject();
        putIfPresent(payload, "kind", kind);
        putIfPresent(payload, "mime", mimeType);
        RequestParams params = createEncryptedParams(payload);
        try {
            // A missing file ends the upload here with onError(-1), before any request is made.
            params.put("file", new File(path), mimeType);
        } catch (FileNotFoundException e) {
            listener.onError(-1);
            return;
        }

        requestWithCookieRaw(ChatConfig.tocBaseUrl + "/api/v1/file/upload", params, new AsyncHttpResponseHandler() {
            @Override
            public void onProgress(long bytesWritten, long totalSize) {
                if (totalSize > 0) {
                    // The multiplication is done in long before dividing, so large files don't
                    // overflow; 512 of 2048 bytes gives 25. A zero or unknown total reports
                    // nothing.
                    listener.onProgress((int) (bytesWritten * 100 / totalSize));
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    JSONObject response = new JSONObject(new String(responseBody, "UTF-8"));
                    int state = response.getInt("state");
                    if (state != 200) {
                        listener.onError(state);
                        return;
                    }
                    JSONObject result = (JSONObject) FileUploadApi.this.parseResponse(response, Loggable.class);
                    // thumb falls back to url when the reply has none.
                    listener.onSuccess(state, result.getString("url"), result.optString("thumb", result.getString("url")));
                } catch (Exception e) {
                    // Any failure while reading the reply, such as bad JSON or a missing url,
                    // reports the HTTP status, which can be 200 here.
                    listener.onError(statusCode);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                listener.onError(statusCode);
            }
        });
    }
}
