/*
 * Shows the chat room list with a search box, header and optional notice banner above it, and
 * keeps it in step with server fetches and EventBus events. requestRoomList asks the room API for
 * rooms, and either response ends in onLoadFinished, which clears the search and calls
 * reloadRoomList. That method reads visible rooms off the main thread and hands them to the
 * adapter, refiltering by the current search text. In check mode, taps toggle up to ten rooms in
 * selectedRooms, and the exit button sends one leave request per room, with onRoomLeft closing the
 * loading dialog and returning to normal mode when the last response arrives.
 */
package app.chat.room;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import androidx.annotation.Nullable;

import app.res.ChatConfig;
import app.res.ColorResources;
import app.res.ResourceIds;
import app.res.ViewIds;
import app.chat.core.adapter.room.RoomListAdapter;
import app.ui.dialog.LoadingDialog;
import app.ui.dialog.MenuListDialogFragment;
import app.ui.dialog.MessageDialog;
import app.ui.dialog.SellerExitDialog;
import app.chat.room2.EventBus;
import app.chat.room2.RoomManager;
import app.chat.room2.SellerManager;
import app.chat.room2.SessionSync;
import app.core.ModuleProvider;
import app.core.ModuleProvider.LogCallback;
import app.talk.util.PageTracker;
import app.ui.list.ListFragment;
import app.util.AppUtil;
import app.util.PermissionDialogs;
import app.util.PreferenceStore;
import app.util.TextHelper;
import app.util.ViewUtils;
import app.chat.core.util.text.TextMatcher;

import com.skplanet.ec2sdk.activity.BuyerProfileActivity;
import com.skplanet.ec2sdk.activity.TalkPlusWebViewActivity;
import com.skplanet.ec2sdk.data.ChatData.Chat;
import com.skplanet.ec2sdk.data.ChatData.ChatType;
import com.skplanet.ec2sdk.data.Notice;
import com.skplanet.ec2sdk.data.RoomData.ChatRoom;
import com.skplanet.ec2sdk.data.RoomData.Member;
import com.skplanet.ec2sdk.data.TrackingEvent;
import com.skplanet.ec2sdk.data.seller.SellerSettings;
import com.skplanet.ec2sdk.view.RoomListHeaderView;
import com.skplanet.ec2sdk.view.SearchView;
import com.skplanet.ec2sdk.view.TPBannerView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Receives integer-coded events through EventBus.EventListener; onAttach requires the host
 * activity to implement SellerPageListener.
 */
public class RoomListFragment extends ListFragment implements EventBus.EventListener {

	private RoomListAdapter roomAdapter;
	private SellerPageListener listener;
	private View rootView;
	private RoomListHeaderView headerView;

	private SearchView searchBox;

	private LoadingDialog loadingDialog;
	/**
	 * Guards requestRoomList against overlapping fetches; it is set before the API call and
	 * cleared in onLoadFinished.
	 */
	private volatile boolean isLoading = false;
	/**
	 * Only setMode changes this, and it keeps the adapter and header in the same mode.
	 */
	private ListMode mode = ListMode.normal;

	/**
	 * Stays null until the first banner is shown, so showBanner adds a banner only once.
	 */
	private TPBannerView bannerView;

	private void showBanner(final List<Notice> notices) {
		if  (bannerView != null) return;

		bannerView = new TPBannerView(getContext());
		bannerView.setBanner(notices);

		bannerView.setBannerClickListener(new TPBannerView.BannerClickListener() {
			@Override
			public void onBannerClick(final Notice notice) {
				Intent intent = new Intent(getActivity(), TalkPlusWebViewActivity.class);
				intent.putExtra("url", notice.body);
				intent.putExtra("margin", "0%;0%;0%;0%");
				intent.putExtra("transparent", "false");
				intent.putExtra("title", notice.id);

				startActivity(intent);
			}
		});

		// Headers show in the order they were added, so the header view is removed and added again
		// to sit below the new banner.
		addHeaderView(bannerView, null, false);
		if (headerView != null) {
			getListView().removeHeaderView(headerView);
			addHeaderView(headerView, null, false);
		}
	}

	/**
	 * Rooms checked in check mode; onListItemClick caps it at ten, and clearSelection or
	 * onRoomLeft empties it.
	 */
	private List<ChatRoom> selectedRooms = new ArrayList<ChatRoom>();

