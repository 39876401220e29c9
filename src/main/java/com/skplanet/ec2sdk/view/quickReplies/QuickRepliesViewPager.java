/*
 * Splits quick replies into pages of at most two lines, each line as wide as the screen minus 20
 * dp, and shows the pages in a ViewPager with dot indicators. setData adds up item widths to give
 * each item a lineCount and a page, stores the pages in a map keyed 0, 1, 2 and so on, and
 * installs a new adapter that builds a QuickRepliesPageView for each page with this object as the
 * click listener. Dot colours come from the first item's text and border colours, and page changes
 * repaint the dots. A click fills in the first action's "txt" and dispatches the tag, with a fade
 * if clickEffect is set.
 */
package com.skplanet.ec2sdk.view.quickReplies;

import app.res.DimenRes2;
import app.res.DrawableRes2;
import app.res.LayoutRes2;
import app.res.ViewIds;
import app.chat.template.ActionDispatcher;
import app.chat.template.ActionDispatcher.ActionListener;
import app.util.DimenUtils;
import app.util.ViewUtils;

import com.skplanet.ec2sdk.io.json.JsonArray;
import com.skplanet.ec2sdk.io.json.JsonObject;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class QuickRepliesViewPager extends LinearLayout implements View.OnClickListener, ViewPager.OnPageChangeListener {

	ViewPager pager;
	LinearLayout indicatorLayout;
	/**
	 * Maps a page index to its items; setData fills the keys in order from 0, so the adapter can
	 * look a page up by its position.
	 */
	Map<Integer, List<QuickReply>> pages;
	/**
	 * Space for one line, computed once from the screen width at construction.
	 */
	int contentWidth;

	String source = "";
	boolean clickEffect = false;

	ActionListener callback;
	ReplyPagerAdapter adapter;

	/**
	 * Default colours of the selected and unselected dots; setIndicatorColor overwrites them, and
	 * they are not reset between setData calls.
	 */
	int textColor = 0xff5676da;
	int borderColor = 0xffb2c9ff;

	public QuickRepliesViewPager(Context context) {
		this(context, null);
	}

	public QuickRepliesViewPager(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);

		init();
	}

	public QuickRepliesViewPager(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		this(context, attrs);
	}

	private void init() {
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// The layout must be inflated into this view before findViewById, which expects the pager
		// and the indicator row from that resource.
		inflater.inflate(LayoutRes2.quickreplies_view_pager, this);
		pages = new LinkedHashMap<>();
		pager = (ViewPager) findViewById(ViewIds.viewpager_quickreplies);
		pager.addOnPageChangeListener(this);

		indicatorLayout = (LinearLayout) findViewById(ViewIds.layout_indicator);

		contentWidth = ViewUtils.getScreenWidth(getContext()) - (int) ViewUtils.dpToPx(getContext(), 10) * 2;
	}

	private void createIndicators(int count) {
		indicatorLayout.removeAllViews();
		// With zero or one page the indicator row is hidden and no dots are added.
		if(count <= 1) {
			indicatorLayout.setVisibility(GONE);
			return;
		}
		indicatorLayout.setVisibility(VISIBLE);
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		int margin = Math.round(getResources().getDimension(DimenRes2.tp_bullet_indicator_dot_margin));
		params.setMargins(margin, 0, margin, 0);

		// Every dot starts with the same "off" drawable; setIndicator(0) then replaces all of them
		// with drawn circles.
		Drawable dot = ContextCompat.getDrawable(getContext(), DrawableRes2.tp_navigation_off);
		for(int i = 0; i < count; i++) {
			ImageView dotImage = new ImageView(getContext());
			dotImage.setImageDrawable(dot);
			indicatorLayout.addView(dotImage, params);
		}
		setIndicator(0);
	}

	/**
	 * Builds a filled 5 dp circle; the parameter is used as its fill colour.
	 */
	private ShapeDrawable createDot(int borderColor) {
		ShapeDrawable mDrawable = new ShapeDrawable(new OvalShape());
		mDrawable.setIntrinsicHeight(DimenUtils.dpToPxInt(5));
		mDrawable.setIntrinsicWidth(DimenUtils.dpToPxInt(5));
		mDrawable.getPaint().setColor(borderColor);
		return mDrawable;
	}

	public static Drawable tintDrawable(Drawable drawable, int tint) {
		// A tint of 0 returns the drawable unchanged, which is how setIndicator keeps each dot's
		// own paint colour.
		if(tint != 0) {
			// To apply a tint to a drawable when you need to support older versions.
			drawable = DrawableCompat.wrap(drawable);
			DrawableCompat.setTint(drawable, tint);

			drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		}
		return drawable;
	}

	private void setIndicator(int index) {

		// Both drawables are built anew on every call; the dot at index uses textColor and every
		// other dot uses borderColor.
		Drawable emptyDot = tintDrawable(createDot(borderColor), 0);
		Drawable selectedDot = tintDrawable(createDot(textColor), 0);

		int childCount = indicatorLayout.getChildCount();
		for(int i = 0; i < childCount; i++) {
			ImageView dotImage = (ImageView) indicatorLayout.getChildAt(i);

			if(i != index) {
				dotImage.setImageDrawable(emptyDot);
			} else {
				dotImage.setImageDrawable(selectedDot);
			}
		}
	}

	/**
	 * Reads text.color and border.color from the item's properties; an unparseable colour string
	 * keeps the current value, and any other exception, such as one from a null property, is
	 * ignored.
	 */
	private void setIndicatorColor(@NonNull QuickReply item) {
		try {
			JsonObject prop = item.getProperty();
			if(prop.has("text")) {
				JsonObject text = prop.getObject("text");
				if(text.has("color")) {
					String code = text.getString("color");
					if(!TextUtils.isEmpty(code)) {
						try {
							textColor = Color.parseColor(code);
						} catch (IllegalArgumentException e) {

						}
					}
				}
			}
			if(prop.has("border")) {
				JsonObject border = prop.getObject("border");
				if(border.has("color")) {
					String code = border.getString("color");
					if(!TextUtils.isEmpty(code)) {
						try {
							borderColor = Color.parseColor(code);
						} catch (IllegalArgumentException e) {

						}
					}
				}
			}
		} catch (Exception e) {
		}
	}

	public void dispatchCallback(final Object obj) {
		// With clickEffect set on Honeycomb or later, the action is dispatched only after a 250 ms
		// fade to 0.3 alpha.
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
		// The first action of the tag gets the button title as "txt" when it has none, and the
		// change stays in the tag; failures are only logged and the tag is still dispatched.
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
			e.printStackTrace();
		}
		dispatchCallback(obj);
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		// Keeps the highlighted dot in step with the page that has been swiped to.
		setIndicator(position);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
	}

	public void setClickEffect(boolean click) {
	}

	public void setData(List<QuickReply> items) {
		pages.clear();
		if(items.size() > 0) {
			QuickReply item = items.get(0);
			setIndicatorColor(item);
		}
		int totalWidth = 0;
		int line = 1;
		int page = 0;
		List<QuickReply> dataList = new ArrayList<>();
		// items are wrapped into two lines per page by their measured width
		for(QuickReply item : items) {
			totalWidth += item.getWidth();
			if(totalWidth > contentWidth) {
				if(line < 2) {
					line++;
					totalWidth = item.getWidth();
				} else {
					pages.put(page, dataList);
					page++;
					dataList = new ArrayList<>();
					line = 1;
					totalWidth = item.getWidth();
				}
			}
			item.lineCount = line;
			dataList.add(item);
		}
		// The last page is stored only if it holds items, so an empty list gives zero pages and a
		// hidden indicator row.
		if(dataList.size() > 0) pages.put(page, dataList);

		adapter = new ReplyPagerAdapter();
		adapter.setClickListener(this);
		// The indicator row is built from the page count before the adapter is attached, using the
		// colours already taken from the first item.
		createIndicators(adapter.getCount());
		pager.setAdapter(adapter);
	}

	public void setOnCallBack(ActionListener listener) {
		callback = listener;
	}

	private class ReplyPagerAdapter extends PagerAdapter {

		View.OnClickListener clickListener;

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public int getCount() {
			return pages.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Page views are built on demand and not cached; destroyItem removes them when the
			// pager lets them go.
			QuickRepliesPageView pageView = new QuickRepliesPageView(getContext());
			pageView.setOnClickListener(clickListener);
			pageView.setData(pages.get(position));
			container.addView(pageView);
			return pageView;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// An identity check works because instantiateItem returns the page view itself as the
			// key.
			return view == object;
		}

		public void setClickListener(View.OnClickListener listener) {
			clickListener = listener;
		}
	}
}
