/*
 * Base fragment that inflates an expandable list layout and turns list, button, pull-to-refresh
 * and root height events into empty hook methods for subclasses to override. The listener objects
 * are fields created once per instance and registered in onCreateView, which also assigns the
 * views, so the setters only take effect after onCreateView has run. Group headers are made inert,
 * so subclasses open groups in code through expandAllGroups.
 */
package app.ui.list;

import app.res.ViewIds;
import app.res.LayoutRes2;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public class ExpandableListFragment extends Fragment {
    private ExpandableListView expandableListView;
    private SwipeRefreshLayout swipeLayout;
    protected ImageButton fabButton;
    private LinearLayout topLayout;
    protected FrameLayout rootLayout;
    /**
     * Root height seen at the previous layout pass. It starts at 0, so the first layout with a
     * nonzero height counts as growth.
     */
    private int lastHeight = 0;
    final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onFabClick(v);
        }
    };

    final AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            ExpandableListFragment.this.onListItemLongClick(parent, view, position, id);
            // Returning true consumes the long press, so no item click follows, whatever
            // onListItemLongClick does.
            return true;
        }
    };

    final ExpandableListView.OnChildClickListener childClickListener = new ExpandableListView.OnChildClickListener() {
        @Override
        public boolean onChildClick(ExpandableListView parent, View view, int groupPosition, int childPosition, long id) {
            ExpandableListFragment.this.onListChildClick(parent, view, groupPosition, childPosition, id);
            // Returning false reports the child click as not handled; the hook has already run
            // either way.
            return false;
        }
    };

    final SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            ExpandableListFragment.this.onListRefresh();
        }
    };

    public ExpandableListFragment() {
        new Handler();
    }

    /**
     * Expands groups 0 to expandableCount - 1, and a count of zero or less does nothing. It needs
     * onCreateView to have run, since expandableListView is assigned there.
     */
    protected void expandAllGroups(int expandableCount) {
        for (int i = 0; i < expandableCount; i++) {
            expandableListView.expandGroup(i);
        }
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
        View view = inflater.inflate(LayoutRes2.fragment_base_expandable_list, container,
                false);

        expandableListView = view.findViewById(ViewIds.expandable_listview);

        LinearLayout emptyView = view.findViewById(ViewIds.empty_view_buyer);
        TextView subjectTextView = view.findViewById(ViewIds.subject_textview);
        TextView descriptionTextView = view.findViewById(ViewIds.description_textview);
        ImageView noResultImage = view.findViewById(ViewIds.no_result_image);

        topLayout = view.findViewById(ViewIds.layout_top);



        fabButton = view.findViewById(ViewIds.fab);

        ImageView bannerView = view.findViewById(ViewIds.banner_view);
        rootLayout = view.findViewById(ViewIds.root_layout);
        // A shrinking root is treated as the keyboard opening and a growing root as it closing;
        // equal heights call nothing. For example, 1800 then 1100 calls onKeyboardToggled(true),
        // and back to 1800 calls it with false.
        rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int currentHeight = rootLayout.getHeight();
                if (currentHeight < lastHeight) {
                    onKeyboardToggled(true);
                } else if (currentHeight > lastHeight) {
                    onKeyboardToggled(false);
                }
                lastHeight = currentHeight;
            }
        });

        expandableListView.setOnChildClickListener(childClickListener);

        expandableListView.setOnItemLongClickListener(itemLongClickListener);
        // Returning true also stops taps from expanding or collapsing a group, so groups stay as
        // expandAllGroups or other code left them.
        expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // 그룹 클릭 이벤트가 동작하지 않도록 consume 한다.
                return true;
            }
        });

        // The FAB forwards to onFabClick, which does nothing unless a subclass overrides it.
        fabButton.setOnClickListener(clickListener);

        swipeLayout = view.findViewById(ViewIds.swipe_layout);
        // Refresh is left enabled here, unlike ListFragment, where it starts disabled.
        swipeLayout.setOnRefreshListener(refreshListener);
        return view;
    }

    public void onFabClick(View v) {
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    public void onListChildClick(ExpandableListView parent, View v, int groupPosition,
                             int childPosition, long id) {
    }

    /**
     * Called from the global layout listener with true when the root shrank and false when it
     * grew.
     */
    public void onKeyboardToggled(boolean visibility) {

    }

    public void onListItemLongClick(AdapterView<?> parent, View view, int position, long id) {

    }

    public void onListRefresh() {

    }

    /**
     * Must follow onCreateView, because swipeLayout is null before it.
     */
    public void setRefreshEnabled(boolean enabled) {
        swipeLayout.setEnabled(enabled);
    }

    /**
     * Before onCreateView expandableListView is null and the adapter is dropped, unlike
     * ListFragment.setAdapter, which keeps it.
     */
    protected void setAdapter(BaseExpandableListAdapter expandableListAdapter) {
        if (expandableListView != null)
            expandableListView.setAdapter(expandableListAdapter);
    }

    /**
     * Applies one color to both group and child dividers; a call before onCreateView does nothing.
     */
    protected void setDividerStyle(int color, int heightInPx) {
        if (expandableListView != null) {
            expandableListView.setDivider(new ColorDrawable(color));
            expandableListView.setChildDivider(new ColorDrawable(color));
            expandableListView.setDividerHeight(heightInPx);
        }
    }
}