	/**
	 * An empty keyword gives the general empty message; any other keyword gives the search-miss
	 * message. headerView must already exist, which onCreateView ensures by calling
	 * setupHeaderView before the first call here.
	 */
	private void updateEmptyView(final Boolean isEmpty, final String keyword) {

		final String message = TextUtils.isEmpty(keyword) ? TextHelper.getAppString(ResourceIds.tp_message_empty) :
				TextHelper.getAppString(ResourceIds.tp_search_empty_text2);

		setEmptyVisibility(isEmpty ? View.VISIBLE : View.GONE);
		if (isEmpty) {
			setEmptyText(message);
			// Hides the header's setting text while the list is empty; reloadRoomList shows it
			// again when it loads an unfiltered list.
			headerView.setSettingTextVisivility(View.GONE);
		}
	}

	private void setupHeaderView() {
		headerView = new RoomListHeaderView(getContext());
		addHeaderView(headerView, null, false);

		// Mode changes from the header go through setMode, which updates the fragment, adapter and
		// header together.
		headerView.setOnRoomListHeaderViewClickListener(new RoomListHeaderView.ViewModeListener() {
			@Override
			public void onViewModeChanged(final ListMode viewMode) {
				RoomListFragment.this.setMode(viewMode);
			}
		});
	}

	/**
	 * Called before setupHeaderView, so the search box is the first list header.
	 */
	private void setupSearchBox() {
		final String search = getString(ResourceIds.tp_room_search_placeholder);
		final String keyword = getString(ResourceIds.tp_room_search_hint);

		searchBox = new SearchView(getContext(), search);
		searchBox.setHint(keyword);
		searchBox.setSearchButtonVisibility(View.GONE);

		final View view = searchBox.getView();

		searchBox.setListener(new SearchView.SearchListener() {

			@Override
			public void onSearch(final SearchView.SearchEvent e, final String keyword) {
				// Submitting with no text shows a prompt instead of filtering.
				if (e == SearchView.SearchEvent.e_search) {
					final int length = keyword.length();

					if(length == 0) {
						showSearchKeywordDialog();
					} else {
						filterRoomList(keyword);
						clearSearchFocus();
					}
				} else if (e == SearchView.SearchEvent.e_delete_edit) {
					// Deleting the text resets the box before reloading, because reloadRoomList
					// reads the box's text to decide whether to filter.
					clearSearchFocus();
					resetSearchBox();
					reloadRoomList();
				} else if (e == SearchView.SearchEvent.e_typing) {
					// A single space gets past filterRoomList's empty check, so clearing the text
					// while typing still refilters. There it is trimmed to an empty keyword, which
					// also makes updateEmptyView pick the general empty message.
					if (TextUtils.isEmpty(keyword)) {
						filterRoomList(" ");
					} else {
						filterRoomList(keyword);
					}
				} else if (e == SearchView.SearchEvent.e_search_on) {
					PageTracker.logEvent("click", "searchbox", "input");
				}
			}
		});

		addHeaderView(view, null, false);
	}

	private void showSearchKeywordDialog() {
		final ArrayList<String> alert = new ArrayList<String>();
		alert.add(TextHelper.getAppString(ResourceIds.tp_input_search_keyword));
		// The dialog is shown before its listener is attached; the listener only dismisses it on
		// OK.
		final MessageDialog dialog = MessageDialog.newInstanceWithItems(0, alert, MessageDialog.ContentType.e_third, MessageDialog.DialogType.e_ok, false);
		dialog.show(getFragmentManager(), "alert");
		dialog.setResultListener(new MessageDialog.ResultListener() {

			@Override
			public void onResult(final MessageDialog.ClickAction result, final MessageDialog.CheckState state) {
				if (result == MessageDialog.ClickAction.e_click_ok) {
					dialog.dismiss();
				}
			}
		});
	}

	/**
	 * Hides the exit button and bottom bar along with emptying the selection, because both belong
	 * to checked rooms.
	 */
	private void clearSelection() {
		selectedRooms.clear();
		exitButton.setVisibility(View.GONE);
		bottomButtonLayout.setVisibility(View.GONE);
	}

	private void clearSearchFocus() {
		if (searchBox != null) {
			searchBox.hideKeyboard();
		}
	}

