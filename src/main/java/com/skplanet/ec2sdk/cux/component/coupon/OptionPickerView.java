/*
 * Builds a vertical list of coupon rows from a JSON node's "Values" array. Each row pairs a
 * fixed-size coupon badge with a column of title, option and date text, and a confirm button group
 * may follow the rows. setup stores the model and a ButtonStyle from "Style", makes the view
 * full-size and vertical, then adds the rows in order and the button last, so the button always
 * sits below them. The button is written as a JSON template holding the node's own "onPress" array
 * and is built by StyledLayout.
 */
package com.skplanet.ec2sdk.cux.component.coupon;

import app.res.DrawableRes2;
import app.util.DimenUtils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.skplanet.ec2sdk.cux.ui.layout.StyledLayout;
import com.skplanet.ec2sdk.cux.style.ButtonStyle;
import com.skplanet.ec2sdk.io.json.JsonArray;
import com.skplanet.ec2sdk.io.json.JsonObject;
import com.skplanet.ec2sdk.io.json.JsonParser;

@SuppressLint("ViewConstructor")
public class OptionPickerView extends LinearLayout {

    // model
    JsonObject model;
    /**
     * Public so ComponentLayout can label and size this view after setup.
     */
    public ButtonStyle style;

    public OptionPickerView(Context context) {
        super(context);
    }

    /**
     * Does nothing unless the style asks for a button. The default "[]" keeps the template valid
     * JSON when onPress is empty after normalizing.
     */
    private void addConfirmButton() {
        if (!this.style.isDisplayButton()) {
            return;
        }

        String onPress = "[]";
        JsonArray Event = this.model.getArray("onPress");
        Event.normalize();
        if (Event.size() > 0) {
            onPress = Event.toString();
        }
        // The template passes through String.format, so a literal percent sign added to it must be
        // written as %%.
        String content = String.format("""
        {
          "Component": "ButtonGroup",
          "Style": {
            "margin": "14;0;14;14",
            "column-count": "1",
            "borderColor": "#CCCCCC",
            "borderWidth": "1"
          },
          "Subviews": [
            {
              "Component": "Button",
              "Style": {
                "height": "36",
                "titleStyle": {
                  "fontColor": "#0b83e6",
                  "fontSize": "13"
                },
                "iconStyle": {
                         \s
                }
              },
              "onPress": %s,
              "Value": {
                "title": "쿠폰받기"
              }
            }
          ]
        }""", onPress);

        JsonObject jo = JsonParser.parse(content).asObject();

        StyledLayout confirm = new StyledLayout(getContext());
        confirm.setup(jo);
        confirm.style.setLabelWithSize(this.style.viewData.label, this.style.viewData.maxWidth, this.style.viewData.maxHeight);   // 부모의 maxWidth, maxHeight를 넘기자.

        addView(confirm);
    }

    private void applyLayout() {
        LayoutParams p = (LayoutParams)this.getLayoutParams();
        // Replaces any existing params with MATCH_PARENT in both directions. Since setup runs
        // before the parent's addView, the parent keeps these params.
        p = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        setLayoutParams(p);

        setOrientation(VERTICAL);
    }

