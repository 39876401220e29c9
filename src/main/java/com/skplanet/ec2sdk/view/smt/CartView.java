/*
 * Shows the cart control for one product and swaps it by quantity. A quantity of zero or less
 * shows an add-to-cart or sold-out bar; a positive one shows a minus, count and plus picker. parse
 * reads the product number and tag id, asks CartManager for the quantity and passes it to
 * setValue, which picks the mode and calls switchView. Button clicks go to CartManager keyed by
 * the product number and do not change the shown count; it changes only when setValue is called
 * again. getAction and getInput report the basket component and the quantity keyed by tag id.
 */
package com.skplanet.ec2sdk.view.smt;

import app.res.ColorResources;
import app.res.DrawableRes2;
import app.res.ResourceIds;
import app.res.ViewIds;
import app.chat.room2.CartManager;
import app.chat.span.CornerHighlight;
import app.util.DimenUtils;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.IdRes;
import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.skplanet.ec2sdk.io.json.JsonObject;
import com.skplanet.ec2sdk.view.TpClickEffectLayout;

public class CartView extends FrameLayout implements View.OnClickListener, InputAction {

    /**
     * mCartEmptyView and mCartPicker are built once in init and reattached by switchView, which
     * keeps only one of them as a child at a time.
     */
    TpClickEffectLayout mCartEmptyView;
    LinearLayout mCartPicker;
    TextView mCartTextView;
    ImageButton mDecrementButton;
    TextView mCartValueTextView;
    ImageButton mIncrementButton;

    Animation mVisibleAnimation;

    /**
     * In dp; makePickerButton scales it to pixels.
     */
    final int PICKER_BUTTON_WIDTH = 40;

    /**
     * Background variant set by parse. 0 picks the _2 drawables plus a bottom-left corner
     * highlight; any other value picks the _3 drawables.
     */
    private int mIndex;

    private Context mContext;
    private String mTagId;
    private String mBasketId;
    private int mValue = 0;

    /**
     * Starts at none, which setValue never requests, so the first setValue always attaches a
     * child.
     */
    private VIEW_MODE mCurrentViewMode = VIEW_MODE.none;

    private enum VIEW_MODE {
        cart, count, etc, none
    }

    @Keep
    public CartView(@NonNull Context context) {
        this(context, null);
    }

    @Keep
    public CartView(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs);

        mIndex = 0;

