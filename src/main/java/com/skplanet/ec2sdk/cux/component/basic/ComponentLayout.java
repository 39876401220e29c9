/*
 * Builds a nested Android view tree from JSON: a node's "Style" becomes a LayoutStyle that sizes
 * the layout and picks row or column orientation, and each entry of its "Subviews" array becomes a
 * concrete view chosen by its "Component" string. addSubviews does the dispatch, and it recurses
 * through setup when a child is itself a "View". Each child receives the parent's label and pixel
 * width and height, so it is sized against its container. A failed entry either aborts the build
 * or is replaced by an error placeholder. A non-empty "onPress" array makes the layout dim while
 * pressed and, on click, send that array as a CuxMessage through CuxDispatcher.
 */
package com.skplanet.ec2sdk.cux.component.basic;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.skplanet.ec2sdk.cux.CuxDirection;
import com.skplanet.ec2sdk.cux.CuxDispatcher;
import com.skplanet.ec2sdk.cux.CuxMessage;
import com.skplanet.ec2sdk.cux.CuxTemplates;
import com.skplanet.ec2sdk.cux.component.base.scrollview.SubviewContainer;
import com.skplanet.ec2sdk.cux.ui.layout.StyledLayout;
import com.skplanet.ec2sdk.cux.component.coupon.OptionPickerView;
import com.skplanet.ec2sdk.cux.style.LayoutStyle;
import com.skplanet.ec2sdk.io.json.JsonArray;
import com.skplanet.ec2sdk.io.json.JsonObject;
import com.skplanet.ec2sdk.io.json.JsonParser;

/**
 * The lint check is suppressed because the only constructor takes a Context, so this view is built
 * in code rather than inflated from XML.
 */
@SuppressLint("ViewConstructor")
public class ComponentLayout extends LinearLayout {

    // kinds of subview selected by the "Component" key
    private enum ComponentTypes {
        /**
         * None is the fallback for a missing or unrecognised "Component" name, and addSubviews
         * treats it as an error through its default branch.
         */
        None, Image, Text, Button, PhoneButton, ConfirmableButton, View, ScrollView, ButtonGroup, Coupon, ImageButton
    }

    // model
    JsonObject model;
    /**
     * Stays null until setupData runs, and ComponentLayout reads it from child views right after
     * their setup to label and size them.
     */
    public LayoutStyle style;

    public ComponentLayout(Context context) {
        super(context);
    }

    /**
     * Builds an ImageTarget from the error template JSON, labels it with the parent's name and
     * appends it to box, so it takes the failed child's place in order.
     */
    public static void addPlaceholder(Context context, ViewGroup box, String parentName) {
        ImageTarget placeholder = new ImageTarget(context);
        placeholder.setup(JsonParser.parse(CuxTemplates.buildErrorTemplate()).asObject());

        placeholder.style.setLabel(parentName);
        box.addView(placeholder);
    }

    /**
     * The style's own layout is applied first; "row" gives a horizontal layout, and any other
     * direction, including a missing one, gives a vertical layout.
     */
    private void applyOrientation() {
        this.style.applyLayout(this);

        if (this.style.direction == CuxDirection.row) {
            setOrientation(HORIZONTAL);
        } else {
            setOrientation(VERTICAL);
        }
    }

