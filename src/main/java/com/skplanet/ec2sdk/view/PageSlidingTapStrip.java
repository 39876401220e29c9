/*
 * Shows a horizontally scrolling row of tabs that stays in step with a ViewPager. setViewPager
 * installs the inner PageChangeListener and calls updateTabs, which inflates one tab per adapter
 * page from the layout the adapter supplies through TabLayoutProvider. As the pager scrolls, the
 * listener stores currentPosition and positionOffset, scrolls the strip and invalidates it. onDraw
 * then paints an indicator bar that slides between the current and next tab, plus an underline.
 * Page selection goes through selectTab, which restyles the old and new tab, and currentPosition
 * survives state saving through SavedState.
 */
package com.skplanet.ec2sdk.view;

import app.res.ChatConfig;
import app.res.ColorResources;
import app.res.DrawableRes2;
import com.renvadex.seller.R;
import app.res.ViewIds;
import app.util.ViewUtils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import java.util.Locale;

public class PageSlidingTapStrip extends HorizontalScrollView {
	

	// @formatter:off
    private static final int[] TEXT_ATTRS = {
        android.R.attr.textSize,
        android.R.attr.textColor
    };
    // @formatter:on

	String[] tabTitles = new String[] {"Posts", "Photos", "Events", "SETTING"};

	/** Implemented by the pager adapter to supply the layout of each tab. */
	public interface TabLayoutProvider {
		/**
		 * Returns the layout resource for the tab at position; inflateTab casts the inflated root
		 * to RelativeLayout, so that layout's root must be one.
		 */
		int getTabLayout(int position);
	}

	public interface OnTabSelectedListener {
		/**
		 * Called on a tab click only when no ViewPager is attached.
		 */
		void onTabSelected(final int position);
	}

	public interface OnTabClickListener {
		/**
		 * Called before the pager is moved, and not called when the clicked tab is already the
		 * selected one.
		 */
		void onTabClick(final int position);
	}
	
	private OnTabSelectedListener tabSelectedListener;
	private OnTabClickListener tabClickListener;
	/**
	 * Receives the pager callbacks forwarded by the inner PageChangeListener, since that listener
	 * occupies the pager's own slot.
	 */
	public ViewPager.OnPageChangeListener pageChangeListener;
	private int tabCount;
	
	/**
	 * Page at the left of the pager viewport and the fraction (0 to 1) scrolled toward the next
	 * page; both are written by onPageScrolled and read by onDraw to place the indicator.
	 */
	private int currentPosition = 0;
	private float positionOffset = 0.0f;
	
	private Paint paint;
	
	private int indicatorHeight;	// 밑으로 그려지는 바
	private int indicatorMargin;
	private int indicatorLeftMargin;
	private int indicatorRightMargin;
	private int indicatorColor;
	private int indicatorMode;
	private int underlineColor;	// 선 색상
	private int underlineHeight;	// 선 높이
	private int dividerColor;
	private int dividerWidth;		// 구분선 넓이
	private int dividerPadding;		// 구분선 여백
	private int tabPaddingLeftRight;	// 좌우 패딩
	private int textSize;
	private int textColor;
	private int scrollOffset;	// 스크롤 좌우 움직임 간격
	private int tabBackground;	// 백그라운드 버튼
	private int badgeMode;
	private boolean shouldExpand;
	private boolean textAllCaps;	// 전체 글자 대문자로 출력
	/**
	 * Stays -1 until selectTab runs; while a pager is attached, a click on the tab at this index
	 * is ignored.
	 */
	private int selectedIndex;
	/**
	 * Last value passed to scrollTo, so repeated scrollToTab calls with the same target do
	 * nothing.
	 */
	private int lastScrollX;

	/**
	 * When true, the post-layout scroll keeps currentPosition instead of reading the pager's
	 * current item.
	 */
	private boolean ignoreCurrentItem = false;
	private boolean smoothScroll = true;
	
	private Typeface typeface;
	private int typefaceStyle;
	
	private LinearLayout tabContainer;
	private View selectedTab;
	private LayoutInflater inflater;
	
	private final PageChangeListener pageListener = new PageChangeListener();
	
	private Locale locale;
	
	private ViewPager viewPager;

    public TextView sellerBadge;
	
	private LinearLayout.LayoutParams wrapTabParams;
	private LinearLayout.LayoutParams equalTabParams;
	private LinearLayout.LayoutParams fixedTabParams;

