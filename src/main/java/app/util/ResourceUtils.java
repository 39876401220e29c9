package app.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import app.res.ChatConfig;

public class ResourceUtils {
    /**
     * Returns null without a context or when the resource does not exist.
     */
    public static Drawable loadDrawable(int resId) {
        Context context = ChatConfig.getContext();
        if (context == null) {
            return null;
        }
        try {
            return ContextCompat.getDrawable(context, resId);
        } catch (Resources.NotFoundException e) {
            return null;
        }
    }
}
