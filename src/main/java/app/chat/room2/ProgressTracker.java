/*
 * Keeps the latest progress value for each string id and forwards each update to the listener
 * registered for that id. Once an id reaches 100, its value is frozen until clearAll.
 */
package app.chat.room2;

import java.util.LinkedHashMap;

public class ProgressTracker {

    private static ProgressTracker __instance = null;
    LinkedHashMap<String, Integer> __progressesMap = new LinkedHashMap<String, Integer>();
    LinkedHashMap<String, ProgressListener> __listenersMap = new LinkedHashMap<String, ProgressListener>();

    /**
     * @return the singleton instance.
     */
    public static synchronized ProgressTracker getInstance() {
        if (__instance == null) {
            __instance = new ProgressTracker();
        }
        return __instance;
    }

    public void addListener(String id, ProgressListener listener) {
        __listenersMap.put(id, listener);
    }

    public void clearAll() {
        if (__listenersMap != null)
            __listenersMap.clear();
        if (__progressesMap != null)
            __progressesMap.clear();
    }

    public void complete(String id) {
        ProgressListener listener = __listenersMap.get(id);
        // A listener must be registered for the id before complete is called, because the lookup
        // result is used directly.
        listener.onComplete();
    }

    public int getProgress(String id) {
        if (!__progressesMap.containsKey(id)) {
            return 0;
        } else {
            return __progressesMap.get(id);
        }
    }

    public void removeListener(String id) {
        __listenersMap.remove(id);
    }

    public void set(String id, Integer progress) {
        // Example: set(a, 40) stores and reports 40; after set(a, 100), a later set(a, 0) is
        // ignored and reports nothing. Values are stored even when no listener is registered, so
        // getProgress still sees them.
        if (__progressesMap.containsKey(id) && __progressesMap.get(id) == 100) {
            return;
        }

        __progressesMap.put(id, progress);
        if (true == __listenersMap.containsKey(id)) {
            __listenersMap.get(id).onProgress(progress);
        }
    }

    public interface ProgressListener {
        void onProgress(int progress);

        void onComplete();
    }

}