	public PageSlidingTapStrip(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public PageSlidingTapStrip(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		// Size defaults below are in dp. They are converted to pixels further down and then
		// overridden by any XML attributes.
		indicatorHeight = 2;
		indicatorMargin = 0;
		indicatorLeftMargin = 0;
		indicatorRightMargin = 0;
		indicatorColor = getResources().getColor(ColorResources.mypage_tab_bottom_line);
		underlineColor = 0xffffffff;
		underlineHeight = 0;
		dividerColor = 0x1a000000;
		dividerPadding = 12;
		tabPaddingLeftRight = 24;
		dividerWidth = 1;
		textSize = 12;
		textColor = 0xff666666;
		scrollOffset = 52;
		shouldExpand = false;
		textAllCaps = true;
		tabBackground = DrawableRes2.tp_background_tab_ec2;
		badgeMode = 9010; // default: Badge
		indicatorMode = 0;
		
		typeface = null;
		typefaceStyle = Typeface.NORMAL;
		
		selectedIndex = -1;

		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		setFillViewport(true);
		setWillNotDraw(false);
		setBackgroundColor(Color.WHITE);
		
		tabContainer = new LinearLayout(context);
		tabContainer.setOrientation(LinearLayout.HORIZONTAL);
		tabContainer.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		addView(tabContainer);
		
		DisplayMetrics dm = getResources().getDisplayMetrics();
		// At density 2.0, the default scrollOffset of 52dp becomes 104px.
		this.scrollOffset = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, scrollOffset, dm);
		this.indicatorHeight = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, indicatorHeight, dm);
		this.underlineHeight = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, underlineHeight, dm);
		this.dividerPadding = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dividerPadding, dm);
		this.tabPaddingLeftRight = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, tabPaddingLeftRight, dm);
		this.dividerWidth = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dividerWidth, dm);
		this.textSize = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, textSize, dm);
		
		// attrs (TypedArray)
		TypedArray a = context.obtainStyledAttributes(attrs, TEXT_ATTRS);
        // Indexes 0 and 1 follow the order of TEXT_ATTRS, so android:textSize and
        // android:textColor from the layout replace the defaults.
        this.textSize = a.getDimensionPixelSize(0, textSize);
        this.textColor = a.getColor(1, textColor);
        a.recycle();
        
        // PagerSlidingTabStrip
		a = context.obtainStyledAttributes(attrs, R.styleable.PagerSlidingTabStrip);
		this.indicatorColor = a.getColor(R.styleable.PagerSlidingTabStrip_pstsIndicatorColor, indicatorColor);
		this.indicatorMargin = a.getDimensionPixelSize(R.styleable.PagerSlidingTabStrip_pstsIndicatorMargin, indicatorMargin);
		// The left and right margins fall back to the indicatorMargin just read, so setting only
		// pstsIndicatorMargin applies it to both sides.
		this.indicatorRightMargin = a.getDimensionPixelSize(R.styleable.PagerSlidingTabStrip_pstsIndicatorRightMargin, indicatorMargin);
		this.indicatorLeftMargin = a.getDimensionPixelSize(R.styleable.PagerSlidingTabStrip_pstsIndicatorLeftMargin, indicatorMargin);
		this.underlineColor = a.getColor(R.styleable.PagerSlidingTabStrip_pstsUnderlineColor, underlineColor);
		this.dividerColor = a.getColor(R.styleable.PagerSlidingTabStrip_pstsDividerColor, dividerColor);
		this.indicatorHeight = a.getDimensionPixelSize(R.styleable.PagerSlidingTabStrip_pstsIndicatorHeight, indicatorHeight);
		this.underlineHeight = a.getDimensionPixelSize(R.styleable.PagerSlidingTabStrip_pstsUnderlineHeight, underlineHeight);
		this.dividerPadding = a.getDimensionPixelSize(R.styleable.PagerSlidingTabStrip_pstsDividerPadding, dividerPadding);
		this.tabPaddingLeftRight = a.getDimensionPixelSize(R.styleable.PagerSlidingTabStrip_pstsTabPaddingLeftRight, tabPaddingLeftRight);
		this.tabBackground = a.getResourceId(R.styleable.PagerSlidingTabStrip_pstsTabBackground, tabBackground);
		this.shouldExpand = a.getBoolean(R.styleable.PagerSlidingTabStrip_pstsShouldExpand, shouldExpand);
		this.scrollOffset = a.getDimensionPixelSize(R.styleable.PagerSlidingTabStrip_pstsScrollOffset, scrollOffset);
		this.textAllCaps = a.getBoolean(R.styleable.PagerSlidingTabStrip_pstsTextAllCaps, textAllCaps);
		a.recycle();

		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.FILL);
		
		wrapTabParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
		// Zero width with weight 1 gives every tab an equal share when shouldExpand is set;
		// fixedTabParams is the 124dp width used for tab index 3.
		equalTabParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
		fixedTabParams = new LinearLayout.LayoutParams((int)ViewUtils.dpToPx(ChatConfig.getContext(), 124f), LinearLayout.LayoutParams.MATCH_PARENT);
		
		// Used only by the uppercase path in updateTabAppearance.
		if(locale == null)
			locale = getResources().getConfiguration().locale;
	}
	
	public void setViewPager(ViewPager vp) {
		this.viewPager = vp;
		
		// The adapter must already be set, and updateTabs later casts it to TabLayoutProvider.
		if(viewPager.getAdapter() == null) 
			throw new IllegalStateException("ViewPager does not have adapter instatnce.");
		
		// This replaces any listener already set on the pager. Other code receives page events
		// through setOnPageChangeListener, which this strip forwards to.
		viewPager.setOnPageChangeListener(pageListener);
		updateTabs();
	}
	
	public void setShouldExpand(boolean shouldExpand) {
		this.shouldExpand = shouldExpand;
		// Layout params are chosen in addTab, so this takes effect on tabs added afterwards.
		requestLayout();
	}

	public int getDividerPadding() {
		return dividerPadding;
	}

	public int getTabBackgroung() {
		return tabBackground;
	}

	public int getTextColor() {
		return textColor;
	}

	public int getTextSize() {
		return textSize;
	}

	private void inflateTab(final int position, int layoutId) {
// The badge branches run only while badgeMode keeps the value set in the constructor. Tab 1 keeps
// its seller badge view so that setSellerBadgeVisibility can reach it.
if(position == 0 && badgeMode == 9010) {
            RelativeLayout rootView = (RelativeLayout)inflater.inflate(layoutId, null);

            TextView chatBadge = rootView.findViewById(ViewIds.txt_chat_badge);


            addTab(position, rootView);
		}else if(position == 1 && badgeMode == 9010) {
            RelativeLayout rootView = (RelativeLayout)inflater.inflate(layoutId, null);

            sellerBadge = rootView.findViewById(ViewIds.txt_seller_badge);

            addTab(position, rootView);
        }else {

			RelativeLayout tabView = (RelativeLayout)inflater.inflate(layoutId, null);
			
			addTab(position, tabView);
		}
	}
	
	public void updateTabs() {
        // Old tabs are cleared first, so repeated calls do not append duplicates.
        tabContainer.removeAllViews();

        if(viewPager != null) {
            tabCount = viewPager.getAdapter().getCount();
        } else {
            tabCount = tabTitles.length;
        }

        for(int i=0; i<tabCount; i++) {
            // Each tab's layout id comes from the adapter, cast to TabLayoutProvider.
            inflateTab(i, ((TabLayoutProvider)viewPager.getAdapter()).getTabLayout(i));
        }

        updateTabAppearance();

		// Tab left edges are known only after layout, so the first scroll waits for the next
		// global layout. The listener removes itself first, so it runs once per updateTabs call.
		getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@SuppressWarnings("deprecation")
			@Override
			public void onGlobalLayout() {
				// removeGlobalOnLayoutListener is the pre-API-16 name of the same call.
				if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
					getViewTreeObserver().removeGlobalOnLayoutListener(this);
				} else {
					getViewTreeObserver().removeOnGlobalLayoutListener(this);
				}
				
				if(ignoreCurrentItem == false) {
					currentPosition = viewPager.getCurrentItem();
				}
				scrollToTab(currentPosition, 0);
			}
		});
	}
	
	private void addTab(final int position, View tabView) {
		tabView.setFocusable(true);
		tabView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(viewPager != null) {
					// With a pager, clicking the selected tab does nothing. Otherwise the click
					// listener hears it before setCurrentItem, whose onPageSelected then runs
					// selectTab.
					if(selectedIndex == position) {
							return;
					}

					if(tabClickListener != null) 
						tabClickListener.onTabClick(position);
					
					viewPager.setCurrentItem(position, smoothScroll);
				}else {
					// Without a pager, the selection goes straight to tabSelectedListener and
					// pageChangeListener and the strip is redrawn; selectTab is not called on this
					// path.
					tabSelectedListener.onTabSelected(position);
					
					if(pageChangeListener != null) 
						pageChangeListener.onPageSelected(position);
					
					invalidate();
				}
			}
		});
		
		// When expanding, index 3 gets the fixed 124dp width and the other tabs share the rest by
		// weight; without expansion, every tab wraps its content.
		if(position == 3)
			tabContainer.addView(tabView, position, shouldExpand ? fixedTabParams : wrapTabParams);
		else
			tabContainer.addView(tabView, position, shouldExpand ? equalTabParams : wrapTabParams);
	}
	
	/**
	 * Scrolls so the target point sits scrollOffset pixels from the left edge, while the first tab
	 * at rest scrolls to its own left. Example: tab 2 with left 300px, offset 0 and scrollOffset
	 * 104px scrolls to x 196.
	 */
	private void scrollToTab(int position, int positionOffset) {
		if(tabCount == 0)
			return;
		
		int newScrollX = tabContainer.getChildAt(position).getLeft() + positionOffset;
		if(position > 0 || positionOffset > 0)
			newScrollX -= scrollOffset;
		
		if(newScrollX != lastScrollX) {
			lastScrollX = newScrollX;
			scrollTo(newScrollX, 0);
		}
	}
	
	public void setCurrentTab(int position) {
		// The direct selectTab call restyles the tab even when the pager reports no page change.
		viewPager.setCurrentItem(position);

		selectTab(position);
	}
	
	private void selectTab(int position) {
		// Deselects the old tab with c_a8a8a8 and normal weight. The style goes on the tab itself
		// if it is a TextView, otherwise on its child with id android.R.id.text1.
		if(selectedTab != null) {
			selectedTab.setSelected(false);
			if(selectedTab instanceof TextView) {
				((TextView)selectedTab).setTextColor(getContext().getResources().getColor(ColorResources.c_a8a8a8));
				((TextView)selectedTab).setTypeface(null, Typeface.NORMAL);
			}else {
				if(selectedTab.findViewById(android.R.id.text1) != null) {
					((TextView)selectedTab.findViewById(android.R.id.text1)).setTextColor(getContext().getResources().getColor(ColorResources.c_a8a8a8));
					((TextView)selectedTab.findViewById(android.R.id.text1)).setTypeface(null, Typeface.NORMAL);
				}
			}
		}
		
		// getChildAt gives null for an index outside the tabs; then nothing is highlighted, but
		// selectedIndex still records the position.
		selectedTab = tabContainer.getChildAt(position);
		selectedIndex = position;
		if(selectedTab != null) {
			
			selectedTab.setSelected(true);
			if(selectedTab instanceof TextView) {
				((TextView)selectedTab).setTextColor(getContext().getResources().getColor(ColorResources.c_04b2d8));
				((TextView)selectedTab).setTypeface(null, Typeface.BOLD);
			}else {
				if(selectedTab.findViewById(android.R.id.text1) != null) {
					((TextView)selectedTab.findViewById(android.R.id.text1)).setTextColor(getContext().getResources().getColor(ColorResources.c_04b2d8));
					((TextView)selectedTab.findViewById(android.R.id.text1)).setTypeface(null, Typeface.BOLD);
				}
			}
		}
		invalidate();
	}
	
	public void setDividerPadding(int dividerPadding) {
	    this.dividerPadding = dividerPadding;
	    invalidate();
	}
	
	public void setOnPageCallback(OnTabClickListener l) {
		this.tabClickListener = l;
	}
	
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener l) {
		pageChangeListener = l;
	}
	
	public void setTextColor(int textColor) {
		this.textColor = textColor;
		updateTabAppearance();
	}
	
	/**
	 * The size is in pixels, because updateTabAppearance applies it with COMPLEX_UNIT_PX.
	 */
	public void setTextSize(int textSize) {
		this.textSize = textSize;
		updateTabAppearance();		
	}
	
	private void updateTabAppearance() {
		// The background goes on every tab. Size, typeface, color and caps go only on tabs whose
		// root view is itself a TextView.
		for(int i=0; i<tabCount; i++) {
			View v = tabContainer.getChildAt(i);
			v.setBackgroundResource(tabBackground);
			if(v instanceof TextView) {
				TextView tab = (TextView)v;
				tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
				tab.setTypeface(typeface, typefaceStyle);
				tab.setTextColor(textColor);
				
				// setAllCaps
				if(textAllCaps) {
					// The comparison is strict, so API 14 also takes the toUpperCase path, which
					// rewrites the text using the configuration locale.
					if(Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH)
						tab.setAllCaps(true);
					else 
						tab.setText(tab.getText().toString().toUpperCase(locale));
				}
			}
		}
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if(isInEditMode() || tabCount == 0) {
			return;
		}
		
		final int height = getHeight();
		
		paint.setColor(indicatorColor);
		
		// The indicator starts at the current tab's edges and, while positionOffset is above zero,
		// blends toward the next tab. Example: current tab 0–200px, next 200–500px, offset 0.25
		// gives left 0.25*200+0.75*0 = 50 and right 0.25*500+0.75*200 = 275.
		View currentTab = tabContainer.getChildAt(currentPosition);
		float lineLeft = currentTab.getLeft();
		float lineRight = currentTab.getRight();
		
		if(positionOffset > 0.0f && currentPosition < tabCount-1) {
			View nextTab = tabContainer.getChildAt(currentPosition + 1);
			final float nextTabLeft = nextTab.getLeft();
			final float nextTabRight = nextTab.getRight();
			
			lineLeft = positionOffset * nextTabLeft + (1.0f - positionOffset) * lineLeft;
			lineRight = positionOffset * nextTabRight + (1.0f - positionOffset) * lineRight;
		}
		// indicatorMode: line
		if(indicatorMode == 0) {
			// Margins depend on position. The first tab insets its left by indicatorRightMargin
			// and its right by indicatorLeftMargin, and the last tab does the reverse. Middle tabs
			// inset both sides by indicatorLeftMargin plus half of indicatorRightMargin, using
			// integer division.
			if(currentPosition == 0) {
				canvas.drawRect(lineLeft + indicatorRightMargin, height-indicatorHeight, lineRight - indicatorLeftMargin, height, paint);
			}else if(currentPosition == tabCount-1) {
				canvas.drawRect(lineLeft + indicatorLeftMargin, height-indicatorHeight, lineRight - indicatorRightMargin, height, paint);
			}else {
				canvas.drawRect(lineLeft + (indicatorLeftMargin + indicatorRightMargin/2), height-indicatorHeight, lineRight - (indicatorLeftMargin + indicatorRightMargin/2), height, paint);
			}
			
			// The underline spans the whole tab container, not just the visible width. With the
			// default height of 0, the rect has no height and paints nothing.
			paint.setColor(underlineColor);
			canvas.drawRect(0, height-underlineHeight, tabContainer.getWidth(), height, paint);
		}
	}
	
	@Override
	protected void onRestoreInstanceState(Parcelable state) {
		// Expects the SavedState produced by onSaveInstanceState below.
		SavedState ss = (SavedState) state;
		super.onRestoreInstanceState(ss.getSuperState());

		// Only currentPosition is restored, which onDraw uses for the indicator.
		currentPosition = ss.currentTab;
		requestLayout();
	}

	@Override
	protected Parcelable onSaveInstanceState() {
		Parcelable superState = super.onSaveInstanceState();
		SavedState ss = new SavedState(superState);
		ss.currentTab = currentPosition;
		return ss;
	}
	
    /**
     * The parcel constructor must read fields in the order writeToParcel writes them: super state
     * first, then currentTab.
     */
    static class SavedState extends BaseSavedState {
        int currentTab;

        public SavedState(Parcelable superState) {
            super(superState);
        }

        public SavedState(Parcel in) {
            super(in);
            currentTab = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeInt(currentTab);
        }

        public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
            @Override
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
    }
	
    private class PageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageSelected(int position) {
			
			if(pageChangeListener != null) 
				pageChangeListener.onPageSelected(position);
			
			selectTab(position);
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			// When scrolling settles, the strip snaps to the current page with no fractional
			// offset.
			if(state == ViewPager.SCROLL_STATE_IDLE) {
				scrollToTab(viewPager.getCurrentItem() , 0);
			}
			
			if (pageChangeListener != null) 
				pageChangeListener.onPageScrollStateChanged(state);
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			currentPosition = position;
			PageSlidingTapStrip.this.positionOffset = positionOffset;

			// The page fraction becomes pixels of the current tab's width. Example: offset 0.5 on
			// a 200px tab scrolls 100px past that tab's left edge.
			scrollToTab(position, (int)(positionOffset * tabContainer.getChildAt(position).getWidth()));
			
			invalidate();
			
			if(pageChangeListener != null)
				pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
		
	}

	public void setSellerBadgeVisibility(int vi) {
        // sellerBadge exists only after tab 1 was inflated in badge mode; before that, this does
        // nothing. vi is a View visibility constant.
        if(sellerBadge == null)return;

        sellerBadge.setVisibility(vi);

	}
	
}
