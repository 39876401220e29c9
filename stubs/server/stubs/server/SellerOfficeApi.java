package stubs.server;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the seller-office app API, for tests and the start command: {@code /mobile/appApi.tmall}
 * (methods loginInfo, key, appMenuBarAndVersion, set) and the server notice {@code /MW/notice.json}.
 * Every answer is JSON in EUC-KR, as the app decodes it. ChatServer serves it on its port beside the chat API.
 * <p>
 * It keeps what the app sends (the push key of the key call, the settings groups of a set update,
 * the answer of the first-run push agreement) and answers from that and from what a test seeded:
 * login state and member ({@link #logIn}), version info ({@link #setVersionInfo}),
 * the notice ({@link #setServerNotice}) and the settings groups ({@link #setSettingsGroups}).
 * The quiet hours of the key answer are the fromTime/toTime of the NOTI_ETIQ settings item.
 */
public class SellerOfficeApi {

    public static final String API_PATH = "/mobile/appApi.tmall";
    public static final String NOTICE_PATH = "/MW/notice.json";
    public static final String CONTENT_TYPE = "application/json; charset=EUC-KR";

    private static final Charset EUC_KR = Charset.forName("EUC-KR");
    private static final String SUCCESS = "성공";

    private JSONObject member;
    private boolean autoLogin;
    private String recentVersion = "0";
    private String updateYn = "N";
    private String updateWy = "none";
    private String versionNotice = "";
    private String serverStatus = "Y";
    private String noticeContent = "";
    private JSONArray groups = new JSONArray();
    private String pushKey;
    private String pushAgreement;

    public synchronized void logIn(long number, String id, String name) {
        try {
            member = new JSONObject().put("number", number).put("id", id).put("name", name)
                    .put("memberType", "SELLER");
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public synchronized void setAutoLogin(boolean autoLogin) {
        this.autoLogin = autoLogin;
    }

    /** updateWy: none, dailychoice, force or other. */
    public synchronized void setVersionInfo(String recentVersion, String updateYn, String updateWy, String notice) {
        this.recentVersion = recentVersion;
        this.updateYn = updateYn;
        this.updateWy = updateWy;
        this.versionNotice = notice;
    }

    /** serverStatus "N" with a content text makes the app stop at a dialog showing it. */
    public synchronized void setServerNotice(String serverStatus, String content) {
        this.serverStatus = serverStatus;
        this.noticeContent = content;
    }

    /** The settings groups as the set method answers them: {"groups":[...]} or the bare array. */
    public synchronized void setSettingsGroups(String json) {
        try {
            String text = json.trim();
            groups = text.startsWith("[") ? new JSONArray(text) : new JSONObject(text).getJSONArray("groups");
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private synchronized JSONArray getSettingsGroups() {
        try {
            return new JSONArray(groups.toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The value of the settings item with that name (Boolean, or the JSONArray of NOTI_ETIQ), or null. */
    public synchronized Object getSettingValue(String name) {
        JSONObject item = findItem(name);
        return item == null ? null : item.opt("value");
    }

    /** The push key of the last key call, or null. */
    public synchronized String getPushKey() {
        return pushKey;
    }

    /** Y or N from the last push agreement, or null. */
    public synchronized String getPushAgreement() {
        return pushAgreement;
    }

    /**
     * The EUC-KR JSON answer to one request (uri with its query, the body of a form POST), or null when the
     * path is not one of this API's.
     */
    public byte[] answer(String httpMethod, String uri, String contentType, byte[] body) {
        int q = uri.indexOf('?');
        String path = q < 0 ? uri : uri.substring(0, q);
        if (!API_PATH.equals(path) && !NOTICE_PATH.equals(path)) {
            return null;
        }
        try {
            Map<String, String> params = new HashMap<>();
            parseForm(q < 0 ? null : uri.substring(q + 1), EUC_KR, params);
            if ("POST".equalsIgnoreCase(httpMethod) && body != null) {
                Charset charset = EUC_KR;
                if (contentType != null && contentType.toLowerCase(Locale.US).contains("charset=")) {
                    charset = Charset.forName(contentType.substring(contentType.toLowerCase(Locale.US).indexOf("charset=") + 8).trim());
                }
                parseForm(new String(body, "ISO-8859-1"), charset, params);
            }
            JSONObject answer;
            synchronized (this) {
                answer = NOTICE_PATH.equals(path) ? new JSONObject().put("serverStatus", serverStatus).put("content", noticeContent)
                        : answer(params);
            }
            return (answer == null ? "{}" : answer.toString()).getBytes(EUC_KR);
        } catch (JSONException | UnsupportedEncodingException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private JSONObject answer(Map<String, String> params) throws JSONException {
        String method = params.get("method");
        if ("loginInfo".equals(method)) {
            JSONObject answer = new JSONObject().put("isLogin", member != null).put("isAutoLogin", autoLogin)
                    .put("mode", params.get("mode")).put("errCode", "0").put("errMsg", SUCCESS);
            if (member != null) {
                answer.put("memberInfo", new JSONObject(member.toString()));
            }
            return answer;
        }
        if ("key".equals(method)) {
            pushKey = params.get("fcmPushKey");
            JSONObject answer = new JSONObject();
            JSONObject quietHours = findItem("NOTI_ETIQ");
            JSONArray times = quietHours == null ? null : quietHours.optJSONArray("value");
            for (int i = 0; times != null && i < times.length(); i++) {
                JSONObject time = times.getJSONObject(i);
                if ("fromTime".equals(time.optString("name"))) {
                    answer.put("NotiEtiqBgnTm", time.optString("value"));
                } else if ("toTime".equals(time.optString("name"))) {
                    answer.put("notiEtiqEndTm", time.optString("value"));
                }
            }
            return answer;
        }
        if ("appMenuBarAndVersion".equals(method)) {
            JSONObject versionInfo = new JSONObject().put("recentVersion", recentVersion).put("updateYn", updateYn)
                    .put("updateWy", updateWy).put("notice", versionNotice);
            return new JSONObject().put("status", 200).put("statusMessage", SUCCESS).put("versionInfo", versionInfo);
        }
        if ("set".equals(method)) {
            if (params.containsKey("changeAllOptionSO")) {
                pushAgreement = params.get("changeAllOptionSO");
                return new JSONObject().put("errCode", "0").put("errMsg", SUCCESS).put("pushAgreeInfo", pushAgreeInfo());
            }
            JSONObject answer = new JSONObject().put("errCode", "0").put("errMsg", SUCCESS);
            if ("update".equals(params.get("mode")) && params.containsKey("groups")) {
                merge(new JSONObject(params.get("groups")).getJSONArray("groups"));
                answer.put("pushAgreeInfo", pushAgreeInfo());
            }
            return answer.put("isAutoLogin", autoLogin).put("groups", getSettingsGroups());
        }
        return null;
    }

    /**
     * Each sent item's value replaces that of the stored item of the same name (a bool item stays a JSON boolean,
     * whether it is sent as true or "true"); new items join their group.
     */
    private void merge(JSONArray sent) throws JSONException {
        for (int g = 0; g < sent.length(); g++) {
            JSONObject sentGroup = sent.getJSONObject(g);
            JSONArray items = sentGroup.optJSONArray("items");
            for (int i = 0; items != null && i < items.length(); i++) {
                JSONObject item = items.getJSONObject(i);
                JSONObject stored = findItem(item.optString("name"));
                if (stored != null && stored.opt("value") instanceof Boolean) {
                    stored.put("value", Boolean.parseBoolean(item.optString("value")));
                } else if (stored != null) {
                    stored.put("value", item.opt("value"));
                } else {
                    groupFor(sentGroup.optString("groupId")).getJSONArray("items").put(new JSONObject(item.toString()));
                }
            }
        }
    }

    private JSONObject groupFor(String groupId) throws JSONException {
        for (int g = 0; g < groups.length(); g++) {
            if (groupId.equals(groups.getJSONObject(g).optString("groupId"))) {
                return groups.getJSONObject(g);
            }
        }
        JSONObject group = new JSONObject().put("groupId", groupId).put("items", new JSONArray());
        groups.put(group);
        return group;
    }

    private JSONObject findItem(String name) {
        for (int g = 0; g < groups.length(); g++) {
            JSONArray items = groups.optJSONObject(g).optJSONArray("items");
            for (int i = 0; items != null && i < items.length(); i++) {
                if (name.equalsIgnoreCase(items.optJSONObject(i).optString("name"))) {
                    return items.optJSONObject(i);
                }
            }
        }
        return null;
    }

    private JSONObject pushAgreeInfo() throws JSONException {
        String date = new SimpleDateFormat("yyyy년 MM월 dd일", Locale.KOREA).format(new Date());
        return new JSONObject().put("title", "광고성 정보 수신 결과 안내").put("sender", "전송자 : 셀러오피스")
                .put("date", "수신일시 : " + date).put("text", "광고성 정보 {{result}} 처리되었습니다.")
                .put("desc1", "알림 설정에서 언제든지 변경할 수 있습니다.");
    }

    private static void parseForm(String form, Charset charset, Map<String, String> params) throws UnsupportedEncodingException {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), charset.name()),
                        URLDecoder.decode(pair.substring(eq + 1), charset.name()));
            }
        }
    }
}
