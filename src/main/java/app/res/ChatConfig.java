/*
 * Keeps process-wide chat settings in static fields: service hosts and URLs, the context,
 * identity, auth tokens, room code, tab index and feature flags. Setters cache values in fields,
 * and several of them also persist values through PreferenceStore; getters lazily reload from
 * preferences when the cache is empty. setContext must run before methods that dereference
 * getContext(), such as updateAndroidIdHash, setTabIndex or setUserAuth, or they throw
 * NullPointerException. The room code stored by setRoomCode drives isSellerRoom, isUse11Talk and
 * getPreferenceName, and isIdentityChanged ties together identity storage, the device id hash and
 * the room checks.
 */
package app.res;

import android.content.Context;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.webkit.CookieManager;

import app.chat.db.ChatDatabase;
import app.util.CryptoUtil;
import app.util.TextHelper;
import app.util.PreferenceStore;
import com.skplanet.ec2sdk.data.RoomData.ChatRoom;

import java.util.HashMap;
import java.util.Map;

public class ChatConfig {
    public static String androidIdHash = null;
    public static boolean enabled = false;
    public static String scheme = "https";
    public static String imageBaseUrl = String.format("%s://%s", scheme, "image.market.example");
    /**
     * volatile, so a handler assigned by initMainHandler on one thread is seen by other threads;
     * it stays null until that call.
     */
    public static volatile Handler mainHandler;
    public static String tocHost = "toc-a.market.example";
    private static String ownerId;
    public static String tocPubBaseUrl = "https://toc-pub-a.market.example";
    public static String tocBHost = "toc-b.market.example";

    /**
     * Stored by reference, and getExtraParams returns this same map; it is null until
     * setExtraParams runs.
     */
    private static HashMap<String, String> extraParams;

    /**
     * Derived URLs are built once at class load from scheme and the host values, so reassigning
     * scheme, tocHost or imageBaseUrl later does not change tocBaseUrl, transUrl or exTransUrl.
     */
    public static String tocBaseUrl = String.format("%s://%s", scheme, tocHost);
    public static String tocRelayUrl = String.format("%s://%s:443/%s", scheme, "toc-r.market.example", "market");

    public static String transUrl = imageBaseUrl + "/11toc/trans/";
    public static String exTransUrl = imageBaseUrl + "/ex_t/R/500x500/1/85/0/0/src/11toc/trans/";

    /**
     * checkBotVersion compares this with the stored tp_bot_version; a different number triggers
     * one reset of the OB request time.
     */
    public static final Integer botVersion = 1;

    /**
     * Both flags are evaluated once at class load from the running SDK level: 11 and above, and 23
     * and above.
     */
    public static final boolean honeycombOrLater = android.os.Build.VERSION.SDK_INT >= 11;
    public static final boolean marshmallowOrLater = android.os.Build.VERSION.SDK_INT >= 23;
    /**
     * Reports whether the given identity differs from the one stored for this device, migrating
     * older storage formats along the way. A null identity or a missing context yields false. The
     * stored values are read before setIdentifier runs, because setIdentifier may write
     * tp_check_new itself and the checks below must see the earlier state.
     */
    public static Boolean isIdentityChanged(String identity, String roomCode) {
        if (identity == null) return false;

        Context context = getContext();
        if (context != null) {
            PreferenceStore preferenceStore = new PreferenceStore(context);

            String tpIdentity = preferenceStore.getString("tp_identify", "");
            String md5Base64 = preferenceStore.getString("tp_check_new", "").trim();

            setIdentifier(identity);
            // Must run before verifyIdentity, which decrypts tp_my_name with the androidIdHash
            // derived here from this identity.
            updateAndroidIdHash(identity);

            // Neither format is stored. A legacy id entry is converted to its md5 and removed; if
            // there is nothing at all, the identity counts as changed.
            if (TextUtils.isEmpty(tpIdentity) && TextUtils.isEmpty(md5Base64)) {
                if (preferenceStore.contains("id")) {
                    tpIdentity = TextHelper.md5(preferenceStore.getString("id", ""));
                    preferenceStore.remove("id");
                } else {
                    return true;
                }
            }

            // Only the old format is stored. The md5 entry is replaced by the salted encrypted
            // form. The result is true if the room check fails or the md5 of the new identity
            // differs; e.g. a stored md5 of a with identity b gives true.
            if (!TextUtils.isEmpty(tpIdentity) && TextUtils.isEmpty(md5Base64)) {
                preferenceStore.remove("tp_identify");
                preferenceStore.putString("tp_check_new", CryptoUtil.encryptWithSalt(identity, identity));
                return !verifyIdentity(roomCode, identity) || !tpIdentity.equals(TextHelper.md5(identity));
            }

            // The new format is present, so the identity counts as changed unless decrypting
            // tp_check_new returns exactly this identity.
            return !identity.equals(CryptoUtil.decryptWithStoredKey(md5Base64));
        }
        return false;
    }

