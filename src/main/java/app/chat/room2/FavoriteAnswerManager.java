/*
 * Keeps a local copy of the seller's saved quick-reply answers, keyed by answer number and ordered
 * from highest number to lowest. Every successful add, list, modify and remove on the server is
 * copied into it. Each operation calls the seller API with a LogCallback, where info carries the
 * server result and warn means failure, and then reports to the caller's ResultCallback. One
 * shared instance holds the map, so getFavoriteAnswers returns whatever the last load and later
 * edits left in it.
 */
package app.chat.room2;

import android.content.Context;

import app.core.ModuleProvider;
import app.res.ResourceIds;

import com.skplanet.ec2sdk.data.ChatData.FaqEntry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FavoriteAnswerManager {
    private static volatile FavoriteAnswerManager instance;
    private Context context;
    /**
     * The reverse-order TreeMap makes values() run by descending number. For example, numbers 3, 7
     * and 5 come out as 7, 5, 3. Putting an existing number replaces that entry.
     */
    private Map<Integer, FaqEntry> favoriteAnswers = new TreeMap<>(Collections.reverseOrder());

    /**
     * Lazy double-checked creation. The context from the first call is kept for the life of the
     * instance, and later contexts are ignored.
     */
    public static FavoriteAnswerManager getInstance(Context context) {
        if (instance == null) {
            synchronized (SellerManager.class) {
                if (instance == null) {
                    instance = new FavoriteAnswerManager(context);
                }
            }
        }
        return instance;
    }

    private FavoriteAnswerManager(Context context) {
        this.context = context;
    }

    public void registerFavoriteAnswer(String content, final ResultCallback callback) {
        // This local limit check runs before any network call. It counts only what is cached, so
        // it relies on an earlier load to be accurate.
        if (favoriteAnswers.size() >= 100) {
            callback.onFailure(context.getString(ResourceIds.tp_register_favorite_answer_max_count_alert));
            return;
        }

        new ModuleProvider().getSellerApi().addAnswer(content, new ModuleProvider.LogCallback() {
            @Override
            public void info(Object... params) {
                // Default message, kept when params is empty or holds neither a FaqEntry nor an
                // Integer.
                String message = context.getString(ResourceIds.tp_register_favorite_answer_regist_fail);

                if (params.length > 0) {

                    if (params[0] instanceof FaqEntry) {
                        FaqEntry faq = (FaqEntry) params[0];
                        favoriteAnswers.put(faq.number, faq);

                        callback.onSuccess(faq);
                        return;

                    } else if (params[0] instanceof Integer) {
                        int errorCode = (int) params[0];

                        // A 403 maps to the max-count alert and a 406 to the filter alert. Any
                        // other code keeps the generic failure message.
                        switch (errorCode) {
                            case 403:
                                message = context.getString(ResourceIds.tp_register_favorite_answer_max_count_alert);
                                break;

                            case 406:
                                message = context.getString(ResourceIds.tp_register_favorite_answer_filter_alert);
                                break;
                        }
                        callback.onFailure(message);
                        return;
                    }
                }
                callback.onFailure(message);
            }

            @Override
            public void warn(Object... params) {
                callback.onFailure(context.getString(ResourceIds.tp_register_favorite_answer_regist_fail));
            }
        });
    }

    public void loadFavoriteAnswers(final ResultCallback callback) {
        new ModuleProvider().getSellerApi().fetchAnswerList(new ModuleProvider.LogCallback() {
            @Override
            public void info(Object... params) {
                if (params.length > 0) {
                    if (params[0] instanceof JSONArray) {
                        // The map is cleared only once a JSONArray arrives, so a warn or an
                        // unexpected response leaves the old cache as it was.
                        favoriteAnswers.clear();
                        JSONArray answers = (JSONArray) params[0];

                        for (int i = 0; i < answers.length(); i++) {
                            try {
                                JSONObject answer = answers.getJSONObject(i);

                                FaqEntry faq = new FaqEntry();
                                // An element whose parseJson returns false is skipped, and the
                                // rest still load.
                                if (faq.parseJson(answer)) {
                                    favoriteAnswers.put(faq.number, faq);
                                }
                            } catch (JSONException e) {
                                // A JSONException on any element stops the load. Entries parsed
                                // before it stay in the freshly cleared map.
                                callback.onFailure();
                                return;
                            }
                        }

                        // The result is built from the map values, so it is in descending number
                        // order.
                        callback.onSuccess(new JSONArray(favoriteAnswers.values()));
                        return;
                    }
                }
                callback.onFailure();
            }

            @Override
            public void warn(Object... params) {
                callback.onFailure();
            }
        });
    }

    public void updateFavoriteAnswer(final FaqEntry faq, final ResultCallback callback) {
        // Sends the argument's number and text, but caches only the FaqEntry the server returns.
        new ModuleProvider().getSellerApi().modifyAnswer(faq.number, faq.answer, new ModuleProvider.LogCallback() {
            @Override
            public void info(Object... params) {
                if (params.length > 0) {
                    if (params[0] instanceof FaqEntry) {
                        FaqEntry faq = (FaqEntry) params[0];
                        favoriteAnswers.put(faq.number, faq);
                        callback.onSuccess(faq);
                        return;
                    }
                }
                callback.onFailure();
            }

            @Override
            public void warn(Object... params) {
                callback.onFailure();
            }
        });
    }

    public void deleteFavoriteAnswer(final FaqEntry faq, final ResultCallback callback) {
        new ModuleProvider().getSellerApi().removeAnswer(faq.number, new ModuleProvider.LogCallback() {
            @Override
            public void info(Object... params) {
                // Any info response counts as success, whatever its params. The entry is removed
                // by the argument's number.
                favoriteAnswers.remove(faq.number);
                callback.onSuccess();
            }

            @Override
            public void warn(Object... params) {
                callback.onFailure();
            }
        });
    }

    public ArrayList<FaqEntry> getFavoriteAnswers() {
        // Returns a new list, so changing the list leaves the map alone, but the FaqEntry objects
        // are shared.
        return new ArrayList<>(favoriteAnswers.values());
    }

    /**
     * Successes carry a FaqEntry, a JSONArray or nothing, depending on the operation. Failures
     * carry a message string or nothing.
     */
    public interface ResultCallback {
        void onSuccess(Object... param);
        void onFailure(Object... param);
    }
}
