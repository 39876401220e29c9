/*
 * Runs member calls: adding, removing and listing blocked targets, fetching member info and saving
 * profile text. Each call wraps a JSONObject payload with createEncryptedParams, posts it through
 * requestWithCookie, and reports through the caller's LogCallback. A "state" of 200 leads to
 * parseResponse and info(...). Other states, JSONExceptions and transport failures report warn(),
 * except in loadMemberInfo, which reports warn(Map) with values built by getLocalMemberInfo so the
 * caller still gets member data. Block results take two shapes: add and remove return the raw
 * JSONArray, while loadBlockList converts each entry into a profile object.
 */
package app.net.api.shop;

import app.res.ChatConfig;
import app.chat.room2.UserProfile;
import app.core.ModuleProvider.LogCallback;
import app.core.annotation.Cacheable;
import app.core.annotation.Loggable;
import app.util.PreferenceStore;

import android.text.TextUtils;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MemberApi extends ApiClient {

    /**
     * Add a target to the block list via /api/v4/member/blockAdd
     * Parses response array and passes directly to LogCallback.info(Object)
     */
    public void addBlock(final String target, final String type, final LogCallback callback) {
        // A null or empty target reports warn() at once and sends nothing.
        if (TextUtils.isEmpty(target)) {
            callback.warn();
            return;
        }

        JSONObject payload = new JSONObject();
        putIfPresent(payload, "target", target);
        putIfPresent(payload, "type", type);
        RequestParams params = createEncryptedParams(payload);

        String url = ChatConfig.tocBaseUrl + "/api/v4/member/blockAdd";
        requestWithCookie(url, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    // A missing "state" throws JSONException and is reported through the catch
                    // below.
                    if (response.getInt("state") == 200) {
                        // The parsed array is handed to the callback as-is, without conversion to
                        // UserProfile as loadBlockList does.
                        JSONArray array = (JSONArray) MemberApi.this.parseResponse(response, Cacheable.class);
                        callback.info(array);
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

    /**
     * Get block list via /api/v1/member/blockList
     * Parses response into List<UserProfile> and passes via LogCallback.info(List)
     */
    public void loadBlockList(final String type, final LogCallback callback) {
        JSONObject payload = new JSONObject();
        // The type is sent to the server and is also stamped onto every returned profile below.
        putIfPresent(payload, "type", type);
        RequestParams params = createEncryptedParams(payload);

        String url = ChatConfig.tocBaseUrl + "/api/v1/member/blockList";
        requestWithCookie(url, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    if (response.getInt("state") == 200) {
                        JSONArray array = (JSONArray) MemberApi.this.parseResponse(response, Cacheable.class);
                        List<com.skplanet.ec2sdk.data.UserProfile> result =
                                new ArrayList<com.skplanet.ec2sdk.data.UserProfile>();
                        // An empty array reports info with an empty list.
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject obj = array.getJSONObject(i);
                            com.skplanet.ec2sdk.data.UserProfile p = new com.skplanet.ec2sdk.data.UserProfile();
                            // fromJson runs first, so the profileId assignment after it overwrites
                            // any value the JSON supplied. For example, type "1" tags every
                            // returned profile with profileId "1".
                            p.fromJson(obj);
                            p.profileId = type;
                            result.add(p);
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

    /**
     * Remove a target from the block list via /api/v4/member/blockRemove
     * Parses response array and passes directly to LogCallback.info(Object)
     */
    public void removeBlock(final String target, final String type, final LogCallback callback) {
        // This has the same guard as addBlock: a null or empty target reports warn() without a
        // request.
        if (TextUtils.isEmpty(target)) {
            callback.warn();
            return;
        }

        JSONObject payload = new JSONObject();
        putIfPresent(payload, "target", target);
        putIfPresent(payload, "type", type);
        RequestParams params = createEncryptedParams(payload);

        String url = ChatConfig.tocBaseUrl + "/api/v4/member/blockRemove";
        requestWithCookie(url, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    if (response.getInt("state") == 200) {
                        JSONArray array = (JSONArray) MemberApi.this.parseResponse(response, Cacheable.class);
                        // This hands over the same raw JSONArray as addBlock, with no per-entry
                        // conversion.
                        callback.info(array);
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

    /**
     * Load member info via /api/v1/member/info
     * Parses response, builds Map<String, String> from USN, name, userid, profile_image
     * Falls back to locally stored member info on failure
     */
    public void loadMemberInfo(final LogCallback callback) {
        JSONObject payload = new JSONObject();
        RequestParams params = createEncryptedParams(payload);

        String url = ChatConfig.tocBaseUrl + "/api/v1/member/info";
        requestWithCookie(url, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    // Missing fields default to "", so the map always holds all four keys.
                    if (response.getInt("state") == 200) {
                        JSONObject info = (JSONObject) MemberApi.this.parseResponse(response, Loggable.class);
                        String name = "";
                        String userid = "";
                        String profileImg = "";
                        if (info.has("name")) name = info.getString("name");
                        if (info.has("id")) userid = info.getString("id");
                        if (info.has("profile_image")) profileImg = info.getString("profile_image");

                        Map<String, String> memberInfo = new HashMap<String, String>();
                        // The usn comes from ChatConfig.getIdentifier(), not from the response, in
                        // both the server path and the local path.
                        memberInfo.put("usn", ChatConfig.getIdentifier());
                        memberInfo.put("name", name);
                        memberInfo.put("userid", userid);
                        memberInfo.put("profile_image", profileImg);
                        callback.info(memberInfo);
                    } else {
                        // A non-200 state still gives the caller member data, taken from local
                        // storage, through warn(Map) rather than info.
                        callback.warn(getLocalMemberInfo());
                    }
                } catch (JSONException e) {
                    callback.warn(getLocalMemberInfo());
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                callback.warn(getLocalMemberInfo());
            }
        });
    }

    /**
     * Build member info from locally stored values as fallback
     */
    Map<String, String> getLocalMemberInfo() {
        // This uses the context inherited from ApiClient. The name and user id come from the app's
        // UserProfile singleton, which is not the data-class UserProfile used in loadBlockList.
        PreferenceStore prefs = new PreferenceStore(context);

        Map<String, String> memberInfo = new HashMap<String, String>();
        memberInfo.put("usn", ChatConfig.getIdentifier());
        memberInfo.put("name", UserProfile.getInstance().getName());
        memberInfo.put("userid", UserProfile.getInstance().getUserId());
        // A profile image that was never stored comes back as "".
        memberInfo.put("profile_image", prefs.getString("profile_image", ""));
        return memberInfo;
    }

    /**
     * Save member profile via /api/v1/member/profileSave
     */
    public void saveProfile(String txt, final LogCallback callback) {
        JSONObject payload = new JSONObject();
        // The profile text is added through putIfNotNull, while the block calls use putIfPresent.
        putIfNotNull(payload, "profile", txt);
        RequestParams params = createEncryptedParams(payload);

        String url = ChatConfig.tocBaseUrl + "/api/v1/member/profileSave";
        requestWithCookie(url, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    // A successful save reports info() with no data, and the caller is expected to
                    // already hold the saved text.
                    if (response.getInt("state") == 200) {
                        callback.info();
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