    /**
     * Each room predicate is an exact, case-sensitive match, and null or empty input gives false.
     */
    public static boolean isSellerBuddyRoom(String roomCode) {
        return !TextUtils.isEmpty(roomCode) && "SB".equals(roomCode);
    }
    public static boolean isOperatorRoom(String roomCode) {
        return !TextUtils.isEmpty(roomCode) && "O".equals(roomCode);
    }
    public static boolean isGroupRoom(String roomCode) {
        return !TextUtils.isEmpty(roomCode) && "G".equals(roomCode);
    }
    public static boolean isBuddyRoom(String roomCode) {
        return !TextUtils.isEmpty(roomCode) && "B".equals(roomCode);
    }
    public static boolean isOperatorBot(String roomCode) {
        return !TextUtils.isEmpty(roomCode) && "OB".equals(roomCode);
    }

    /**
     * True only for B and G.
     */
    public static boolean isBuddyOrGroup(String roomCode) {
        return !TextUtils.isEmpty(roomCode) && ("B".equals(roomCode) || "G".equals(roomCode));
    }

    /**
     * Unlike the predicates above, null or empty counts as a match here, as do SB, O and OB.
     */
    public static boolean isOperatorOrNone(String roomCode) {
        return TextUtils.isEmpty(roomCode) || "SB".equals(roomCode) || "O".equals(roomCode) || "OB".equals(roomCode);
    }
    public static boolean isSellerBuddyOrNone(String roomCode) {
        return TextUtils.isEmpty(roomCode) || "SB".equals(roomCode);
    }

    public static boolean isSpecialCode(String roomCode) {
        return "-42657474".equals(roomCode);
    }

    public static boolean isEnabled() {
        return enabled;
    }

    /**
     * Reads the stored roomCode field rather than an argument; 04 marks a seller room.
     */
    public static Boolean isSellerRoom() {
        return isSellerRoomType(roomCode);
    }
    public static Boolean isSellerRoomType(String roomCode){
        return "04".equals(roomCode);
    }

    public static Boolean isNotSellerRoom() {
        return !isSellerRoom();
    }

    /**
     * Outside seller rooms the result is always true. Inside a seller room, the use11talk
     * preference is read once and then served from the cache until setUse11Talk replaces it.
     */
    public static Boolean isUse11Talk() {
        PreferenceStore preferenceStore = new PreferenceStore(context);

        if (!isSellerRoom()) {
            return true;
        }
        if (use11talk == null) {
            use11talk = preferenceStore.getBoolean("use11talk", false);
        }
        return use11talk;
    }
    public static Boolean hasMemberKey(){
        return !TextUtils.isEmpty(memberKey);
    }

    /**
     * For room 04, checks the latest room in ChatDatabase: true when none exists, otherwise true
     * only for a non-empty, all-digit owner. For other rooms, checks that tp_my_name decrypts with
     * the current androidIdHash and re-encrypts to the same stored text. A missing tp_my_name
     * passes, and an empty decryption fails.
     */
    private static boolean verifyIdentity(String roomCode, String newIdentity) {
        if (!TextUtils.isEmpty(roomCode) && roomCode.equals("04")) {
            ChatRoom latestRoom = ChatDatabase.getDefault().getLatestRoom();
            if (latestRoom == null) return true;
            return !TextUtils.isEmpty(latestRoom.owner) && TextUtils.isDigitsOnly(latestRoom.owner);
        } else {
            PreferenceStore preferenceStore = new PreferenceStore(getContext().getApplicationContext());
            String md5Base64 = preferenceStore.getString("tp_my_name", "").trim();
            if (TextUtils.isEmpty(md5Base64)) {
                return true;
            }
            String oldIdentity = CryptoUtil.decryptWithKey(androidIdHash, md5Base64).trim();
            if (TextUtils.isEmpty(oldIdentity))
                return false;
            String encryptNewIdentity = CryptoUtil.encryptWithKey(androidIdHash, oldIdentity).trim();
            return md5Base64.equals(encryptNewIdentity);
        }
    }

    /**
     * Shared mutable map; getHeaders returns this same instance, so changes made through putHeader
     * or through the returned map are seen by all callers.
     */
    private static Map<String, String> headers = new HashMap<>();

