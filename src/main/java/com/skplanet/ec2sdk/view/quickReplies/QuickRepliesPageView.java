package com.skplanet.ec2sdk.view.quickReplies;

import app.util.DimenUtils;

import com.skplanet.ec2sdk.io.json.JsonObject;
import com.squareup.picasso.Picasso;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import java.util.List;

/**
 * One page of the pager: a vertical stack of horizontal rows, where each item's lineCount picks
 * the row it goes into.
 */
public class QuickRepliesPageView extends LinearLayout {
	
	View.OnClickListener clickListener;

	public QuickRepliesPageView(Context context) {
		this(context, null);
	}

	public QuickRepliesPageView(Context context, AttributeSet attrs) {
		super(context, attrs);

		init();
	}

	private View createItemView(String title, String iconUrl, Object action, JsonObject options) {
		QuickReplyItemView vg = new QuickReplyItemView(getContext(), options);
		if(!TextUtils.isEmpty(iconUrl)) {
			Picasso.with(getContext().getApplicationContext()).load(iconUrl).into(vg.getIconImageView());
			vg.setVisibleIcon(View.VISIBLE);
		}
		if(!TextUtils.isEmpty(title)) {
			vg.setText(title);
			vg.setVisibleText(View.VISIBLE);
		}
		vg.updateMargins();
		vg.setTag(action);
		vg.setOnClickListener(clickListener);
		return vg;
	}

	private void init() {
		// Fills the parent's width and wraps its height (-1 and -2 are MATCH_PARENT and
		// WRAP_CONTENT).
		setLayoutParams(new LayoutParams(-1, -2));

		setOrientation(LinearLayout.VERTICAL);
	}
	
	public void setData(List<QuickReply> items) {
		// Stays null until the first row exists, so items must arrive with lineCount starting at 1
		// and never going down.
		LinearLayout layout = null;
		for(QuickReply item : items) {
			// start a new row when the item belongs to a line not created yet
			if(getChildCount() < item.lineCount) {
				layout = new LinearLayout(getContext());
				// Each row is 35dp high with its items centred.
				LayoutParams params = new LayoutParams(-1, DimenUtils.dpToPx(35));
				layout.setGravity(Gravity.CENTER);
				layout.setLayoutParams(params);
				layout.setOrientation(LinearLayout.HORIZONTAL);
				addView(layout);
			}
			// An item whose lineCount is not above the current row count before any row exists is
			// dropped here.
			if(layout != null) {
				layout.addView(createItemView(item.getLabel(), item.getIconUrl(), item.getAction(), item.getProperty()));
			}
		}
	}
	
	@Override
	public void setOnClickListener(OnClickListener listener) {
		// The listener is only stored and never passed to super, so the page itself stays
		// unclickable. It must be set before setData, because items read it when they are created.
		clickListener = listener;
	}
	
}
