package app.chat.template;

import app.util.DimenUtils;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.skplanet.ec2sdk.io.json.JsonArray;
import com.skplanet.ec2sdk.io.json.JsonObject;
import com.skplanet.ec2sdk.io.json.JsonParser;
import com.skplanet.ec2sdk.view.smt.TalkPlusButton;
import com.skplanet.ec2sdk.view.smt.TalkPlusHorizontalScrollView;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.List;

/**
 * Renders a template {"payload":{"type","item_property","items":[...]}} into the view group. Each
 * item becomes a "layout" holding the components of its sections ("freedom":{"property","data"}
 * or an array such as "top"); a "horizon" payload puts the items in one horizontal scroll row.
 * Views get ids 1, 2, 3 ... in walk order, and every component also writes "comp|suffix|" to the
 * buffer, so templates of one structure give the same output and the same ids.
 * With no context and no view group, only the buffer is written.
 */
public class ListRenderer extends ViewPropertyBinder {

    // component classes whose "data" array holds child components
    private static final List<String> containerTypes = Arrays.asList(LinearLayout.class.getName(),
            RelativeLayout.class.getName(), FrameLayout.class.getName(), TalkPlusHorizontalScrollView.class.getName());

    private Context context;
    private ComponentFactory factory = new ComponentFactory();

    public ListRenderer(Context context, ViewGroup viewGroup) {
        this.context = context;
        viewRef = new WeakReference<>(viewGroup);
    }

    /**
     * rebuild clears the view group first. Otherwise, while ready and the group has children, the
     * views already there are found by id and bound again. Returns false when the payload has no
     * items or rendering throws.
     */
    public Boolean render(JsonObject json, Boolean rebuild) {
        try {
            if (rebuild) setReady(false);
            prepareGroup();

            JsonObject payload = json.getObject("payload");
            JsonArray items = payload.getArray("items");
            if (items.size() == 0) return Boolean.FALSE;

            ViewGroup row = viewRef.get();
            if (payload.getString("type").equals("horizon")) {
                JsonObject horizon = new JsonObject();
                horizon.putString("comp", "horizon");
                row = (ViewGroup) renderView(row, horizon);
            }

            JsonObject itemProperty = payload.getObject("item_property");
            for (int i = 0; i < items.size(); i++) {
                JsonObject item = items.get(i).asObject();
                columnCount = i;

                // item_property and the property of each section style the item's layout
                JsonObject layout = layoutOf("", itemProperty);
                for (String key : item.keySet()) {
                    copyAll(layout, item.getObject(key).getObject("property"));
                }
                ViewGroup itemView = (ViewGroup) renderView(row, layout);

                for (String key : item.keySet()) {
                    JsonObject section = item.getObject(key);
                    renderChildren(itemView, section.has("data") ? section.getArray("data") : item.getArray(key), new JsonArray());
                }
            }
            finishLayout(row);
            return Boolean.TRUE;
        } catch (Exception e) {
            e.printStackTrace();
            return Boolean.FALSE;
        }
    }

    Boolean renderItem(JsonObject json) {
        return render(json, Boolean.FALSE);
    }

    void renderJson(String json) throws Exception {
        render(JsonParser.parse(json).asObject(), Boolean.TRUE);
    }

    String getOutput() {
        return getBuffer();
    }

    /**
     * Clears the group unless ready. A group with no children has nothing to reuse, so ready is
     * lifted.
     */
    private void prepareGroup() {
        ViewGroup group = viewRef.get();
        if (group == null) return;
        if (!isReady()) DimenUtils.clearChildren(group);
        if (group.getChildCount() == 0) setReady(false);
    }

    /**
     * Shared actions (a list's "action") are appended after each component's own actions, as
     * QuickRepliesView does for its items.
     */
    private void renderChildren(ViewGroup parent, JsonArray data, JsonArray shared) throws Exception {
        append(String.valueOf(data.size()));
        for (int i = 0; i < data.size(); i++) {
            JsonObject comp = data.get(i).asObject();
            if (shared.size() > 0) {
                JsonArray actions = comp.getArray("action");
                // copies, so a label a click writes into one button's action stays with that button
                for (int j = 0; j < shared.size(); j++) {
                    actions.add(new JsonObject(shared.get(j).asObject()));
                }
                comp.put("action", actions);
            }

            String type = comp.getString("comp");
            if (type.equals("list") || type.startsWith("list/")) {
                // {"comp":"list/buttons","list":{"property","action","data"}} is a vertical layout
                JsonObject list = comp.getObject("list");
                String suffix = type.contains("/") ? type.substring(type.indexOf("/") + 1) : "";
                ViewGroup listView = (ViewGroup) renderView(parent, layoutOf(suffix, list.getObject("property")));
                renderChildren(listView, list.getArray("data"), list.getArray("action"));
                continue;
            }

            View view = renderView(parent, comp);
            if (containerTypes.contains(factory.getClassName())) {
                renderChildren((ViewGroup) view, comp.getArray("data"), new JsonArray());
                finishLayout(view);
            }
        }
    }

    /**
     * Finds the view with the next id when ready, or creates it and adds it to the parent, then
     * binds the component to it. The factory keeps the component's class name for the caller.
     */
    private View renderView(ViewGroup parent, JsonObject comp) throws Exception {
        int id = rootId++;
        Boolean creatable = factory.parseComponent(comp);
        String format = factory.getSuffix();

        View view = isReady() ? findView(id) : null;
        if (view == null) {
            if (creatable) {
                view = factory.createView(context, id);
            } else if (factory.getClassName().equals("a-btn") && context != null) {
                view = new TalkPlusButton(context);
                view.setId(id);
            }
            if (view instanceof TalkPlusHorizontalScrollView)
                ((TalkPlusHorizontalScrollView) view).prepareLayout(pageId);
            addChild(parent, view);
        }

        String tagId = bindComponent(view, comp, format);
        if (view != null && !TextUtils.isEmpty(tagId))
            fieldIds.put(tagId, id);
        return view;
    }

    /**
     * A horizontal scroll view only queues its items; they are attached by finishLayout.
     */
    private void addChild(ViewGroup parent, View child) {
        if (parent == null || child == null) return;
        if (parent instanceof TalkPlusHorizontalScrollView) {
            if (child instanceof ViewGroup)
                ((TalkPlusHorizontalScrollView) parent).addView((ViewGroup) child);
        } else {
            parent.addView(child);
        }
    }

    /**
     * A scroll view that already holds its row only measures again; a new one builds the row.
     */
    private void finishLayout(View view) {
        if (view instanceof TalkPlusHorizontalScrollView) {
            TalkPlusHorizontalScrollView scrollView = (TalkPlusHorizontalScrollView) view;
            scrollView.dispatchLayout(scrollView.getChildCount() > 0, getPrefix());
        }
    }

    private JsonObject layoutOf(String suffix, JsonObject property) {
        JsonObject layout = new JsonObject();
        layout.putString("comp", TextUtils.isEmpty(suffix) ? "layout" : "layout/" + suffix);
        copyAll(layout, property);
        return layout;
    }
}