	private void finishActivity() {
		getActivity().finish();
	}

	/**
	 * Example: with three rooms selected, the count format is filled with 3.
	 */
	private String buildDeleteCountText() {
		return String.format(getString(ResourceIds.tp_room_delete_count_format), selectedRooms.size());
	}

	/**
	 * In seller rooms this is called after each leave response, success or failure, so the
	 * selection shrinks by one per response. When it reaches zero and the loading dialog is up,
	 * the dialog closes and check mode ends. dismissAllowingStateLoss lets this run even after the
	 * fragment state was saved.
	 */
	private void onRoomLeft(final String roomId) {
		removeRoomFromSelection(roomId);

		if (selectedRooms.size() == 0) {
			if (loadingDialog != null && loadingDialog.isShowing()) {
				loadingDialog.dismissAllowingStateLoss();
				setMode(ListMode.normal);
			}
		}
	}

	private void resetSearchBox() {
		if (searchBox != null) {
			searchBox.reset();
		}
	}

	public static RoomListFragment newInstance() {
		final RoomListFragment fragment = new RoomListFragment();

		return fragment;
	}

	/**
	 * Resetting the search box first makes reloadRoomList read empty text and show the whole list.
	 * isLoading is cleared last, which allows the next requestRoomList.
	 */
	private void onLoadFinished() {
		resetSearchBox();
		reloadRoomList();
		stopRefreshing();
		EventBus.getInstance().fire(216);
		isLoading = false;
	}

	/**
	 * Matches by roomId, not object identity. The break after remove is required, because
	 * continuing a for-each over a list it just changed would throw
	 * ConcurrentModificationException.
	 */
	private void removeRoomFromSelection(final String roomId) {
		for (ChatRoom room : selectedRooms) {
			if (roomId.equals(room.roomId)) {
				selectedRooms.remove(room);
				break;
			}
		}
	}

	/**
	 * Package-private so RoomMenuListener can log its menu choices.
	 */
	final void sendClickLog(final String category, final String action) {
		final TrackingEvent.Builder builder = new TrackingEvent.Builder();
		builder.setTag("/11talk/chat");
		builder.setCategory("click");
		builder.setCategory(category);
		builder.setAction(action);
		builder.build();
	}

	/**
	 * A null or empty roomId does nothing. On success the toast text follows isOn, and warn shows
	 * a failure toast; both are skipped once the fragment is unusable.
	 */
	final void setRoomAlarm(final String roomId, final boolean isOn) {
		if (TextUtils.isEmpty(roomId)) {
			return;
		}
		LogCallback callback = new LogCallback() {
            @Override
            public void info(final Object... result) {
                if (isUnusable()) return;
                if (isOn) {
                    PermissionDialogs.showToast(ChatConfig.getContext(), TextHelper.getAppString(ResourceIds.tp_alarm_result));

                } else {
                    PermissionDialogs.showToast(ChatConfig.getContext(), TextHelper.getAppString(ResourceIds.tp_alarm_remove_result));
                }
            }

            @Override
            public void warn(final Object... result) {
                if (isUnusable()) return;
                PermissionDialogs.showToast(ChatConfig.getContext(), TextHelper.getAppString(ResourceIds.tp_alarm_fail_result));
            }
        };

		if (isOn) {
			new ModuleProvider().getRoomApi().enableAlarm(roomId, callback);
		} else {
			new ModuleProvider().getRoomApi().disableAlarm(roomId, callback);
		}
	}

	/**
	 * Only seller rooms load seller settings. A non-null SellerSettings in result[0] is stored and
	 * the list reloaded; a null one or a warn shows an error toast.
	 */
	private void loadSellerInfo() {

		if (!ChatConfig.isSellerRoom()) return;

		SellerManager.getInstance(getContext()).fetchSellerByKey(ChatConfig.getIdentifier(), new LogCallback() {

			@Override
			public void info(final Object... result) {
				if (isUnusable()) return;

				final SellerSettings setting = (SellerSettings) result[0];

				if (setting != null){
					saveOperatingHours(setting);
					reloadRoomList();
				} else {
					showErrorToast(ResourceIds.tp_roomfragment_search_seller_info_fail);
				}
			}

			@Override
			public void warn(final Object... result) {
				if (isUnusable()) return;

				showErrorToast(ResourceIds.tp_roomfragment_search_seller_info_fail);
			}
		});
	}

