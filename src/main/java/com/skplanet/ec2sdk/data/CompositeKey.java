/*
 * Joins a prefix and a suffix into one key string; for example, "a" and "b" become "a_b".
 */
package com.skplanet.ec2sdk.data;

import android.text.TextUtils;

public class CompositeKey {
    private String prefix;
    private String suffix;

    public String getPrefix() {
        return TextUtils.isEmpty(prefix) ? "" : prefix;
    }

    public String getKey() {
        // Returns empty text unless both parts are non-empty.
        return (TextUtils.isEmpty(prefix) || TextUtils.isEmpty(suffix)) ? "" : prefix + "_" + suffix;
    }

    public void setSuffix(String suffix) {
        this.suffix = suffix;
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }
}
