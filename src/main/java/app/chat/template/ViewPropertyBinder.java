/*
 * Applies a JSON component description to an Android view and wires the view's interactive
 * behavior. bindComponent first folds registered styles into the object through resolveComponent.
 * It then walks each key and hands the value to a matching apply or bind helper, which checks the
 * view type and changes text, colors, sizes, layout params, images or listeners. Layout changes go
 * through ensureLayoutParams, so views without params still get LinearLayout or FrameLayout
 * params. Edit text and horizontal scroll offsets are kept with putValue and getValue under the
 * view id, and the shared listeners dispatch actions through ActionDispatcher with the binder's
 * prefix and callback.
 */
package app.chat.template;

import app.res.DrawableRes2;
import app.res.ViewIds;
import app.util.DebugLog;
import app.util.DimenUtils;
import app.util.ImageUtil;
import app.util.TextHelper;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.skplanet.ec2sdk.io.json.JsonArray;
import com.skplanet.ec2sdk.io.json.JsonObject;
import com.skplanet.ec2sdk.io.json.JsonValue;
import com.skplanet.ec2sdk.view.TalkPlusEditText;
import com.skplanet.ec2sdk.view.imageview.ImageLoader2;
import com.skplanet.ec2sdk.view.imageview.ImageRequestBuilder;
import com.skplanet.ec2sdk.view.imageview.TalkPlusImageView;
import com.skplanet.ec2sdk.view.smt.CartView;
import com.skplanet.ec2sdk.view.smt.CouponView;
import com.skplanet.ec2sdk.view.smt.GradeView;
import com.skplanet.ec2sdk.view.smt.InputAction;
import com.skplanet.ec2sdk.view.smt.LikeView;
import com.skplanet.ec2sdk.view.smt.OldPriceView;
import com.skplanet.ec2sdk.view.smt.PriceView;
import com.skplanet.ec2sdk.view.smt.TalkPlusButton;
import com.skplanet.ec2sdk.view.smt.TalkPlusHorizontalScrollView;
import com.skplanet.ec2sdk.view.smt.TalkPlusLayerView;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.Iterator;
import java.util.StringTokenizer;