	/**
	 * Saves both fixed week keys with an empty time first, then saves each entry of
	 * allowServiceJson, a JSON array of objects with week and time. Entries lacking either key, or
	 * with an empty week, are skipped. Any exception, such as malformed JSON, ends the loop
	 * silently, and the settings saved before it stay saved.
	 */
	private void saveOperatingHours(SellerSettings sellerSetting) {
		try {
			SellerManager.peekInstance().saveSetting("11111000", "");
			SellerManager.peekInstance().saveSetting("00000111", "");

			String json = sellerSetting.allowServiceJson;
			if (!TextHelper.isEmpty(json)) {
				JSONArray list = new JSONArray(json);
				for (int i = 0; i < list.length(); i++) {
					JSONObject info = list.getJSONObject(i);

					if (!info.has("week") || !info.has("time")) {
						continue;
					}
					String week = info.optString("week");
					String time = info.optString("time");

					if (TextHelper.isEmpty(week)) {
						continue;
					}
					SellerManager.peekInstance().saveSetting(week, time);
				}
			}
		} catch (Exception ignored) {

		}
	}

	/**
	 * Returns false and leaves the adapter untouched for a null or empty keyword. Otherwise it
	 * filters the visible rooms by summary with the trimmed keyword, replaces the adapter items
	 * and returns true. Example: "  shoe " is matched as "shoe", and if no summary matches, the
	 * search-empty message is shown. reloadRoomList uses the return value to tell whether a filter
	 * was applied.
	 */
	private Boolean filterRoomList(final String keyword) {
		if (TextUtils.isEmpty(keyword)) return false;
		final String regEx = keyword.trim();
		final List<ChatRoom> filteredRoomList = new ArrayList<ChatRoom>();
		final List<ChatRoom> rooms = RoomManager.getInstance(getContext()).getVisibleRooms();

		for (final ChatRoom room : rooms) {
			if (TextMatcher.matches(room.summary, regEx)) {
				filteredRoomList.add(room);
			}
		}

		roomAdapter.setItems(filteredRoomList);
		updateEmptyView(filteredRoomList.size() == 0, regEx);
		roomAdapter.notifyDataSetChanged();

		return true;
	}

	private void openBuyerProfile(final String usn) {
		final Intent intent = new Intent(getActivity(), BuyerProfileActivity.class);
		intent.putExtra("buyer_usn", usn);
		startActivity(intent);
	}

	/**
	 * Does nothing once the fragment is unusable; otherwise resolves strId and shows it as a
	 * toast.
	 */
	public void showErrorToast(final int strId) {
		if (isUnusable()) {
			return;
		}
		final String message = getResources().getString(strId);
		PermissionDialogs.showToast(ChatConfig.getContext(), message);
	}

	@Override
	public void onEvent(final Object... params) {

		// params[0] must be an Integer event code; some codes carry a payload in params[1].
		final int key = (Integer) params[0];

		// event codes dispatched through EventBus
		switch(key) {
			// Codes 5 and 201 fetch from the server; 11, 203 and 211 only re-read locally stored
			// rooms.
			case 5:
				requestRoomList();
				break;
			case 1:
				final Chat chat = (Chat) params[1];
				onChatReceived(chat);
				break;
			case 11:
				reloadRoomList();
				break;
			case 201:
				reloadRooms();
				break;
			case 203:
				reloadRoomList();
				break;
			case 211:
				reloadRoomList();
				break;
			// Fired by leaveRoom with the room id, so the row is removed locally without a reload.
			case 212:
				if (params.length > 1) {
					final String roomId = (String) params[1];
					roomAdapter.removeItem(roomId);
					roomAdapter.notifyDataSetChanged();
					updateEmptyView(roomAdapter.getCount() == 0, "");
				}
				break;
			// Banners apply only in seller rooms; params[1] holds the notice list.
			case 224:
				if (ChatConfig.isSellerRoom()) {
					final List<Notice> notices = (List<Notice>) params[1];
					showBanner(notices);
				}
				break;
			case 221:
				loadSellerInfo();
				break;
		}
	}

	public ListMode getMode() {
		return mode;
	}

