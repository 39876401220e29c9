package app.chat.room;

import app.chat.adapter.ChatAdapter;
import app.chat.db.ChatDatabase;
import app.chat.room2.EventBus;
import app.chat.room2.ImageLoader2;
import app.chat.room2.KeyboardVisibilityDetector;
import app.chat.room2.ProgressTracker;
import app.chat.room2.RoomManager;
import app.chat.room2.SellerCache;
import app.chat.room2.SessionSync;
import app.chat.room2.TimerRegistry;
import app.chat.room2.UrlLauncher;
import app.chat.template.ActionDispatcher;
import app.chat.template.StyleRegistry;
import app.chat.template.ViewPropertyBinder;
import app.res.ChatConfig;
import app.res.ResourceIds;
import app.res.ViewIds;
import app.talk.util.PageTracker;
import app.ui.base.SafeFragment;
import app.ui.dialog.MapLaunchDialog;
import app.util.AppUtil;
import app.util.CryptoUtil;
import app.util.DateUtil;
import app.util.DebugLog;
import app.util.DimenUtils;
import app.util.TextHelper;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.annotation.NonNull;

import com.skplanet.ec2sdk.activity.BuyerProfileActivity;
import com.skplanet.ec2sdk.activity.CommMainActivity;
import com.skplanet.ec2sdk.activity.PhotoViewerActivity;
import com.skplanet.ec2sdk.activity.ServiceActivity;
import com.skplanet.ec2sdk.activity.TalkPlusWebViewActivity;
import com.skplanet.ec2sdk.data.ChatData.Chat;
import com.skplanet.ec2sdk.data.ChatData.ChatType;
import com.skplanet.ec2sdk.data.ChatData.MapLocation;
import com.skplanet.ec2sdk.data.RoomData.ChatRoom;
import com.skplanet.ec2sdk.data.order.Order;
import com.skplanet.ec2sdk.data.order.OrderOption;
import com.skplanet.ec2sdk.data.seller.ThemeInfo;
import com.skplanet.ec2sdk.view.ChatPreView;
import com.skplanet.ec2sdk.view.ProductFloatingView;
import com.skplanet.ec2sdk.view.TalkPlusListView;
import com.skplanet.ec2sdk.view.chat.MessageInputView;
import com.skplanet.ec2sdk.view.chat.attach.AttachView;
import com.skplanet.ec2sdk.view.quickReplies.QuickRepliesView;
import com.skplanet.ec2sdk.view.video.TalkPlusVideoView;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TimerTask;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatRoomFragment extends SafeFragment implements
		View.OnClickListener,
		EventBus.EventListener,
		MessageInputView.InputListener,
		ActionDispatcher.ActionListener,
		ChatAdapter.ChatLongClickListener {

    private static final String TIMER_BOT_INDICATOR_DELAY = "#BotIndicatorDelayTimer#";

	private static final int MSG_ADD_MESSAGE_NO_FLAG = 109;
	private static final int MSG_BOT_INDICATOR_HIDE = 6;

	private static final int MSG_SEND_MESSAGE = 100;
	private static final int MSG_ADD_MESSAGE = 108;
	private static final int MSG_EVENT_RECV_MESSAGE								= 2001;
	private static final int MSG_AGENT_CONNECTED								= 2003;

	private static final int MSG_AGENT_BOT_INTERVAL = 2004;
	private static final int MSG_SHOW_NETWORK_ERROR_MESSAGE                     = 5;

	private View rootView;

	ChatAdapter chatAdapter;
	private TalkPlusVideoView videoView;
	private ChatPreView chatPreView;
	private SellerPageListener callback;
	private TalkPlusListView chatListView;
	private AttachView attachView;
	private MessageInputView inputView;
	private View botIndicatorView;
	private View contentView;
	private ProductFloatingView productFloatingView;
	private KeyboardVisibilityDetector bannerLoader;

	private String sellerId; // 상담 중인 셀러 계정.

	private ChatRoom room;
	private String partId;
	private String buyerId = null;
	private String buyerUsn;

	private String roomKey;
	private String channelId;
	private String targetUuid;
	private String roomId;
	private String pendingMessage = null;
	private TimerRegistry timerManager = new TimerRegistry();
	private ArrayList<Chat> chats = new ArrayList<Chat>();

	private int totalCount;

	private int firstVisibleItem;
	private int pageSize;

	private boolean isLoading = false;
	private boolean isKeypadVisible;
	private String viewMode = "chat";

	private String conciergeNotice;
	private String allowWeekendTime;
	private Boolean holiday = false;
	private static String lastRoomId = "";

	private long lastMessageTime = 0;

	@SuppressLint("UseSparseArrays")
	private HashMap<Integer, String> indexToText = new HashMap<Integer, String>();

	Handler handler = new ChatHandler(this);

	private boolean isPaused = false;
	boolean initialized = false;

	/**
	 * Holds the fragment through a WeakReference so that queued messages do not keep it alive.
	 * Messages that arrive after the fragment has been collected are dropped.
	 */
	private static class ChatHandler extends Handler {
		private final WeakReference<ChatRoomFragment> activityRef;

		ChatHandler(ChatRoomFragment activity) {
			activityRef = new WeakReference<ChatRoomFragment>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			ChatRoomFragment activity = activityRef.get();
			if (activity == null) {
				return;
			}

			// These four codes all just hide the bot indicator.
			switch(msg.what) {
				case MSG_BOT_INDICATOR_HIDE:
					activity.hideBotIndicator();
					break;

				case MSG_EVENT_RECV_MESSAGE:
					 activity.hideBotIndicator();
					break;

				case MSG_AGENT_CONNECTED:
					 activity.hideBotIndicator();
					break;

				case MSG_AGENT_BOT_INTERVAL:
					 activity.hideBotIndicator();
					break;

				case MSG_SEND_MESSAGE:
					 activity.retryMessage((Chat) msg.obj);
					break;

				case MSG_SHOW_NETWORK_ERROR_MESSAGE:
					 activity.showNetworkError();
					break;

				case MSG_ADD_MESSAGE_NO_FLAG:
					 activity.enqueueChat((Chat) msg.obj, false);
					break;

				case MSG_ADD_MESSAGE:
					activity.enqueueChat((Chat) msg.obj, true);
					break;

				default:
					break;
			}
		}
	}

    /**
     * 10000 ms is 10 seconds.
     */
    private void scheduleBotIndicator() {
        scheduleBotIndicatorDelay(10000);
    }

	private Boolean isOperatorPart() {
		return ChatConfig.isOperatorRoom(partId);
	}

	/**
	 * A missing payload, value or lock falls back to "n", which means unlocked. Only "y" or "Y"
	 * locks. The lock state is applied before now is parsed, and a JSON error skips both.
	 */
	private void applyLockState(String now, String content) {
		try {
			JSONObject tmp = new JSONObject(content);
			JSONObject payload = new JSONObject();

			if (tmp.has("payload")) {
				payload = tmp.getJSONObject("payload");
			}

			JSONObject value = new JSONObject();

			if (payload.has("value")) {
				value = payload.getJSONObject("value");
			}

			String lock = "n";

			if (value.has("lock")) {
				lock = value.getString("lock");
			}

			setFetching(lock.equals("y") || lock.equals("Y"));
			lastMessageTime = Long.parseLong(now);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The static lastRoomId keeps the raw value even when empty, while this.roomId falls back to
	 * the room key. The host activity is cast to CommMainActivity.
	 */
	private void setRoomId(String roomId) {
		this.roomId = roomId;
		lastRoomId = roomId;

		if (TextUtils.isEmpty(roomId)) {
			this.roomId = getRoomKey();
		}

		ServiceActivity activity = (CommMainActivity) getActivity();

		if (activity != null) {
			activity.setRoomNo(this.roomId);
		}
	}

	/**
	 * Runs only in concierge rooms. It shows the indicator at once, and the timer posts
	 * MSG_AGENT_BOT_INTERVAL after delay milliseconds. The timer thread goes through the handler
	 * rather than touching views, so the hide runs on the handler's thread.
	 */
	private void scheduleBotIndicatorDelay(int delay) {
		if (!isConcierge()) {
            return;
        }

        setBotIndicatorVisibility(View.VISIBLE);

        TimerRegistry.TimerEntry item = timerManager.schedule(TIMER_BOT_INDICATOR_DELAY, new TimerTask() {
            @Override
            public void run() {
                handler.sendEmptyMessage(MSG_AGENT_BOT_INTERVAL);
            }
        });
        item.getTimer().schedule(item.getTask(), delay);
    }

	/**
	 * True only for an operator part whose room is real-time or reserved. A null room gives false.
	 */
	private Boolean canSendMessage() {
		if (!isOperatorPart()) {
			return false;
		} else if(room != null && (room.isRtRoom() || room.isReserved())) {
			return true;
		}

		return false;
	}

	private void sendSystemMessage(String writer, String content) {
		if (TextUtils.isEmpty(content)) {
            return;
        }

		updateChat(createTextMessage(writer, content, Chat.SEND_FAILED));
	}

	private void openOrderPage(String orderNo, String ordType) {
		// Room code "01" opens the in-app web view, and any other code goes through UrlLauncher.
		// In both cases the member key and part are recorded afterwards.
		if ("01".equals(ChatConfig.getRoomCode())) {
			openWebView(orderNo, ordType);
		} else {
			UrlLauncher.getInstance().openProductDetail(getActivity(), orderNo, ordType);
		}

		ChatConfig.setMemberKey(roomId);
		ChatConfig.setPartId(partId);
	}

	private boolean hasNoUserInfo() {
		return TextUtils.isEmpty(buyerId) || TextUtils.isEmpty(pendingMessage);
	}

	/**
	 * Acts only when the chat's uuid matches targetUuid, and it sends channelId as the text. Both
	 * are cleared afterwards so the same chat cannot trigger a second send.
	 */
	private void sendPendingText(Chat chat) {
		if (chat == null) {
            return;
        }

		if (TextUtils.isEmpty(channelId)) {
            return;
        }

		if (TextUtils.isEmpty(targetUuid)) {
            return;
        }

		if (targetUuid.equals(chat.uuid)) {
			Chat message = new Chat();
			message.writer = sellerId;
			message.partCode = partId;
			message.room = roomId;
			message.content = channelId;
			message.uuid = CryptoUtil.generateUuid();
			message.type = ChatType.getCode(ChatType.TEXT);
			message.createTime = Long.toString(SessionSync.getInstance().getElapsed());
			message.sendState = Chat.SEND_FAILED;
			updateChat(message);

			channelId = "";
			targetUuid = "";
		}
	}

	/**
	 * A positive numeric usn is stored negated, so "123" becomes "-123". Zero or negative values
	 * are kept as given. Non-numeric or out-of-range input leaves sellerId as "". Negating a
	 * positive long cannot overflow.
	 */
	private void setSellerUsn(String sellerUsn) {
		try {
			sellerId = (Long.parseLong(sellerUsn) > 0) ? String.valueOf( Long.parseLong(sellerUsn) * -1 ) : sellerUsn;
		} catch (NumberFormatException e) {
			sellerId = "";
		}
	}

	private void openOrderFromJson(JSONObject json) {
		try {
			String orderNo = "";
			String ordType = "";
			if (json.has("p-no")) {
				orderNo = json.getString("p-no");
			}
			if (json.has("tr-cd")) {
				ordType = json.getString("tr-cd");
			}
			openOrderPage(orderNo, ordType);
		} catch (JSONException e) {
		}
	}

	/**
	 * True once the current page reaches the end; for example, totalCount 50, firstVisibleItem 20
	 * and pageSize 30 gives 50 <= 50.
	 */
	private boolean isAllLoaded() {
		return this.totalCount <= this.firstVisibleItem + this.pageSize;
	}

	/**
	 * An empty notice adds nothing and returns false.
	 */
	private Boolean sendWelcomeMessage2() {
        String content = this.conciergeNotice;
		if (TextUtils.isEmpty(content)) {
            return false;
        }
		Chat message = new Chat();
		message.writer = sellerId;
		message.partCode = partId;
		message.room = roomId;
		message.content = content;
		message.uuid = CryptoUtil.generateUuid();
		message.type = ChatType.getCode(ChatType.WELCOME);
		message.createTime = Long.toString(SessionSync.getInstance().getElapsed());
		message.sendState = Chat.SEND_FAILED;
		return chatAdapter.addChat(chatAdapter.getNonWelcomeChat(message), true);
	}

	/**
	 * Only style "0002" makes the keypad visible and opens the side menu. A missing style counts
	 * as "0000".
	 */
	private void applySideMenu(JSONObject json, JSONObject ui) {
		if (!json.has("side_menu")) {
			return;
		}

		try {
			JSONObject sideMenu = json.getJSONObject("side_menu");
			String style = "0000";

			if (sideMenu.has("style")) {
				style = sideMenu.getString("style");
			}

			if (style.equals("0002")) {
				isKeypadVisible = true;
				showSideMenu();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Resets each queued chat's stored send state to SEND_NONE before the list is emptied. It
	 * needs getActivity() to be non-null.
	 */
	private void clearUnsentMessages() {
        for (Chat chat : chats) {
            ChatDatabase.getInstance(getActivity().getApplicationContext())
                    .updateChatSendState(chat.uuid, Chat.SEND_NONE);
        }
        chats.clear();
    }

	private Boolean isRoomClosed() {
		return ChatConfig.isSellerBuddyOrNone(partId);
	}

	private void retryMessage(Chat chat) {
        hideBotIndicator();
        chatAdapter.addChat(chat, true);
        handler.post(new SendMessageRunnable(chat));
    }

	/**
	 * Missing chat, option or ui sections become empty objects, so all three appliers still run in
	 * the order keypad, side menu, response. A JSON error skips all three.
	 */
	private void loadSellerInfo() {
		SellerCache.getInstance().fetchSeller(sellerId, new SellerCache.SellerListener() {

			@Override
			public void onSeller(ThemeInfo theme) {
				if (theme == null) {
                    return;
                }

				try {
					JSONObject tmp = new JSONObject(theme.getThemes());
					JSONObject chat = new JSONObject();

					if (tmp.has("chat")) {
						chat = tmp.getJSONObject("chat");
					}

					JSONObject option = new JSONObject();

					if (chat.has("option")) {
						option = chat.getJSONObject("option");
					}

					JSONObject ui = new JSONObject();

					if (chat.has("ui")) {
						ui = chat.getJSONObject("ui");
					}

					applyKeypadTheme(option, ui);
					applySideMenu(option, ui);
					handleJsonResponse(option, ui);
				} catch (JSONException e) {
				}
            }
        });
	}

    private Boolean hideAttachView() {

        if (isAttachVisible()) {
            attachView.setAttach(AttachView.AttachType.none);
            return true;
        }
        return false;
    }

    /**
     * Concierge users, blocked state, open rooms and an empty hours table all count as open.
     * Otherwise the day's entry must split on "-" into start and end, and now must fall in [start,
     * end). A missing entry for the day ends in the NullPointerException catch, and that counts as
     * closed.
     */
    private boolean isWithinOfficeHours(){

        try{
            if(isConciergeUser())
                return true;
            if(getBlockedState())
                return true;
            if(isOpenRoom())
                return true;

            if(indexToText.size() == 0)
                return true;

            int day = DateUtil.getDayOfWeek();

            // On a weekday marked as a holiday, the default index is used instead of the day of
            // the week.
            if(DateUtil.isWeekend() == false && holiday)
                day = DateUtil.getDefaultCount();

            String text = indexToText.get(day);
            String[] time = text.split("-");

            if(time.length<=1)
                return false;

            long start = DateUtil.parseTimeOfDay(time[0]);
            long end = DateUtil.parseTimeOfDay(time[1]);
            long now = DateUtil.timeOfDayMillis(SessionSync.getInstance().getElapsed());

            if(now < start)
                return false;
            if(now >= end)
                return false;
            return true;

        }catch(NullPointerException t) {
        }catch(ArrayIndexOutOfBoundsException e) {
        }
        return false;
    }

    private void logDebug(String message) {
		DebugLog.log("ChatFragment: " + message);
	}

	/**
	 * When animating, a hidden content view triggers a message request and the loading view, and a
	 * visible one hides the profile. Refresh and title updates are skipped during initialization.
	 */
	private void updateLayoutState(Boolean isInitialization, Boolean useAnimation) {
		if (useAnimation) {
			if (contentView.getVisibility() == View.GONE) {
				sendClickLog("top", "seller_name");
				requestMessagesDefault();
				showLoading2();
			} else {
				hideProfileView();
			}
		}

		bindSellerInfo();

		// init 시 제외
		if (!isInitialization) {
			refreshSellerInfo(Boolean.TRUE, Boolean.FALSE);
			updateTitle();
		}
	}

	/**
	 * Tears down room state. setRoomId("") makes roomId fall back to the room key. Listeners are
	 * removed before the views are recycled, and timers are cancelled so a pending bot-indicator
	 * hide cannot fire afterwards. clearUnsentMessages needs the activity to still be attached.
	 */
	private void initState() {
		this.initialized = true;
		ChatDatabase.getDefault().deleteLocalCurrentRead(roomId);
        setRoomId("");
		setPartType("");
		resetColors();

		bannerLoader.stopListening();

		EventBus.getInstance().removeListener(this);

		DimenUtils.recycle(chatListView);
		DimenUtils.recycle(rootView);

        chatListView.setAdapter(null);
        timerManager.cancelAll();
        setVideoVisibility(true);
		ProgressTracker.getInstance().clearAll();
        clearUnsentMessages();
        releaseInputViews();

		StyleRegistry.setActionListener(null);
		QuickRepliesView.setOnCallBack(null);

		ViewPropertyBinder.clearCaches();
        ImageLoader2.cancelAndClear();
	}

	private void requestMessagesDefault() {
		fetchMessages(null);
	}

	private boolean isAttachVisible() {
        return attachView != null && attachView.getVisibility() == View.VISIBLE;
    }

	private void sendDefaultRoomMessage() {
		sendRoomMessage("");
	}

	/**
	 * Any visibility other than GONE also refreshes the profile image and scrolls to the bottom.
	 */
	private void setBotIndicatorVisibility(int visibility) {
        if (botIndicatorView == null) {
            return;
        }
        botIndicatorView.setVisibility(visibility);

        if (visibility != View.GONE) {
            updateProfileImage();
            scrollToBottom();
        }
    }

	/**
	 * The keyboard is hidden even if requestVisibilityCallback throws.
	 */
	private void fetchMessages(final KeyboardVisibilityDetector.KeyboardListener listener) {
		try {
			bannerLoader.requestVisibilityCallback(listener);
		} finally {
			inputView.hideKeyboard();
		}
	}

	private boolean isPreviewVisible() {
        return chatPreView.getVisibility() == View.VISIBLE;
    }

    /**
     * Does nothing while the app is in the background. An empty key resets the room's unread count
     * and falls back to the last read uuid. If there is none, no page is opened.
     */
    private void sendRoomMessage(String roomKey2) {

        if (!AppUtil.isAppInForeground(getContext())) {
            return;
        }

        if (TextUtils.isEmpty(roomKey2)) {
            RoomManager.getInstance(ChatConfig.getContext()).resetUnreadCount(roomId);
        }

        String roomKey = roomKey2;
        if (TextUtils.isEmpty(roomKey)) {

            roomKey = ChatDatabase.getInstance(ChatConfig.getContext()).getLastReadUuid(ChatConfig.getIdentifier(), roomId);
            if (TextUtils.isEmpty(roomKey)) {
                return;
            }
        }

        callback.openWebPage(partId, roomKey, roomId, "");
    }

	private void setVideoMinimized(boolean isMinimized) {
		if (this.videoView != null && this.videoView.getVisibility() == View.VISIBLE) {
			if (isMinimized) {
				this.videoView.setPopupSize(TalkPlusVideoView.PopupSize.min);
			} else {
				this.videoView.setPopupSize(TalkPlusVideoView.PopupSize.max);
			}
		}
	}

	private boolean isSpecialSeller2() {
		return "42864926".equals(TextHelper.absoluteNumberString(sellerId)) ||
				"47103918".equals(TextHelper.absoluteNumberString(sellerId));
	}

	/**
	 * Cancels the delay timer so that an earlier schedule cannot hide the indicator later.
	 */
	private void hideBotIndicator() {
        if (!isConcierge()) {
            return;
        }
        setBotIndicatorVisibility(View.GONE);
        timerManager.cancel(TIMER_BOT_INDICATOR_DELAY);
    }

	private void setVideoVisibility(boolean isVisible) {
		videoView.setVisible(isVisible);
	}

	/**
	 * Without a context, no adapter is created and no listeners are attached.
	 */
	private void initChatAdapter() {
		if (getContext() == null) {
            return;
        }
        chatAdapter = new ChatAdapter(getContext(), partId, roomId);
        chatListView.setAdapter(chatAdapter);

        chatAdapter.loadInitialChats(new ChatCallback());

		chatAdapter.setClickListener(new ChatAdapter.ChatClickListener() {

			@Override
			public void onClick(View v) {
				int id = v.getId();

				if (v.getTag() instanceof Chat) {
					Chat chat = (Chat) v.getTag();
					if (id == ViewIds.content_imageview) {
						String orgUrl = chat.content;
						String url = ChatConfig.buildResizedUrl(orgUrl, "");

						Intent intent = new Intent(getActivity(), PhotoViewerActivity.class);
						intent.putExtra("part", partId);
						intent.putExtra("mediaType", 1);
						intent.putExtra("albumType", 0);
						intent.putExtra("filepath", orgUrl);
						intent.putExtra("serverPath", url);
						intent.putExtra("uuid", chat.uuid);
						intent.putExtra("to", roomId);
						intent.putExtra("selectedMessageId", ChatDatabase.getInstance(getActivity()).getChatIdByUuid(chat.uuid));
						startActivityForResult(intent, 4);
					} else if (id == ViewIds.message_cencel_btn) {
						// the cancel button has no action here
					} else if (id == ViewIds.message_fail_btn) {
						showMessageMenu(chat);
					} else if (id == ViewIds.textview_product) {
						sendClickLog("chatroom", "product");
						Chat buffer = (Chat) v.getTag();
						if (buffer != null) {
							openOrderPage(buffer.prodId, "");
						}
					} else if (id == ViewIds.imageview_product) {
						sendClickLog("chatroom", "product");
						Chat buffer = (Chat) v.getTag();
						if (buffer != null) {
							openOrderPage(buffer.prodId, "");
						}
					} else if (id == ViewIds.coupon_bubble_btn) {
						showAlert(ResourceIds.tp_alert_no_working_seller_office, false, false);
					} else if (id == ViewIds.layout_order_detail) {
						Chat buffer = (Chat) v.getTag();

						if (buffer == null) {
							return;
						}
						Order order = null;
						try {
							JSONObject je = new JSONObject(chat.etc);
							order = new Order();
							order.parseJson(je);
						} catch (Exception e) {
							e.printStackTrace();
							order = null;
						}
						// The detail page opens only when an order number and the first option's
						// sequence are both present.
						if (order == null || TextHelper.isEmpty(order.getOrderNo()) || order.getOptions() == null
								|| order.getOptions().get(0) == null
								|| TextHelper.isEmpty(((OrderOption) order.getOptions().get(0)).getOrdSeq())) {
							return;
						}

						String orderDetailUrl = String.format("https://seller-office.example/#/escrow/delivery/detail/%s/%s", order.getOrderNo(),
								((OrderOption) order.getOptions().get(0)).getOrdSeq());
						UrlLauncher.getInstance().openWebUrl(ChatConfig.getContext(), orderDetailUrl);
						// The member key and part are recorded after opening, as openOrderPage
						// does.
						ChatConfig.setMemberKey(roomId);
						ChatConfig.setPartId(partId);
					} else if (id == ViewIds.profile_imageview) {
						if (TextUtils.isEmpty(buyerUsn)) {
							return;
						}

						if (room != null) {
							PageTracker.logEventWithParams("click", "chatroom", "seller",
									PageTracker.toMap("btn_name", room.alias));
						}

						Intent intent = new Intent(getActivity(), BuyerProfileActivity.class);
						intent.putExtra("buyer_usn", buyerUsn);
						startActivity(intent);
					}
				} else if (v.getTag() instanceof MapLocation) {
					if (id == ViewIds.button_search_load) {
						MapLocation item = (MapLocation) v.getTag();
						new MapLaunchDialog(getActivity(), item).show();
					}
				}
			}
		});

		chatAdapter.setLongClickListener(this);

		chatListView.setOnScrollListener(scrollListener2);
		setScrollListener(new ScrollListener() {
			@Override
			public void onItemInserted(int position, int state, int count) {
				// Paging runs only while isPaused. An insert loads more with +1, and a removal
				// uses -1.
				if (isPaused) {
					new LoadMessagesTask().execute(1);
				}
			}

			@Override
			public void onItemRemoved(int position, int state, int count) {
				if (isPaused) {
					new LoadMessagesTask().execute(-1);
				}
			}
		});

		chatAdapter.setLinkClickListener(new ChatAdapter.OnLinkClickListener() {
			@Override
			public void onLinkClick(String url) {
				if (!TextUtils.isEmpty(url)) {
					Intent intent = new Intent(getActivity(), TalkPlusWebViewActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
					intent.putExtra("url", url);
					intent.putExtra("margin", "0%;0%;0%;0%");
					intent.putExtra("transparent", "false");
					intent.putExtra("title", " ");
					startActivityForResult(intent, 13);
				}
			}
		});

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			chatListView.setFriction(ViewConfiguration.getScrollFriction() * 1.0f);
		}

		scrollToBottom();
		updateProfileImage2();
		updateTitle();
	}

    /**
     * Locks scrolling from construction until onPostExecute. A positive count prepends the loaded
     * chats at index 0 and moves the selection down by the number loaded; for example, first
     * visible 3 plus 20 loaded gives 23, which keeps the same rows on screen. A zero or negative
     * count appends at -1 with no shift.
     */
    public class LoadMessagesTask extends AsyncTask<Integer, Void, List<Chat>> {
        private int position;
        private Boolean loadMore = false;

        LoadMessagesTask() {
            isScrollLocked = true;
        }

        @Override
        protected List<Chat> doInBackground(Integer... params) {
            try {
                Thread.sleep(0);
            } catch (Exception e) {
                e.printStackTrace();
            }
            loadMore = params[0] > 0;
            return chatAdapter.loadMoreChats(params[0]);
        }

        @Override
        protected void onPostExecute(List<Chat> chats) {
            if (chats != null && chats.size() > 0) {
                position = chatListView.getFirstVisiblePosition()
                        + (loadMore ? chats.size() : 0);
                chatAdapter.addChats(loadMore ? 0 : -1, chats);
                chatListView.setSelection(position);
            }
            isScrollLocked = false;
        }
    }

    public interface ScrollListener {
        void onItemInserted(int position, int state, int count);
        void onItemRemoved(int position, int state, int count);
    }

	private class ChatCallback implements ChatAdapter.ChatListCallback {

        @Override
        public void onLoaded(@NonNull final ArrayList chats) {
            // Moves to the main thread before the adapter and list are touched.
            AppUtil.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    chatAdapter.setChats(chats);
                    chatAdapter.notifyDataSetChanged();
                    scrollToPosition(false, -1);
                    sendDefaultRoomMessage();
                    refreshConciergeMessage();
                }
            });
        }
    }

    // Scrolls to the bottom, retrying up to five times while the list is not fully loaded.
    class DelayedRetry implements Runnable {

        private final Chat chat;
        int retryCount = 0;

        DelayedRetry(Chat chat, int retryCount) {
            this.chat = chat;
            this.retryCount = retryCount;
        }

        @Override
        public void run() {

            scrollToBottom();

            // retryCount starts from the constructor value, so at most five further scrolls run 50
            // ms apart. Passing 5 means no retries.
            if (!isAllLoaded() && retryCount < 5) {
                retryCount++;
                AppUtil.runOnMainThreadDelayed(this, 50L);
            }
        }
    }

	enum RoomStep {
		ROOM_INFO,
		SELLER_PREF,
		ROOM_INFO_SELLER,
		SELLER_OPTION,
		MESSAGE,
		CREATE,
		HOLIDAY,
		BUYER_INFO,
		FINISH,
	}

	public interface ResultCallback2 {

        void onStepDone(RoomStep step, boolean success);
    }

}
