/*
 * Horizontally scrolling row of bubble items whose height is forced to the tallest item and
 * remembered per id in a map shared by every instance. Callers queue items with prepareLayout and
 * then addView(ViewGroup). dispatchLayout(false, id) then rebuilds the content as a root frame
 * holding one horizontal row: a 50dp leading spacer, the items separated by 3dp dividers, a hidden
 * progress bar and a 20dp trailing spacer. onMeasure applies the measured height exactly. Scroll
 * listeners get the scroll offset and whether the row's end is reached, and horizontal drags are
 * kept from the parent.
 */
package com.skplanet.ec2sdk.view.smt;

import app.util.AppUtil;
import app.util.DimenUtils;
import app.res.DrawableRes2;
import app.res.ViewIds;
import app.chat.template.StyleRegistry;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.Keep;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TalkPlusHorizontalScrollView extends HorizontalScrollView {

    /**
     * Shared by every instance: maps an id to the tallest item height recorded for it. Only
     * clear() empties it, and addMeasuredID stores only positive heights.
     */
    private static Map<String, Integer> mMeasuredID = new HashMap<String, Integer>();

    public interface OnScrollChangedListener {
        void onScrollChanged(int scrollPosition, boolean scrollToLast);
    }

    private List<ViewGroup> mChildren = new ArrayList<ViewGroup>();

    private ViewGroup mHeaderView;

    /**
     * Drag threshold in dp; initView scales it by screen density into mFlingDistance, so density 3
     * gives 15px.
     */
    private static final int MIN_DISTANCE_FOR_FLING = 5;
    private float mLastMotionY;
    private float mLastMotionX;
    private int mFlingDistance;
    /**
     * Latched true once a move passes mFlingDistance and held until an action other than down or
     * move arrives; while true the parent is told not to intercept.
     */
    private Boolean mDisallowIntercept = false;

    /**
     * Style key passed to StyleRegistry when picking bubble backgrounds; set by prepareLayout.
     */
    private Integer mViewType;

    @Keep
    public TalkPlusHorizontalScrollView(Context context) {
        this(context, null);
    }

    @Keep
    public TalkPlusHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        setVerticalScrollBarEnabled(false);
        setHorizontalScrollBarEnabled(false);

        setHorizontalFadingEdgeEnabled(false);
        setVerticalFadingEdgeEnabled(false);

        // The cast truncates, e.g. 5 * 2.625 = 13.125 gives 13px.
        mFlingDistance = (int) ((float) MIN_DISTANCE_FOR_FLING * context.getResources().getDisplayMetrics().density);

        // The header and footer spacers are built once here and reused by every later rebuild.
        mHeaderView = getHeaderView(context);
        mFooterView = getFooterView(context);
    }

    public static void clear() {
        mMeasuredID.clear();
    }

    public void addMeasuredID(String id, Integer minHeight) {
        if (TextUtils.isEmpty(id)) return;

        if(minHeight > 0) {
            mMeasuredID.put(id, minHeight);
        }
    }

    /**
     * Takes an id, so it is an overload rather than View.getMeasuredHeight; returns 0 for an id
     * never stored.
     */
    public Integer getMeasuredHeight(String id) {
        if(mMeasuredID.containsKey(id)) {
            return mMeasuredID.get(id);
        } else {
            return 0;
        }
    }

    private void resolveSize() {
        mMeasuredHeight = 0;
    }

    /**
     * When the id has no stored height, mMeasuredHeight is reset to 0 so the next adjustHeight
     * measures the items from scratch; a known id keeps the current height.
     */
    public boolean checkMeasuredSize(String id) {
        Boolean found = mMeasuredID.containsKey(id);
        if (!found) {
            resolveSize();
        }
        return found;
    }

    /**
     * The height onMeasure forces on this view; it stays 0 until the items are measured.
     */
    private int mMeasuredHeight = 0;
    /**
     * Returns true when the caller should store a height and relayout. If the stored height for id
     * or the current height is 0, every queued item is measured and mMeasuredHeight rises to the
     * tallest: items of 120, 200 and 150px starting from 0 give 200 and true. Otherwise it only
     * reports whether the stored value differs, leaving mMeasuredHeight unchanged.
     */
    private boolean adjustHeight(String id) {
        Boolean adjusted = false;
        int measuredHeight = getMeasuredHeight(id);

        if (measuredHeight == 0 || mMeasuredHeight == 0) {
            int childrenSize = getChildItemCount();
            for (int i = 0; i < childrenSize; i++) {
                int height = measureChild(getChildItemAt(i));
                if (height > mMeasuredHeight) {
                    mMeasuredHeight = height;
                    adjusted = true;
                }
            }
        } else if (measuredHeight != mMeasuredHeight) {
            adjusted = true;
        }
        return adjusted;
    }

    int measureChild(View child) {
        if(child == null) return 0;
        // UNSPECIFIED in both directions lets the item report its natural height, independent of
        // the height forced on this view.
        child.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
        return child.getMeasuredHeight();
    }

    /**
     * An out-of-range index yields null, which measureChild treats as height 0.
     */
    private ViewGroup getChildItemAt(int index) {
        int count = getChildItemCount();
        if (index < 0 || index >= count) {
            return null;
        }
        return mChildren.get(index);
    }

    public int getChildItemCount() {
        return mChildren.size();
    }

    /**
     * Resetting the height makes the next adjustHeight remeasure all items.
     */
    private void removeAllChildItem() {
        DimenUtils.clearViews(this);
        mMeasuredHeight = 0;
    }

    /**
     * Starts a build by dropping the queued items and recording the style key; follow with addView
     * for each item, then dispatchLayout.
     */
    public void prepareLayout(Integer viewType) {
        mChildren.clear();
        mViewType = viewType;
    }

    /**
     * With isAnimation true the attached views are left alone and only the height is rechecked
     * against the value stored for id. Otherwise the views are torn down and rebuilt from the
     * queued items, then measured. Nothing is attached when the queue is empty.
     */
    public void dispatchLayout(boolean isAnimation, String id) {
        if(isAnimation) {
            checkMeasuredSize(id);
            boolean changed = adjustHeight(id);
            if (changed) {
                addMeasuredID(id, mMeasuredHeight);
                requestLayout();
            }
        } else {
            // The height is back to 0 here, so the adjustHeight call below always measures the
            // items.
            removeAllChildItem();

            int itemCount = getChildItemCount();
            if (itemCount > 0) {
                // root view
                ViewGroup rootView = getRootView(getContext());
                // layout view
                ViewGroup layoutView = getLayoutView(getContext());

                addHeader(layoutView);

                for (int i = 0; i < itemCount; i++) {
                    ViewGroup child = getChildItemAt(i);
                    // Passes the last index, not the count, so setBackground can tell first,
                    // middle, last and sole items apart.
                    setBackground(child, i, itemCount - 1);
                    addDivider(layoutView, i);
                    layoutView.addView(child);
                }

                addFooter(layoutView);
                rootView.addView(layoutView);
                // super.addView is needed because this class's addView(ViewGroup) overload only
                // queues a view and never attaches it.
                super.addView(rootView);

                // A changed height is saved under id so later calls can compare against it, and
                // requestLayout makes onMeasure apply it.
                boolean changed = adjustHeight(id);
                if (changed) {
                    addMeasuredID(id, mMeasuredHeight);
                    requestLayout();
                }
            }
        }
    }

    /**
     * Overloads ViewGroup.addView for ViewGroup arguments: the item is only queued in mChildren
     * and appears on the next dispatchLayout(false, id).
     */
    public void addView(ViewGroup view) {
        mChildren.add(view);
    }

    /**
     * itemCount here is the last index. A sole item gets bg_bubble_in_4. Otherwise index 0 gets
     * bg_bubble_in_1, the last index gets bg_bubble_in_3 and the rest get bg_bubble_in_2, so three
     * items get 1, 2, 3. The drawable is resolved through StyleRegistry for mViewType.
     */
    private void setBackground(ViewGroup child, int index, int itemCount) {
        Boolean isOnlyItem = itemCount == 0;
        Boolean isLastItem = index == itemCount;
        int id = (index == 0) ?  DrawableRes2.bg_bubble_in_1 : DrawableRes2.bg_bubble_in_2;
        if(isOnlyItem) {
            id = DrawableRes2.bg_bubble_in_4;
        } else if(isLastItem) {
            id = DrawableRes2.bg_bubble_in_3;
        }
        DimenUtils.setBackgroundResource(child, StyleRegistry.getDrawable(mViewType, id));
    }

    /**
     * A divider goes before every item except the first, so n items get n-1 dividers.
     */
    void addDivider(ViewGroup baseView, int index) {
        if (index > 0) {
            baseView.addView(getDividerView(getContext()));
        }
    }

    /**
     * The progress wrapper sits before the trailing spacer so addProgress can reveal it at the end
     * of the row.
     */
    void addFooter(ViewGroup baseView) {
        baseView.addView(getProgressView());
        baseView.addView(mFooterView);
    }

    void addHeader(ViewGroup baseView) {
        baseView.addView(mHeaderView);
    }

    private ViewGroup getRootView(Context context) {
        FrameLayout rootView = new FrameLayout(context);
        rootView.setLayoutParams(new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        return rootView;
    }

    private ViewGroup getLayoutView(Context context) {
        LinearLayout layoutView = new LinearLayout(context);
        layoutView.setOrientation(LinearLayout.HORIZONTAL);
        layoutView.setGravity(Gravity.START);
        layoutView.setLayoutParams(new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 0));
        return layoutView;
    }

    /**
     * A 1px-high, 50dp-wide empty view that gives the row its leading gap.
     */
    private ViewGroup getHeaderView(Context context) {
        LinearLayout layoutView = new LinearLayout(context);
        layoutView.setLayoutParams(new ViewGroup.LayoutParams(
                DimenUtils.dpToPx(context, 50), 1));

        return layoutView;
    }

    /**
     * A 20dp trailing gap; addProgress hides it while the progress bar shows.
     */
    private ViewGroup getFooterView(Context context) {
        LinearLayout layoutView = new LinearLayout(context);
        layoutView.setLayoutParams(new ViewGroup.LayoutParams(
                DimenUtils.dpToPx(context, 20), 1));

        return layoutView;
    }

    private ViewGroup getDividerView(Context context) {
        LinearLayout layoutView = new LinearLayout(context);
        layoutView.setLayoutParams(new ViewGroup.LayoutParams(
                DimenUtils.dpToPx(context, 3), 1));

        return layoutView;
    }

    View.OnLayoutChangeListener mLayoutChangeListeners;

    /**
     * Keeps at most one listener registered through this method: the previous one is removed
     * before the new one is added, on Honeycomb and later.
     */
    public void setOnLayoutChangeListener(View.OnLayoutChangeListener listener) {
        if (mLayoutChangeListeners != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            removeOnLayoutChangeListener(mLayoutChangeListeners);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            addOnLayoutChangeListener(listener);
        }
        mLayoutChangeListeners = listener;
    }

    private ViewGroup mFooterView;

    /**
     * Shows the progress bar built by getProgressView and hides the trailing spacer when the bar
     * is found. Then it runs scroller on the main thread 1.5 seconds later, whether or not the bar
     * was found.
     */
    public void addProgress(final Runnable scroller) {
        ProgressBar progressView = (ProgressBar) findViewById(ViewIds.smt_progress_scroll_id);
        if (progressView != null) {
            progressView.setVisibility(View.VISIBLE);
            if(mFooterView != null) {
                mFooterView.setVisibility(View.GONE);
            }
        }
        AppUtil.runOnMainThreadDelayed(scroller, 1500L);
    }

    public ViewGroup getProgressView() {
        LinearLayout.LayoutParams progressBarLayoutParams = new LinearLayout.LayoutParams(DimenUtils.dpToPx(this.getContext(), 20), DimenUtils.dpToPx(this.getContext(), 20));
        // Starts hidden; the id lets addProgress find it in the view tree.
        ProgressBar progressBar = new ProgressBar(this.getContext(), null, android.R.attr.progressBarStyleSmallInverse);
        progressBar.setVisibility(View.GONE);
        progressBar.setId(ViewIds.smt_progress_scroll_id);

        LinearLayout progressBarLayout = new LinearLayout(this.getContext());
        progressBarLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        progressBarLayout.setGravity(Gravity.CENTER);
        progressBarLayout.addView(progressBar, progressBarLayoutParams);

        return progressBarLayout;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height is always exactly mMeasuredHeight whatever the parent's spec, so the view is
        // 0px tall until adjustHeight has measured the items.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(mMeasuredHeight, MeasureSpec.EXACTLY));
    }

    /**
     * Created on the first add and set back to null by clearOnScrollChangedListeners; the same
     * listener may be added more than once.
     */
    private ArrayList<OnScrollChangedListener> mListeners = null;

    public void addOnScrollChangedListener(OnScrollChangedListener listener) {
        if (mListeners == null) {
            mListeners = new ArrayList<OnScrollChangedListener>();
        }
        mListeners.add(listener);
    }

    public void removeOnScrollChangedListener(OnScrollChangedListener listener) {
        if (mListeners != null) {
            // Removes only the first equal entry, so a listener added twice remains once.
            int index = mListeners.indexOf(listener);
            if (index >= 0) {
                mListeners.remove(index);
            }
        }
    }

    public void clearOnScrollChangedListeners() {
        if (mListeners != null) {
            // Iterates a copy because removeOnScrollChangedListener changes mListeners during the
            // loop.
            for (OnScrollChangedListener l : new ArrayList<OnScrollChangedListener>(mListeners)) {
                removeOnScrollChangedListener(l);
            }
            mListeners.clear();
        }
        mListeners = null;
    }

    public int getScrollPosition() {
        return getScrollX();
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // The attached child is the root built by dispatchLayout. The end counts as reached when
        // its right edge equals scroll offset plus width: 1000 - (640 + 360) = 0 gives true.
        int count = getChildCount();
        int rightEdge = getChildAt(count - 1).getRight();
        int screenWidth = getScrollX() + getWidth();
        boolean scrollToLast = (rightEdge - screenWidth == 0);

        if (mListeners != null) {
            for (OnScrollChangedListener l2 : mListeners) {
                l2.onScrollChanged(getScrollPosition(), scrollToLast);
            }
        }
        super.onScrollChanged(l, t, oldl, oldt);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                mLastMotionX = ev.getRawX();
                mLastMotionY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Raw screen coordinates keep the distance independent of this view's own
                // scrolling. Only horizontal travel sets the latch, and once set it stays until
                // the gesture ends.
                final float xDiff = Math.abs(ev.getRawX() - mLastMotionX);
                final float yDiff = Math.abs(ev.getRawY() - mLastMotionY);
                if (!mDisallowIntercept) {
                    mDisallowIntercept = xDiff > mFlingDistance;
                }
                break;
            default:
                // Up, cancel and every other action not matched above end the latch, including
                // pointer actions, since getAction is not masked.
                mDisallowIntercept = false;
                break;
        }
        if (mDisallowIntercept) {
            ViewParent parent = getParent();
            if (parent != null) {
                // Sent on every event while latched, so ancestors keep leaving the rest of this
                // gesture to this view.
                parent.requestDisallowInterceptTouchEvent(true);
            }
        }
        return super.dispatchTouchEvent(ev);
    }
}