public class ViewPropertyBinder extends TemplateBinder {
    /**
     * Column count handed to CartView.parse when a "cart" component is bound; nothing in this
     * class assigns it.
     */
    public int columnCount;
    /**
     * Shared touch listener that dims a pressed view to 70% alpha on ACTION_DOWN and restores full
     * alpha on ACTION_UP or ACTION_CANCEL. bindAction attaches it only to LinearLayouts whose
     * action list mentions smt_more_clicked.
     */
    private View.OnTouchListener pressAlphaListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // setAlpha exists only from Honeycomb on, so older devices get no press feedback.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                    v.setAlpha(0.7f);
            } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                    v.setAlpha(1.0f);
            }
            // Returning false leaves the event unconsumed, so the click listener set by bindAction
            // still receives the tap.
            return false;
        }
    };
    /**
     * Long-press listener installed by bindClipboard; it reads the text stored under the
     * clip_board_value tag and dispatches a clip_board action whose payload is a JSON object
     * holding that text under "clipboard".
     */
    private View.OnLongClickListener clipboardListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View view) {
            JsonObject data = new JsonObject();
            String clip = (String) view.getTag(ViewIds.clip_board_value);
            // An empty or missing clip dispatches nothing, but the method still returns true, so
            // the long press is consumed either way.
            if (!TextUtils.isEmpty(clip)) {
                JsonObject clipboard = new JsonObject();
                try {
                    clipboard.putString("clipboard", clip);
                    data.putString("type", "clip_board");
                    ActionDispatcher.dispatchAny(data, callback, getPrefix(), clipboard.toString(), null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return true;
        }
    };
    /**
     * Click listener shared by every view that bindAction wires; the view's tag holds the action
     * JSON that gets dispatched.
     */
    private View.OnClickListener actionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // For buttons the tag is patched in place: each action lacking "txt" gets the button's
            // current label. Because the same object stays as the tag, the label is kept for later
            // clicks. Control then falls through to the generic dispatch at the end.
            if (v instanceof TalkPlusButton) {
                if (v.getTag() instanceof JsonObject) {
                    try {
                        JsonObject actions = (JsonObject) v.getTag();
                        if (actions.has("action")) {
                            // Example: a tag of {"action":[{"type":"x"}]} on a button labelled OK
                            // becomes {"action":[{"type":"x","txt":"OK"}]}.
                            JsonArray array = actions.getArray("action");
                            for (int i = 0; i < array.size(); i++) {
                                JsonObject obj = array.get(i).getAsObject();
                                if (!obj.has("txt")) {
                                    obj.putString("txt", ((TalkPlusButton) v).getText().toString());
                                }
                            }
                        } else {
                            if (!actions.has("txt")) {
                                actions.putString("txt", ((TalkPlusButton) v).getText().toString());
                            }
                        }
                    } catch (Exception ex) {
                        DebugLog.log(ex);
                    }
                }
            } else if (v instanceof InputAction) {
                try {
                    JsonValue inputs = ((InputAction) v).getInput();
                    JsonValue action = ((InputAction) v).getAction();
                    ActionDispatcher.dispatchAny(v.getTag(), callback, getPrefix(), inputs.toString(), action.toString());
                    return;
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            // Generic path: the tag is dispatched together with the inputs collected by the
            // binder, and no separate action string.
            ActionDispatcher.dispatchAny(v.getTag(), callback, getPrefix(), collectInputs().toString(), null);
        }
    };


    private void applyBackgroundColor(View view, int color) {
        if (view == null) return;
        try {
            view.setBackgroundColor(color);
        } catch (NumberFormatException ex) {
            DebugLog.log(ex);
        }
    }

    /**
     * Looks up the drawable for this binder's pageId and the given resource id in StyleRegistry
     * and sets it as the background.
     */
    private void applyBackgroundRes(View view, int res) {
        if (view == null) return;

        DimenUtils.setBackground(view, StyleRegistry.getDrawable(pageId, res));
    }

    private void applyBold(View view, String value) {
        if (view == null) return;

        // Only "Y" in any letter case turns bold on; an empty, null or any other value resets the
        // typeface to normal.
        Boolean bold = false;
        if (!TextUtils.isEmpty(value) && value.equalsIgnoreCase("Y"))
            bold = true;
        if (view instanceof TextView)
            ((TextView) view).setTypeface(null, (bold ? Typeface.BOLD : Typeface.NORMAL));
        else if (view instanceof TalkPlusButton)
            ((TalkPlusButton) view).setTypeface(null, (bold ? Typeface.BOLD : Typeface.NORMAL));
    }

    /**
     * Hands the whole component object and columnCount to the cart view; other view types are
     * ignored.
     */
    private void bindCart(View view, JsonObject data) {
        if (view instanceof CartView)
            ((CartView) view).parse(data, columnCount);
    }

    /**
     * Wires a view's click actions. For "a-value" the single action object is rewritten into the
     * "action" array form; for "action" the component object itself is used. The click listener is
     * installed only for a non-empty "action" array, with the chosen object stored as the view
     * tag.
     */
    private void bindAction(View view, String key, JsonObject obj) {
        if (view == null) return;

        switch (key) {
            case "a-value":
                // wrap the single action object into an "action" array
                JsonArray actions = new JsonArray();
                // Example: {"a-value":{"input":"send"}} becomes
                // {"action":[{"input":"send","type":"send"}]}. The "input" string is copied into
                // "type" only when it is non-empty.
                String action = "";
                JsonObject actionobj = obj.getObject(key, new JsonObject());
                action = actionobj.getString("input");
                if (!TextUtils.isEmpty(action))
                    actionobj.putString("type", action);

                actions.add(actionobj);

                // Reassigning obj replaces only the local reference, so the caller's component
                // object keeps its original keys.
                obj = new JsonObject();
                obj.put("action", actions);
                break;

            case "action":
                break;

            default:
                break;
        }
        JsonArray array = obj.getArray("action");

        if (array.size() > 0) {
            view.setTag(obj);
            view.setOnClickListener(null);
            view.setOnClickListener(actionClickListener);
            // Press-alpha feedback is added only when the serialized actions contain
            // smt_more_clicked and the view is a LinearLayout.
            if (array.toString().contains("smt_more_clicked")) {
                if (view instanceof LinearLayout) {
                    view.setOnTouchListener(null);
                    view.setOnTouchListener(pressAlphaListener);
                }
            }
        }
    }

    private void bindClipboard(View view, String clip) {
        if (view == null) return;

        // The clip is stored under a keyed tag, so it does not overwrite the untagged action JSON
        // that actionClickListener reads.
        view.setTag(ViewIds.clip_board_value, clip);
        view.setOnLongClickListener(clipboardListener);
    }

    private void bindCoupon(View view, JsonObject obj) {
        if (view instanceof CouponView) {
            // The coupon view parses the serialized "value" JSON; a component without "value"
            // leaves the view untouched.
            if (obj.has("value"))
                ((CouponView) view).parse(obj.get("value").toString());
        }
    }

    /**
     * Dispatches on "s-type": "grade" goes to GradeView parsing and "price" to OldPriceView
     * parsing. A missing or other s-type binds nothing.
     */
    private void bindCustom(View view, JsonObject obj) {
        String stype = "";
        if (obj.has("s-type"))
            stype = obj.getString("s-type");
        switch (stype) {
            case "grade":
                bindGrade(view, obj);
                break;
            case "price":
                bindOldPrice(view, obj);
                break;

            default:
                break;
        }
    }

    private void applyDivider(View view, String divider) {
        // Only buttons get a divider; the string is passed to them unchanged.
        if (view instanceof TalkPlusButton)
            ((TalkPlusButton) view).setDivider(divider);
    }

    private void applyCompoundDrawables(View view, String imageName) {
        if (view == null) return;

        if (view instanceof TalkPlusButton)
            ((TalkPlusButton) view).setCompoundDrawables(imageName);
    }

    /**
     * key is not used, so any "right_image" value just turns on the button's indicator drawables.
     */
    private void applyRightIndicatorDrawables(View view, String key) {
        if (view instanceof TalkPlusButton)
            ((TalkPlusButton) view).setCompoundIndicatorDrawables();
    }

    /**
     * Restores the edit box text from the value store under the view id and keeps that store
     * current on every edit.
     */
    private void bindEditText(View view) {
        if (view instanceof EditText) {
            TalkPlusEditText tv = ((TalkPlusEditText) view);

            // Watchers are cleared before setText, so the restored text is not written back
            // through a watcher from an earlier binding. Without this step, each rebind would add
            // one more watcher.
            tv.clearWatchers();
            tv.setText(getValue(view.getId(), String.class));
            tv.addTextChangedListener(new TextWatcher() {

                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                public void afterTextChanged(Editable s) {
                    // Every change is saved under the view id, which is where setText above reads
                    // from on the next bind.
                    putValue(view.getId(), s.toString());
                }
            });
        }
    }

    /**
     * Used by the editbox component with TYPE_TEXT_FLAG_NO_SUGGESTIONS; views that are not
     * EditText are left alone.
     */
    private void applyRawInputType(View view, int rawInput) {
        if (view instanceof EditText)
            ((TalkPlusEditText) view).setRawInputType(rawInput);
    }

    private void applyFillParent(View view, String value) {
        if (view == null) return;

        // An empty value or exactly "n" leaves the height unchanged. Any other value, including
        // "N" or "y", makes the view fill its parent's height.
        if (TextUtils.isEmpty(value) || value.equals("n")) return;
        ViewGroup.LayoutParams param = view.getLayoutParams();
        param.height = ViewGroup.LayoutParams.MATCH_PARENT;
        view.setLayoutParams(param);
    }

    private void bindGrade(View view, JsonObject obj) {
        if (view instanceof GradeView)
            ((GradeView) view).parse(obj);
    }

    /**
     * A gravity of -1 means no tokens were given, so nothing changes. Text views and buttons in
     * LinearLayout params whose width is not MATCH_PARENT get layout gravity, which positions the
     * whole view. Otherwise they get content gravity, which aligns their text. Other views only
     * get layout gravity, in LinearLayout or FrameLayout params.
     */
    @SuppressLint("RtlHardcoded")
    private void applyGravity(View view, int gravity) {
        if (view == null) return;

        if (-1 == gravity) return;
        if (view instanceof TextView) {
            ViewGroup.LayoutParams param = ensureLayoutParams(view);
            if (param.width != FrameLayout.LayoutParams.MATCH_PARENT && param instanceof LinearLayout.LayoutParams) {
                ((LinearLayout.LayoutParams) param).gravity = gravity;
                view.setLayoutParams(param);
            } else ((TextView) view).setGravity(gravity);
        } else if (view instanceof TalkPlusButton) {
            ViewGroup.LayoutParams param = ensureLayoutParams(view);
            if (param.width != FrameLayout.LayoutParams.MATCH_PARENT && param instanceof LinearLayout.LayoutParams) {
                ((LinearLayout.LayoutParams) param).gravity = gravity;
                view.setLayoutParams(param);
            } else ((TalkPlusButton) view).setGravity(gravity);
        } else {
            ViewGroup.LayoutParams param = ensureLayoutParams(view);
            if (param instanceof LinearLayout.LayoutParams) {
                ((LinearLayout.LayoutParams) param).gravity = gravity;
                view.setLayoutParams(param);
            } else if (param instanceof FrameLayout.LayoutParams) {
                ((FrameLayout.LayoutParams) param).gravity = gravity;
                view.setLayoutParams(param);
            }
        }
    }

    /**
     * Converts a height string to pixels with DimenUtils.toPixels and sets it on the layout
     * params. For ImageViews a bare non-negative integer is read as dp, so "40" becomes "40dp".
     * Other views pass the string unchanged, and a non-numeric value skips the suffix.
     */
    private void applyHeight(View view, String height) {
        if (view == null) return;

        if (view instanceof ImageView) {
            try {
                if (Integer.parseInt(height) >= 0) height += "dp";
            } catch (NumberFormatException e) {
            }
        }

        int pixel = (int) DimenUtils.toPixels(height);
        // Any result of -3 or less is replaced by a single pixel.
        if (-3 >= pixel) pixel = (int) DimenUtils.toPixels("1px");

        ViewGroup.LayoutParams param = ensureLayoutParams(view);
        param.height = pixel;
        if (-3 >= pixel) return;

        view.setLayoutParams(param);
    }

    /**
     * GIF URLs load through ImageLoader2 with the profile placeholder. All other URLs load through
     * Picasso, fitted and centered inside the view with a transparent placeholder. Views that are
     * not TalkPlusImageView are ignored.
     */
    private void bindImage(View view, String url) {
        if (view instanceof TalkPlusImageView) {
            if (ImageUtil.isGifFile(url)) {
                ImageRequestBuilder request = ImageLoader2.getInstance(view.getContext()).load(url);
                request.withPlaceholder(DrawableRes2.sample_profile);
                request.intoView((TalkPlusImageView) view);
            } else {
                // On Jelly Bean and older, the Picasso request also disables the fade-in.
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN) {
                    RequestCreator request = Picasso.with(view.getContext()).load(url);
                    request.placeholder(DrawableRes2.no_img_transparent);
                    request.noFade();
                    request.fit();
                    request.centerInside();
                    request.into((TalkPlusImageView) view);
                } else {
                    RequestCreator request = Picasso.with(view.getContext()).load(url);
                    request.placeholder(DrawableRes2.no_img_transparent);
                    request.fit();
                    request.centerInside();
                    request.into((TalkPlusImageView) view);
                }
            }
        }
    }

    /**
     * Passes the "data" array to the layer view, or an empty array when the key is missing, so
     * parse never gets null from here.
     */
    private void bindLayer(View view, JsonObject calljson) {
        if (view instanceof TalkPlusLayerView) {
            JsonArray data = new JsonArray();
            if (calljson.has("data"))
                data = calljson.getArray("data");
            ((TalkPlusLayerView) view).parse(data);
        }
    }

    /**
     * LikeView gets the whole component object plus this binder's prefix.
     */
    private void bindLike(final View view, JsonObject obj) {
        if (view instanceof LikeView) {
            ((LikeView) view).parse(obj, getPrefix());
        }
    }

    /**
     * Draws a divider line: the background is set to "color", or gray when that is missing, empty
     * or unparseable, and the height is forced to 1px.
     */
    private void applyLine(View view, JsonObject obj) {
        if (view == null || obj == null) return;
        int color = Color.GRAY;
        try {
            String strColor = obj.has("color") ? obj.getString("color") : "";
            if (!TextUtils.isEmpty(strColor))
                color = TextHelper.parseColor(strColor);
        } catch (Exception ex) {
        } finally {
            applyBackgroundColor(view, color);
            applyHeight(view, "1px");
        }
    }

    /**
     * Expects exactly four ";"-separated dimensions in setMargins order: left, top, right, bottom.
     * For example, "4dp;0;4dp;8dp" sets left 4dp, top 0, right 4dp and bottom 8dp. Any other count
     * changes nothing, as do params that are neither LinearLayout nor FrameLayout.
     */
    private void applyMargin(View view, String margin) {
        if (view == null) return;

        ViewGroup.LayoutParams param = ensureLayoutParams(view);
        if (param instanceof LinearLayout.LayoutParams) {
            LinearLayout.LayoutParams lParam = (LinearLayout.LayoutParams) param;
            String[] items = margin.split(";");
            if (items.length == 4) {
                lParam.setMargins((int) DimenUtils.toPixels(items[0]), (int) DimenUtils.toPixels(items[1]), (int) DimenUtils.toPixels(items[2]), (int) DimenUtils.toPixels(items[3]));
                view.setLayoutParams(lParam);
            }
        } else if (param instanceof FrameLayout.LayoutParams) {
            FrameLayout.LayoutParams lParam = (FrameLayout.LayoutParams) param;
            String[] items = margin.split(";");
            if (items.length == 4) {
                lParam.setMargins((int) DimenUtils.toPixels(items[0]), (int) DimenUtils.toPixels(items[1]), (int) DimenUtils.toPixels(items[2]), (int) DimenUtils.toPixels(items[3]));
                view.setLayoutParams(lParam);
            }
        }
    }

    /**
     * Replaces only the bottom margin and copies the current left, top and right values, so they
     * survive.
     */
    private void applyMarginBottom(View view, String bottom) {
        if (view == null) return;

        ViewGroup.LayoutParams param = ensureLayoutParams(view);
        if (param instanceof LinearLayout.LayoutParams) {
            LinearLayout.LayoutParams lParam = (LinearLayout.LayoutParams) param;
            lParam.setMargins(lParam.leftMargin, lParam.topMargin, lParam.rightMargin, (int) DimenUtils.toPixels(bottom));
            view.setLayoutParams(lParam);
        } else if (param instanceof FrameLayout.LayoutParams) {
            FrameLayout.LayoutParams lParam = (FrameLayout.LayoutParams) param;
            lParam.setMargins(lParam.leftMargin, lParam.topMargin, lParam.rightMargin, (int) DimenUtils.toPixels(bottom));
            view.setLayoutParams(lParam);
        }
    }

    private void applyMarginLeft(View view, String value) {
        if (view == null) return;

        // A toPixels result of -3 leaves the left margin untouched.
        int left = (int) DimenUtils.toPixels(value);
        if (left == -3) return;
        ViewGroup.LayoutParams param = ensureLayoutParams(view);
        if (param instanceof LinearLayout.LayoutParams) {
            LinearLayout.LayoutParams lParam = (LinearLayout.LayoutParams) param;
            lParam.leftMargin = left;
            view.setLayoutParams(lParam);
        } else if (param instanceof FrameLayout.LayoutParams) {
            FrameLayout.LayoutParams lParam = (FrameLayout.LayoutParams) param;
            lParam.leftMargin = left;
            view.setLayoutParams(lParam);
        }
    }

    private void applyMarginRight(View view, String value) {
        if (view == null) return;

        // As with the left margin, a toPixels result of -3 skips the change.
        int right = (int) DimenUtils.toPixels(value);
        if (right == -3) return;
        ViewGroup.LayoutParams param = ensureLayoutParams(view);
        if (param instanceof LinearLayout.LayoutParams) {
            LinearLayout.LayoutParams lParam = (LinearLayout.LayoutParams) param;
            lParam.rightMargin = right;
            view.setLayoutParams(lParam);
        } else if (param instanceof FrameLayout.LayoutParams) {
            FrameLayout.LayoutParams lParam = (FrameLayout.LayoutParams) param;
            lParam.rightMargin = right;
            view.setLayoutParams(lParam);
        }
    }

    /**
     * Replaces all input filters with a single length filter. A non-integer value throws
     * NumberFormatException, which bindComponent catches, and that ends the whole binding.
     */
    private void applyMaxLength(View view, String val) {
        if (view instanceof EditText) {
            int maxLength = Integer.parseInt(val);
            InputFilter[] filters = new InputFilter[1];
            filters[0] = new InputFilter.LengthFilter(maxLength);
            ((EditText) view).setFilters(filters);
        }
    }

    private void applyMaxLines(View view, String strMaxLines) {
        if (view == null) return;
        if (TextUtils.isEmpty(strMaxLines)) return;

        int maxLines;
        try {
            // An unparseable line count is logged and ignored, so binding continues.
            maxLines = Integer.parseInt(strMaxLines);
        } catch (NumberFormatException ex) {
            DebugLog.log(ex);
            return;
        }

        if (view instanceof TextView)
            ((TextView) view).setMaxLines(maxLines);
        else if (view instanceof TalkPlusButton)
            ((TalkPlusButton) view).setMaxLines(maxLines);
    }

    private void applyMaxWidth(View view, String value) {
        if (view == null) return;
        if (TextUtils.isEmpty(value)) return;
    }

    private void applyMinHeight(View view, String value) {
        if (view == null) return;

        // An empty value falls back to "1px".
        if (TextUtils.isEmpty(value)) value = "1px";
        view.setMinimumHeight((int) DimenUtils.toPixels(value));
    }

    private void applyMinWidth(View view, String value) {
        if (view == null) return;

        // An empty value falls back to "1px", the same as the minimum height.
        if (TextUtils.isEmpty(value)) value = "1px";
        view.setMinimumWidth((int) DimenUtils.toPixels(value));
    }

    private void bindOldPrice(View view, JsonObject object) {
        if (view instanceof OldPriceView)
            ((OldPriceView) view).parse(object);
    }

    /**
     * Numbers are passed straight to setOrientation. Strings accept "horizontal" or "horizon", and
     * "vertical"; any other string is ignored.
     */
    private void applyOrientation(View view, JsonValue variant) {
        if (view instanceof LinearLayout) {
            if (variant.isNumber()) {
                int orientation = variant.getAsInt();
                ((LinearLayout) view).setOrientation(orientation);

            } else if (variant.isString()) {
                String orientation = variant.getAsString();
                switch (orientation) {
                    case "horizontal":
                    case "horizon":
                        ((LinearLayout) view).setOrientation(LinearLayout.HORIZONTAL);
                        break;
                    case "vertical":
                        ((LinearLayout) view).setOrientation(LinearLayout.VERTICAL);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Uses the same four-part order as margins, left, top, right, bottom, such as
     * "8dp;4dp;8dp;4dp". Any other count is ignored.
     */
    private void applyPadding(View view, String value) {
        if (view == null) return;

        String[] items = value.split(";");
        if (items.length == 4)
            try {
                view.setPadding((int) DimenUtils.toPixels(items[0]), (int) DimenUtils.toPixels(items[1]), (int) DimenUtils.toPixels(items[2]), (int) DimenUtils.toPixels(items[3]));
            } catch (NumberFormatException e) {
                DebugLog.log(e);
            }
    }

    /**
     * Hint text is applied to EditText views only.
     */
    private void applyHint(View view, String hint) {
        if (view instanceof EditText)
            ((EditText) view).setHint(hint);
    }

    /**
     * The text is saved, cleared and restored around the hint color change. Restoring it with
     * setText fires any attached watchers, such as the one from bindEditText, which store the same
     * text again.
     */
    private void applyHintColor(View view, String color) {
        if (view instanceof EditText) {
            EditText et = (EditText) view;
            String tempText = et.getText().toString();
            et.setText(null);
            et.setHintTextColor(TextHelper.parseColor(color));
            et.setText(tempText);
        }
    }

    private void bindPrice(View view, JsonObject obj) {
        if (view instanceof PriceView)
            ((PriceView) view).parse(obj);
    }

    /**
     * Prepares a horizontal scroller so its offset survives rebinding. Old scroll listeners are
     * removed, the offset saved for the view id is restored, and a new HorizontalScrollListener
     * records each later scroll.
     */
    private void bindHorizontalScroll(View view) {
        if (view instanceof TalkPlusHorizontalScrollView) {
            final TalkPlusHorizontalScrollView scrollView = (TalkPlusHorizontalScrollView) view;
            scrollView.setSmoothScrollingEnabled(true);
            scrollView.setFillViewport(true);
            scrollView.clearOnScrollChangedListeners();
            // From Honeycomb on, the offset is reapplied on every layout change, so it lands after
            // the content has been measured. Older devices scroll once, right away.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                scrollView.setOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                    @Override
                    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                        scrollView.scrollTo(getValue(v.getId(), Integer.class), 0);
                    }
                });
            } else {
                scrollView.scrollTo(getValue(view.getId(), Integer.class), 0);
            }
            // Passing this binder lets the listener write offsets into the same value store that
            // is read above.
            scrollView.addOnScrollChangedListener(new HorizontalScrollListener(this, view, scrollView));
        }
    }

    /**
     * Any non-null value, even "N", adds the strike-through flag. This method only ever adds the
     * flag and never clears it, and views that are not TextView are ignored.
     */
    private void applyStrike(View view, String strike) {
        if (strike == null) return;

        if (view instanceof TextView) {
            ((TextView) view).setPaintFlags(((TextView) view).getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        }
    }

    // merges the registered styles of the component and of each of its parent paths
    private void resolveComponent(JsonObject obj) {
        // Example: "list/item" first passes the style registered under "list/item" to copyMissing,
        // then cuts at the first "/" and does the same for "list". A deeper path such as "a/b/c"
        // jumps straight to "a". The object's "comp" is rewritten to that root, which is the name
        // bindComponent later switches on.
        String contents = obj.getString("comp");
        while (true) {
            if (StyleRegistry.styles.containsKey(contents)) {
                JsonObject lookup = StyleRegistry.styles.get(contents).getAsObject();
                copyMissing(obj, lookup);
            }

            if (!contents.contains("/"))
                break;
            contents = contents.substring(0, contents.indexOf("/"));
            obj.putString("comp", contents);
        }
    }

    /**
     * Stores the tag id on the view under view_tag_id and returns the same value; a null view only
     * skips the tag.
     */
    private String tagViewId(View view, String value) {
        if (view != null) view.setTag(ViewIds.view_tag_id, value);
        return value;
    }

    /**
     * Text goes through TextHelper.toHtmlIfNeeded before display; views other than TextView or
     * TalkPlusButton are ignored.
     */
    private void applyText(View view, String value) {
        if (view == null) return;

        if (view instanceof TextView)
            ((TextView) view).setText(TextHelper.toHtmlIfNeeded(value));
        else if (view instanceof TalkPlusButton)
            ((TalkPlusButton) view).setText(TextHelper.toHtmlIfNeeded(value));
    }

    private void applyTextColor(View view, String value) {
        if (view == null) return;

        int color;
        try {
            // A color that TextHelper cannot parse is logged, and the current text color stays.
            color = TextHelper.parseColor(value);
        } catch (Exception ex) {
            DebugLog.log(ex);
            return;
        }

        if (view instanceof TextView)
            ((TextView) view).setTextColor(color);
        else if (view instanceof TalkPlusButton)
            ((TalkPlusButton) view).setTextColor(color);
    }

    /**
     * Only integer values are accepted: "14" becomes "14dp", is converted to pixels and is set in
     * COMPLEX_UNIT_PX, so there is no second scaling. A value with a unit, such as "14sp", fails
     * parsing and leaves the size unchanged. A negative integer gets no suffix.
     */
    private void applyTextSize(View view, String value) {
        if (view == null) return;

        try {
            if (Integer.parseInt(value) >= 0)
                value += "dp";
        } catch (NumberFormatException e) {
            DebugLog.log("check!!!!!" + e);
            return;
        }

        if (view instanceof TextView)
            ((TextView) view).setTextSize(TypedValue.COMPLEX_UNIT_PX, DimenUtils.toPixels(value));
        else if (view instanceof TalkPlusButton)
            ((TalkPlusButton) view).setTextSize(TypedValue.COMPLEX_UNIT_PX, DimenUtils.toPixels(value));

    }

    /**
     * Ignores value and makes the background transparent; "blank" spacer components use it
     * together with applyHeight.
     */
    private void clearBackground(View view, String value) {
        if (view == null) return;

        applyBackgroundColor(view, Color.TRANSPARENT);
    }

    /**
     * Returns the hidden flag so bindComponent can stop early; true means GONE. A null view
     * returns false, so binding continues.
     */
    private Boolean applyVisibility(View view, Boolean hidden) {
        if (view == null) return Boolean.FALSE;
        view.setVisibility(hidden ? View.GONE : View.VISIBLE);
        return hidden;
    }

    /**
     * Accepts a number or a numeric string, so "1" becomes weight 1.0. An unparseable string
     * throws and ends bindComponent. Views without LinearLayout params get no weight.
     */
    private void applyWeight(View view, JsonValue variant) {
        if (view == null) return;

        ViewGroup.LayoutParams param = ensureLayoutParams(view);
        if (param instanceof LinearLayout.LayoutParams) {
            ((LinearLayout.LayoutParams) param).weight =
                    variant.isNumber() ? variant.getAsFloat() : Float.parseFloat(variant.getAsString());
            view.setLayoutParams(param);
        }
    }

    /**
     * Same dp rule as applyHeight for ImageViews, but the pixel result is applied with no
     * lower-bound replacement.
     */
    private void applyWidth(View view, String value) {
        if (view == null) return;

        if (view instanceof ImageView) {
            try {
                if (Integer.parseInt(value) >= 0) value += "dp";
            } catch (NumberFormatException e) {
            }
        }
        ViewGroup.LayoutParams param = ensureLayoutParams(view);
        int pixel = (int) DimenUtils.toPixels(value);
        param.width = pixel;
        view.setLayoutParams(param);
    }

    /**
     * Returns the view's LinearLayout params when it has them; params of another type make the
     * cast throw, and the catch then reads them as FrameLayout params. Missing params become new
     * WRAP_CONTENT LinearLayout params, since casting null does not throw. New params are not
     * attached here, so callers must call setLayoutParams.
     */
    private ViewGroup.LayoutParams ensureLayoutParams(View v) {
        if (v == null) return null;
        ViewGroup.LayoutParams param = null;
        try {
            param = ((LinearLayout.LayoutParams) v.getLayoutParams());
            if (param == null)
                param = new LinearLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        } catch (Exception ex) {
            param = ((FrameLayout.LayoutParams) v.getLayoutParams());
            if (param == null)
                param = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        }
        return param;
    }

    /**
     * Clears the static value and flag caches when they exist, plus the static state held by
     * TalkPlusHorizontalScrollView.
     */
    public static void clearCaches() {
        if (valueCache != null)
            valueCache.clear();

        if (flagCache != null)
            flagCache.clear();

        TalkPlusHorizontalScrollView.clear();
    }

    // parses a "|"-separated list such as "left|middle" into gravity flags
    private void applyGravityString(View view, String vals) {
        StringTokenizer tokens = new StringTokenizer(vals, "|");
        // Starting at -1 marks that no token has been seen yet. An empty string stays at -1, which
        // applyGravity ignores, while the first token resets it to 0 so flags can be ORed in.
        // Example: "left|middle" gives START | CENTER_VERTICAL. Unknown tokens add nothing, so
        // "foo" applies gravity 0.
        int gravity = -1;
        while (tokens.hasMoreTokens()) {
            if (gravity == -1) gravity = 0;

            String token = tokens.nextToken();
            switch (token) {
                case "middle":
                    gravity |= Gravity.CENTER_VERTICAL;
                    break;
                case "center":
                    gravity |= Gravity.CENTER;
                    break;
                case "right":
                    // "right" maps to END and "left" to START, so both flip in right-to-left
                    // layouts.
                    gravity |= Gravity.END;
                    break;
                case "bottom":
                    gravity |= Gravity.BOTTOM;
                    break;
                case "top":
                    gravity |= Gravity.TOP;
                    break;
                case "left":
                    gravity |= Gravity.START;
                    break;
                default:
                    break;
            }
        }

        applyGravity(view, gravity);
    }

    /**
     * A radius of 0, the default when "radius" is absent, defers to applyBackground. Otherwise the
     * value is read as a color string and drawn as a rectangle whose corner radius is given in dp;
     * for example, 8 becomes dpToPx(8) pixels.
     */
    private void applyBackgroundWithRadius(View view, JsonValue variant, int roundradius) {
        if (view == null) return;
        if (roundradius == 0) {
            applyBackground(view, variant);
        } else {
            String color = variant.getAsString();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                view.setBackground(createRoundedBackground(TextHelper.parseColor(color), roundradius));
            else
                view.setBackgroundDrawable(createRoundedBackground(TextHelper.parseColor(color), roundradius));
        }
    }

    /**
     * Numbers are drawable resource ids resolved per page through applyBackgroundRes. Strings are
     * colors, and a NumberFormatException from parsing them is logged. Other JSON types change
     * nothing.
     */
    private void applyBackground(View view, JsonValue variant) {
        if (view == null) return;

        if (variant.isNumber()) {
            applyBackgroundRes(view, variant.getAsInt());
        } else if (variant.isString()) {
            String value = variant.getAsString();
            try {
                applyBackgroundColor(view, TextHelper.parseColor(value));
            } catch (NumberFormatException ex) {
                DebugLog.log(ex);
            }
        }
    }

    private GradientDrawable createRoundedBackground(int color, int radius) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setCornerRadius(DimenUtils.dpToPx(radius));
        drawable.setColor(color);
        return drawable;
    }

    /**
     * Does the same work as clearCaches.
     */
    public static void resetAll() {
        clearCaches();
    }

    // applies every property of the component to the view and returns its tag id, if any
    public String bindComponent(View view, JsonObject obj, String format) {
        // tagId stays empty unless a "tag_id" key is bound. It is returned even when a later key
        // throws, since the catch only logs.
        String key = "", tagId = "";
        try {
            // Runs first, so keys from registered styles are part of the key set walked below and
            // "comp" holds its root name.
            resolveComponent(obj);
            Iterator<String> iterator = obj.keySet().iterator();

            while (iterator.hasNext()) {
                String next = iterator.next();
                JsonValue variant = obj.getValue(next);
                // a failure while reading a value is logged with the previous key
                key = next;

                switch (key) {
                    // "comp" selects the component binder for the type; the other keys are single
                    // properties. Any exception from a helper ends the loop, so keys after it are
                    // not applied.
                    case "comp":
                        append(variant);
                        append(format);
                        switch (variant.getAsString()) {
                            case "coupon":
                                bindCoupon(view, obj);
                                break;
                            case "grade":
                                bindGrade(view, obj);
                                break;
                            case "like":
                                bindLike(view, obj);
                                break;
                            case "price":
                                bindPrice(view, obj);
                                break;
                            case "layout":
                                // When the binder's active flag is true, the layout is hidden with
                                // GONE and binding stops at once, returning an empty tag id.
                                if (applyVisibility(view, active))
                                    return "";
                                break;
                            case "line":
                                applyLine(view, obj);
                                break;
                            case "blank":
                                // A blank spacer takes its height from the format argument, not
                                // from the component JSON.
                                clearBackground(view, format);
                                applyHeight(view, format);
                                break;
                            case "editbox":
                                // For editbox, suggestions are turned off before the text is
                                // restored and watched.
                                applyRawInputType(view, InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
                                bindEditText(view);
                                break;
                            case "a-btn":
                                break;
                            case "cart":
                                bindCart(view, obj);
                                break;

                            case "layer":
                                bindLayer(view, obj);
                                break;
                            case "horizon":
                                bindHorizontalScroll(view);
                                break;

                            case "custom":
                                bindCustom(view, obj);
                                break;
                            default:
                                break;
                        }
                        break;
                    case "bold":
                        applyBold(view, variant.getAsString());
                        break;
                    case "align":
                    case "horizon-align":
                    case "vertical-align":
                        applyGravityString(view, variant.getAsString());
                        break;

                    case "clipboard":
                        bindClipboard(view, variant.getAsString());
                        break;
                    case "icon":
                    case "image":
                        applyCompoundDrawables(view, variant.getAsString());
                        break;

                    case "right_image":
                        applyRightIndicatorDrawables(view, variant.getAsString());
                        break;

                    case "gravity":
                        applyGravityString(view, variant.getAsString());
                        break;
                    case "text_color":
                    case "color":
                        applyTextColor(view, variant.getAsString());
                        break;

                    case "background_image":
                    case "bgcolor":
                    case "background":
                        if (key.equals("bgcolor"))
                            applyBackgroundWithRadius(view, variant, Integer.parseInt(obj.optString("radius", "0")));
                        else
                            applyBackground(view, variant);
                        break;
                    case "margin":
                        applyMargin(view, variant.getAsString());
                        break;
                    case "margin_left":
                        applyMarginLeft(view, variant.getAsString());
                        break;
                    case "margin_right":
                        applyMarginRight(view, variant.getAsString());
                        break;
                    case "margin_bottom":
                        applyMarginBottom(view, variant.getAsString());
                        break;
                    case "padding":
                        applyPadding(view, variant.getAsString());
                        break;
                    case "text_size":
                    case "size":
                        applyTextSize(view, variant.getAsString());
                        break;
                    case "title":
                    case "txt":
                        applyText(view, variant.getAsString());
                        break;

                    case "strike":
                        applyStrike(view, variant.getAsString());
                        break;

                    case "url":
                        bindImage(view, variant.getAsString());
                        break;
                    case "width":
                        applyWidth(view, variant.getAsString());
                        break;
                    case "width_min":
                    case "minWidth":
                        applyMinWidth(view, variant.getAsString());
                        break;
                    case "divider":
                        applyDivider(view, variant.getAsString());
                        break;

                    case "maxlength":
                        applyMaxLength(view, variant.getAsString());
                        break;

                    case "orientation":
                        applyOrientation(view, variant);
                        break;
                    case "maxWidth":
                        applyMaxWidth(view, variant.getAsString());
                        break;
                    case "height":
                        applyHeight(view, variant.getAsString());
                        break;

                    case "minHeight":
                        applyMinHeight(view, variant.getAsString());
                        break;

                    // The "line" key sets max lines, unlike the "line" component type handled
                    // under "comp".
                    case "line":
                        applyMaxLines(view, variant.getAsString());
                        break;
                    case "placeholder":
                        applyHint(view, variant.getAsString());
                        break;
                    case "placeholder_color":
                        applyHintColor(view, variant.getAsString());
                        break;

                    case "a-value":
                    case "action":
                        // bindAction receives the whole component object, not only this key's
                        // value.
                        bindAction(view, key, obj);
                        break;

                    case "weight":
                        applyWeight(view, variant);
                        break;

                    // Records the tag id both on the view and as the return value.
                    case "tag_id": {
                        String tagValue = variant.getAsString();
                        tagViewId(view, tagValue);
                        tagId = tagValue;
                    }
                    break;
                    case "fill_parent":
                        applyFillParent(view, variant.getAsString());
                        break;
                    // Keys read by other helpers, such as "value" for coupons, and unknown keys
                    // are skipped here.
                    case "value":
                    case "a-type":
                    default:
                        break;
                }
            }
        } catch (Exception ex) {
            // Logs the last key read before the failure, then the exception itself.
            DebugLog.log(key);
            DebugLog.log(ex);
        }
        return tagId;
    }
}
