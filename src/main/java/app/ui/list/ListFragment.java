/*
 * Base list fragment built on SafeFragment. onCreateView inflates the list layout, assigns the
 * views and registers field listeners that forward item clicks, long presses, scrolling,
 * pull-to-refresh and root height changes to empty hooks. The adapter is held in a field, so it
 * can be set before or after the view exists. Pull-to-refresh starts disabled: a subclass enables
 * it, does its work in onListRefresh and calls stopRefreshing. Empty-state content goes either in
 * the default container, through setEmptyText and setEmptyVisibility, or in a custom view passed
 * to setEmptyView.
 */
package app.ui.list;

import app.res.ViewIds;
import app.res.LayoutRes2;
import app.ui.base.SafeFragment;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public class ListFragment extends SafeFragment {
    private ListView listView;
    private LinearLayout topLayout;
    private SwipeRefreshLayout swipeLayout;

    protected LinearLayout rootLayout;

    protected FrameLayout bottomButtonLayout;
    protected Button cancelButton;
    protected Button exitButton;

    protected TextView emptyTextView;
    private LinearLayout emptyContainer;
    private FrameLayout emptyLayout;
    /**
     * Kept across view recreation, so each new listView gets the same adapter in onCreateView.
     */
    private BaseAdapter adapter;

    /**
     * Root height at the previous layout pass, used to infer keyboard state. It is 0 at first, so
     * the first nonzero layout reports false.
     */
    private int lastHeight = 0;
    /**
     * True by default, so by default a long press does not also fire the item click.
     */
    private boolean itemLongClickEnabled = true;

    final private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The cast holds because this listener is registered only on listView.
            ListFragment.this.onListItemClick((ListView) parent, view, position, id);
        }
    };

    final private AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            ListFragment.this.onListItemLongClick((ListView) parent, view, position, id);
            // When itemLongClickEnabled is true the press is consumed and no item click follows.
            // When it is false the item click fires as well. onListItemLongClick runs either way.
            return itemLongClickEnabled;
        }
    };

    /**
     * Both scroll callbacks pass their arguments unchanged to overridable hooks.
     */
    final private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            ListFragment.this.onListScrollStateChanged(view, scrollState);
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            ListFragment.this.onListScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    };

    final SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            ListFragment.this.onListRefresh();
        }
    };

    public ListView getListView() {
        return listView;
    }

    /**
     * Needs listView, so it works only after onCreateView. The data object and isSelectable go to
     * ListView unchanged.
     */
    protected void addHeaderView(View headerView, Object data, boolean isSelectable) {
        listView.addHeaderView(headerView, data, isSelectable);
    }

    public BaseAdapter getAdapter() {
        return adapter;
    }

    protected LinearLayout getTopLayout() {
        return topLayout;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutRes2.fragment_base_list, container,
                false);

        listView = view.findViewById(ViewIds.ec2_list);

        topLayout = view.findViewById(ViewIds.layout_top);
        rootLayout = view.findViewById(ViewIds.root_layout);
        emptyLayout = view.findViewById(ViewIds.layout_empty);

        cancelButton = view.findViewById(ViewIds.button_bottom_cancel);
        exitButton = view.findViewById(ViewIds.button_bottom_exit);
        bottomButtonLayout = view.findViewById(ViewIds.layout_bottom_button);

        emptyTextView = view.findViewById(ViewIds.textview_empty);

        // A shrinking root reports the keyboard as shown, a growing one as hidden, and no change
        // reports nothing. For example, 1900 to 1200 calls onKeyboardToggled(true).
        rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int currentHeight = rootLayout.getHeight();
                if (currentHeight < lastHeight) {
                    onKeyboardToggled(true);
                } else if (currentHeight > lastHeight){
                    onKeyboardToggled(false);
                }
                lastHeight = currentHeight;
            }
        });

        listView.setOnItemClickListener(itemClickListener);
        listView.setOnItemLongClickListener(itemLongClickListener);
        listView.setOnScrollListener(scrollListener);

        // Applies an adapter that setAdapter stored before this view existed or before it was
        // recreated.
        if (adapter != null)
            listView.setAdapter(adapter);



        emptyContainer = view.findViewById(ViewIds.empty_view_buyer);

        // setup swipe layout
        swipeLayout = view.findViewById(ViewIds.swipe_layout);
        swipeLayout.setOnRefreshListener(refreshListener);
        // Pull-to-refresh stays off until a subclass calls setRefreshEnabled(true), so by default
        // onListRefresh never fires.
        swipeLayout.setEnabled(false);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    public void onListScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                          int totalItemCount) {

    }

    /**
     * Call when the work started from onListRefresh finishes. The spinner keeps turning until this
     * runs.
     */
    public void stopRefreshing() {
        swipeLayout.setRefreshing(false);
    }

    /**
     * Hook for pull-to-refresh, reachable only after setRefreshEnabled(true).
     */
    public void onListRefresh() {

    }

    /**
     * position is the ListView position, so it counts header views added through addHeaderView.
     */
    public void onListItemClick(ListView parent, View v, int position, long id) {
    }

    public void onListItemLongClick(ListView parent, View view, int position, long id) {

    }

    public void onKeyboardToggled(boolean visibility) {

    }

    public void onListScrollStateChanged(AbsListView view, int scrollState) {

    }

    /**
     * Each call adds another child to emptyLayout. The default container is hidden, and ListView
     * then shows emptyLayout in place of the list whenever the adapter is empty. Requires
     * onCreateView to have run.
     */
    protected void setEmptyView(View emptyView) {
        emptyLayout.addView(emptyView);
        emptyContainer.setVisibility(View.GONE);
        listView.setEmptyView(emptyLayout);
    }

    /**
     * The flag is read on each long press, so a change applies from the next press without
     * re-registering anything.
     */
    public void setItemLongClickEnabled(boolean enabled) {
        itemLongClickEnabled = enabled;
    }

    /**
     * This is the only way to turn refresh on, because onCreateView disables it. It needs the view
     * to exist.
     */
    public void setRefreshEnabled(boolean enabled) {
        swipeLayout.setEnabled(enabled);
    }

    /**
     * The adapter is kept even before onCreateView, so getAdapter returns it. The list
     * receives it now if listView already exists, otherwise when onCreateView runs.
     */
    protected void setAdapter(BaseAdapter _adapter) {
        adapter = _adapter;

        if (listView != null)
            listView.setAdapter(adapter);
    }

    /**
     * Does nothing before onCreateView, and the style is not kept for a later view.
     */
    protected void setDividerStyle(int color, int heightInPx) {
        if (listView != null) {
            listView.setDivider(new ColorDrawable(color));
            listView.setDividerHeight(heightInPx);
        }
    }

    /**
     * Sets the text of the default empty container; needs onCreateView first.
     */
    protected void setEmptyText(String text) {
        emptyTextView.setText(text);
    }

    /**
     * Controls the default empty container only. setEmptyView hides it, and a later call here can
     * show it again.
     */
    protected void setEmptyVisibility(int visibility) {
        emptyContainer.setVisibility(visibility);
    }
}
