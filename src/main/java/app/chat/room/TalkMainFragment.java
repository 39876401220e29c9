/*
 * Hosts a two-tab pager of chat rooms and seller settings under a header bar, and reacts to app
 * events sent through EventBus. The view is inflated once in onCreateView and reused afterwards.
 * onViewCreated registers the fragment with EventBus and onDestroyView unregisters it. Integer
 * event codes then route to badge updates, reloads and a one-time end-buddy tip. Tab changes are
 * saved in ChatConfig, logged through PageTracker and switch the room list back to normal mode.
 * Header clicks go either to the room list's check mode or to the settings screen, and back clicks
 * go to the host's SellerPageListener.
 */
package app.chat.room;

import app.res.ChatConfig;
import app.res.ColorResources;
import app.res.LayoutRes2;
import app.res.ViewIds;
import app.talk.core.adapter.pager.TabPagerAdapter;
import app.ui.dialog.MessageDialog;
import app.chat.room2.EventBus;
import app.chat.room2.SellerManager;
import app.talk.util.PageTracker;
import app.ui.base.SafeFragment;
import app.util.PermissionDialogs;
import app.util.PreferenceStore;
import app.util.ViewUtils;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.skplanet.ec2sdk.activity.TalkPlusSettingActivity;
import com.skplanet.ec2sdk.data.TrackingEvent;
import com.skplanet.ec2sdk.view.PageSlidingTapStrip;
import com.skplanet.ec2sdk.view.TalkPlusViewPager;
import com.skplanet.ec2sdk.view.ViewHeader;

public class TalkMainFragment extends SafeFragment implements ViewPager.OnPageChangeListener, EventBus.EventListener, ViewHeader.OnRightClickListener, ViewHeader.OnLeftClickListener {

    private TalkPlusViewPager pager;
    PageSlidingTapStrip tabStrip;
    TabPagerAdapter pagerAdapter;
    private View rootView;
    private ViewHeader header;
    private int currentPage = 0;
    private SellerPageListener listener;
    public TabType tabType = TabType.SELLER;
    /**
     * Equals the number of TabType constants, which is two.
     */
    public static final int PAGE_COUNT = TabType.values().length;
    /**
     * Limits the end-buddy tip to one showing per fragment instance, even before the preference
     * has been saved.
     */
    boolean endBuddyShown = false;

    /**
     * The tip appears only when neither the stored preference nor this instance's flag is set. The
     * preference is written on any dialog result, whatever button or check state was chosen, so it
     * is never shown again afterwards.
     */
    private void showEndBuddyTip(final String message) {
        final PreferenceStore prefStore = new PreferenceStore(getContext());
        if (!prefStore.getBoolean("tp_check_end_buddy", false) && !this.endBuddyShown) {
            PermissionDialogs.showAlertWithListener(message, getFragmentManager(), new MessageDialog.ResultListener() {
                @Override
                public void onResult(final MessageDialog.ClickAction clickAction, final MessageDialog.CheckState checkState) {
                    prefStore.putBoolean("tp_check_end_buddy", true);
                }
            });
            this.endBuddyShown = true;
        }
    }

    private void finishActivity() {
        getActivity().finish();
    }

    /**
     * Maps a pager position to its tab: 0 is ROOM, 1 is SELLER, and any other position falls back
     * to ROOM. Positions 0 and 1 also record a page view, so every call, including those in
     * onResume and updateTabStrip, logs one.
     */
    private TabType tabTypeAt(final int position) {
        switch (position) {
            case 0:
                PageTracker.trackPage("/seller_office/11talk/chat");
                return TabType.ROOM;
            case 1:
                PageTracker.trackPage("/seller_office/11talk/setting");
                return TabType.SELLER;
            default:
                return TabType.ROOM;
        }
    }

    private void refreshPages() {
        updateTabs();
    }

    /**
     * Any mode other than check is applied as normal. Nothing happens if the room page has not
     * been created yet.
     */
    private void applyRoomState(final RoomListFragment.ListMode listMode) {
        final RoomListFragment roomFragment = getRoomFragment();
        if (roomFragment != null) {
            if (listMode == RoomListFragment.ListMode.check) {
                roomFragment.setMode(listMode);
                return;
            }
            roomFragment.setMode(RoomListFragment.ListMode.normal);
        }
    }

