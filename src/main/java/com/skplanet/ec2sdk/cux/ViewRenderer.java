/*
 * Draws a component described by JSON into a parent view group held weakly. render first clears
 * the parent through checkEmpty, reads the "Render" map and, for a "View" component, builds a
 * frame holding a ComponentLayout and a bottom shadow strip, then prepares and attaches it.
 * Unknown components or any exception make render return FALSE and drop the parent reference.
 */
package com.skplanet.ec2sdk.cux;

import app.res.DrawableRes2;
import app.util.DimenUtils;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.skplanet.ec2sdk.cux.component.basic.ComponentLayout;
import com.skplanet.ec2sdk.io.json.JsonItem;
import com.skplanet.ec2sdk.io.json.JsonMap;
import com.skplanet.ec2sdk.io.json.JsonObject;
import com.skplanet.ec2sdk.view.smt.TalkPlusHorizontalScrollView;

import java.lang.ref.WeakReference;

public class ViewRenderer extends ComponentCache {
    private Context context;

    public ViewRenderer(Context context, ViewGroup parent) {
        this.context = context;
        // Held weakly so the renderer does not keep the parent alive; each use checks get() for
        // null.
        parentRef = new WeakReference(parent);
    }

    private void addChild(ViewGroup parent, View child) {
        // Nothing is added while suppressed, or when either view is missing.
        if (!isSuppressed()) {
            if (parent != null) {
                if (child != null) {
                    parent.addView(child);
                }
            }
        }
    }

    private void attachView(ViewGroup child) {
        // Scroll views are given the suppressed state and the id before being added.
        if (child instanceof TalkPlusHorizontalScrollView) {
            ((TalkPlusHorizontalScrollView) child).dispatchLayout(isSuppressed(), getId());
        }
        if (parentRef.get() != null) {
            addChild(parentRef.get(), child);
        }
    }

    private Boolean checkEmpty() {
        // Children are removed only when not suppressed, and the suppressed flag is reset only
        // once the parent has no children; each path returns FALSE, so render goes on to draw.
        if (parentRef.get() != null) {
            if (!isSuppressed()) {
                DimenUtils.clearChildren(parentRef.get());
            }
            if (parentRef.get().getChildCount() != 0) {
                return Boolean.FALSE;
            }
            setSuppressed(false);
        }
        return Boolean.FALSE;
    }

    private void prepare(ViewGroup child) {
        if (child instanceof TalkPlusHorizontalScrollView) {
            ((TalkPlusHorizontalScrollView) child).prepareLayout(index);
        }
    }

    public Boolean render(JsonMap obj, Boolean overflow) {
        Boolean result = Boolean.TRUE;
        try {
            if (checkEmpty()) {
                result = Boolean.TRUE;
                return result;
            }

            JsonObject view = obj.getMap("Render");
            // Without a context nothing is drawn, yet the call reports TRUE.
            if (context == null) {
                result = Boolean.TRUE;
                return result;
            }

            // A null component name throws here and ends in the catch block, giving FALSE.
            switch (view.getString("Component")) {
                case "View":
                    FrameLayout frame = new FrameLayout(context);
                    frame.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

                    ComponentLayout component = new ComponentLayout(context);
                    component.setup(view, id, 250, 0, true);
                    frame.addView(component);

                    FrameLayout shadow = new FrameLayout(context);
                    // The shadow matches the component's 250 width and sits along the frame's
                    // bottom edge, drawn over the component because it is added after it.
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int) DimenUtils.toPixels("250"), (int) DimenUtils.toPixels("5dp"));
                    params.gravity = Gravity.BOTTOM;
                    shadow.setLayoutParams(params);
                    shadow.setBackgroundResource(DrawableRes2.cux_shadow_bottom);
                    frame.addView(shadow);

                    // prepare passes the index before attachView dispatches layout and adds the
                    // frame to the parent.
                    prepare(frame);
                    attachView(frame);
                    break;
                default:
                    result = Boolean.FALSE;
                    parentRef = null;
                    break;
            }

        } catch (Exception e) {
            e.printStackTrace();
            result = Boolean.FALSE;
            parentRef = null;
        }
        return result;
    }

    Boolean renderNode(JsonItem node) {
        // Same as render with overflow false, for a node read as a JSON map.
        return render(node.asMap(), false);
    }
}
