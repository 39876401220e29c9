/*
 * Builds a vertical grid of button components from a JSON description. setup reads the "Style"
 * object into a StyleInfo, gives this layout a bordered rectangular background, then lays out the
 * "Subviews" array row by row. Each row is a horizontal ComponentLayout whose buttons share its
 * width equally, with 1dp vertical lines in the border color between them. Rows are separated by
 * 1dp horizontal lines. The style field is state that both applyStyle and addRows read, so
 * setupData has to run before either of them.
 */
package com.skplanet.ec2sdk.cux.ui.layout;

import app.util.DimenUtils;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.skplanet.ec2sdk.cux.style.StyleInfo;
import com.skplanet.ec2sdk.cux.component.basic.ComponentLayout;
import com.skplanet.ec2sdk.cux.component.basic.ComponentView;
import com.skplanet.ec2sdk.io.json.JsonArray;
import com.skplanet.ec2sdk.io.json.JsonObject;

public class StyledLayout extends LinearLayout {

    /**
     * Null until setup runs. It then holds the parsed style whose colors, border width, column
     * count and view data drive every later step.
     */
    public StyleInfo style;

    public StyledLayout(Context context) {
        super(context);
    }

    private void applyStyle() {
        this.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // The plain color is set first, then replaced below by a GradientDrawable that carries the
        // same color plus the border stroke.
        this.setBackgroundColor(style.backgroundColor);
        this.setOrientation(LinearLayout.VERTICAL);
        style.applyLayout(this);

        @SuppressWarnings("deprecation")
        final GradientDrawable background = new GradientDrawable();
        background.setShape(GradientDrawable.RECTANGLE);
        background.setColor(style.backgroundColor);
        background.setStroke(style.borderWidth, style.borderColor);

        // setBackground exists only from API level 16, so older platforms take the same drawable
        // through the deprecated setBackgroundDrawable.
        if (android.os.Build.VERSION.SDK_INT >= 16)
            this.setBackground(background);
        else
            //noinspection deprecation
            this.setBackgroundDrawable(background);
    }

    private void setupData(JsonObject json) {
        JsonObject styleObj = json.getObject("Style");
        style = new StyleInfo(styleObj);
    }

    private void addRows(ViewGroup root, JsonArray subviews) {
        final Context context = root.getContext();

        int rows = subviews.size();
        int columns = style.columnCount;
        int count;

        // A zero column count would divide by zero below, so in that case no rows are built at
        // all.
        if (columns == 0)
            return;

        // Ceiling division: 5 subviews in 3 columns give 5 / 3 + 1 = 2 rows, and the second row
        // holds indices 3 and 4.
        if (rows % columns == 0)
            count = rows / columns;
        else
            count = rows / columns + 1;

        for (int i = 0; i < count; i++) {
            // A horizontal 1dp divider goes before every row except the first.
            if (i > 0) {
                LinearLayout line = new ComponentLayout(context);
                line.setLayoutParams(new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        (int) DimenUtils.dpToPx("1")));
                line.setBackgroundColor(style.borderColor);
                root.addView(line);
            }

            ViewGroup innerLayout = new ComponentLayout(context);
            innerLayout.setLayoutParams(new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            ((LinearLayout) innerLayout).setOrientation(LinearLayout.HORIZONTAL);
            innerLayout.setBackgroundColor(0x00000000);

            for (int j = 0; j < columns; j++) {
                int index = i * columns + j;

                // Stops filling the last, partly filled row once the subviews run out.
                if (index >= rows)
                    break;

                JsonObject subview = subviews.get(index).asObject();
                String component = subview.getString("Component", "");

                // Only buttons are placed in the grid
                switch (component) {
                    case "Button":
                        // A vertical divider goes before every column except the first. A skipped
                        // non-button subview still uses up its grid slot, so a row can hold fewer
                        // buttons than columns.
                        if (j > 0) {
                            LinearLayout line = new ComponentLayout(context);
                            line.setLayoutParams(new LinearLayout.LayoutParams(
                                    (int) DimenUtils.dpToPx("1"),
                                    ViewGroup.LayoutParams.MATCH_PARENT));
                            line.setBackgroundColor(style.borderColor);
                            innerLayout.addView(line);
                        }

                        ComponentView child = new ComponentView(context);
                        child.setup(subview);
                        child.setupParentInfo(style.viewData);
                        // The cast needs the params left by setup to be a non-null
                        // LinearLayout.LayoutParams. Width 0 with equal weights makes each button
                        // take 1/columns of the row.
                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) child.getLayoutParams();
                        params.width = 0;
                        params.weight = 1.f / (float) columns;
                        child.setLayoutParams(params);
                        innerLayout.addView(child);
                        break;

                    default:
                        break;
                }
            }

            root.addView(innerLayout);
        }
    }

    /**
     * The json must hold a "Style" object and a "Subviews" array; both are read without a presence
     * check.
     */
    public void setup(JsonObject json) {
        setupData(json);
        applyStyle();
        JsonArray subviews = json.getArray("Subviews");
        addRows(this, subviews);
    }
}