	/**
	 * Both the room fetch and, in seller rooms, the seller settings load can end in
	 * reloadRoomList.
	 */
	public void reloadRooms() {
		requestRoomList();
		loadSellerInfo();
	}

	public void onChatReceived(final Chat chat) {
		if (chat == null) {
			return;
		}

		// Invite and exit chats change membership, so the whole list is re-read. Other visible
		// chats only update their room's row, posted to the main thread because it touches the
		// adapter.
		if (ChatType.isInviteOrExit(chat.type)) {
			reloadRoomList();
			return;
		}
		if (!ChatType.isVisible(chat.type)) {
			return;
		}

		AppUtil.runOnMainThread(new Runnable() {
			@Override
			public void run() {
				roomAdapter.updateRoom(chat.room);
			}
		});
	}

	/**
	 * On the positive button, the loading dialog is shown (it exists only in seller rooms) and one
	 * leave request goes out per selected room. Each response then reaches onRoomLeft, which
	 * closes the dialog once all are handled.
	 */
	public void showDeleteConfirm() {
		final SellerExitDialog dialog = new SellerExitDialog(getContext());
		dialog.setPositiveButtonTextRes(ResourceIds.tp_delete);
		dialog.setNegativeButtonTextRes(ResourceIds.tp_cancel);
		dialog.setTitleText(getString(ResourceIds.tp_alert_delete_room_title));
		dialog.setMessageText(getString(ResourceIds.tp_alert_delete_room));
		dialog.setButtonClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View clickView) {
				final int viewId = clickView.getId();
				if (viewId == ViewIds.button_positive) {
					if (loadingDialog != null) {
						loadingDialog.show(getFragmentManager(), "loading");
					}
					for (ChatRoom room : selectedRooms) {
						leaveRoom(room);
					}
				}
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	@Override
	public void onListItemLongClick(final ListView parent, final View view, final int position, final long id) {
		// Long-press is ignored in check mode. An id of -1 is skipped; any other id is used as the
		// adapter position.
		if(ListMode.check == mode) return;

		super.onListItemLongClick(parent, view, position, id);

		int idx = (int)id;
		if (-1 == idx) {
			return;
		}

		final ChatRoom room = (ChatRoom) roomAdapter.getItem(idx);

		if (room == null) {
			return;
		}
		// RoomMenuListener compares these labels as text, so they must come from the same string
		// resources it uses.
		final ArrayList<String> items = new ArrayList<String>();
		final String title = room.getDisplayTitle();

		if (!ChatConfig.isSellerRoom()) {
			// The push item offers the opposite of the room's current notify state.
			if(room.isNotifyEnabled()) {// buyer only
				items.add(getString(ResourceIds.tp_buyer_push_no));
			} else {
				items.add(getString(ResourceIds.tp_buyer_push_yes));
			}
		}

		// 퇴장은 공통
		items.add(getString(ResourceIds.tp_exit));

		final MenuListDialogFragment menuConfig = MenuListDialogFragment.newInstance(title, items);
		menuConfig.show(getFragmentManager(), "roomDlg");
		menuConfig.setOnMenuItemListener(new RoomMenuListener(this, menuConfig, room));
	}

	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		// A null data intent ends the method before super runs. For result 200 on request 1008 in
		// a seller room, the list is reloaded when isUse11Talk is set; otherwise the activity is
		// finished.
		if (data == null) {
			return;
		}

		if (resultCode == 200 && requestCode == 1008) {
			if (ChatConfig.isSellerRoom()) {
				if (ChatConfig.isUse11Talk()) {
					reloadRoomList();
				} else {
					finishActivity();
				}
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onAttach(final Activity activity) {
		super.onAttach(activity);
		// The host activity must implement SellerPageListener, or this cast throws
		// ClassCastException.
		listener = (SellerPageListener) activity;
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		// The view is built once and cached in rootView, so later calls return the same tree
		// without adding the headers again.
		if (rootView == null) {
			rootView = super.onCreateView(inflater, container, savedInstanceState);

			if (!ChatConfig.isSellerRoom()) {
				setDividerStyle(ViewUtils.getColorCompat(getContext(), ColorResources.tp_divider_transparent), 0);
			}

			roomAdapter = new RoomListAdapter(getActivity(), mode);

			roomAdapter.setOnRoomClickListener(new RoomListAdapter.RoomClickListener() {
				@Override
				public void onRoomClick(final ChatRoom room) {
					if (room == null) return;
					final String roomName = room.getDisplayTitle();
					PageTracker.logEventWithParams("click",
							"chat_list",
							"seller",
							PageTracker.toMap("btn_name", roomName));

					// The first member is taken as the buyer; a room with no members does nothing.
					final List<Member> members = room.members;
					if (members.size() == 0) return;

					openBuyerProfile(members.get(0).usn);
				}
			});

			// initialize searchbox
			setupSearchBox();
			setupHeaderView();

			setAdapter(roomAdapter);

			final List<ChatRoom> rooms = RoomManager.getInstance(getContext()).getVisibleRooms();

			final PreferenceStore pref = new PreferenceStore(ChatConfig.getContext());
			final long lastRequestTimeStamp = pref.getLong("last_room_requestV3", 0L);

			// A stored request time of 0 means no list was fetched yet, so the stored rooms are
			// not shown until requestRoomList finishes.
			if (lastRequestTimeStamp == 0) {
				rooms.clear();
			}

			setRefreshEnabled(true);

			roomAdapter.setItems(rooms);

			updateEmptyView(roomAdapter.getCount() == 0, "");
			roomAdapter.notifyDataSetChanged();

			// The loading dialog and the check-mode buttons are set up only in seller rooms;
			// elsewhere loadingDialog stays null.
			if(ChatConfig.isSellerRoom()) {
				loadingDialog = LoadingDialog.newInstance();

				cancelButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(final View v) {
						setMode(ListMode.normal);
					}
				});

				exitButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(final View v) {
						showDeleteConfirm();
					}
				});
			}
		}