    // Shows the seller tab badge while newer seller data exists than the last stored time.
    private void updateTabStrip() {
        if (this.tabStrip == null) {
            return;
        }
        final PreferenceStore prefStore = new PreferenceStore(getContext());
        final long lastSeenTime = prefStore.getLong("tp_last_seller_page_time", 0L);
        final long latestTime = SellerManager.peekInstance().getLatestTime();
        int showBadge;
        // Example: with a stored time of 100 and a latest time of 150, the badge shows while the
        // room tab is current. On the seller tab, 150 is stored and the badge is hidden until a
        // newer time arrives.
        if (this.tabTypeAt(this.currentPage) != TabType.SELLER && latestTime > lastSeenTime) {
            showBadge = 1;
        } else {
            showBadge = 0;
        }
        if (showBadge == 0) {
            prefStore.putLong("tp_last_seller_page_time", latestTime);
        }
        this.tabStrip.setSellerBadgeVisibility(showBadge == 0 ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // 1008 is the request code used in onRightClick when it opens the settings screen.
        if (requestCode == 1008) {
            if (ChatConfig.isSellerRoom()) {
                if (!ChatConfig.isUse11Talk()) {
                    this.finishActivity();
                }
            }
        }
    }

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        // The host activity must implement SellerPageListener. Otherwise the cast throws
        // ClassCastException.
        listener = (SellerPageListener) activity;
    }