        mContext = context;
        init();
    }

    private int getCartPickerBackgroundRes() {
        return mIndex == 0 ? DrawableRes2.bg_bubble_cart_picker_2 : DrawableRes2.bg_bubble_cart_picker_3;
    }

    private int getEmptyViewBackgroundRes() {
        return mIndex == 0 ? DrawableRes2.bg_bubble_bottom_2 : DrawableRes2.bg_bubble_bottom_3;
    }

    private void init() {
        initCartEmptyView();
        initCartPicker();

        // Fades from 30% to full opacity over 200 ms, replayed on each actual mode change.
        mVisibleAnimation = new AlphaAnimation(0.3f, 1.0f);
        mVisibleAnimation.setDuration(200);
    }

    private void initCartEmptyView() {
        mCartEmptyView = new TpClickEffectLayout(mContext);
        mCartEmptyView.setClickable(true);
        mCartEmptyView.setLayoutParams(makeLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mCartEmptyView.setOrientation(LinearLayout.VERTICAL);
        mCartEmptyView.setGravity(Gravity.CENTER);
        // The initial _3 background lasts until parse applies the one for the index.
        mCartEmptyView.setBackgroundResource(DrawableRes2.bg_bubble_bottom_3);
        mCartEmptyView.setId(ViewIds.tp_add_to_cart);
        mCartEmptyView.setOnClickListener(this);
        mCartEmptyView.setEffectBounds(0, 0, 0, DimenUtils.scale(1));

        mCartTextView = new TextView(mContext);
        mCartTextView.setLayoutParams(makeLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mCartTextView.setGravity(Gravity.CENTER);
        setTextColor(mCartTextView, ColorResources.tp_basket_text);

        mCartEmptyView.addView(mCartTextView);
    }

    private void initCartPicker() {
        mCartPicker = new LinearLayout(mContext);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        mCartPicker.setLayoutParams(layoutParams);
        mCartPicker.setBackgroundResource(DrawableRes2.bg_bubble_cart_picker_3);

        mDecrementButton = makePickerButton(DrawableRes2.tp_pui_minus, ViewIds.tp_decrement);
        mCartPicker.addView(mDecrementButton);

        mCartValueTextView = makePickerValueView();
        mCartPicker.addView(mCartValueTextView);

        mIncrementButton = makePickerButton(DrawableRes2.tp_pui_plus, ViewIds.tp_increment);
        mCartPicker.addView(mIncrementButton);

    }

    private ViewGroup.LayoutParams makeLayoutParams(final int width, final int height) {
        return new ViewGroup.LayoutParams(width, height);
    }

    private ImageButton makePickerButton(@DrawableRes int imageID, @IdRes int viewID) {
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(DimenUtils.scaleFor(getContext(), PICKER_BUTTON_WIDTH), ViewGroup.LayoutParams.MATCH_PARENT);

        ImageButton button = new ImageButton(mContext);
        button.setLayoutParams(layoutParams);
        button.setBackgroundResource(DrawableRes2.tp_btn_bg_transparent);
        button.setImageResource(imageID);
        button.setId(viewID);
        button.setOnClickListener(this);
        return button;
    }

    private TextView makePickerValueView() {
        TextView textView;
        // Zero width with weight 1 lets the count fill the space between the two fixed-width
        // buttons.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.weight = 1;

        textView = new TextView(mContext);
        textView.setLayoutParams(layoutParams);
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        textView.setTypeface(Typeface.DEFAULT_BOLD);
        setTextColor(textView, ColorResources.tp_white);
        return textView;
    }

    private void setCartEmptyViewBackground() {
        mCartEmptyView.setBackgroundResource(getEmptyViewBackgroundRes());
        if (mIndex == 0) {
            // Only index 0 gets the corner effect, matching its _2 background.
            mCartEmptyView.applyEffect(CornerHighlight.Corner.bottom_left, DimenUtils.scale(10));
        }
    }

    private void setCartPickerBackground() {
        mCartPicker.setBackgroundResource(getCartPickerBackgroundRes());
    }

    /**
     * Only cart and etc set text; count and none leave it unchanged, because in count mode the
     * text view is not attached.
     */
    private void setCartText(VIEW_MODE mode) {
        switch (mode) {
            case cart:
                mCartTextView.setText(getResources().getString(ResourceIds.tp_add_basket));
                break;
            case etc:
                mCartTextView.setText(getResources().getString(ResourceIds.tp_sold_out));
                break;
        }
    }

    /**
     * Resources.getColor(int, Theme) exists from API 23 (M); older releases use the
     * single-argument form.
     */
    private void setTextColor(TextView textView, @ColorRes int colorId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            textView.setTextColor(getResources().getColor(colorId, null));
        } else {
            textView.setTextColor(getResources().getColor(colorId));
        }        
    }

    private void switchView(VIEW_MODE mode) {
        // Returning on an unchanged mode keeps a change from 2 to 3 from replaying the fade, since
        // setValue has already updated the count text. removeAllViews then detaches the previous
        // child before the new one is added.
        if (mCurrentViewMode == mode) return;

        removeAllViews();

        //add view
        switch (mode) {
            case cart:
            case etc:
                addView(mCartEmptyView);
                break;
            case count:
                addView(mCartPicker);
                break;
        }

        startAnimation(mVisibleAnimation);
        mCurrentViewMode = mode;
    }

    private void changeValueByOne(boolean isIncrement) {

    }

    @Override
    public JsonObject getAction() {
        // Identifies the component as "basket" with the current product number, which is empty if
        // parse found no product_no.
        JsonObject json = new JsonObject();
        json.putString("comp", "basket");
        json.putString("basket_id", mBasketId);
        return json;
    }

    @Override
    public JsonObject getInput() {
        // Holds one entry, the tag id mapped to the last value from setValue; with no tag_id the
        // key is the empty string.
        JsonObject json = new JsonObject();
        json.putInt(mTagId, mValue);
        return json;
    }

    @Override
    public void onClick(View v) {
        final int viewID = v.getId();

        // The branch is chosen by the id set in initCartEmptyView or makePickerButton.
        // tp_add_to_cart calls addItemToCart, tp_decrement calls deleteItem and tp_increment calls
        // updateItem, each with mBasketId.
        if (viewID == ViewIds.tp_add_to_cart) {
            CartManager.getInstance().addItemToCart(mBasketId);
        } else if (viewID == ViewIds.tp_decrement) {
            CartManager.getInstance().deleteItem(mBasketId);
        } else if (viewID == ViewIds.tp_increment) {
            CartManager.getInstance().updateItem(mBasketId);
        }
    }

    public void parse(JsonObject jsonObject, int index) {
        // Any exception is printed and swallowed, possibly after some fields changed, for example
        // with mBasketId set but the quantity lookup failed.
        try {
            mBasketId = jsonObject.has("product_no") ? jsonObject.getString("product_no") : "";
            mValue = CartManager.getInstance().getQuantity(mBasketId);

            mTagId = jsonObject.has("tag_id") ? jsonObject.getString("tag_id") : "";
            
            mIndex = index;
            
            setValue(mValue);
            
            setCartEmptyViewBackground();
            setCartPickerBackground();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setOnClickListener(@Nullable OnClickListener l) {
        super.setOnClickListener(l);
    }

    /**
     * A positive value shows the picker with the number, 0 shows the add-to-cart text and a
     * negative value shows the sold-out text. For 3, the count reads "3" and the picker is
     * attached.
     */
    public void setValue(int newValue) {
        mValue = newValue;
        if (newValue > 0) {
            mCartValueTextView.setText(String.valueOf(newValue));
            switchView(VIEW_MODE.count);
        } else {
            VIEW_MODE vm = newValue == 0 ? VIEW_MODE.cart : VIEW_MODE.etc;
            setCartText(vm);
            switchView(vm);
        }
    }
}