		return rootView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		// Pairs with the registration in onViewCreated; also drops the search text and any
		// selection.
		EventBus.getInstance().removeListener(this);
		resetSearchBox();
		setMode(ListMode.normal);
		super.onDestroyView();
	}

	@Override
	public void onListItemClick(final ListView l, final View v, final int position, final long id) {
		super.onListItemClick(l, v, position, id);

		final ChatRoom room = (ChatRoom) getAdapter().getItem((int) id);

		if (room == null) {
			return;
		}

		final String roomName = room.getDisplayTitle();
		PageTracker.logEventWithParams("click",
				"chat_list",
				"chat",
				PageTracker.toMap("btn_name", roomName));

		if(mode == ListMode.normal) {
			sendClickLog("chat_list", "chat");
			listener.openRoom(room, "");
		} else {
			// In check mode, the room's read flag holds its checked state, so toggling it selects
			// or deselects the row. setMode resets the flag to false for every item when leaving
			// check mode.
			boolean isChecked = !room.isRead();

			if(isChecked) {
				// At most ten rooms can be selected; an eleventh tap is ignored and the row stays
				// unchecked.
				if (selectedRooms.size() == 10) {
					return;
				}
				selectedRooms.add(room);
			} else {
				selectedRooms.remove(room);
			}

			if (selectedRooms.size() > 0) {
				exitButton.setVisibility(View.VISIBLE);
				exitButton.setText(buildDeleteCountText());
			} else {
				exitButton.setVisibility(View.GONE);
			}

			room.setRead(isChecked);
			roomAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Sets the shared ChatConfig context only when none is set.
		if (ChatConfig.getContext() == null) {
			ChatConfig.setContext(getContext());
		}
	}

	@Override
	public void onViewCreated(final View view, @Nullable final Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Pairs with removeListener in onDestroyView. Rooms reload only after SessionSync finishes
		// its check, and not if the fragment is unusable by then.
		EventBus.getInstance().addListener(this);

		SessionSync.getInstance().checkAndRun(new SessionSync.Callback() {
			@Override
			public void onDone() {
				if (isUnusable()) {
					return;
				}
				reloadRooms();
			}
		});
	}

	/**
	 * Reads the visible rooms and the search text on a new thread, then applies them on the main
	 * thread. A non-empty query is applied again through filterRoomList. With no query, the full
	 * list is shown and the header setting text made visible. With no rooms, the adapter is
	 * cleared. A NullPointerException during the read leaves the list unchanged.
	 */
	public void reloadRoomList() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				final String query = searchBox != null ? searchBox.getText() : "";

				try {
					final List<ChatRoom> rooms = RoomManager.getInstance(getContext()).getVisibleRooms();
					final String keyword = query;

					AppUtil.runOnMainThread(new Runnable() {
						@Override
						public void run() {
							if (rooms.size() > 0) {
								roomAdapter.setItems(rooms);

								final boolean filtered = filterRoomList(keyword);
								if (!filtered) {
									roomAdapter.notifyDataSetChanged();
									headerView.setSettingTextVisivility(View.VISIBLE);
								}
							} else {
								roomAdapter.clear();
								roomAdapter.notifyDataSetChanged();
							}

							final Boolean isEmpty = roomAdapter.getCount() == 0;
							updateEmptyView(isEmpty, keyword);
						}
					});

				} catch (NullPointerException ignored) {}
			}
		}).start();
	}

	@Override
	public void onListScrollStateChanged(final AbsListView view, final int scrollState) {
		super.onListScrollStateChanged(view, scrollState);

		if (searchBox != null) {
			searchBox.hideKeyboard();
		}
	}

	@Override
	public void onListRefresh() {
		requestRoomList();
	}

	public void leaveRoom(final ChatRoom room) {
		ModuleProvider module = new ModuleProvider();
		module.getRoomApi().leaveRoom(room.roomId, new LogCallback() {

			@Override
			public void info(Object... result) {
				if (isUnusable()) {
					return;
				}
				// Group rooms also get an exit message sent through the host activity.
				final String partId = room.part;
				if (listener != null && ChatConfig.isGroupRoom(partId)) {
					listener.sendExitMessage(room.part, room.roomId);
				}
				// Event 212 reaches onEvent in this fragment, which removes the row.
				EventBus.getInstance().fire(212, room.roomId);
				if (ChatConfig.isSellerRoom()) {
					onRoomLeft(room.roomId);
				}
			}

			@Override
			public void warn(Object... result) {
				if (isUnusable()) {
					return;
				}
				// A failed leave still goes through onRoomLeft, so the loading dialog can close
				// after the last response.
				showErrorToast(ResourceIds.tp_leave_fail);
				if (ChatConfig.isSellerRoom()) {
					onRoomLeft(room.roomId);
				}
			}
		});
	}

	/**
	 * Asks for rooms from index 0 to 50 and passes the stored last request time. Either response
	 * goes through onLoadFinished, which clears isLoading.
	 */
	public void requestRoomList() {
		if (isLoading) {
			return;
		}

		isLoading = true;

		final PreferenceStore pref = new PreferenceStore(ChatConfig.getContext());
		final long lastRequestTimeStamp = pref.getLong("last_room_requestV3", 0L);
		final int startIndex = 0;
		final int endIndex = 50;

		ModuleProvider module = new ModuleProvider();
		module.getRoomApi().fetchRoomList(startIndex, endIndex, lastRequestTimeStamp, "Y", "Y", new LogCallback() {
			@Override
			public void info(final Object... result) {
				if (isUnusable()) {
					return;
				}
				onLoadFinished();
			}

			@Override
			public void warn(final Object... result) {
				if (isUnusable()) {
					return;
				}
				onLoadFinished();
			}
		});
	}

	/**
	 * Returns early when the mode is unchanged. Leaving check mode clears every row's read flag
	 * (the check mark) and the selection, and re-enables refresh and long-press. Entering check
	 * mode shows the bottom bar and disables both, so no refresh or menu interrupts a selection.
	 */
	public void setMode(final ListMode newMode){
		if(mode == newMode) return;

		switch(newMode) {
			case normal:
				for(ChatRoom room : roomAdapter.getItems()) {
					room.setRead(false);
				}
				clearSelection();
				setRefreshEnabled(true);
				setItemLongClickEnabled(true);

				break;
			case check:
				PageTracker.logEvent("click", "chat_list", "edit");
				bottomButtonLayout.setVisibility(View.VISIBLE);
				setRefreshEnabled(false);
				setItemLongClickEnabled(false);
				break;
		}

		mode = newMode;
		roomAdapter.setMode(mode);
		roomAdapter.notifyDataSetChanged();
		headerView.setViewMode(newMode);
	}

	/**
	 * In normal mode a tap opens the room; in check mode it selects the room.
	 */
	public enum ListMode {
		normal,
		check
	}
}