    @Override
    public void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
    }

    @Override
    public View onCreateView(final LayoutInflater layoutInflater, final ViewGroup viewGroup, final Bundle bundle) {
        // Status bar tinting needs API 21 or later and is applied only for room code "01", on
        // every view creation.
        if (ChatConfig.getRoomCode().equals("01") && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ViewUtils.setStatusBarColor(this.getActivity().getWindow(), ViewUtils.getColorCompat(this.getContext(), ColorResources.tp_status_bar));
        }
        // The root view is kept, so when the view is recreated the same hierarchy is returned and
        // the pager setup is not repeated.
        if (this.rootView == null) {
            final View inflate = layoutInflater.inflate(LayoutRes2.fragment_my_page_root, viewGroup, false);
            this.rootView = inflate;
            this.header = (ViewHeader) inflate.findViewById(ViewIds.viewheader);
            this.pager = (TalkPlusViewPager) this.rootView.findViewById(ViewIds.pager);
            this.tabStrip = (PageSlidingTapStrip) this.rootView.findViewById(ViewIds.hlv_tabslide);
            // Restores the tab index stored by onPageSelected, so the pager reopens on the last
            // chosen tab.
            this.tabType = tabTypeAt(this.currentPage = ChatConfig.getTabIndex());
            // Keeps up to two pages on each side of the current one alive instead of destroying
            // them.
            this.pager.setOffscreenPageLimit(2);
            // Swiping between tabs is enabled only in seller rooms.
            this.pager.setSwipeEnable(ChatConfig.isSellerRoom());
            this.pagerAdapter = new TabPagerAdapter(this.getChildFragmentManager());
            this.pager.setAdapter(this.pagerAdapter);
            this.tabStrip.setVisibility(View.VISIBLE);
            this.tabStrip.setShouldExpand(true);
            this.tabStrip.setViewPager(this.pager);
            this.tabStrip.setCurrentTab(this.currentPage);
            this.tabStrip.setOnPageChangeListener(this);
            if (ChatConfig.isSellerRoom()) {
                this.refreshPages();
            }
            this.header.setOnHeaderLeftClickListener(this);
            this.header.setOnHeaderRightClickListener(this);
        }
        return this.rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getInstance().removeListener(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onPageScrollStateChanged(final int state) {
    }

    @Override
    public void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(final int currentPage) {
        // Stored first, because tabTypeAt and later updateTabStrip read the current page.
        this.currentPage = currentPage;
        final TabType tabType = this.tabTypeAt(currentPage);
        switch (tabType) {
            default: {
                break;
            }
            case SELLER: {
                PageTracker.logEvent("click", "tab", "setting");
                break;
            }
            case ROOM: {
                // Entering the room tab always leaves check mode.
                this.applyRoomState(RoomListFragment.ListMode.normal);
                PageTracker.logEvent("click", "tab", "chat");
                break;
            }
        }
        this.tabType = tabType;
        // Saved globally so that the next onCreateView restores this tab.
        ChatConfig.setTabIndex(currentPage);
        this.updateTabs();
    }

    @Override
    public void onResume() {
        super.onResume();
        this.tabTypeAt(this.currentPage);
    }

    @Override
    public void onSaveInstanceState(final Bundle bundle) {
        super.onSaveInstanceState(bundle);
    }

    @Override
    public void onViewCreated(final View view, @Nullable final Bundle bundle) {
        super.onViewCreated(view, bundle);
        // Paired with the removal in onDestroyView, so the fragment receives events only while its
        // view exists.
        EventBus.getInstance().addListener(this);
    }

    private void updateTabs() {
    }

    private void refreshList() {
    }

    @Override
    public void onRightClick(final View view) {
        // In seller rooms, the right button switches the room list from normal to check mode. If
        // the list is already in check mode or not yet created, nothing happens. Elsewhere it
        // opens settings, and the result returns to onActivityResult.
        if (view.getId() == ViewIds.button_right_image) {
            if (ChatConfig.isSellerRoom()) {
                final RoomListFragment roomFragment = this.getRoomFragment();
                if (roomFragment != null) {
                    if (roomFragment.getMode() == RoomListFragment.ListMode.normal) {
                        this.applyRoomState(RoomListFragment.ListMode.check);
                        return;
                    }
                }
            } else {
                logClick("click", "top", "setting");
                this.startActivityForResult(new Intent(this.getActivity().getApplicationContext(), TalkPlusSettingActivity.class), 1008);
            }
        }
    }

    /**
     * Element 0 must be an Integer code. Another type makes the cast throw, and null fails on
     * unboxing. Code 225 also needs a String message in element 1. Unmatched codes are ignored.
     */
    @Override
    public void onEvent(final Object... array) {
        switch (Integer.class.cast(array[0])) {
            case 201: {
                this.reloadIfNeeded();
                break;
            }
            case 204: {
                this.updateTabStrip();
                break;
            }
            case 212:
            case 216: {
                this.refreshList();
                break;
            }
            case 225: {
                this.showEndBuddyTip(String.class.cast(array[1]));
                break;
            }
        }
    }

    @Override
    public void onLeftClick(final View view) {
        PageTracker.logEvent("click", "11talk_gnb", "back");
        // Back handling is left entirely to the host activity.
        this.listener.onBackClick();
    }

    public RoomListFragment getRoomFragment() {
        // The room page is looked up at ROOM's ordinal, 0. Null is returned when that page does
        // not exist yet or is not a RoomListFragment.
        final Fragment item = this.pagerAdapter.findFragment(TabType.ROOM.ordinal());
        if (item instanceof RoomListFragment) {
            return (RoomListFragment) item;
        }
        return null;
    }

    /**
     * Returns false only when it has just switched the room list out of check mode, in a seller
     * room on the room tab. Returns true in every other case.
     */
    public Boolean tryLeaveCheckMode() {
        if (!ChatConfig.isSellerRoom()) {
            return Boolean.valueOf(true);
        }
        if (this.tabType == TabType.ROOM) {
            final RoomListFragment roomFragment = this.getRoomFragment();
            if (roomFragment != null) {
                if (roomFragment.getMode() == RoomListFragment.ListMode.check) {
                    roomFragment.setMode(RoomListFragment.ListMode.normal);
                    return Boolean.valueOf(false);
                }
            }
        }
        return Boolean.valueOf(true);
    }

    public void reloadIfNeeded() {
        if (this.getArguments() == null) {
            return;
        }
        if (this.isUnusable()) {
        }
    }

    public enum TabType {
        ROOM,
        SELLER;
    }

    /**
     * Builds a tracking event tagged "/11talk/main" from the given category, action and label.
     */
    public void logClick(final String category, final String action, final String label) {
        final TrackingEvent.Builder builder = new TrackingEvent.Builder();
        builder.setTag("/11talk/main");
        builder.setCategory(category);
        builder.setAction(action);
        builder.setLabel(label);
        builder.build();
    }
}