    public static void putHeader(String key, String value) {
        headers.put(key, value);
    }

    public static void setExtraParams(HashMap<String, String> params) {
        extraParams = params;
    }

    public static void initMainHandler(Context context) {
        mainHandler = new Handler(context.getApplicationContext().getMainLooper());
    }

    /**
     * The hash is the md5 of the device ANDROID_ID followed by the suffix, so one device gives
     * different hashes for different suffixes.
     */
    static void setAndroidIdHash(Context context, String suffixValue) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        androidIdHash = TextHelper.md5(androidId + suffixValue);
    }

    /**
     * Uses the same derivation as setAndroidIdHash, but reads the resolver through the stored
     * context, which must already be set.
     */
    public static void updateAndroidIdHash(String suffixValue) {
        String androidId = Settings.Secure.getString(getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        androidIdHash = TextHelper.md5(androidId + suffixValue);
    }

    private static Context context = null;

    public static void setContext(Context _context) {
        context = _context;
    }

    /**
     * These cached values start empty rather than null; getUserAuth treats the empty string as not
     * yet loaded.
     */
    private static String identifier = "";
    private static String roomCode = "";
    private static String userAuth = "";
    public static String tmallAuth = "";
    public static String pcid = "";
    private static String memberKey = "";
    /**
     * Key of the encrypted database columns and preferences. While it is empty, CryptoUtil uses
     * the identifier.
     */
    public static String cryptoKey = "";

    public static void setCryptoKey(String key) {
        cryptoKey = key;
    }

    /**
     * Null, empty, SB, OB and any unknown code all map to seller_room; concierge_room is never
     * returned here.
     */
    public static RoomType toRoomType(String roomCode) {

        if (TextUtils.isEmpty(roomCode)) {
            return RoomType.seller_room;
        } else if ("G".equals(roomCode)) {
            return RoomType.group_room;
        } else if ("B".equals(roomCode)) {
            return RoomType.buddy_room;
        } else if ("O".equals(roomCode)) {
            return RoomType.operator_room;
        } else {
            return RoomType.seller_room;
        }
    }

    public enum RoomType {
        seller_room, buddy_room, group_room, concierge_room, operator_room
    }

    private static String shopKey = "";

    public static void setShopKey(String key) {
        shopKey = key;
    }

    public static void setMemberKey(String key) {
        memberKey = key;
    }

    public static void setEnabled(boolean isEnabled) {
        enabled = isEnabled;
    }

    /**
     * -1 means the value has not yet been loaded from preferences.
     */
    private static int tabIndex = -1;

    /**
     * Values above 3 become 0, e.g. 5 stores 0. The preference is written only when the value
     * differs from the cache. Values below 0 are not adjusted.
     */
    public static void setTabIndex(int _tabIndex) {
        if (_tabIndex > 3) _tabIndex = 0;
        if (tabIndex != _tabIndex) {
            PreferenceStore preferenceStore = new PreferenceStore(getContext().getApplicationContext());
            preferenceStore.putInt("tab", _tabIndex);
        }
        tabIndex = _tabIndex;
    }

    /**
     * Stays null until loaded or set, so isUse11Talk can tell an unread preference from a stored
     * false.
     */
    private static Boolean use11talk = null;
    public static void setUse11Talk(boolean bool) {
        PreferenceStore preferenceStore = new PreferenceStore(context);
        preferenceStore.putBoolean("use11talk", bool);
        use11talk = bool;
    }


    /**
     * The preference is written when the cache is empty or differs from auth.
     */
    public static void setUserAuth(String auth) {
        if (TextUtils.isEmpty(userAuth) || !userAuth.equals(auth)) {
            PreferenceStore preferenceStore = new PreferenceStore(getContext().getApplicationContext());
            preferenceStore.putString("userAuth", auth);
        }
        // The cache is updated in every case, so a later getUserAuth returns auth without reading
        // preferences, unless auth is empty.
        userAuth = auth;
    }

    /**
     * tp_check_new is written only when absent, so the first identifier seen keeps its encrypted
     * entry and later calls only update the field. Without a context nothing is persisted.
     */
    public static void setIdentifier(String _identifier) {
        if (getContext() != null) {
            PreferenceStore preferenceStore = new PreferenceStore(getContext());
            if (!preferenceStore.contains("tp_check_new")) {
                preferenceStore.putString("tp_check_new", CryptoUtil.encryptWithSalt(_identifier, _identifier));
            }
        }
        identifier = _identifier;
    }

    public static void setRoomCode(String _roomCode) {
        roomCode = _roomCode;
    }

    public static String identity(String body) {
        return body;
    }

    /**
     * Acts when the stored tp_bot_version (0 if absent) differs from botVersion: it resets the OB
     * request time to 0 and saves the version. On any exception the version is not saved, so the
     * next call tries again.
     */
    public static void checkBotVersion() {
        PreferenceStore preferenceStore = new PreferenceStore(getContext());
        Integer curBotVersion = preferenceStore.getIntValue("tp_bot_version", 0);
        if(!botVersion.equals(curBotVersion)) {
            try {
                ChatDatabase db = ChatDatabase.getDefault();
                db.updateRequestTime("OB", "0");
                preferenceStore.putInt("tp_bot_version", botVersion);
            } catch (Exception e) {

            }
        }
    }


    public static void reset() {
    }

    public static void setOwnerId(String acntId) {
        ownerId = acntId;
    }

    /**
     * Reads the cookie string for market.example, takes the first entry containing TMALL_AUTH and
     * the first containing PCID, and strips their name prefixes; e.g. PCID=abc sets pcid to abc.
     * With no cookies or no match, the earlier values stay.
     */
    public static void loadCookies() {
        String cookies = CookieManager.getInstance().getCookie("market.example");
        if(cookies != null ){
            String[] arr = cookies.split(";");
            for (int i = 0; i < arr.length; i++) {
                String v = arr[i].trim();
                if (v.contains("TMALL_AUTH")) {
                    tmallAuth = v.replace("TMALL_AUTH=","");
                    break;
                }
            }
            for (int i = 0; i < arr.length; i++) {
                String v = arr[i].trim();
                if (v.contains("PCID")) {
                    pcid = v.replace("PCID=","");
                    break;
                }
            }
        }
    }

    public static HashMap<String, String> getExtraParams() {
        return extraParams;

    }
    public static String buildTransUrl(String fileName) {
        return transUrl + fileName;
    }
    public static String buildExTransUrl(String fileName) { return exTransUrl + fileName; }

    /**
     * An empty or null size gives tocBaseUrl + / + fileName; size 200 gives tocBaseUrl +
     * /resize_200/ + fileName.
     */
    public static String buildResizedUrl(String fileName, String size) {
        if (TextUtils.isEmpty(size)) {
            return tocBaseUrl + "/" + fileName;
        }
        return tocBaseUrl + String.format("/resize_%s/", size) + fileName;
    }

    public static Map<String, String> getHeaders() {
        return headers;
    }

    public static Context getContext() {
        return context;
    }

    /**
     * Returns an empty string instead of null.
     */
    public static String getShopKey() {
        return TextUtils.isEmpty(shopKey) ? "" : shopKey;
    }

    /**
     * A switch on a null String throws NullPointerException, so roomCode must not be null here.
     * Codes 04 and 03 select their own preference files; any other code uses pref.
     */
    public static String getPreferenceName() {
        String preferenceName;;
        switch (getRoomCode()) {
            case "04":
                preferenceName = "com.renvadex.seller.preference";
                break;
            case "03":
                preferenceName = "SHARED_PREFERENCES_SHOCKING_DEAL";
                break;
            default:
                preferenceName = "pref";
        }
        return preferenceName;
    }

    public static String getMemberKey() {
        return TextUtils.isEmpty(memberKey) ? "" : memberKey;
    }

    /**
     * Loads the tab once, when uncached and a context exists, capping it at 2; e.g. a stored 3
     * yields 2. Without a context it returns -1.
     */
    public static int getTabIndex() {
        if (tabIndex == -1 && getContext() != null) {
            PreferenceStore preferenceStore = new PreferenceStore(getContext().getApplicationContext());
            int ti = preferenceStore.getIntValue("tab", 0);
            tabIndex = ti > 2 ? 2 : ti;
        }
        return tabIndex;
    }

    /**
     * While the cache is empty, each call reads the preference again until a non-empty value is
     * cached.
     */
    public static String getUserAuth() {
        if (userAuth.equals("")) {
            PreferenceStore preferenceStore = new PreferenceStore(getContext().getApplicationContext());
            userAuth = preferenceStore.getString("userAuth", "");
        }
        return userAuth;
    }

    public static String getIdentifier() {
        return identifier;
    }

    public static String getRoomCode() {
        return roomCode;
    }

    public static String getOwnerId() {
        return ownerId;
    }

    public static String getTocRelayUrl() {
        return tocRelayUrl;
    }

    /**
     * Returns an empty string when no context has been set.
     */
    public static String getStringResource(int stringRes) {
        if (context == null)
            return "";
        return context.getString(stringRes);
    }

    public static String getAppName() {
        return "market";
    }

}
