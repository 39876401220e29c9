/*
 * Shows a like button whose pressed or plain background comes from a JSON component, and reports
 * it through InputAction. parse fills the ids and state, lets a value already held in ToggleStore
 * for the same view id override the JSON state, and redraws the background. getAction and getInput
 * build the JSON the caller sends: the like id, and the inverted state under tag_id. A layout
 * listener, registered while the view is attached, widens the parent's touch area around the
 * button after every layout pass.
 */
package com.skplanet.ec2sdk.view.smt;

import app.res.DrawableRes2;
import app.chat.room2.ToggleStore;
import app.util.ViewUtils;
import com.skplanet.ec2sdk.io.json.JsonObject;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;

import androidx.annotation.Keep;

public class LikeView extends ImageButton implements InputAction {

    /**
     * "n" selects the plain background in updateButton; any other value selects the pressed one.
     */
    String state = "n";
    String tag_id = "";
    String uuid = "";
    String likeId = "";
    String viewId = "";

    /**
     * Pixels added to each side of the hit rect; every layout pass replaces it with 30dp converted
     * to pixels.
     */
    int touchOutArea = 50;

    @Keep
    public LikeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    @Keep
    public LikeView(Context context) {
        // The delegated constructor already ran init; calling it again first removes the listener,
        // so it stays registered once.
        this(context, null);

        init();
    }

    /**
     * Remove before add, so repeated calls from both constructors and from every attach leave one
     * registration.
     */
    private void init() {
        if (Build.VERSION.SDK_INT >= 16) {
            getViewTreeObserver().removeOnGlobalLayoutListener(mOnGlobalLayoutListener);
        } else {
            getViewTreeObserver().removeGlobalOnLayoutListener(mOnGlobalLayoutListener);
        }

        getViewTreeObserver().addOnGlobalLayoutListener(mOnGlobalLayoutListener);
    }

    // Extends the parent's touch area for this button by touchOutArea on every side.
    private void setTouchDelegate() {
        Rect delegateArea = new Rect();

        // The hit rect is in the parent's coordinates, as the parent's TouchDelegate needs; e.g.
        // (10,10,60,60) grown by 50 becomes (-40,-40,110,110).
        this.getHitRect(delegateArea);
        delegateArea.left -= touchOutArea;
        delegateArea.top -= touchOutArea;
        delegateArea.bottom += touchOutArea;
        delegateArea.right += touchOutArea;
        TouchDelegate delegate = new TouchDelegate(delegateArea, this);

        // A parent holds a single TouchDelegate, so this replaces any delegate already set on it.
        if (View.class.isInstance(this.getParent()))
            ((View) this.getParent()).setTouchDelegate(delegate);
    }

    private void updateButton() {
        setBackgroundResource(state.equals("n") ? DrawableRes2.bt_like : DrawableRes2.bt_like_press);
    }

    @Override
    public JsonObject getAction() {
        JsonObject action = new JsonObject();
        action.putString("comp", "like");
        action.putString("like_id", likeId);

        return action;
    }

    @Override
    public JsonObject getInput() {
        JsonObject input = new JsonObject();
        // Reports the current state passed through ToggleStore.invert, keyed by tag_id.
        input.putString(tag_id, ToggleStore.getInstance().invert(state));
        return input;
    }

    public String getLikeId() {
        return likeId;
    }

    public String getTagId() {
        return tag_id;
    }

    public String getViewId() {
        return viewId;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        init();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Matches the removal in init, so the listener is dropped when the view leaves the window.
        if (Build.VERSION.SDK_INT >= 16) {
            getViewTreeObserver().removeOnGlobalLayoutListener(mOnGlobalLayoutListener);
        } else {
            getViewTreeObserver().removeGlobalOnLayoutListener(mOnGlobalLayoutListener);
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    public void parse(JsonObject comp, String msgId) {
        try {
            // Missing keys fall back to state "n" and empty ids.
            state = comp.optString("state", "n");
            tag_id = comp.has("tag_id") ? comp.getString("tag_id") : "";
            likeId = comp.has("like_id") ? comp.getString("like_id") : "";
            uuid = !TextUtils.isEmpty(msgId) ? msgId : "";
            // Joins message and like id, e.g. "m1" and "L7" give "m1_L7"; a null msgId is
            // formatted as "null".
            viewId = String.format("%s_%s", msgId, likeId);

            // A state stored earlier under the same view id wins over the one in the JSON.
            state = ToggleStore.getInstance().getOrDefault(viewId, state);

            updateButton();
        } catch (Exception e) {
            // A failure leaves any fields already assigned and skips updateButton.
            e.printStackTrace();
        }
    }

    ViewTreeObserver.OnGlobalLayoutListener mOnGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            // Recomputed on every global layout, then applied to the parent at once.
            touchOutArea = (int) ViewUtils
              .dpToPx(getContext(), 30.0f);
            setTouchDelegate();
        }
    };
}