    private void addCouponCell(ViewGroup box, String couponText) {
        // wrapper
        LinearLayout couponCell = new LinearLayout(getContext());
        couponCell.setOrientation(VERTICAL);
        // Each coupon badge has a fixed size of 58 by 30 dp, whatever its text.
        LayoutParams cellP = new LayoutParams((int)DimenUtils.dpToPx("58"), (int)DimenUtils.dpToPx("30"));
        cellP.setMargins((int)DimenUtils.dpToPx("0"), (int)DimenUtils.dpToPx("0"), (int)DimenUtils.dpToPx("0"), (int)DimenUtils.dpToPx("0"));
        couponCell.setLayoutParams(cellP);
        box.addView(couponCell);

        // coupon
        TextView coupon = new TextView(getContext());
        // Values shorter than 7 characters use 13dp text and longer ones 11dp. For example "5000"
        // gets 13dp and "1234567" gets 11dp.
        if (couponText.length() < 7) {
            coupon.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13.0f);
        } else {
            coupon.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11.0f);
        }
        coupon.setGravity(Gravity.CENTER);
        coupon.setClickable(false);
        coupon.setFocusable(false);
        coupon.setMaxLines(1);
        coupon.setGravity(Gravity.CENTER);
        coupon.setTextColor(Color.parseColor("#111111"));
        // Empty text leaves the badge showing only its background drawable.
        if (!TextUtils.isEmpty(couponText)) {
            coupon.setText(couponText);
        }
        coupon.setBackgroundResource(DrawableRes2.img_coupon);

        LayoutParams p = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        p.setMargins((int)DimenUtils.dpToPx("0"), (int)DimenUtils.dpToPx("0"), (int)DimenUtils.dpToPx("0"), (int)DimenUtils.dpToPx("0"));
        coupon.setLayoutParams(p);

        couponCell.addView(coupon);
    }

    /**
     * Adds a wrap-content column 12dp to the right of the badge, holding title, option and date
     * text in that order. Each text is set only when it is non-empty.
     */
    private void addOptionCell(ViewGroup box, String title, String option, String stock) {
        // wrapper
        LinearLayout optionCell = new LinearLayout(getContext());
        optionCell.setOrientation(VERTICAL);
        LayoutParams cellP = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        cellP.setMargins((int)DimenUtils.dpToPx("12"), (int)DimenUtils.dpToPx("0"), (int)DimenUtils.dpToPx("0"), (int)DimenUtils.dpToPx("0"));
        optionCell.setLayoutParams(cellP);
        box.addView(optionCell);

        // title
        TextView t = new TextView(getContext());
        t.setIncludeFontPadding(false);
        t.setTextColor(Color.parseColor("#111111"));
        t.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        if (!TextUtils.isEmpty(title)) {
            t.setText(title);
        }
        LayoutParams p = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        p.setMargins((int)DimenUtils.dpToPx("0"), (int)DimenUtils.dpToPx("0"), (int)DimenUtils.dpToPx("0"), (int)DimenUtils.dpToPx("0"));
        t.setLayoutParams(p);
        optionCell.addView(t);

        // option
        TextView o = new TextView(getContext());
        p = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Only the option line has a 2dp top margin, which separates it from the title.
        p.setMargins((int)DimenUtils.dpToPx("0"), (int)DimenUtils.dpToPx("2"), (int)DimenUtils.dpToPx("0"), (int)DimenUtils.dpToPx("0"));
        o.setLayoutParams(p);
        o.setTextColor(Color.parseColor("#999999"));
        o.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        if (!TextUtils.isEmpty(option)) {
            o.setText(option);
        }
        optionCell.addView(o);

        // date
        TextView s = new TextView(getContext());
        p = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        p.setMargins((int)DimenUtils.dpToPx("0"), (int)DimenUtils.dpToPx("0"), (int)DimenUtils.dpToPx("0"), (int)DimenUtils.dpToPx("0"));
        s.setLayoutParams(p);
        s.setTextColor(Color.parseColor("#999999"));
        s.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        if (!TextUtils.isEmpty(stock)) {
            s.setText(stock);
        }
        optionCell.addView(s);
    }

    // setup
    private void setupData(JsonObject jo) {
        this.model = jo;

        JsonObject s = jo.getObject("Style");
        this.style = new ButtonStyle(s);
    }

    /**
     * Returns early when there is no model. The label is set directly to parentName before the
     * button is built, so the button is labelled with it. An empty "Values" array adds no rows but
     * can still add the button.
     */
    private void setupStyle(String parentName) {
        if (this.model == null) { return; }

        this.style.viewData.label = parentName;
        JsonArray values = this.model.getArray("Values");
        for(int i = 0; i < values.size(); i++) {
            // value
            JsonObject jv = values.get(i).asObject();

            // A string "value" is used as it is. Otherwise it is read as an int with a default of
            // 0 and turned into text, so 500 becomes "500".
            String couponText = jv.get("value").isString() ? jv.getString("value") : String.valueOf(jv.getInt("value", 0));
            String optionTitle = jv.getString("title");
            String optionText = jv.getString("option");
            String stockText = jv.getString("date");

            // cell
            LinearLayout couponOption = new LinearLayout(getContext());
            couponOption.setOrientation(HORIZONTAL);
            LayoutParams cellP = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            // Each row has 14dp margins on the left, top and right and 13dp at the bottom.
            cellP.setMargins((int)DimenUtils.dpToPx("14"), (int)DimenUtils.dpToPx("14"), (int)DimenUtils.dpToPx("14"), (int)DimenUtils.dpToPx("13"));
            couponOption.setLayoutParams(cellP);
            addView(couponOption);

            addCouponCell(couponOption, couponText);

            addOptionCell(couponOption, optionTitle, optionText, stockText);
        }

        // confirm
        addConfirmButton();
    }

    /**
     * setupData must come first, because applyLayout and setupStyle both depend on the model and
     * style it creates.
     */
    public void setup(JsonObject jo, String parentName) {
        setupData(jo);

        applyLayout();
        setupStyle(parentName);
    }
}
