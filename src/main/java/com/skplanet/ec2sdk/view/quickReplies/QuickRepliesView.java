package com.skplanet.ec2sdk.view.quickReplies;

import app.chat.template.ActionDispatcher.ActionListener;
import app.chat.template.TemplateRegistry;
import app.util.DimenUtils;

import com.skplanet.ec2sdk.io.json.JsonArray;
import com.skplanet.ec2sdk.io.json.JsonObject;
import com.skplanet.ec2sdk.io.json.JsonParser;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Parses a quick-replies payload and shows it either as one scrolling row or as a paged layout.
 */
public class QuickRepliesView extends FrameLayout implements View.OnClickListener {

	public static final int ICON_SIZE = DimenUtils.dpToPx(20);
	/**
	 * Integer division of the pixel value, e.g. 5dp = 15px gives 7px.
	 */
	public static final int ITEM_MARGIN = DimenUtils.dpToPx(5) / 2;
	public static final int TEXT_ICON_GAP = DimenUtils.dpToPx(3);
	public static final int ITEM_PADDING = DimenUtils.dpToPx(10);

	View parentView;
	/**
	 * Static, so it is shared by every instance. It is read when a list is created in render, so
	 * it must be set before render.
	 */
	static ActionListener callback;
	boolean clickEffect;

	public QuickRepliesView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private void addScrollList(List<QuickReply> items) {
		QuickRepliesScrollView scroll = new QuickRepliesScrollView(getContext());
		scroll.setOnCallBack(callback);
		scroll.setData(items);
		scroll.setClickEffect(clickEffect);
		addView(scroll);
	}

	private void addPagerList(List<QuickReply> items) {
		final QuickRepliesViewPager pager = new QuickRepliesViewPager(getContext());
		pager.setOnCallBack(callback);
		pager.setData(items);
		pager.setClickEffect(clickEffect);
		addView(pager);
	}
	
	public static void setOnCallBack(ActionListener listener) {
		callback = listener;
	}

	public void hide() {
		// Needs setParent first, since parentView starts out null.
		parentView.setVisibility(GONE);
		scrollTo(0, 0);
	}

	@Override
	public void onClick(View v) {

	}
	
	/**
	 * Fills items and returns a layout code: "0002" for the pager, "not_support" to show nothing,
	 * anything else for the scroll row.
	 */
	public String parseQuickReplies(String payload, List<QuickReply> items) {
		int format = TemplateRegistry.parseFlags(payload);
		String output = "not_support";
		// Only the value 32 in the masked flag bits is parsed; any other value returns
		// "not_support".
		switch(format & 0x01f0) {
			case 32:
				try {
					JsonObject json = JsonParser.parse(payload).getAsObject();
					JsonObject payloadJson = json.getObject("payload");
					String templateCode = payloadJson.getString("type");
					// The style defaults to "not_support". It is replaced by "0002" when maxline
					// is "2" or paging is "y".
					output = payloadJson.has("style") ? payloadJson.getString("style") : "not_support";

					if(!templateCode.equals("quick_replies")) {
						return "not_support";
					}
					JsonObject cta = payloadJson.getObject("call_to_actions");
					JsonArray data = cta.getArray("data");
					JsonObject prop = cta.getObject("property");
					if(prop.has("maxline") && prop.getString("maxline").equalsIgnoreCase("2")) {
						output = "0002";
					}
					if(prop.has("paging") && prop.getString("paging").equalsIgnoreCase("y")) {
						output = "0002";
					}

					// Call To Action
					JsonArray action = cta.getArray("action");

					int count = data.size();
					for(int i = 0; i < count; i++) {
						JsonObject item = data.get(i).getAsObject();
						String title = item.getString("txt");
						String icon = item.has("icon") ? item.getString("icon") : "";
						JsonArray dataAction = item.getArray("action");

						// the shared actions are appended to every item's own actions
						for(int j = 0; j < action.size(); j++) {
							// Appends to the item's own parsed array, so each item's own actions
							// come first and the shared ones follow.
							dataAction.add(action.get(j).getAsObject());
						}

						// Built from the shared property. Per-item border, text and bgcolor are
						// then set on it when present.
						JsonObject itemOption = new JsonObject(prop);
						if(item.has("property")) {
							JsonObject itemProp = item.getObject("property");
							if(itemProp.has("border")) {
								try {
									itemOption.add("border", itemProp.getObject("border"));
								} catch (NullPointerException e) {}
							}
							if(itemProp.has("text")) {
								try {
									itemOption.add("text", itemProp.getObject("text"));
								} catch (NullPointerException e) {}
							}
							if(itemProp.has("bgcolor")) {
								try {
									itemOption.putString("bgcolor", itemProp.getString("bgcolor"));
								} catch (NullPointerException e) {}
							}
						}

						items.add(new QuickReply(title, icon, dataAction, itemOption));
					}
					if(count > 0) {
						if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
							setAlpha(1f);
						}
					} else {
						// No items means nothing is rendered and the parent's visibility is left
						// unchanged.
						output = "not_support";
					}
				} catch (Exception e) {
					e.printStackTrace();
					// Any missing key or parse error ends here. Items already added stay in the
					// list, but render ignores them.
					output = "not_support";
				}

				break;
		}
		return output;
	}

	public void render(String payload, String tag) {
		// Cleared before parsing, so an unsupported payload leaves this view empty.
		removeAllViews();
		ArrayList<QuickReply> data  = new ArrayList<>();
		String ret = parseQuickReplies(payload, data);
		switch(ret) {
			case "0001":
			// Unknown style codes fall through to the scroll row.
			default:
				addScrollList(data);
				break;
			case "0002":
				addPagerList(data);
				break;
			case "not_support":
				return;
		}
		parentView.setVisibility(VISIBLE);
	}

	public int getParentVisibility() {
		return parentView.getVisibility();
	}
	
	public void setClickEffect(boolean click) {
		clickEffect = click;
	}
	
	public void setParent(View parent) {
		parentView = parent;
	}
	
	private void setupView(List<QuickReply> items) {
	}
	
}
