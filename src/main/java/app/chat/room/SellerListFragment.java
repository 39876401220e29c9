/*
 * Builds a seller screen that swaps, inside one vertical content layout, between a grouped seller
 * pager (plus a chatbot view) and a flat list of search results. onCreateView builds the views
 * once and adds the search bar as the first child. Search-bar events then drive switchMode, which
 * swaps the children below the search bar. Seller data comes from the shared SellerManager:
 * requestSellerList fetches recent sellers, and buildSellerMap regroups its lists for the pager.
 * Item clicks and codes from the shared EventBus open chats through the host activity's
 * SellerPageListener, open the profile screen for a result, or launch URLs.
 */
package app.chat.room;

import app.res.ChatConfig;
import app.res.LayoutRes2;
import app.res.ResourceIds;
import app.res.ViewIds;
import app.ui.dialog.LoadingDialog;
import app.ui.dialog.MessageDialog;
import app.chat.room2.EventBus;
import app.chat.room2.SellerManager;
import app.chat.room2.UrlLauncher;
import app.ui.base.SafeFragment;
import app.util.AppUtil;
import app.util.DimenUtils;
import app.util.TextHelper;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.annotation.Nullable;

import com.skplanet.ec2sdk.activity.SellerProfileActivity;
import com.skplanet.ec2sdk.activity.TalkPlusWebViewActivity;
import com.skplanet.ec2sdk.data.ChatData.ProductInfo;
import com.skplanet.ec2sdk.data.Notice;
import com.skplanet.ec2sdk.data.TrackingEvent;
import com.skplanet.ec2sdk.data.seller.SellerInfo;
import com.skplanet.ec2sdk.view.SearchView;
import com.skplanet.ec2sdk.view.TPBannerView;
import com.skplanet.ec2sdk.view.listener.ViewClickListener;
import com.skplanet.ec2sdk.view.fragment.seller.chatbot.ChatBotScrollView;
import com.skplanet.ec2sdk.view.fragment.seller.sellerList.SellerListEmptyView;
import com.skplanet.ec2sdk.view.fragment.seller.sellerList.SellerListPager;
import com.skplanet.ec2sdk.view.fragment.seller.sellerList.SellerListView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SellerListFragment extends SafeFragment implements EventBus.EventListener, ViewClickListener {
    /**
     * Pixel height of one search-result row. showSearchResults multiplies it by the row count, so
     * 3 results give 3 * dpToPx(111).
     */
    public static final int itemHeight = DimenUtils.dpToPx(111);
    /**
     * Height that getItemHeight returns for positions 0 and 1.
     */
    public static final int headerHeight = DimenUtils.dpToPx(245);
    LoadingDialog loadingDialog;
    private View rootView;
    private LinearLayout contentLayout;
    private ScrollView scrollView;
    private SearchView searchBar;
    private ChatBotScrollView chatBotView;
    private SellerListPager sellerPager;
    private SellerListView searchResultView;
    /**
     * Guards requestSellerList against overlapping fetches. It is set before the call and cleared
     * in the callback, so a refresh that arrives while a fetch is pending is dropped. volatile
     * makes the callback's write visible to the thread that reads it.
     */
    private volatile boolean searching = false;
    private TPBannerView bannerView;
    private SellerPageListener listener;
    /**
     * Starts as none so the first switchMode(normal) in onCreateView is not skipped by its
     * equality check.
     */
    private ListMode mode = ListMode.none;

    /**
     * none is only the starting state; switchMode has no branch for it.
     */
    enum ListMode {
        normal, search, none
    }

    /**
     * Submit runs search and hides the keyboard. A typing event that leaves the box empty returns
     * to normal mode. Opening the search logs an event, and the delete-edit event clears the bar.
     */
    private void setupSearch() {
        searchBar.setListener(new SearchView.SearchListener() {
            @Override
            public void onSearch(SearchView.SearchEvent event, String query) {
                if (event == SearchView.SearchEvent.e_search) {
                    //검색어 검색
                    search(query);
                    resetSearchBar();
                } else if (event == SearchView.SearchEvent.e_typing) {
                    //검색어 리셋
                    if (!TextUtils.isEmpty(query)) return;
                    switchMode(ListMode.normal);
                    // Rebuilds the pager groups from SellerManager's current lists with false as
                    // the second flag; refreshPager passes true.
                    sellerPager.refreshData(buildSellerMap(), false);
                } else if (event == SearchView.SearchEvent.e_search_on) {
                    logEvent("search", "search", "");
                } else if (event == SearchView.SearchEvent.e_delete_edit) {
                    searchBar.reset();
                }
            }
        });
    }

    private void bindPager() {
        sellerPager.setData(buildSellerMap());
    }

    public static SellerListFragment newInstance() {
        return new SellerListFragment();
    }

    /**
     * The null check matters: the first switchMode(normal) runs before searchResultView is
     * created.
     */
    private void removeFromContent(View view) {
        if (view == null) return;
        contentLayout.removeView(view);
    }

    private void logClick(String category, String action) {
        logEvent("click", category, action);
    }

    /**
     * The first parameter goes to setCategory and the second to setAction. So
     * logClick("sellerlist", x) yields category "click", action "sellerlist" and label x, all
     * under a fixed tag.
     */
    private void logEvent(String action, String category, String label) {
        TrackingEvent.Builder builder = new TrackingEvent.Builder();
        builder.setTag("/11talk/store");
        builder.setCategory(action);
        builder.setAction(category);
        builder.setLabel(label);
        builder.build();
    }

    /**
     * Runs only while the activity is alive, the fragment is usable and no fetch is pending.
     */
    private void requestSellerList() {
        if (isUnavailable()) return;
        if (isUnusable()) return;
        if (searching) return;
        searching = true;
        SellerManager.peekInstance().fetchRecentSellers(new SellerManager.BooleanCallback() {
            @Override
            public void onResult(boolean result) {
                // A result that arrives after the fragment became unusable is dropped.
                if (isUnusable()) return;
                searching = false;
                if (result) {
                    // Stale sellers are pruned only after a successful fetch, but the pager is
                    // refreshed and code 204 is fired either way.
                    SellerManager.peekInstance().removeStaleSellers();
                }
                refreshPager();
                EventBus.getInstance().fire(204);
            }
        });
    }

    /**
     * An empty query shows an OK-only alert and returns without a request. Otherwise the loading
     * dialog stays up until the seller fetch answers.
     */
    private void search(String usn) {
        if (usn.length() == 0) {
            ArrayList<String> list = new ArrayList<>();
            list.add(TextHelper.getAppString(ResourceIds.tp_input_search_keyword));
            final MessageDialog dialog = MessageDialog.newInstanceWithItems(0, list, MessageDialog.ContentType.e_third, MessageDialog.DialogType.e_ok, false);
            dialog.show(getFragmentManager(), "alert");
            dialog.setResultListener(new MessageDialog.ResultListener() {
                @Override
                public void onResult(MessageDialog.ClickAction action, MessageDialog.CheckState state) {
                    if (action == MessageDialog.ClickAction.e_click_ok) {
                        dialog.dismiss();
                    }
                }
            });
            return;
        }
        showLoading();
        SellerManager.getInstance(getContext()).fetchSellers(usn, new SellerManager.SellerListCallback() {
            @Override
            public void onResult(final ArrayList<SellerInfo> sellers) {
                if (isUnusable()) return;
                hideLoading();
                // Mode switches to search only here, so the normal pager stays visible until
                // results arrive.
                AppUtil.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        //검색어가 지워졌으면 무시한다.
                        if (TextUtils.isEmpty(searchBar.getText()))
                            return;
                        switchMode(ListMode.search);
                        showSearchResults(sellers);
                    }
                });
            }
        });
    }

    /**
     * Returns early for the current mode, because re-adding a view that already has a parent
     * throws. Added views go to the end of contentLayout, after the search bar and any banner.
     */
    private void switchMode(ListMode newMode) {
        if (mode.equals(newMode)) return;
        switch (newMode) {
            case normal:
                removeFromContent(searchResultView);
                addToContent(chatBotView);
                addToContent(sellerPager);
                break;
            case search:
                removeFromContent(chatBotView);
                removeFromContent(sellerPager);
                addToContent(searchResultView);
                break;
        }
        mode = newMode;
    }

    /**
     * Gives the result list an explicit height. For example, 4 results give 4 * itemHeight. An
     * empty list takes the root height minus the search bar height, so the empty view fills the
     * rest of the screen.
     */
    private void showSearchResults(List<SellerInfo> sellers) {
        if (rootView == null || searchBar == null || searchBar.getView() == null)
            return;
        searchResultView.setItems(sellers);
        int height;
        if (sellers.size() > 0) {
            height = sellers.size() * itemHeight;
        } else {
            height = (rootView.getHeight() - searchBar.getView().getHeight());
        }
        searchResultView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height));
    }

    /**
     * Creates the dialog lazily and shows it only if the fragment manager exists, is not destroyed
     * and the dialog is not already visible. Any exception is ignored, so the search request still
     * goes out.
     */
    private void showLoading() {
        try {
            if (loadingDialog == null) {
                loadingDialog = LoadingDialog.newInstance();
            }
            if (getFragmentManager() == null || getFragmentManager().isDestroyed() || loadingDialog.isVisible())
                return;
            loadingDialog.show(getFragmentManager(), "loading");
        } catch (Exception e) {
        }
    }

    /**
     * Only the first non-empty notice list creates a banner; once bannerView exists, later banner
     * events are ignored.
     */
    private void showBanner(List<Notice> notices) {
        if (bannerView == null && contentLayout != null && notices != null && notices.size() != 0) {
            bannerView = new TPBannerView(getContext());
            bannerView.setBanner(notices);
            bannerView.setBannerClickListener(new TPBannerView.BannerClickListener() {
                @Override
                public void onBannerClick(Notice notice) {
                    Intent intent = new Intent(getActivity(), TalkPlusWebViewActivity.class);
                    // The notice body is passed as the page URL and its id as the title.
                    intent.putExtra("url", notice.body);
                    intent.putExtra("margin", "0%;0%;0%;0%");
                    intent.putExtra("transparent", "false");
                    intent.putExtra("title", notice.id);
                    startActivity(intent);
                }
            });
            // Index 1 places the banner directly after the search bar, which onCreateView adds as
            // child 0.
            contentLayout.addView(bannerView, 1);
        }
    }

    private void refreshPager() {
        // Refreshes with true; the typing reset passes false.
        sellerPager.refreshData(buildSellerMap(), true);
    }

    /**
     * Called after the profile screen returns code 201. Normal mode regroups the whole pager.
     * Search mode updates only that seller's row with its favorite flag from SellerManager. Mode
     * none does nothing.
     */
    private void updateSearchItem(String usn) {
        if (mode == ListMode.normal) {
            sellerPager.refreshData(buildSellerMap(), false);
        } else if (mode == ListMode.search) {
            final SellerInfo seller = SellerManager.peekInstance().getSeller(usn);
            if (seller != null) searchResultView.loadItems(usn, seller.getFavorite());
        }
    }

    private void addToContent(View view) {
        if (view == null) return;
        contentLayout.addView(view);
    }

    private void resetSearchBar() {
        if (searchBar != null) {
            searchBar.hideKeyboard();
        }
    }

    /**
     * Example: position 2 returns itemHeight, positions 0 and 1 return headerHeight.
     */
    public static int getItemHeight(int position) {
        if (position == 0 || position == 1) {
            return headerHeight;
        } else {
            return itemHeight;
        }
    }

    /**
     * LinkedHashMap keeps keys in the order 0, 1, 2. The map is empty when the activity is gone or
     * no SellerManager instance exists yet.
     */
    private Map<Integer, List<SellerInfo>> buildSellerMap() {
        Map<Integer, List<SellerInfo>> mapSeller = new LinkedHashMap<>();
        if (isUnavailable()) return mapSeller;
        if (SellerManager.peekInstance() != null) {
            ArrayList<SellerInfo> recentSellers = SellerManager.peekInstance().getRecentSellers();
            ArrayList<SellerInfo> favoriteSellers = SellerManager.peekInstance().getFavoriteOrRecommendedSellers(true);
            ArrayList<SellerInfo> unfavoriteSellers = SellerManager.peekInstance().getFavoriteOrRecommendedSellers(false);
            mapSeller.put(0, recentSellers);
            // The false list goes under key 1 and the true list under key 2, so the pager receives
            // the false group before the true group.
            mapSeller.put(1, unfavoriteSellers);
            mapSeller.put(2, favoriteSellers);
        }
        return mapSeller;
    }

    /**
     * Dismisses only while the fragment manager is alive, and ignores any exception, matching
     * showLoading.
     */
    private void hideLoading() {
        try {
            if (loadingDialog == null) {
                return;
            }
            if (getFragmentManager() != null && !getFragmentManager().isDestroyed()) {
                loadingDialog.dismiss();
            }
        } catch (Exception e) {
        }
    }

    private void hideChatBot() {
        if (isUnavailable()) return;
        // The chatbot view stays a child of the layout but takes no space.
        chatBotView.setVisibility(View.GONE);
    }

    boolean isUnavailable() {
        return getActivity() == null || getActivity().isFinishing();
    }

    public void refresh() {
        if (isUnavailable()) return;
        requestSellerList();
    }

    /**
     * args[0] is the Integer code and args[1] a payload whose type depends on the code. 201
     * refreshes, 224 carries notices for the banner, 229 a SellerInfo for the seller zone, and 228
     * a ProductInfo. Other codes are ignored.
     */
    @Override
    public void onEvent(Object... args) {
        int event = (Integer) args[0];
        switch (event) {
            case 201:
                refresh();
                break;
            case 224:
                showBanner((List<Notice>) args[1]);
                break;
            case 219:
                ChatConfig.toRoomType((String) args[1]);
                ChatConfig.RoomType roomType = ChatConfig.RoomType.seller_room;
                break;
            case 220:
                ChatConfig.toRoomType((String) args[1]);
                ChatConfig.RoomType roomType2 = ChatConfig.RoomType.seller_room;
                break;
            case 229:
                SellerInfo seller = (SellerInfo) args[1];
                UrlLauncher.getInstance().openSellerZone(getActivity(), seller.id, seller.usn, "");
                break;
            case 228:
                ProductInfo info = (ProductInfo) args[1];
                UrlLauncher.getInstance().openProduct(getActivity(), info.getProductId());
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Every seller item carries its SellerInfo as a view tag; a click on a view without one is
        // ignored.
        int id = v.getId();
        SellerInfo info = (SellerInfo) v.getTag(ViewIds.tp_seller_info);
        if (info == null) return;
        if (id == ViewIds.tp_seller_list_chatbot) {
            // The chatbot item opens the chat with the "OB" marker and the info's seller field.
            // The profile text and favorite button open the chat with the whole SellerInfo.
            listener.openSellerChat("OB", info.seller);
        } else if (id == ViewIds.layout_profile_text) {
            listener.openSellerChat(info);
        } else if (id == ViewIds.btn_favorite) {
            listener.openSellerChat(info);
        } else if (id == ViewIds.layout_profile) {
            if (info.getFavorite()) {
                logClick("sellerlist", "favorite_seller");
                // Only favorite sellers get their seller time reset before the profile opens.
                SellerManager.peekInstance().resetSellerTime(info.usn);
            } else {
                logClick("sellerlist", "recommend_seller");
            }
            Intent i = new Intent(getContext(), SellerProfileActivity.class);
            i.putExtra("seller_info", info);
            i.putExtra("show_mode", "list");
            // Request code 1000 is matched in onActivityResult.
            startActivityForResult(i, 1000);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1000) {
            if (resultCode == 200) {
                SellerInfo info = (SellerInfo) data.getSerializableExtra("seller_info");
                listener.openSellerChat(info);
                return;
            } else if (resultCode == 201) {
                SellerInfo info = (SellerInfo) data.getSerializableExtra("seller_info");
                updateSearchItem(info.usn);
            }
        }
    }

    //LifeCycles
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement SellerPageListener, or this cast throws when the
        // fragment attaches.
        listener = (SellerPageListener) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        // The root view is built once per fragment instance and returned again when the view is
        // recreated, so the child views and mode are kept.
        if (rootView == null) {
            rootView = inflater.inflate(LayoutRes2.fragment_seller_list, container, false);

            contentLayout = (LinearLayout) rootView.findViewById(ViewIds.layout_scroll_parent);
            scrollView = (ScrollView) rootView.findViewById(ViewIds.scrollview_seller);
            searchBar = new SearchView(getContext(), TextHelper.getAppString(ResourceIds.tp_seller_search_hint));
            chatBotView = new ChatBotScrollView(getContext());
            sellerPager = new SellerListPager(getContext());
            sellerPager.setId(ViewIds.tp_seller_list_view);

            // The search bar must be child 0, because showBanner inserts at index 1.
            addToContent(searchBar.getView());
            // searchResultView is still null here, so only the chatbot view and pager are added.
            switchMode(ListMode.normal);

            chatBotView.setOnSellerListItemClickListener(this);
            sellerPager.setOnSellerListItemClickListener(this);

            scrollView.setFocusableInTouchMode(true);
            // Lets the ScrollView take focus before its children.
            scrollView.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
            setupSearch();
            hideChatBot();
            bindPager();
            DimenUtils.setupScrollView(scrollView);

            // create a empty view and add it to search view;
            // it will be shown when there is no result view
            SellerListEmptyView emptyView = new SellerListEmptyView(getContext());
            emptyView.setDescriptionTextview(getString(ResourceIds.tp_seller_list_no_search_text));
            // Created after the first switchMode, so it joins the layout only when search mode is
            // first entered.
            searchResultView = new SellerListView(getContext(), false, false, emptyView);
            searchResultView.setId(ViewIds.tp_seller_search_view);
            searchResultView.setOnSellerListItemClickListener(this);
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The listener is registered here and removed in onDestroyView, so EventBus codes reach
        // the fragment only while its view exists.
        EventBus.getInstance().addListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        EventBus.getInstance().removeListener(this);
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
}