    /**
     * Returns false at once if box or its context is null. Otherwise it builds children in array
     * order, labelling each with the parent style's label and pixel size, and returns true only if
     * every entry was added or replaced by a placeholder.
     */
    public static boolean addSubviews(ViewGroup box, JsonArray subviews, LayoutStyle style, boolean autoTemplateErrorPlaceholder) {

        if (box == null) {
            return false;
        }

        Context context = box.getContext();
        if (context == null) {
            return false;
        }

        String parentName = style.viewData.label;
        int maxWidth = style.getWidthPx();
        int maxHeight = style.getHeightPx();

        boolean error = false;
        // An empty array skips the loop, and the method returns true.
        int count = subviews.size();
        for (int i=0; i < count; i++) {
            JsonObject jo = subviews.get(i).asObject();

            ComponentTypes componentType = ComponentTypes.None;
            // A missing "Component" key reads as "", which matches no case and leaves the type as
            // None.
            String componentName = jo.getString("Component", "");
            switch (componentName) {
                case "Image"-> componentType = ComponentTypes.Image;
                case "Text"-> componentType = ComponentTypes.Text;
                case "Button"-> componentType = ComponentTypes.Button;
                case "PhoneButton"-> componentType = ComponentTypes.PhoneButton;
                case "ConfirmableButton"-> componentType = ComponentTypes.ConfirmableButton;
                case "View"-> componentType = ComponentTypes.View;
                case "ScrollView"-> componentType = ComponentTypes.ScrollView;
                case "ButtonGroup"-> componentType = ComponentTypes.ButtonGroup;
                case "Coupon"-> componentType = ComponentTypes.Coupon;
                case "ImageButton"-> componentType = ComponentTypes.ImageButton;
            }

            switch (componentType) {
                case Text -> {
                    TextComponent subview = new TextComponent(context);
                    subview.setup(jo);
                    subview.style.setLabelWithSize(parentName, maxWidth, maxHeight);
                    box.addView(subview);
                }
                case Image -> {
                    ImageTarget subview = new ImageTarget(context);
                    subview.setup(jo);
                    subview.style.setLabelWithSize(parentName, maxWidth, maxHeight);
                    box.addView(subview);
                }
                case View -> {
                    ComponentLayout subview = new ComponentLayout(context);
                    // A nested View always recurses with placeholders off, so one bad grandchild
                    // fails the whole nested layout, which is then left out and reported as an
                    // error at this level.
                    if (!subview.setup(jo, parentName, maxWidth, maxHeight, false)) {
                        error = true;
                    } else {
                        box.addView(subview);
                    }
                }
                case ScrollView -> {
                    SubviewContainer subview = new SubviewContainer(context);
                    // The container is labelled even when rendering failed, but in that case it is
                    // discarded and never added.
                    boolean rendered = subview.render(jo);
                    subview.style.setLabelWithSize(parentName, maxWidth, maxHeight);
                    if (!rendered) {
                        error = true;
                    } else {
                        box.addView(subview);
                    }
                }
                case ButtonGroup -> {
                    StyledLayout subview = new StyledLayout(context);
                    subview.setup(jo);
                    subview.style.setLabelWithSize(parentName, maxWidth, maxHeight);
                    box.addView(subview);
                }
                case Button, PhoneButton, ConfirmableButton -> {
                    ComponentView subview = new ComponentView(context);
                    subview.setup(jo);
                    subview.style.setLabelWithSize(parentName, maxWidth, maxHeight);
                    box.addView(subview);
                }
                case Coupon -> {
                    OptionPickerView subview = new OptionPickerView(context);
                    subview.setup(jo, parentName);
                    subview.style.setLabelWithSize(parentName, maxWidth, maxHeight);
                    box.addView(subview);
                }
                case ImageButton -> {
                    ImageButtonView subview = new ImageButtonView(context);
                    subview.setup(jo);
                    subview.style.setLabelWithSize(parentName, maxWidth, maxHeight);
                    box.addView(subview);
                }
                default -> error = true;
            }
            // With placeholders on, the placeholder goes in at this position and error is reset so
            // the loop goes on. Otherwise the loop stops, leaving earlier children in box.
            // Example: [Text, "Foo", Image] with the flag gives Text, placeholder, Image and
            // returns true; without it only Text is added and the method returns false.
            if (error) {
                if (autoTemplateErrorPlaceholder) {
                    addPlaceholder(context, box, parentName);
                    error = false;
                } else {
                    break;
                }
            }
        }

        return !error;
    }

    // setup
    private void setupData(JsonObject jo) {
        // Both later steps read the model and the style, so this must run first in setup.
        this.model = jo;

        JsonObject s = jo.getObject("Style");
        this.style = new LayoutStyle(s);
    }

    /**
     * Runs in this order: build style, label and size it, set orientation, add children, then
     * attach press handling. Returns false as soon as a child fails, in which case no onPress
     * listeners are attached.
     */
    public boolean setup(JsonObject jo, String parentName, int maxWidth, int maxHeight, boolean autoTemplateErrorPlaceholder) {
        setupData(jo);

        style.setLabelWithSize(parentName, maxWidth, maxHeight);
        applyOrientation();

        // Subviews
        JsonArray subviews = jo.getArray("Subviews");
        if (subviews.size() > 0) {
            // Passes this layout and its own style, so the children are sized against this
            // layout's pixel width and height.
            if (!addSubviews(this, subviews, style, autoTemplateErrorPlaceholder)) {
                return false;
            }
        }

        // onPress
        JsonArray Action = jo.getArray("onPress");
        // Listeners are attached only when the array is non-empty, so a layout without actions
        // stays non-clickable by this code.
        if (Action.size() > 0) {
            this.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Dims to 0.3 alpha on down or move and restores full alpha on up or cancel.
                    // Returning false lets the event continue to the click listener.
                    if ((event.getAction() == MotionEvent.ACTION_DOWN) || (event.getAction() == MotionEvent.ACTION_MOVE)) {
                        v.setAlpha(0.3f);
                    }
                    if ((event.getAction() == MotionEvent.ACTION_UP) || (event.getAction() == MotionEvent.ACTION_CANCEL)) {
                        v.setAlpha(1.0f);
                    }
                    return false;
                }
            });

            this.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    CuxMessage message = new CuxMessage();
                    message.name = style.viewData.label;

                    // The array is read from the model again at click time and normalized, and a
                    // message is sent only if it is still non-empty after normalizing.
                    JsonArray onPress = model.getArray("onPress");
                    onPress.normalize();
                    if (onPress.size() > 0) {
                        message.data = onPress;
                        CuxDispatcher.getInstance().dispatch(message);
                    }
                }
            });
        }
        return true;
    }
}
