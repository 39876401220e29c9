/*
 * Holds an in-memory map of seller records, filled from the chat database by loadCaches, and keeps
 * that map, the database and a few preferences in step with server calls. The network methods call
 * the seller API with a LogCallback. Most of them continue a chain of list requests (recent,
 * favorite, recommend) on both the info and warn paths, and the last request in the chain decides
 * the BooleanCallback result. saveFavoriteSellers and saveRecentSellers tag server JSON with Y/N
 * flags and timestamps, store it in the database and merge the stored record into the map through
 * putSeller. The query methods then filter the map by those flag strings and sort by the matching
 * time field. Most methods read sellers directly, so loadCaches has to run before them.
 */
package app.chat.room2;

import android.content.Context;
import android.text.TextUtils;

import app.res.ChatConfig;
import app.chat.db.ChatDatabase;
import app.core.ModuleProvider;
import app.util.DateUtil;
import app.util.PreferenceStore;
import app.util.TextHelper;

import com.skplanet.ec2sdk.data.seller.ConciergeInfo;
import com.skplanet.ec2sdk.data.seller.SellerInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SellerManager {
    private static volatile SellerManager instance;
    /**
     * Sellers the database returns as custom, kept apart from sellers. In this class it is only
     * replaced by loadCaches and emptied by clearCache.
     */
    private Map<String, SellerInfo> cachedSellers;
    /**
     * Keyed by seller id (usn). It is null until loadCaches runs.
     */
    private Map<String, SellerInfo> sellers;
    private Context context;

    /**
     * Static so it can be called without a Context. It does nothing when no instance exists yet,
     * and it empties both maps without replacing them.
     */
    public static void resetCache() {
        if (peekInstance() != null) {
            peekInstance().clearCache();
        }
    }

    public static SellerManager peekInstance() {
        return instance;
    }
    public static SellerManager getInstance(Context context) {
        if (instance == null) {
            synchronized (SellerManager.class) {
                if (instance == null) {
                    instance = new SellerManager(context);
                }
            }
        }
        return instance;
    }
    private SellerManager(Context context) {
        this.context = context;
    }

    private void clearCache() {
        if (sellers != null)
            sellers.clear();

        if (cachedSellers != null)
            cachedSellers.clear();
    }

    /**
     * Returns the cached issueTimeLimit, or 0 for a seller that is not cached. The save paths set
     * this on a freshly parsed record before putSeller, so a re-saved seller keeps the limit
     * already held in memory.
     */
    private long getSellerTimestamp(String id) {
        if (sellers.get(id) == null) {
            return 0;
        }
        return sellers.get(id).issueTimeLimit;
    }

    public void requestSellerAction(final String sellerId, String action, ModuleProvider.LogCallback callback) {
        new ModuleProvider().getSellerApi().setUse(sellerId, action, callback);
    }

    public void fetchSellerDetail(String sellerId, final ObjectCallback callback) {
        new ModuleProvider().getSellerApi().fetchPreferences(sellerId, new ModuleProvider.LogCallback() {
            @Override
            public void info(Object... params) {
                if (params.length > 0) {
                    // The first param is cast straight to ConciergeInfo. An empty result is
                    // reported as the code 400.
                    ConciergeInfo conciergeInfo = (ConciergeInfo) params[0];
                    callback.onResult(conciergeInfo);
                } else {
                    callback.onResult(400);
                }
            }

            @Override
            public void warn(Object... params) {
                // A warn with no params reports 400. A warn with a code reports only when the code
                // is 400 or above, so lower codes never reach the callback.
                if (params == null || params.length == 0) {
                    callback.onResult(400);
                } else {
                    int errorCode = (int) params[0];
                    if (errorCode >= 400) {
                        callback.onResult(errorCode);
                    }
                }
            }
        });
    }

    /**
     * The favorite-list result is not checked; both outcomes move on. With isRecommend false the
     * chain continues to the recommend list; with true it continues to the recent list only. The
     * final boolean comes from that second request.
     */
    public void fetchFavorites(final BooleanCallback callback, final boolean isRecommend) {
        new ModuleProvider().getSellerApi().loadSellerList("/api/v1/seller/favoriteList", false,  new ModuleProvider.LogCallback() {
            @Override
            public void info(Object... params) {
                if (!isRecommend) {
                    fetchRecommendList(callback);
                } else {
                    fetchRecentOnly(callback);
                }
            }

            @Override
            public void warn(Object... params) {
                if (!isRecommend) {
                    fetchRecommendList(callback);
                } else {
                    fetchRecentOnly(callback);
                }
            }
        });
    }

    /**
     * Loads the recent list and then the recommend list, whatever the first outcome. The callback
     * reflects only the recommend request.
     */
    public void fetchRecentList(final BooleanCallback callback) {
        new ModuleProvider().getSellerApi().loadSellerList("/api/v1/seller/recent", true, new ModuleProvider.LogCallback() {
            @Override
            public void info(Object... params) {
                fetchRecommendList(callback);
            }

            @Override
            public void warn(Object... params) {
                fetchRecommendList(callback);
            }
        });
    }

    public void unfavoriteSeller(final String sellerId, final BooleanCallback callback) {
        new ModuleProvider().getSellerApi().removeFavorite(sellerId, new ModuleProvider.LogCallback() {
            @Override
            public void info(Object... params) {
                // The cache and the database are updated only for a seller already in the map. A
                // first param, when present, replaces the memo. The recent and recommend lists are
                // refetched either way.
                SellerInfo seller = sellers.get(sellerId);
                if (seller != null) {
                    seller.isFavorite = "N";

                    if (params.length > 0)
                        seller.memo = (String) params[0];

                    ChatDatabase.getDefault().updateSellerFavorite(seller.usn, "N");
                }

                fetchRecentList(callback);
            }

            @Override
            public void warn(Object... params) {
                callback.onResult(false);
            }
        });
    }

    /**
     * The stored request_seller_time acts as a marker: a cached seller is dropped when its
     * sellerNo differs from it or when its value is null. Keys are collected first and removed
     * after the loop, so the map is not changed while its entrySet is being iterated. The same
     * marker is then passed to the database.
     */
    public void removeStaleSellers() {
        PreferenceStore store = new PreferenceStore(context);
        long prev = store.getLong("request_seller_time", 0);
        List<String> delete = new ArrayList<>();

        for (Map.Entry<String,SellerInfo> c : sellers.entrySet()) {
            SellerInfo sc = c.getValue();

            if (sc != null) {
                if (sc.sellerNo != prev) {
                    delete.add(c.getKey());
                }
            } else {
                delete.add(c.getKey());
            }
        }

        for (String d : delete) {
            sellers.remove(d);
        }

        ChatDatabase db = ChatDatabase.getDefault();
        db.deleteSellerProfilesBefore(prev);
    }

    public void fetchRecentSellers(final BooleanCallback callback) {
        PreferenceStore store = new PreferenceStore(context);
        // Stores the request start time before the chain begins. saveRecentSellers and
        // saveFavoriteSellers read it back as prevTime, and removeStaleSellers uses it as its
        // marker.
        store.putLong("request_seller_time", System.currentTimeMillis());

        // The chain runs recent, then favorite, then recommend. Each step continues even when the
        // one before it fails.
        new ModuleProvider().getSellerApi().loadSellerList("/api/v1/seller/recent", true, new ModuleProvider.LogCallback() {
            @Override
            public void info(Object... params) {
                fetchFavoriteList(callback);
            }

            @Override
            public void warn(Object... params) {
                fetchFavoriteList(callback);
            }
        });
    }

    private void fetchFavoriteList(final BooleanCallback callback) {
        new ModuleProvider().getSellerApi().loadSellerList("/api/v1/seller/favoriteList", false, new ModuleProvider.LogCallback() {
            @Override
            public void info(Object... params) {
                fetchRecommendList(callback);
            }

            @Override
            public void warn(Object... params) {
                fetchRecommendList(callback);
            }
        });
    }

    /**
     * Ends after the recent list. The callback result is that request's own outcome.
     */
    public void fetchRecentOnly(final BooleanCallback callback) {
        new ModuleProvider().getSellerApi().loadSellerList("/api/v1/seller/recent", true, new ModuleProvider.LogCallback() {
            @Override
            public void info(Object... params) {
                callback.onResult(true);
            }

            @Override
            public void warn(Object... params) {
                callback.onResult(false);
            }
        });
    }

    private void fetchRecommendList(final BooleanCallback callback) {
        new ModuleProvider().getSellerApi().loadSellerList("/api/v1/seller/recommend", true, new ModuleProvider.LogCallback() {
            @Override
            public void info(Object... params) {
                callback.onResult(true);
            }

            @Override
            public void warn(Object... params) {
                callback.onResult(false);
            }
        });
    }

    /**
     * Any exception from the preference store is ignored.
     */
    public void saveNotiTocInstalled(boolean ynNotiInstall) {
        try {
            PreferenceStore store = new PreferenceStore(context);
            store.putBoolean("NOTI_TOC_INST_YN", ynNotiInstall);
        } catch (Exception ex) {
        }
    }

    public void saveSetting(String key, String value) {
        try {
            PreferenceStore store = new PreferenceStore(context);
            store.putString(key, value);
        } catch (Exception ex) {
        }
    }

    private enum SortType {
        recent,
        recommend,
        favorite
    }

    /**
     * params[0] is cast to JSONArray without a check. A JSONException discards everything parsed
     * so far and returns an empty list. Because a warn also returns an empty list, the caller
     * cannot tell a failure from a search with no hits.
     */
    public void fetchSellers(String appId, final SellerListCallback callback) {
        new ModuleProvider().getSellerApi().searchSellers(appId, new ModuleProvider.LogCallback() {
            @Override
            public void info(Object... params) {
                ArrayList<SellerInfo> sellers = new ArrayList<>();

                JSONArray rosters = (JSONArray) params[0];
                try {
                    for (int i = 0; i < rosters.length(); ++i) {
                        JSONObject roster = rosters.getJSONObject(i);
                        SellerInfo seller = new SellerInfo();
                        seller.parseJson(roster);
                        sellers.add(seller);
                    }

                } catch (JSONException e) {
                    callback.onResult(new ArrayList<SellerInfo>());
                    return;
                }

                callback.onResult(sellers);
            }

            @Override
            public void warn(Object... params) {
                callback.onResult(new ArrayList<SellerInfo>());
            }
        });
    }

    public void updateSellerStatus(final String sellerId, final String status, final BooleanCallback callback) {
        new ModuleProvider().getSellerApi().setUse(sellerId, status, new ModuleProvider.LogCallback() {
            @Override
            public void info(Object... params) {
                callback.onResult(true);
            }

            @Override
            public void warn(Object... params) {
                callback.onResult(false);
            }
        });
    }

    /**
     * Sorts the given raw list in place, ascending by the chosen time, so the oldest comes first.
     * For example, recentTime values 200, 100, 300 end up as 100, 200, 300.
     */
    public void sortSellers(List seller, final SortType sortType) {
        Collections.sort(seller, new Comparator<SellerInfo>() {
            public int compare(SellerInfo s1, SellerInfo s2) {
                long time1 = 0;
                long time2 = 0;

                switch (sortType) {
                    case favorite:
                        time1 = s1.favoriteTime;
                        time2 = s2.favoriteTime;
                        break;

                    case recent:
                        time1 = s1.recentTime;
                        time2 = s2.recentTime;
                        break;

                    case recommend:
                        time1 = s1.recommendTime;
                        time2 = s2.recommendTime;
                        break;
                }

                if (time1 < time2) return -1;
                if (time1 > time2) return 1;
                return 0;
            }
        });
    }

    /**
     * An unknown seller is ignored. Otherwise the label is written to memory and then to the
     * database under sellerId.
     */
    void setSellerLabel(String sellerId, String label) {
        SellerInfo seller = sellers.get(sellerId);
        if (seller == null) return;
        seller.display = label;
        ChatDatabase db = ChatDatabase.getDefault();
        db.updateSellerDisplay(sellerId, label);
    }

    /**
     * The value persisted is seller.prodList after setProdList has processed the raw string, and
     * it is keyed by usn.
     */
    public void setProdList(String sellerId, String products) {
        SellerInfo seller = getSeller(sellerId);
        if (seller == null) return;
        seller.setProdList(products);

        ChatDatabase db = ChatDatabase.getDefault();
        db.updateSellerProdList(seller.usn, seller.prodList);
    }


    /**
     * Sets the limit back to the seller's issueTime in memory and in the database. An unknown id
     * does nothing.
     */
    public void resetSellerTime(String sellerId) {
        SellerInfo sellerInfo = sellers.get(sellerId);
        if (sellerInfo != null) {
            sellerInfo.issueTimeLimit = sellerInfo.issueTime;

            ChatDatabase db = ChatDatabase.getDefault();
            db.updateSellerEnterTime(sellerId, sellerInfo.issueTimeLimit);
        }
    }

    public void favoriteSeller(final String sellerId, String memo, final BooleanCallback callback) {
        new ModuleProvider().getSellerApi().addFavorite(sellerId, memo, new ModuleProvider.LogCallback() {
            @Override
            public void info(Object... params) {
                // isRecent is read before any flag changes, and it decides which chain
                // fetchFavorites runs: a recent seller reloads only the recent list, and any other
                // seller reloads the recommend list. In memory the seller becomes favorite and
                // loses recommend, but only the favorite flag is written to the database.
                SellerInfo seller = sellers.get(sellerId);
                boolean isRecentSeller = (seller != null && "Y".equals(seller.isRecent));

                if (seller != null) {
                    seller.isFavorite = "Y";
                    seller.isRecommend = "N";

                    ChatDatabase chatDB = ChatDatabase.getDefault();
                    chatDB.updateSellerFavorite(seller.usn, "Y");
                }

                fetchFavorites(callback, isRecentSeller);
            }

            @Override
            public void warn(Object... params) {
                callback.onResult(false);
            }
        });
    }

    /**
     * The largest issueTime among cached sellers, or 0 when the map is empty.
     */
    public long getLatestTime() {
        long maxTime = 0;

        for (Map.Entry<String, SellerInfo> c : sellers.entrySet()) {
            if (c.getValue().issueTime > maxTime) {
                maxTime = c.getValue().issueTime;
            }
        }
        return maxTime;
    }

    public ArrayList<SellerInfo> getRecentSellers() {
        ArrayList<SellerInfo> data = new ArrayList<>();
        // Returns an empty list before loadCaches has run. The NullPointerException catch skips
        // null entries, and the result is sorted oldest recent time first.
        if (sellers == null) return data;

        for (Map.Entry<String, SellerInfo> c : sellers.entrySet()) {
            try {
                if ("Y".equals(c.getValue().isRecent)) {
                    data.add(c.getValue());
                }
            } catch(NullPointerException e) {
                // do nothing
            }
        }

        sortSellers(data, SellerManager.SortType.recent);
        return data;
    }

    public SellerInfo getSeller(String sellerId) {
        return sellers.get(sellerId);
    }

    public ArrayList<SellerInfo> getFavoriteOrRecommendedSellers(boolean isFavorite) {
        ArrayList<SellerInfo> data = new ArrayList<>();
        if (sellers == null) return data;

        if (isFavorite) {
            for (Map.Entry<String, SellerInfo> c : sellers.entrySet()) {
                try {
                    // Sellers whose display is "N" are left out. A null display throws, the catch
                    // skips that entry, and only a flag that is exactly "Y" counts.
                    if (!c.getValue().display.equals("N") && !TextUtils.isEmpty(c.getValue().isFavorite)) {
                        if (c.getValue().isFavorite.equals("Y")) {
                            data.add(c.getValue());
                        }
                    }

                } catch(NullPointerException e) {
                    // do nothing
                }
            }
        } else {
            for (Map.Entry<String, SellerInfo> c : sellers.entrySet()) {
                try {
                    if (!c.getValue().display.equals("N") && !TextUtils.isEmpty(c.getValue().isRecommend)) {
                        if (c.getValue().isRecommend.equals("Y")) {
                            data.add(c.getValue());
                        }
                    }
                } catch(NullPointerException ignore) {
                    // do nothing
                }
            }
        }

        // Favorites are sorted by favoriteTime and recommended sellers by recommendTime, both
        // ascending.
        sortSellers(data, isFavorite ? SellerManager.SortType.favorite : SellerManager.SortType.recommend);
        return data;
    }

    /**
     * Both outcomes pass the raw params array through, so the callback has to inspect it to tell
     * success from failure.
     */
    public void loadSellerCategories(final ObjectCallback callback) {
        new ModuleProvider().getSellerApi().fetchCategories(ChatConfig.getIdentifier(), new ModuleProvider.LogCallback() {
            @Override
            public void info(Object... params) {
                callback.onResult(params);
            }

            @Override
            public void warn(Object... params) {
                callback.onResult(params);
            }
        });
    }

    public void fetchSeller(String sellerId, String memo, final SellerCallback callback) {
        // Fetches without marking the seller recent and without favorite or recommend times.
        fetchSellerDetailAndCallback(sellerId, memo, "N", null, null, callback);
    }

    public void fetchSellerDetailAndCallback(final String sellerId, String memo, String setRecent, Long favorite, Long recommend, final SellerCallback callback) {
        // A null or empty id returns without ever calling back.
        if (TextUtils.isEmpty(sellerId))
            return;

        new ModuleProvider().getSellerApi().fetchSellerInfo(sellerId, memo, setRecent, favorite, recommend, new ModuleProvider.LogCallback() {
            @Override
            public void info(Object... params) {
                // Both paths return whatever the map holds for the id once the request finishes.
                // This can be null, for example when the id is not cached.
                callback.onResult(sellers.get(sellerId));
            }

            @Override
            public void warn(Object... params) {
                callback.onResult(sellers.get(sellerId));
            }
        });
    }

    /**
     * 판매자 리스트 업데이트
     */
    public void loadCaches() {
        // The old maps are emptied before being replaced with fresh maps from the database. Anyone
        // still holding the old maps sees them empty.
        clearCache();
        sellers = ChatDatabase.getInstance(context).getNonCustomSellers();
        cachedSellers = ChatDatabase.getInstance(context).getCustomSellers();
    }

    /**
     * Clears the flag on every cached seller, then runs the matching bulk clear in the database.
     * The two sibling methods below do the same for recent and recommend.
     */
    public void clearFavoriteFlags() {
        for (Map.Entry<String, SellerInfo> c : sellers.entrySet()) {
            SellerInfo sc = c.getValue();
            if (sc != null) {
                sc.isFavorite = "N";
            }
        }
        ChatDatabase db = ChatDatabase.getDefault();
        db.clearFavorites();
    }

    public void clearRecentFlags() {
        for (Map.Entry<String, SellerInfo> c : sellers.entrySet()) {
            SellerInfo sc = c.getValue();
            if (sc != null) {
                sc.isRecent = "N";
            }
        }

        ChatDatabase db = ChatDatabase.getDefault();
        db.clearRecent();
    }

    public void clearRecommendFlags() {
        for (Map.Entry<String, SellerInfo> c : sellers.entrySet()) {
            SellerInfo sc = c.getValue();
            if (sc != null) {
                sc.isRecommend = "N";
            }
        }

        ChatDatabase db = ChatDatabase.getDefault();
        db.clearRecommend();
    }

    /**
     * The server JSON is parsed fresh, but the cached display, isRecommend and isRecent values are
     * kept over the parsed ones. The database receives the unmerged JSON, and issueTimeLimit keeps
     * the cached value, or 0 for a new seller.
     */
    public SellerInfo updateSeller(JSONObject jsonObject) {
        SellerInfo seller = new SellerInfo();
        seller.parseJson(jsonObject);

        if (sellers.containsKey(seller.usn)) {
            SellerInfo heldSeller = sellers.get(seller.usn);
            seller.display = heldSeller.display;
            seller.isRecommend = heldSeller.isRecommend;
            seller.isRecent = heldSeller.isRecent;
        }

        ChatDatabase db = ChatDatabase.getInstance(context);
        db.saveSellerFromJson(jsonObject, false);
        seller.issueTimeLimit = getSellerTimestamp(seller.usn);

        putSeller(seller);
        return seller;
    }

    /**
     * isRecommend true means the array holds favorites: favorite flags are cleared and each entry
     * is marked favorite with favorite_time set to now. False means recommended sellers: recommend
     * flags are cleared and recommend_time is set. The clearing happens even for a null or empty
     * array, so an empty response empties that category. A JSONException stops the loop, and
     * entries saved before it remain.
     */
    public void saveFavoriteSellers(JSONArray favorites, boolean isRecommend) {
        try {
            if (isRecommend) {
                clearFavoriteFlags();
            } else {
                clearRecommendFlags();
            }

            if (favorites == null || favorites.length() == 0)
                return;

            PreferenceStore store = new PreferenceStore(context);
            long prevTime = store.getLong("request_seller_time", 0);

            for (int i = 0; i < favorites.length(); i++) {
                JSONObject fav = favorites.getJSONObject(i);
                fav.put("display", "Y");
                fav.put("is_favorite", isRecommend ? "Y" : "N");
                fav.put("is_recommend", isRecommend ? "N" : "Y");

                if (isRecommend) {
                    fav.put("favorite_time", System.currentTimeMillis());
                } else {
                    fav.put("recommend_time", System.currentTimeMillis());
                }

                ChatDatabase db = ChatDatabase.getInstance(context);
                SellerInfo seller = db.saveSellerProfile(fav, prevTime, true);
                seller.issueTimeLimit = getSellerTimestamp(seller.usn);
                putSeller(seller);
            }
        } catch (JSONException e) {
        }
    }

    /**
     * A new id is inserted. An existing one is updated in place with copyFrom, so other holders of
     * that SellerInfo object see the new data.
     */
    public void putSeller(SellerInfo seller) {
        if (!sellers.containsKey(seller.usn)) {
            sellers.put(seller.usn, seller);
        } else {
            SellerInfo dest = sellers.get(seller.usn);
            dest.copyFrom(seller);
        }
    }

    /**
     * Same pattern as saveFavoriteSellers for the recent category. Recent flags are cleared first,
     * and each entry is saved with is_recent "Y" and recent_time set to now.
     */
    public void saveRecentSellers(JSONArray sellerRecentList) {
        try {
            clearRecentFlags();

            if (sellerRecentList == null || sellerRecentList.length() == 0)
                return;

            PreferenceStore store = new PreferenceStore(context);
            long prevTime = store.getLong("request_seller_time", 0);

            for (int i = 0; i < sellerRecentList.length(); i++) {
                JSONObject roster = sellerRecentList.getJSONObject(i);
                roster.put("display", "Y");
                roster.put("is_recent", "Y");
                roster.put("recent_time", System.currentTimeMillis());

                ChatDatabase db = ChatDatabase.getInstance(context);
                SellerInfo seller = db.saveSellerProfile(roster, prevTime, true);
                seller.issueTimeLimit = getSellerTimestamp(seller.usn);
                putSeller(seller);
            }
        } catch (JSONException e) {
        }
    }

    /**
     * Returns true when the value is unset or the read throws.
     */
    public boolean isTocNotified() {
        try {
            PreferenceStore store = new PreferenceStore(context);
            return store.getBoolean("NOTI_TOC_INST_YN", true);
        } catch (Exception ignored) {
            return true;
        }
    }

    /**
     * One of two preference keys is chosen, depending on whether it is the weekend or saturday is
     * passed. The stored "start-end" string is split on "-", and both halves are parsed as times
     * of day. The start is inclusive and the end exclusive, so a now equal to the end counts as
     * outside. A missing value, fewer than two parts or any exception gives false. The current
     * time comes from SessionSync's elapsed value, not the device clock.
     */
    public boolean isSellerVisible(boolean saturday) {
        try {
            PreferenceStore store = new PreferenceStore(context);

            boolean weekend = (DateUtil.isWeekend() || saturday);
            String key = weekend ? "00000111" : "11111000";
            String timeString = store.getString(key, "");
            if (TextHelper.isEmpty(timeString)) {
                return false;
            }

            String[] parts = timeString.split("-");
            if (parts == null || parts.length <= 1) {
                return false;
            }

            long startTime = DateUtil.parseTimeOfDay(parts[0]);
            long endTime = DateUtil.parseTimeOfDay(parts[1]);
            long now = DateUtil.timeOfDayMillis(SessionSync.getInstance().getElapsed());
            return (now >= startTime && now < endTime);
        } catch (Exception ignored) {
            return false;
        }
    }

    /**
     * Passes the key and callback straight to the option-list request, with no caching.
     */
    public void fetchSellerByKey(String sellerKey, ModuleProvider.LogCallback callback) {
        new ModuleProvider().getSellerApi().fetchOptionList(sellerKey, callback);
    }

    public interface SellerListCallback {
        void onResult(ArrayList<SellerInfo> sellers);
    }

    public interface BooleanCallback {
        void onResult(boolean result);
    }
    public interface ObjectCallback {
        void onResult(Object... result);
    }
    public interface SellerCallback {
        void onResult(SellerInfo result);
    }

}
