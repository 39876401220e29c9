/*
 * Shows quick replies as one horizontally scrolling row held in an inner LinearLayout. setData
 * puts the items between spacers of 10 dp on the left and 5 dp on the right, and attaches that row
 * to the scroll view only when the list is non-empty. A click fills in the first action's "txt"
 * from the button title and hands the tag to ActionDispatcher, after a fade if that is enabled.
 * The callback, source and clickEffect fields are read at click time, so their setters may run
 * before or after setData.
 */
package com.skplanet.ec2sdk.view.quickReplies;

import app.chat.template.ActionDispatcher;
import app.chat.template.ActionDispatcher.ActionListener;
import app.util.DimenUtils;
import app.util.ViewUtils;

import com.skplanet.ec2sdk.io.json.JsonArray;
import com.skplanet.ec2sdk.io.json.JsonObject;
import com.squareup.picasso.Picasso;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import java.util.List;

public class QuickRepliesScrollView extends HorizontalScrollView implements View.OnClickListener {
	
	/**
	 * Row holding the spacers and buttons; setupContainerView creates it once, and only setData
	 * attaches it to the scroll view.
	 */
	LinearLayout container;
	ActionListener callback;
	String source = "";
	/**
	 * When true on Honeycomb or later, a click fades the view before the action is dispatched.
	 */
	boolean clickEffect = false;

	public QuickRepliesScrollView(Context context) {
		this(context, null);
	}

	public QuickRepliesScrollView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public QuickRepliesScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);

		setupContainerView(context);
	}
	
	private View createItemView(String title, String iconUrl, Object obj, JsonObject options) {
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
		vg.setTag(obj);
		vg.setOnClickListener(this);
		return vg;
	}

	public void setParent(View parent) {
	}

	// children go into the inner row container, not the scroll view itself
	@Override
	public void addView(View child) {
		container.addView(child);
	}

	public void dispatchCallback(final Object obj) {
		// The fade takes alpha from 1 to 0.3 over 250 ms, and the action is dispatched only in
		// onAnimationEnd; alpha stays at 0.3 until setData sets it back to 1.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && clickEffect) {
			ObjectAnimator fadeOut = ObjectAnimator.ofFloat(this, "alpha", 1f, .3f);
			fadeOut.setDuration(250);
			AnimatorSet animatorSet = new AnimatorSet();
			animatorSet.play(fadeOut);
			animatorSet.addListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator animation) {
					super.onAnimationEnd(animation);
					ActionDispatcher.dispatchAny(obj, callback, source, "", null);
				}
			});
			animatorSet.start();
		} else {
			ActionDispatcher.dispatchAny(obj, callback, source, "", null);
		}
	}

	@Override
	public void onClick(View v) {
		if(!(v instanceof QuickReplyItemView)) {
			return;
		}
		// The tag is the item's action array; its first action gets a "txt" entry holding the
		// button title when it has none, and because the tag object itself is changed the entry is
		// still there on later clicks.
		Object obj = v.getTag();
		try {
			JsonObject firstAction = null;
			if(obj instanceof JsonArray) {
				JsonArray actions = (JsonArray) obj;
				firstAction = actions.get(0).getAsObject();
			} else if(obj instanceof JsonObject) {
				firstAction = (JsonObject) obj;
			}
			if(!firstAction.has("txt")) {
				firstAction.addProperty("txt", ((QuickReplyItemView) v).getTitle());
			}
		} catch (Exception e) {
			// An empty array, or a tag that is neither a JsonArray nor a JsonObject, throws above;
			// the exception is only logged and the tag is still dispatched.
			e.printStackTrace();
		}
		dispatchCallback(obj);
	}
	
	public void setClickEffect(boolean click) {
		clickEffect = click;
	}
	
	public void setData(List<QuickReply> items) {
		View spacer = new View(getContext());
		spacer.setLayoutParams(new ViewGroup.LayoutParams((int)ViewUtils.dpToPx(getContext(), 10), 1));
		View spacerRight = new View(getContext());
		spacerRight.setLayoutParams(new ViewGroup.LayoutParams((int)ViewUtils.dpToPx(getContext(), 5), 1));
		// This goes through the overridden addView, so the spacers and buttons land in the
		// container.
		addView(spacer);
		for(int i = 0; i < items.size(); i++) {
			QuickReply item = items.get(i);
			addView(createItemView(item.getLabel(), item.getIconUrl(), item.getAction(), item.getProperty()));
		}
		addView(spacerRight);
		if(items.size() > 0) {
			// super.addView is needed because this class's addView redirects to the container;
			// with an empty list the row is never attached and nothing is shown.
			super.addView(container);
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				setAlpha(1f);
			}
		}
	}
	
	public void setOnCallBack(ActionListener listener) {
		callback = listener;
	}
	
	public void setupContainerView(Context context) {
		// Fixes the scroll view's height at 33 dp; the container is created on the first call only
		// and emptied on every call.
		setLayoutParams(new ViewGroup.LayoutParams(-1, DimenUtils.dpToPxInt(context, 33)));
		if(container == null) {
			container = new LinearLayout(context);
			container.setOrientation(LinearLayout.HORIZONTAL);
			container.setGravity(Gravity.START);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -1, 0);
			container.setLayoutParams(params);
		}
		container.removeAllViews();
	}
	
}
