/*
 * Base state for rendered components: an id, an index, a weak parent reference and flags stored in
 * a static map shared by every instance. Flag keys join the id or the index with a suffix, so
 * components with the same id share flags, and a write is skipped when its key prefix would be
 * empty.
 */
package com.skplanet.ec2sdk.cux;

import android.text.TextUtils;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;

public class ComponentBase {
    static ConcurrentHashMap<String, Object> objectCache;
    /**
     * Created lazily by getEnabledFlags and emptied by ComponentCache.clearCaches; for id "banner"
     * the enable key is "banner_enable".
     */
    static ConcurrentHashMap<String, Boolean> enabledFlags;
    String id;
    Integer index;
    WeakReference<ViewGroup> parentRef;
    HashMap<String, Integer> loadCounts = new HashMap();
    private boolean suppressed = false;

    private ConcurrentHashMap<String, Boolean> getEnabledFlags() {
        if (enabledFlags == null) {
            enabledFlags = new ConcurrentHashMap();
        }
        return enabledFlags;
    }

    protected String getId() {
        return TextUtils.isEmpty(this.id) ? "" : this.id;
    }

    protected String getIndexString() {
        // Requires setIndex to have been called with a non-null value.
        return this.index.toString();
    }

    boolean isEnabled() {
        // False when the id is empty or no enable flag was stored; otherwise the stored value.
        return getId().isEmpty() || !getEnabledFlags().containsKey(new StringBuilder().append(getId()).append("_enable").toString()) ? false : getEnabledFlags().get(getId() + "_enable");
    }

    boolean isSuppressed() {
        return this.suppressed;
    }

    void setEnabled(boolean value) {
        if (!getId().isEmpty()) {
            getEnabledFlags().put(getId() + "_enable", value);
        }
    }

    void setLoadFlag(boolean value) {
        if (!getId().isEmpty()) {
            getEnabledFlags().put(getId() + "_load", value);
        }
    }

    void setLoaded(boolean value) {
        if (!getIndexString().isEmpty()) {
            getEnabledFlags().put(getIndexString() + "_loaded", value);
        }
    }

    void setId(String value) {
        this.id = value;
    }

    void setSuppressed(boolean b) {
        this.suppressed = b;
    }

    void setIndex(Integer idx) {
        this.index = idx;
    }
}
