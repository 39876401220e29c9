/*
 * Runs one chat room screen. It builds the room from arguments or saved state, loads the room
 * through RoomManager, shows its chats with a ChatAdapter, and listens to EventBus events for
 * incoming chats, acks, typing and room changes. Every outgoing message is built as a Chat and
 * passed to enqueueChat. That method shows it, then posts a SendMessageRunnable, which stores it
 * in ChatDatabase and hands it to the activity's SellerPageListener by chat type; images first go
 * through ImageProcessThread, which posts them back through the handler. Room setup is a chain of
 * RoomStep stages that runStep starts and stepListener advances. setRoomId and setPartType also
 * write static fields that the static isMatchingRoom and isMatchingPart compare against.
 * onCreateView must create keyboardDetector, footerView and eventQueue before onViewCreated runs
 * initViews, loadRoom and initChatAdapter in that order.
 */
package app.chat.room;

import app.res.ChatConfig;
import app.res.ResourceIds;
import app.res.ViewIds;
import app.ui.base.SafeFragment;
import app.core.ModuleProvider;
import app.chat.db.ChatDatabase;
import app.ui.dialog.LoadingDialog;
import app.ui.dialog.MessageDialog;
import app.manager.ChatSync;
import app.chat.room2.EventBus;
import app.chat.room2.RoomManager;
import app.chat.room2.SellerManager;
import app.chat.room2.SessionSync;
import app.chat.room2.TimerRegistry;
import app.chat.room2.KeyboardVisibilityDetector;
import app.chat.adapter.ChatAdapter;
import app.permission.PermissionHelper;
import app.chat.queue.DelayedTaskQueue;
import app.chat.template.ActionDispatcher;
import app.chat.template.TemplateRegistry;
import app.util.CryptoUtil;
import app.util.DebugLog;
import app.util.TextHelper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import com.skplanet.ec2sdk.data.ChatData.Chat;
import com.skplanet.ec2sdk.data.ChatData.ChatType;
import com.skplanet.ec2sdk.data.Coupon;
import com.skplanet.ec2sdk.data.Faq;
import com.skplanet.ec2sdk.data.InteractionData.ProductData;
import com.skplanet.ec2sdk.data.RoomData.ChatRoom;
import com.skplanet.ec2sdk.data.RoomData.Member;
import com.skplanet.ec2sdk.data.TrackingEvent;
import com.skplanet.ec2sdk.data.seller.ConciergeInfo;
import com.skplanet.ec2sdk.data.seller.SellerInfo;
import com.skplanet.ec2sdk.data.seller.SellerSettings;
import com.skplanet.ec2sdk.view.ChatPreView;
import com.skplanet.ec2sdk.view.ProductFloatingView;
import com.skplanet.ec2sdk.view.TalkPlusListView;
import com.skplanet.ec2sdk.view.chat.ChatBannerView;
import com.skplanet.ec2sdk.view.chat.ChatViewHeader;
import com.skplanet.ec2sdk.view.chat.MessageInputView;
import com.skplanet.ec2sdk.view.chat.MultiKeypadInputView;
import com.skplanet.ec2sdk.view.chat.attach.AttachView;
import com.skplanet.ec2sdk.view.profile.ProfileImageView;
import com.skplanet.ec2sdk.view.quickReplies.QuickRepliesView;
import com.skplanet.ec2sdk.view.video.TalkPlusVideoView;
import com.squareup.picasso.Picasso;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import app.res.LayoutRes2;
import app.chat.room2.FavoriteAnswerManager;
import app.chat.room2.UrlLauncher;
import app.permission.PermissionCallback;
import app.chat.template.StyleRegistry;
import app.talk.util.PageTracker;
import app.util.Identifiers;
import app.util.PermissionDialogs;
import android.Manifest;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ViewStub;
import androidx.annotation.NonNull;
import com.skplanet.ec2sdk.activity.BuyerProfileActivity;
import com.skplanet.ec2sdk.activity.ChatShareProductActivity;
import com.skplanet.ec2sdk.activity.CouponActivity;
import com.skplanet.ec2sdk.activity.ExhibitionActivity;
import com.skplanet.ec2sdk.activity.GalleryActivity;
import com.skplanet.ec2sdk.activity.OrderCheckActivity;
import com.skplanet.ec2sdk.activity.RecommendProductActivity;
import com.skplanet.ec2sdk.activity.RegistFavoriteAnswerActivity;
import com.skplanet.ec2sdk.cux.CuxDispatcher;
import com.skplanet.ec2sdk.cux.CuxMessage;
import com.skplanet.ec2sdk.cux.CuxRenderer;
import com.skplanet.ec2sdk.cux.CuxTemplates;
import com.skplanet.ec2sdk.data.CachedImage;
import com.skplanet.ec2sdk.io.json.JsonValue;
import com.skplanet.ec2sdk.view.chat.attach.MenuAttachView;
import java.util.List;
import app.chat.room2.ToggleStore;
import app.chat.template.ToastTemplate;
import app.util.AppUtil;
import app.util.DimenUtils;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.skplanet.ec2sdk.activity.VideoActivity;
import com.skplanet.ec2sdk.data.CompositeKey;
import com.skplanet.ec2sdk.data.order.Order;
import com.skplanet.ec2sdk.view.video.TalkPlusMediaController;
import java.util.Map;
import app.res.DrawableRes2;
import app.ui.dialog.MenuListDialogFragment;
import android.widget.ImageButton;
import com.skplanet.ec2sdk.activity.CommMainActivity;
import com.skplanet.ec2sdk.activity.ServiceActivity;
import com.skplanet.ec2sdk.view.TalkPlusVerticalImageButton;
import java.security.InvalidParameterException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import app.chat.room2.ImageLoader2;
import app.chat.room2.ProgressTracker;
import app.chat.room2.SellerCache;
import app.chat.template.ViewPropertyBinder;
import app.ui.dialog.MapLaunchDialog;
import app.util.DateUtil;
import android.os.Message;
import android.view.ViewConfiguration;
import com.skplanet.ec2sdk.activity.PhotoViewerActivity;
import com.skplanet.ec2sdk.activity.TalkPlusWebViewActivity;
import com.skplanet.ec2sdk.data.ChatData.MapLocation;
import com.skplanet.ec2sdk.data.seller.ThemeInfo;
import java.util.TimerTask;
import app.chat.room2.CartManager;
import app.util.PreferenceStore;
import android.net.Uri;
import android.os.Environment;
import com.skplanet.ec2sdk.data.Friend;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import app.res.AnimationIds;
import app.ui.dialog.MessageDialog2;
import app.util.ImageUtil;
import android.app.Activity;
import com.skplanet.ec2sdk.cux.CuxMessage.ActionType;
import app.emoticon.EmoticonHelper;
import android.content.ClipData;
import android.content.ClipboardManager;
import com.skplanet.ec2sdk.activity.TPImageViewerActivity;
import app.res.StyleRes;
import app.res.ColorResources;
import app.popup.PopupBuilder;
import app.util.ViewUtils;
import android.content.ContentResolver;
import android.graphics.Point;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.ViewGroup;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;
import com.skplanet.ec2sdk.data.seller.Exhibition;
import com.skplanet.ec2sdk.view.gallery.album.AlbumManager;
import com.skplanet.ec2sdk.view.gallery.album.MediaItem;
import java.io.File;
import app.popup.DeliveryPopup;
import app.chat.template.HtmlFilter;
import android.view.Menu;
import android.widget.Toast;
import com.skplanet.ec2sdk.data.Summary;
import java.util.LinkedList;

public class ChatRoomFragment extends SafeFragment implements View.OnClickListener, EventBus.EventListener, MessageInputView.InputListener, ActionDispatcher.ActionListener, ChatAdapter.ChatLongClickListener {
    public static int backgroundColor = -1;
    public static int textColor = -15658735;

    /**
     * Name of the seller or concierge, written by applyRoomInfo and applySellerInfo. updateTitle
     * shows it when there is no room, and hasNoUserInfo treats an empty value as missing seller
     * data.
     */
    private String displayName = null;
    /**
     * Current room id. setRoomId writes it and falls back to getRoomKey when given an empty id. It
     * is saved under "roomID" in onSaveInstanceState.
     */
    private String roomId;
    /**
     * Seller id for this room. setSellerUsn stores it negated when the room's seller usn is a
     * positive number, so the same seller can appear as "123" in arguments and as "-123" after
     * loadRoom.
     */
    private String sellerId;
    /**
     * Part code of the room, such as "SB", "O" or "OB", which the ChatConfig checks branch on
     * throughout. Write it through setPartType so the static currentPartType and the activity stay
     * in step.
     */
    private String partId;
    private String buddyName;
    /**
     * Buyer of the room. readArguments sets it to the own identifier in buyer rooms, and loadRoom
     * copies the room's buyer id into it in seller rooms.
     */
    private String buyerUsn;
    private String lastShownTitle = null;

    /**
     * Static, so it is shared by every instance. setRoomId stores the id it is given here before
     * any fallback, so it can stay empty while roomId holds a key found by getRoomKey.
     * getCurrentRoomId and isMatchingRoom read it.
     */
    private static String lastRoomId = "";
    private static String lastPartId = "";

    /**
     * Room found by the last loadRoom call. It is null until a room is found, and loadRoom sets it
     * back to null when RoomManager has none for roomId.
     */
    private ChatRoom room;
    private String buyerId = null;
    /**
     * Named timers, keyed by strings such as TIMER_BOT_INDICATOR_DELAY and "#NetworkErrorTimer#".
     * Scheduling under a name lets a later cancel(name) stop that one task. initState cancels them
     * all.
     */
    private TimerRegistry timerManager = new TimerRegistry();
    /**
     * Staging list for enqueueChat: chats are added, then each staged chat is dispatched and the
     * list is cleared. clearUnsentMessages marks whatever is left as SEND_NONE in the database.
     */
    private ArrayList<Chat> chats = new ArrayList<>();

    private ChatViewHeader headerView;
    private MessageInputView inputView;
    private MultiKeypadInputView keypadInputView;
    private boolean keyboardShown;

    /**
     * Adapter behind chatListView. initChatAdapter replaces it with a new instance each time it
     * runs, including from roomReadCallback, so hold no reference to an old adapter across those
     * calls.
     */
    ChatAdapter chatAdapter;

    private TalkPlusListView chatListView;
    private AttachView attachView;
    private QuickRepliesView quickReplies;
    private ChatBannerView bannerView;
    private ProductFloatingView productFloatingView;
    private ChatSync chatSync;


    /**
     * Outcome of the last loadRoom. isActive returns it, and updateChat only writes to the
     * database while it is true.
     */
    private boolean roomLoaded = false;
    /**
     * View mode from the "viewMode" argument, defaulting to "chat". It is saved and restored with
     * the instance state.
     */
    private String viewMode = "chat";

    LoadingDialog loadingDialog;

    private PermissionHelper permissionHelper;

    /**
     * Filled by getSellerName with the seller member's name and by applyRoomInfo with the
     * concierge profile image value. It is saved under "server_Seller_profile".
     */
    private String serverSellerProfile = "";
    private String sellerNotice;
    private String deliveryDays;
    private String allowWeekendTime;
    private String saleDate;
    private String autoMessage;

    /**
     * Whether the seller is a favorite. applySellerInfo sets it, and a successful addFavorite or
     * removeFavorite flips it, as does request 10 when it reports a seller info change.
     */
    private boolean isFavorite = false;
    /**
     * Absolute path of the camera output file. takePhoto sets it and request 2 in onActivityResult
     * reads it. It is kept in the instance state so the camera result can still find the file
     * after the fragment is recreated.
     */
    private String photoPath;
    private String photoFileName;

    /**
     * Tag that onScrollStateChanged pauses with Picasso during a fling and resumes when the list
     * is idle or touch-scrolled.
     */
    private static final Object picassoTag = new Object();

    /**
     * Typing indicator row inflated from the footer's ViewStub in onCreateView and hidden at
     * first. setBotIndicatorVisibility shows or hides it, and updateProfileImage puts the
     * operator's picture in it.
     */
    private View botIndicatorView;
    /**
     * Room members. They come from the "invite" argument, from the room's visible members in
     * refreshMembers, or from a single member built in loadSellerInfo. hasMembers expects this
     * list to be non-null.
     */
    private ArrayList<Member> members;
    /**
     * FAQ entries loaded by loadFaqs. groupFaqs splits them into cards of five, and they are saved
     * under "faq_lise".
     */
    private ArrayList<Faq> faqs;

    private Boolean defaultValue = Boolean.FALSE;
    /**
     * Set once the room-info chain reaches its MESSAGE step. While it is set, refreshRoomInfo does
     * nothing. A reconnect in setNetworkState and events 201 and 209 clear it before calling
     * onReconnected.
     */
    private boolean apiRequested = false;
    /**
     * First entry of the seller option's welcome messages. sendConciergeWelcome shows it and
     * bindSellerInfo prints it in the concierge panel.
     */
    private String conciergeNotice;

    private ProductData product;

    private String productName;
    private String sellerCategory;
    /**
     * Time from the last lock template in applyLockState. setFetching(false) resets it to 0.
     * updateReadStatus scrolls to the chat before this time only while it is above 0.
     */
    private long lastMessageTime = 0;

    /**
     * First entry of the seller option's off-hours welcome messages, which sendWelcomeMessage
     * shows outside office hours.
     */
    private String offTimeWelcomeText;

    @SuppressLint("UseSparseArrays")
    private HashMap<Integer, String> indexToText = new HashMap<>();
    private String lastInputText = "";
    private String lastRoomId2;

    private String productId;
    private View contentView;
    private TalkPlusVideoView videoView;
    private String sellerPhone;
    private Bitmap sellerBitmap;
    private View rootView;
    private ChatPreView chatPreView;
    private View footerView;

    /**
     * Buddy identifier passed to createRoom. loadRoom resets it to empty and refills it with
     * getSellerId only in buddy rooms.
     */
    private String buddy;

    private String beginMessage;
    /**
     * Optional title id passed to the seller's order check screen when it is not empty.
     */
    private String titleId = null;
    /**
     * Public static defaults, so a change affects every instance. resetColors writes them back to
     * these starting values during initState.
     */
    public static int DEFAULT_COLOR_INDEX = -1;
    public static int DEFAULT_TEXT_COLOR = 0xff111111;
    /**
     * Title and payload of a shared chat, read from the arguments. sendShareMessage sends them
     * once after the room-info chain finishes and then empties both, so a second run sends
     * nothing.
     */
    private String shareContent;
    private String shareData;
    private String saleTitle;
    /**
     * Written by sendConciergeWaiting: the waiting text built from the category time and the uuid
     * of the request message sent with it.
     */
    private String conciergeWaitingMessage;
    private String conciergeRequestUuid;
    private String sellerTitle = null;
    /**
     * Guards requestRoomInfo so the room-info chain is started only once at a time. The MESSAGE
     * step clears it when the chain ends.
     */
    private boolean requested = false;
    /**
     * Newline-joined service time ranges from parseBeginTime. bindSellerInfo shows it, and
     * hasConciergeHours is true when it is not empty.
     */
    private String conciergeTime = "";
    /**
     * When true and lastMessageTime is above 0, updateReadStatus scrolls the chat before that time
     * to the bottom of the list.
     */
    boolean scrollToLastMessage = false;
    /**
     * Passed the result of assignChatsToRoom. When local chats were reassigned to this room, the
     * room state is set to 1 and the adapter is rebuilt so the list shows them.
     */
    ResultCallback roomReadCallback = new ResultCallback() {
        @Override
        public void onResult(boolean read) {
            if (read) {
                RoomManager.getInstance(ChatConfig.getContext()).setRoomState(roomId, 1);
                initChatAdapter();
            }
        }
    };
    /**
     * Static part of the most recent setPartType call by any instance. isMatchingPart compares
     * incoming data against it.
     */
    private static String currentPartType = "";
    private String sellerDetail;

    /**
     * Timer name for the bot indicator. Scheduling and cancelling under this one key keeps at most
     * one pending hide task.
     */
    private static final String TIMER_BOT_INDICATOR_DELAY = "#BotIndicatorDelayTimer#";

	/**
	 * Message codes for ChatHandler. Four of them only hide the bot indicator, MSG_SEND_MESSAGE
	 * carries a compressed image chat from ImageProcessThread, and the two add codes flush
	 * enqueueChat with isHeader true or false.
	 */
	private static final int MSG_ADD_MESSAGE_NO_FLAG = 109;
	private static final int MSG_BOT_INDICATOR_HIDE = 6;

	private static final int MSG_SEND_MESSAGE = 100;
	private static final int MSG_ADD_MESSAGE = 108;
	private static final int MSG_EVENT_RECV_MESSAGE								= 2001;
	private static final int MSG_AGENT_CONNECTED								= 2003;

	private static final int MSG_AGENT_BOT_INTERVAL = 2004;
	private static final int MSG_SHOW_NETWORK_ERROR_MESSAGE                     = 5;

	private String roomKey;
	/**
	 * A reply to show once the chat with targetUuid is acked. sendPendingText checks both and
	 * clears them after use.
	 */
	private String pendingReplyText;
	private String targetUuid;
	/**
	 * Set when the seller theme's side menu style is "0002". refreshCartIfOpen only refreshes the
	 * cart while it is true.
	 */
	private boolean isKeypadVisible;
	/**
	 * Whether today is a holiday, from requestHoliday. isWithinOfficeHours then uses the holiday
	 * entry of the hours table on weekdays.
	 */
	private Boolean holiday = false;
    private String strTitle;

    private ArrayList<Chat> currentChats = new ArrayList<>();


    private String strProfile = "";
    /**
     * Last network state passed to setNetworkState. It starts true, and checkConnected returns it.
     */
    private Boolean networkConnected = true;
    private String allowWeekdayTime;
    private String extraValue;
    /**
     * Delivery popup created lazily by getTipHelper and dismissed by releaseInputViews.
     */
    private DeliveryPopup tipHelper;

    /**
     * 핸들러
     */
    Handler handler = new ChatHandler(this);

    /**
     * True while any named timer is registered, such as the bot indicator or the network error
     * timer. showChat uses it to decide whether to hide the bot indicator.
     */
    private boolean hasPendingTimers() {
        return timerManager.getTasks().size() > 0;
    }

    /**
     * 채팅방 로딩 단계
     */
    enum RoomStep {
        /**
         * runStep has cases for the first seven entries only. stepListener chains them as
         * ROOM_INFO, SELLER_PREF, ROOM_INFO_SELLER, then CREATE and SELLER_OPTION, then HOLIDAY
         * and MESSAGE. BUYER_INFO and FINISH fall to runStep's default and do nothing.
         */
        ROOM_INFO,
        SELLER_PREF,
        ROOM_INFO_SELLER,
        SELLER_OPTION,
        MESSAGE,
        CREATE,
        HOLIDAY,
        BUYER_INFO,
        FINISH
    }

    /**
     * Host activity, cast in onAttach. Every network send, read ack, exit message and back press
     * in this class goes through it, so the activity must implement SellerPageListener.
     */
    private SellerPageListener callback;

    interface ResultCallback {
        void onResult(boolean success);
    }

    boolean isBusy = false;

    /**
     * 채팅방 스텝 처리를 위한 콜백
     */
    public interface ResultCallback2 {
        void onStepDone(RoomStep step, boolean success);
    }

    /**
     * Set when a ROOM_INFO or ROOM_INFO_SELLER request starts and cleared only when one fails.
     * While it is set, a new request at those steps reports false at once instead of calling the
     * server. It is saved under "loding_chat_room_indo".
     */
    private volatile boolean roomInfoRequested = false;

    /**
     * Paging hooks called from handleScroll. initChatAdapter installs an implementation that runs
     * LoadMessagesTask for older or newer pages.
     */
    public interface ScrollListener {
        void onScrolledNearTop(int firstVisibleItem, int visibleItemCount, int totalItemCount);
        void onScrolledNearEnd(int firstVisibleItem, int visibleItemCount, int totalItemCount);
    }

    /**
     * While true, scrollToBottom returns false without moving. applyLockState sets it from a lock
     * template, and releaseResources clears it.
     */
    boolean isFetching = false;
    /**
     * Set while a createRoom request is in flight. createRoom reuses it to avoid a second request,
     * and loadMessages returns early while it is set.
     */
    private volatile boolean creatingRoom = false;

    /**
     * Set by the LoadMessagesTask constructor and cleared in its onPostExecute, so no new page is
     * requested while one is loading.
     */
    private boolean isScrollLocked = false;
    private ScrollListener scrollListener;
    private KeyboardVisibilityDetector keyboardDetector;
    /**
     * Queue for EventBus work and typing events. Runnables are added with a tag, such as "chat",
     * "Ack" or "typing". Created once in onCreateView.
     */
    private DelayedTaskQueue eventQueue;
    /**
     * Scroll metrics from the last handleScroll call. isAllLoaded compares them, and all three
     * stay 0 until the list first reports a scroll.
     */
    private int firstVisibleItem;

    private int pageSize;
    private int totalCount;

    /**
     * True during touch scrolling or a fling. It is false when idle. Paging and refreshIfVisible
     * read it.
     */
    private boolean isScrolling = false;

    private AbsListView.OnScrollListener listScrollListener = new AbsListView.OnScrollListener() {

        // First visible row at the previous callback, which gives the scroll direction: a larger
        // new value means the user moved down the list.
        private int previousFirstVisible;

        @Override
        public void onScroll(AbsListView view, int firstVisibileItem, int visibleItemCount, int totalItemCount) {
            // An empty list has nothing to page or acknowledge, and skipping it also keeps the
            // metrics from being reset to 0.
            if (totalItemCount == 0) {
                return;
            }

            if (!isScrollLocked) {
                handleScroll(view, firstVisibileItem, visibleItemCount, totalItemCount);
            }

        }

        // Stores the metrics, acks and cleans up at the bottom, then fires the paging hooks.
        // Example: with 50 rows, first 40 and 10 visible, 50 equals 40 + 10, so the bottom is
        // reached.
        private void handleScroll(AbsListView view, int firstVisibileItem, int visibleItemCount, int totalItemCount) {
            firstVisibleItem = firstVisibileItem;
            pageSize = visibleItemCount;
            totalCount = totalItemCount;
            if (totalItemCount == (firstVisibileItem + visibleItemCount)) {
                // At the bottom a visible preview toast has nothing left to point to: during a
                // scroll it is reset, and in either case the last read uuid is acked.
                if (isPreviewVisible()) {
                    if (isScrolling) {
                        releaseResources();
                    }
                    sendLastReadAck();
                }
                // Any seller bitmap is recycled and dropped once the bottom is reached.
                if (sellerBitmap != null && !sellerBitmap.isRecycled()) {
                    sellerBitmap.recycle();
                    sellerBitmap = null;
                }
            }
            // Near-end paging when moving down within 10 rows of the end. Example: 100 rows, first
            // 82, 10 visible: 100 <= 102 and the previous first was lower, so onScrolledNearEnd
            // fires.
            if (totalItemCount <= (firstVisibileItem + visibleItemCount + 10) && previousFirstVisible < firstVisibileItem) {
                scrollListener.onScrolledNearEnd(firstVisibileItem, visibleItemCount, totalItemCount);
            }
            // Near-top paging when moving up within the first 10 rows. Example: first 8 after 12
            // gives 8 - 10 = -2 <= 0 with a smaller first row, so onScrolledNearTop fires.
            if (((firstVisibileItem - 10) <= 0) && previousFirstVisible > firstVisibileItem) {
                scrollListener.onScrolledNearTop(firstVisibileItem, visibleItemCount, totalItemCount);
            }
            if (previousFirstVisible != firstVisibileItem) {
                previousFirstVisible = firstVisibileItem;
            }
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Idle ends scrolling, and touch scroll or fling starts it. Other states leave
                // isScrolling unchanged.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    isScrolling = false;
                } else if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL ||
                    scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
                    isScrolling = true;
                }

                Context context = view.getContext();
                Picasso picasso = Picasso.with(context);
                // Image loads tagged with picassoTag run while the list is idle or under the
                // finger and pause during a fling.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE || scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                    picasso.resumeTag(picassoTag);
                } else {
                    picasso.pauseTag(picassoTag);
                }

            }
    };

    /**
     * Advances the room-info chain. The success flag is not read, so each step starts the next one
     * whether or not its request worked.
     */
    private ResultCallback2 stepListener = new ResultCallback2() {
        @Override
        public void onStepDone(RoomStep step, boolean success) {
            switch (step) {
                case ROOM_INFO:
                    runStep(RoomStep.SELLER_PREF);
                    break;
                case SELLER_PREF:
                    runStep(RoomStep.ROOM_INFO_SELLER);
                    // Seller info and the buyer memo are fetched for parts that are neither buddy
                    // nor group.
                    if (!ChatConfig.isBuddyOrGroup(partId)) {
                        fetchSellerInfo();
                        loadMemo();
                    }
                    // Seller buddy rooms show the first chat notice and load the message filters
                    // used by checkFilterWords.
                    if (ChatConfig.isSellerBuddyRoom(partId)) {
                        showFirstChatDialog();
                        loadFilters();
                    }
                    break;
                case ROOM_INFO_SELLER:
                    // CREATE runs synchronously through tryCreateRoom before SELLER_OPTION starts
                    // its request. FAQs load in parallel.
                    runStep(RoomStep.CREATE);
                    runStep(RoomStep.SELLER_OPTION);
                    loadFaqs();

                    // A page tracking event is built with this tag each time this step finishes.
                    TrackingEvent.Builder tErB = new TrackingEvent.Builder();
                    tErB.setTag("/11talk/chatroom_seller");
                    tErB.build();

                    break;
                case SELLER_OPTION:
                    runStep(RoomStep.HOLIDAY);
                    break;
                case HOLIDAY:
                    // Input buttons are refreshed with the current block state before the messages
                    // load.
                    updateInputButtons();
                    runStep(RoomStep.MESSAGE);
                    break;
                case MESSAGE:
                    // The shared chat passed in the arguments is sent here, once the room is
                    // known.
                    sendShareMessage();
                    // Set only after the share message has been sent, so it marks the end of the
                    // whole chain. The chain may be started again from then on.
                    apiRequested = true;
                    requested = false;
                    break;
            }
        }
    };

    boolean initialized = false;

    private Boolean isVisible = Boolean.TRUE;

    /**
     * Only operator bot rooms show the operator picture in the typing indicator. It needs the
     * loaded room and its operator member, and otherwise returns without changes.
     */
    private void updateProfileImage() {
        if (!isConciergeUser()) {
            return;
        }

        if (room == null) {
            return;
        }

        if (botIndicatorView != null) {
            Member member = room.getOperatorMember();
            if (member == null) {
                return;
            }

            ProfileImageView imageView =(ProfileImageView) botIndicatorView.findViewById(ViewIds.profile_imageview);
            if (imageView != null) {
                imageView.setProfileImage(partId, member.usn, member.name, ProfileImageView.ImageShape.chat);
            }
        }
    }

    /**
     * Same handling as roomReadCallback: on success the room state is set to 1 and the adapter is
     * rebuilt.
     */
    ResultCallback loadListener = new ResultCallback() {
        @Override
        public void onResult(boolean success) {
            if (success) {
                RoomManager.getInstance(ChatConfig.getContext()).setRoomState(roomId, 1);
                initChatAdapter();
            }
        }
    };

    /**
     * Reads payload.items[0].top[0].txt. Example: {"payload":{"items":[{"top":[{"txt":"Hi"}]}]}}
     * gives "Hi". An empty array, a missing "txt" or bad JSON gives "".
     */
    private String parseTopText(String message) {
        String bimTxt = "";
        try {
            JSONObject jsonObject = new JSONObject(message);
            JSONArray items = jsonObject.getJSONObject("payload").getJSONArray("items");
            if (items.length() > 0) {
                JSONArray top = items.getJSONObject(0).getJSONArray("top");
                if (top.length() > 0) {
                    JSONObject t = top.getJSONObject(0);
                    if (t.has("txt")) {
                        bimTxt = t.getString("txt");
                    }
                }
            }
        } catch (JSONException e) {
            // nothing
        }
        return bimTxt;
    }

    /**
     * FAQ card template built by buildTemplateMessage. sendFaqMessage posts it as a local FAQ chat
     * and returns early while it is empty.
     */
    private String draftText = "";


    /**
     * SELLER_OPTION step. Seller rooms and buddy or group parts skip the request and report false.
     * Otherwise the seller comes from the room when loaded, or from sellerId.
     */
    private void loadSellerOption(ResultCallback2 callback) {
        if (ChatConfig.isSellerRoom() || ChatConfig.isBuddyOrGroup(partId)) {
            callback.onStepDone(RoomStep.SELLER_OPTION, false);
            return;
        } else {
            String seller = (room != null) ? room.sellerId : sellerId;
            if (!TextUtils.isEmpty(seller)) {
                logDebug("requestSellerOption");

                new ModuleProvider().getSellerApi().fetchOptionList(seller, new ModuleProvider.LogCallback() {
                    @Override
                    public void info(Object... result) {
                        // A fragment that is no longer usable drops the response without calling
                        // the step callback.
                        if (isUnusable()) {
                            return;
                        }
                        Object data = result[0];
                        SellerSettings settings = (SellerSettings) data;
                        if (settings == null) {
                            logDebug("requestSellerOption - response");
                            callback.onStepDone(RoomStep.SELLER_OPTION, false);
                        } else {
                            // Only the first entry of each welcome array is used. A missing array
                            // leaves the text null, and sendConciergeWelcome and
                            // sendWelcomeMessage then add nothing.
                            conciergeNotice = settings.welcomeMessage == null ? null : settings.welcomeMessage.optString(0);
                            offTimeWelcomeText = settings.welcomeMessageOffTime == null ? null : settings.welcomeMessageOffTime.optString(0);
                            callback.onStepDone(RoomStep.SELLER_OPTION, true);
                        }
                    }

                    @Override
                    public void warn(Object... result) {
                        if (isUnusable()) {
                            return;
                        }
                        callback.onStepDone(RoomStep.SELLER_OPTION, false);
                    }
                });
            }
        }
    }

    private boolean etiquetteShown = false;

    /**
     * Adds a local rating card for operator rooms in the RT state, unless the last chat is already
     * a STRUCTURED_TEMPLATE_END. Event 11 calls it after reloading the room. The card is written
     * to the database and applied to RoomManager, and it is not sent.
     */
    final void sendRatingTemplate() {
        if (room == null) {
            return;
        }

        if (!ChatConfig.isOperatorRoom(partId)) {
            return;
        }

        if (room.isRtRoom()) {
            Chat last = chatAdapter.getLastChat();
            if (last != null) {
                ChatType lastType = ChatType.fromCode(last.getType());
                if (lastType.equals(ChatType.STRUCTURED_TEMPLATE_END)) {
                    return;
                }
            }

            // Three grade buttons post "internal-grade" with grades 5, 3 and 1, which onAction
            // passes to submitFaqAnswer. The list actions delete the card and add two local
            // thank-you messages.
            String message = "{\n" +
                "  \"template_type\": \"general\",\n" +
                "  \"payload\": {\n" +
                "    \"type\": \"normal\",\n" +
                "    \"item_property\": {\n" +
                "      \"width_min\": \"210\",\n" +
                "      \"width\": \"210\"\n" +
                "    },\n" +
                "    \"items\": [\n" +
                "      {\n" +
                "        \"freedom\": {\n" +
                "          \"property\": {\n" +
                "            \n" +
                "          },\n" +
                "          \"data\": [\n" +
                "            {\n" +
                "              \"comp\": \"text/normal_01\",\n" +
                "              \"txt\": \"선택하세요\",\n" +
                "              \"margin\": \"12;10;12;6;\"\n" +
                "            },\n" +
                "            {\n" +
                "              \"comp\": \"list/buttons\",\n" +
                "              \"list\": {\n" +
                "                \"property\": {\n" +
                "                  \n" +
                "                },\n" +
                "                \"action\": [\n" +
                "                  {\n" +
                "                    \"type\": \"delete_message\",\n" +
                "                    \"value\": {\n" +
                "                      \n" +
                "                    }\n" +
                "                  },\n" +
                "                  {\n" +
                "                    \"type\": \"local-message\",\n" +
                "                    \"value\": {\n" +
                "                      \"txt\": \"평가가 완료되었습니다.\"\n" +
                "                    }\n" +
                "                  },\n" +
                "                  {\n" +
                "                    \"type\": \"local-message\",\n" +
                "                    \"value\": {\n" +
                "                      \"txt\": \"소중한 의견 감사합니다.\\n앞으로 더 나은 서비스를 드리도록 노력하겠습니다.\"\n" +
                "                    }\n" +
                "                  }\n" +
                "                ],\n" +
                "                \"data\": [\n" +
                "                  {\n" +
                "                    \"comp\": \"btn/normal_01\",\n" +
                "                    \"padding\": \"12;0;12;0\",\n" +
                "                    \"icon\": \"local://tp_ic_good\",\n" +
                "                    \"txt\": \"너무 좋았어요\",\n" +
                "                    \"align\": \"left\",\n" +
                "                    \"action\": [\n" +
                "                      {\n" +
                "                        \"type\": \"internal-grade\",\n" +
                "                        \"value\": {\n" +
                "                          \"grade\": \"5\"\n" +
                "                        }\n" +
                "                      }\n" +
                "                    ]\n" +
                "                  },\n" +
                "                  {\n" +
                "                    \"comp\": \"btn/normal_01\",\n" +
                "                    \"padding\": \"12;0;12;0\",\n" +
                "                    \"icon\": \"local://tp_ic_notbad\",\n" +
                "                    \"txt\": \"그냥 그랬어요\",\n" +
                "                    \"align\": \"left\",\n" +
                "                    \"action\": [\n" +
                "                      {\n" +
                "                        \"type\": \"internal-grade\",\n" +
                "                        \"value\": {\n" +
                "                          \"grade\": \"3\"\n" +
                "                        }\n" +
                "                      }\n" +
                "                    ]\n" +
                "                  },\n" +
                "                  {\n" +
                "                    \"comp\": \"btn/normal_01\",\n" +
                "                    \"padding\": \"12;0;12;0\",\n" +
                "                    \"icon\": \"local://tp_ic_bad\",\n" +
                "                    \"txt\": \"완전 별로에요\",\n" +
                "                    \"align\": \"left\",\n" +
                "                    \"action\": [\n" +
                "                      {\n" +
                "                        \"type\": \"internal-grade\",\n" +
                "                        \"value\": {\n" +
                "                          \"grade\": \"1\"\n" +
                "                        }\n" +
                "                      }\n" +
                "                    ]\n" +
                "                  }\n" +
                "                ]\n" +
                "              }\n" +
                "            }\n" +
                "          ]\n" +
                "        }\n" +
                "      }\n" +
                "    ]\n" +
                "  }\n" +
                "}";
            // Written as the seller, so the card shows on the partner's side. It takes the
            // STRUCTURED_TEMPLATE_END type that the check above looks for.
            Chat rating = createChatMessage(sellerId, message, Chat.SEND_FAILED, TextHelper.getAppString(ResourceIds.tp_rating_content), ChatType.getCode(ChatType.STRUCTURED_TEMPLATE_END));
            chatAdapter.addChat(rating, true);

            ChatDatabase.getDefault().insertChat(rating);
            RoomManager.getInstance(ChatConfig.getContext()).applyChat(rating);
        }
    }

    /**
     * With a room, the seller member's name replaces the cached value (a seller not among the
     * members keeps the old value). Without a room, SellerManager's cache is read only while
     * nothing is cached.
     */
    private String getSellerName() {
        ChatRoom chatRoom = room;
        if (chatRoom != null) {
            Member member = chatRoom.findMember(chatRoom.sellerId);
            if (member != null) {
                serverSellerProfile = member.name;
            }
        } else if (TextUtils.isEmpty(serverSellerProfile)) {
            SellerInfo info = SellerManager.getInstance(ChatConfig.getContext()).getSeller(sellerId);
            if (info == null || TextUtils.isEmpty(info.name)) {
                return serverSellerProfile;
            }
            serverSellerProfile = info.name;
        }
        return serverSellerProfile;
    }

    /**
     * SELLER_PREF step. Seller rooms and buddy or group parts skip the fetch and report false.
     */
    private void loadSellerInfo(ResultCallback2 callback) {
        if (ChatConfig.isSellerRoom() || ChatConfig.isBuddyOrGroup(partId)) {
            callback.onStepDone(RoomStep.SELLER_PREF, false);
            return;
        } else {
            SellerManager.peekInstance().fetchSellerDetail(sellerId, new SellerManager.ObjectCallback() {
                @Override
                public void onResult(Object... results) {
                    if (results != null && results.length > 0) {
                        // An Integer result is an error code. The alert passes overtime true, so
                        // OK calls canProceed(true) and leaves the room, and no step callback
                        // follows.
                        if (results[0] instanceof Integer) {
                            showAlert(ResourceIds.tp_api_server_error, false, true);
                            return;
                        }
                        ConciergeInfo info = (ConciergeInfo) results[0];
                        applyRoomInfo(info);

                        // For an operator bot the chain stops here without a step callback, after
                        // the closing alert unless etiquetteShown is set.
                        if (ChatConfig.isOperatorBot(partId)) {
                            if (!etiquetteShown) {
                                showAlert(ResourceIds.tp_chatbot_close, false, true);
                            }

                            return;
                        }

                        // When the room has no visible members (or is not loaded), members becomes
                        // a single member built from the concierge info, which hasMembers then
                        // accepts for sending.
                        if (!refreshMembers()) {
                            if (members != null) {
                                members.clear();
                            } else {
                                members = new ArrayList<Member>();
                            }
                            members.add(info.toMember(sellerId));
                        }
                        callback.onStepDone(RoomStep.SELLER_PREF, true);
                    } else {
                        callback.onStepDone(RoomStep.SELLER_PREF, false);
                    }
                }
            });
        }
    }


    /**
     * Registers the seller as a favorite with a loading dialog up. On success isFavorite is
     * flipped and the coupon banner is redrawn, because updateCouponBanner shows it only for
     * favorite sellers.
     */
    private void addFavorite() {
        showLoading();
        SellerManager.getInstance(getContext()).favoriteSeller(sellerId, "N", new SellerManager.BooleanCallback() {
            @Override
            public void onResult(final boolean success) {
                if (isUnusable()) {
                    return;
                }

                dismissProgress();

                if (success) {
                    isFavorite = !isFavorite;
                    updateFavoriteButton();
                    showToast(ResourceIds.tp_chatfragment_regist_favor_complete);

                    updateCouponBanner();
                } else {
                    showToast(ResourceIds.tp_chatfragment_regist_favor_fail);
                }
            }
        });
    }

    private String sellerId2;

    /**
     * Boolean.FALSE when the list was never loaded, otherwise whether it has any entry.
     */
    private Boolean hasFaqs() {
        if (faqs == null) {
            return Boolean.FALSE;
        }

        return faqs.size() > 0;
    }

    /**
     * hasReturnSpecSnapshot 이 false 일 때 지정한 위치로 이동하고, 위치가 없으면 맨 아래로 이동
     */
    private void scrollToPosition(final Boolean hasReturnSpecSnapshot, final int position) {
        if (!hasReturnSpecSnapshot) {
            DebugLog.log("[performAsyncLoad] position = " + position);
            if (position > -1) {
                // setSelection is posted to the list's queue, so it runs after the current call
                // returns instead of inside it.
                chatListView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        chatListView.setSelection(position);
                    }
                }, 0);
            } else {
                scrollToBottom();
            }
        }
    }

    private Boolean hasMembers() {
        // members must be non-null here. readArguments and loadSellerInfo make sure of that for
        // the normal flow.
        return members.size() != 0;
    }

    /**
     * Returns false while isFetching is set or when selection throws. With 20 chats it selects 20
     * while quick replies are visible, and 19 otherwise.
     */
    private boolean scrollToBottom() {
        if(isFetching) {
            return false;
        }
        try {
            if (chatAdapter.getCount() > 0) {
                int i;
                // The list has a header row added in initViews, so list positions are one past
                // adapter indexes.
                if (quickReplies.getParentVisibility() == View.VISIBLE) {
                    i = chatAdapter.getCount();
                } else {
                    i = chatAdapter.getCount() - 1;
                }
                chatListView.setSelection(i);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Wraps the speech act as {"postback":{"speech_act":...}}. A non-empty parameter makes the
     * message a visible STRUCTURED_TEMPLATE with that text; an empty one makes it a hidden setting
     * template.
     */
    private void sendPostback(final String speechAct, final String parameter) {
        try {
            JSONObject template = new JSONObject();
            JSONObject postback = new JSONObject();
            postback.put("speech_act", speechAct);
            template.put("postback", postback);

            sendTemplateMessage(TemplateRegistry.buildPostback(template), parameter, null);
        } catch (JSONException e) {
        }
    }

    /**
     * Opened when the typed text is the "*#talkplus" command in onInputEvent. It lists the version
     * text and ChatConfig's base URL in an OK dialog.
     */
    private void showVersionDialog() {
        ArrayList<String> items = new ArrayList<>();
        items.add(String.format(Locale.KOREAN, "version: %s\nserver: %s", "2.00.00.39", ChatConfig.tocBaseUrl));
        final MessageDialog dialog = MessageDialog.newInstanceWithItems(0, items, MessageDialog.ContentType.e_third, MessageDialog.DialogType.e_ok, false);
        dialog.setResultListener(new MessageDialog.ResultListener() {
            @Override
            public void onResult(MessageDialog.ClickAction clickAction, MessageDialog.CheckState checkState) {
                dialog.dismiss();
            }
        });
        dialog.show(getFragmentManager(), "ExitDialog");
    }

    /**
     * Clears the preview toast and ends the fetching state. Ending fetching also resets
     * lastMessageTime to 0.
     */
    private void releaseResources() {
        chatPreView.reset();
        setFetching(false);
    }

    /**
     * 수신된 채팅을 목록과 방 정보에 반영
     * @param chat
     */
    private void saveChat(Chat chat) {
        if (chat == null) {
            return;
        }
        // An ack that carries a toggle key first refreshes the chat the key points to.
        syncChatFromCache(chat);

        chatAdapter.updateChat(chat);

        // The room's request time moves to the acked chat's time, and a reply waiting for this
        // uuid is added.
        RoomManager.getInstance(ChatConfig.getContext()).setRoomRequestTime(chat.partCode, chat.createTime, roomId);
        sendPendingText(chat);
    }

    /**
     * Coupon chats start as SEND_DONE and carry the raw coupon JSON in etc, which
     * SendMessageRunnable passes to sendCouponMessage.
     */
    private void sendCoupon(Coupon coupon) {
        Chat chat = new Chat();
        chat.partCode = partId;
        chat.room = roomId;
        chat.writer = ChatConfig.getIdentifier();
        chat.content = Chat.titleOf(ChatType.COUPON);
        chat.uuid = CryptoUtil.generateUuid();
        chat.type = ChatType.getCode(ChatType.COUPON);
        chat.createTime = Long.toString(SessionSync.getInstance().getElapsed());
        chat.sendState = Chat.SEND_DONE;
        chat.etc = coupon.rawJson;
        enqueueChat(chat, false);
    }

    /**
     * Profile panel refresh. Seller rooms never show it. When buyerId or displayName is missing,
     * the seller is fetched first and the layout updated in the response.
     */
    private void refreshSellerInfo(final Boolean updateRoom, final Boolean hasOperator) {
        if (!isAdded()) {
            return;
        }

        if (contentView == null) {
            return;
        }

        if (ChatConfig.isSellerRoom()) {
            return;
        }

        if (hasNoUserInfo()) {
                SellerManager.peekInstance().fetchSeller(sellerId, buyerUsn, new SellerManager.SellerCallback() {
                    @Override
                    public void onResult(SellerInfo info) {
                        if (isUnusable()) {
                            return;
                        }

                        if (info == null) {
                            return;
                        }

                        applySellerInfo(info);
                        // updateLayoutState calls this method with (TRUE, FALSE), and TRUE becomes
                        // its isInitialization, so it does not call back here: the two cannot
                        // recurse.
                        updateLayoutState(updateRoom, hasOperator);
                    }
                });
                return;
        }

        updateLayoutState(updateRoom, hasOperator);
    }

    /**
     * Dismisses the loading dialog only while the fragment manager is alive. Any exception from
     * the dismiss is swallowed.
     */
    private void dismissProgress() {
        try {
            if (loadingDialog == null) {
                return;
            }

            if (getFragmentManager() != null) {
                if (!getFragmentManager().isDestroyed()) {
                    loadingDialog.dismiss();
                }
            }
        } catch (Exception e) {
        }
    }

    private void sendExitMessage() {
        if (callback != null) {
            callback.sendExitMessage(partId, roomId);
        }
    }


    /**
     * Loads one page of chats off the main thread. A positive argument loads older chats and
     * prepends them, and a non-positive one appends newer chats.
     */
    public class LoadMessagesTask extends AsyncTask<Integer, Void, List<Chat>> {
        private Boolean loadOlder = false;

        private int position;

        LoadMessagesTask() {
            // Runs when the task is created on the main thread, so paging is blocked before the
            // background work starts.
            isScrollLocked = true;
        }

        @Override
        protected List<Chat> doInBackground(Integer... params) {
            try {
                Thread.sleep(0);
            } catch (Exception e) {
                e.printStackTrace();
            }
            loadOlder = (params[0] > 0);
            return chatAdapter.loadMoreChats(params[0]);
        }

        @Override
        protected void onPostExecute(List<Chat> result) {
            if (result != null && result.size() > 0) {
                // Keep the visible position when older messages are prepended
                position = chatListView.getFirstVisiblePosition() + ((loadOlder) ? result.size() : 0);
                chatAdapter.addChats(loadOlder ? 0 : -1, result);
                chatListView.setSelection(position);
            }
            // Reached whether or not any chats came back, so paging always unlocks.
            isScrollLocked = false;
        }
    }

    public interface OnInfoLoadListener {
        void onLoaded(InfoType type, boolean success);
    }

    enum InfoType {
        ROOM_INFO,
        SELLER_PREF,
        ROOM_INFO_SELLER,
        SELLER_OPTION,
        MESSAGE,
        CREATE,
        HOLIDAY,
        BUYER_INFO,
        FINISH
    }

    /**
     * Returns TRUE only when the panel was visible and is now hidden. canProceed uses that to let
     * a back press close the panel first.
     */
    private Boolean hideProfileView() {
        if (contentView != null && contentView.getVisibility() == View.VISIBLE) {
            contentView.setVisibility(View.GONE);
            contentView.destroyDrawingCache();

            updateTitle();

            return Boolean.TRUE;
        }
        return Boolean.FALSE;
    }

    // Handles a room control message ("block" or "delete")
    private Boolean handleControlMessage(String message) {
        try {
            JSONObject json = new JSONObject(message);
            // "block" reloads the room so the blocked state shows, and the method then returns
            // FALSE.
            if (json.getString("control").equals("block")) {
                closeChatRoom();
            } else {
                if (json.getString("control").equals("delete")) {
                    // A deleted room whose "content" is true and whose writer is the own
                    // identifier leaves the screen through canProceed(true). Any other delete
                    // reloads the room and returns TRUE.
                    if (json.getBoolean("content") && json.getString("writer").equals(ChatConfig.getIdentifier())) {
                        return canProceed(true);
                    }
                    closeChatRoom();
                    return Boolean.TRUE;
                }
                new UnsupportedOperationException("not yet");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return Boolean.FALSE;
    }

    /**
     * The room was blocked or deleted on the other side. Reloading it refreshes the title and
     * the input buttons, which show the blocked state.
     */
    private void closeChatRoom() {
        loadRoom();
    }

    /**
     * True while the network is up, as setNetworkState last reported it.
     */
    private boolean checkConnected(boolean sending) {
        // The sending flag is not read; the result is the last network state.
        return networkConnected;
    }

    private void sendImageMessage(String imagePath, int width, int height) {
        Chat chat = new Chat();
        chat.room = roomId;
        chat.partCode = partId;
        chat.writer = ChatConfig.getIdentifier();
        chat.type = ChatType.getCode(ChatType.IMAGE);
        chat.createTime = Long.toString(SessionSync.getInstance().getElapsed());
        // Images get a local id from Identifiers rather than a generated uuid like the other
        // message builders.
        chat.uuid = Identifiers.newLocalId();
        // A message built while disconnected starts as WAITING instead of SENDING. SEND_DONE is the
        // state ImageViewHolder shows the upload progress in.
        if (checkConnected(true)) {
            chat.sendState = Chat.SEND_DONE;
        } else {
            chat.sendState = Chat.SEND_NONE;
        }
        // ImageProcessThread compresses and sends the file at filePath.
        chat.filePath = imagePath;
        chat.height = height;
        chat.width = width;
        enqueueChat(chat, false);
    }

    // Reads the "begin" text of the "sm" block
    private boolean parseSellerMessage(JSONObject object) {
        // A missing "sm" block leaves beginMessage as it was and still returns true. Only a JSON
        // error returns false.
        try {
            JSONObject sellerMessage;
            if (object.has("sm")) {
                sellerMessage = object.getJSONObject("sm");
            } else {
                sellerMessage = null;
            }
            if (sellerMessage != null) {
                beginMessage = sellerMessage.has("begin") ? sellerMessage.getString("begin") : "";
            }
            return true;
        } catch (JSONException e) {
            return false;
        }
    }

    private void readArguments() {
        // Defaults used for missing arguments: part "SB", empty seller and room id, and an empty
        // ProductData.
        Bundle arguments = getArguments();
        setPartType(TextHelper.getStringOr(arguments, "part", "SB"));
        // sellerId has to be set before setRoomId, because an empty room id falls back to
        // getRoomKey, which looks up an open room by sellerId.
        sellerId = TextHelper.getStringOr(arguments, "seller", "");
        setRoomId(TextHelper.getStringOr(arguments, "roomID", ""));
        product = (ProductData) TextHelper.getParcelableOr(arguments, "prodData", new ProductData());
        if (!ChatConfig.isSellerRoom()) {
            buyerUsn = ChatConfig.getIdentifier();
        }
        buddy = TextHelper.getStringOr(arguments, "buddy", "");
        // The invited members, or an empty list, so hasMembers never sees null after fresh
        // arguments.
        if ((members = arguments.getParcelableArrayList("invite")) == null) {
            members = new ArrayList<>();
        }
        viewMode = TextHelper.getStringOr(getArguments(), "viewMode", "chat");
        shareContent = TextHelper.getStringOr(arguments, "shareChatTitle", "");
        shareData = TextHelper.getStringOr(arguments, "shareChat", "");
    }

    /**
     * Only the unread count is copied, and only for a chat of this room that the adapter already
     * holds. Chats of other rooms, or with no room, are ignored.
     */
    private void updateChatItem(Chat chat) {
        if (chat == null) {
            return;
        }
        if (!TextUtils.isEmpty(chat.room) && chat.room.equals(roomId)) {
            Chat target = chatAdapter.findChatById(chat.uuid);
            if (target != null) {
                target.count = chat.count;
                chatAdapter.replaceChat(target, Boolean.TRUE);
            }
        }
    }

    /**
     * TRUE shows the message input, and FALSE hides it.
     */
    private void applyViewState(Boolean enabled) {
        if (enabled) {
            showInputMode();
        } else {
            hideInputMode();
        }
    }

    private void showInputMode() {
        inputView.setVisibility(View.VISIBLE);
    }

    private void hideInputMode() {
        inputView.setVisibility(View.GONE);
    }

    /**
     * Binds the views and registers every listener. It relies on keyboardDetector and footerView
     * already being set.
     */
    private void initViews(View view) {
        headerView = view.findViewById(ViewIds.viewheader);
        chatListView = view.findViewById(ViewIds.messages);
        contentView = view.findViewById(ViewIds.profile_view_stub);
        chatPreView = view.findViewById(ViewIds.preview_toast);
        inputView = view.findViewById(ViewIds.message_input_view);
        videoView = view.findViewById(ViewIds.videopopup);
        productFloatingView= view.findViewById(ViewIds.product_floating);
        keypadInputView = view.findViewById(ViewIds.multi_keypad);
        bannerView = view.findViewById( ViewIds.chat_banner );
        // The coupon banner opens the seller's store main page when the seller is in
        // SellerManager's cache. Other banner types do nothing on click.
        bannerView.setOnChatBannerListener(new ChatBannerView.OnBannerClickListener() {
            @Override
            public void onBannerClick(ChatBannerView.BannerType type) {
                switch( type ) {
                case coupon : {
                    com.skplanet.ec2sdk.data.seller.SellerInfo info = SellerManager.peekInstance().getSeller(sellerId);
                    if (info != null) {
                        UrlLauncher.getInstance().openStoreMain( getActivity(), info.id, sellerId, info.shopNo);
                    }
                }
                break;
                default:
                break;
                }
            }
        });

        inputView.setInputListener(this);
        keypadInputView.setOnMultiKeypadEventCallback(new MultiKeypadInputView.SearchCallback() {
            @Override
            public boolean submit(String text) {
                // A multi keypad search is sent as a text message with the search log JSON from
                // buildSearchLog in its etc field.
                sendQuotedTextMessage(text, buildSearchLog(text));
                return true;
            }
        });
        CuxRenderer.init(ChatConfig.getContext());
        CuxDispatcher.getInstance().setListener(new CuxDispatcher.MessageListener() {
            @Override
            public void onMessage(CuxMessage msg) {
                // Each data item of a Cux message is parsed and handled by name. An item that
                // fails to parse is passed as null, which handleSocketMessage ignores.
                for (int i = 0; i < msg.data.size(); i++) {
                    JsonValue value = msg.data.get(i);
                    JSONObject message = null;
                    try {
                        message = new JSONObject(value.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    handleSocketMessage(msg.name, message);
                }
            }
        });

        StyleRegistry.init(ChatConfig.getContext());
        StyleRegistry.setActionListener(this);
        QuickRepliesView.setOnCallBack(this);
        keyboardDetector.startListening(getActivity(), new KeyboardVisibilityDetector.KeyboardListener() {
            @Override
            public void onVisibilityChanged(boolean isVisible) {
                // Closing the system keyboard also closes a visible multi keypad. A video popup
                // shrinks while the keyboard is shown and grows again when it closes.
                if (isVisible == false && keypadInputView.getVisibility() == View.VISIBLE)
                    keypadInputView.hide();
                setVideoMinimized(isVisible);
            }
        });
        // The header settings button appears only in seller rooms and in buddy or group rooms.
        if( ChatConfig.isSellerRoom() || ChatConfig.isBuddyOrGroup(partId ) )
            headerView.setVisibleSettingButton(View.VISIBLE);
        headerView.setOnHeaderEventListener(new ChatViewHeader.OnHeaderEventListener() {
            @Override
            public void onClick(View view) {
                // Back logs the click, hides the keyboard and leaves through canProceed(true). The
                // title opens the buyer profile, and settings opens the chat setting menu.
                if (view.getId() == ViewIds.button_back) {
                    PageTracker.logEvent("click", "11talk_gnb", "back");
                    hideKeyboard();
                    canProceed(true);
                } else if (view.getId() == ViewIds.layout_title_root) {
                    Intent intent = new Intent(getActivity(), BuyerProfileActivity.class);
                    intent.putExtra("buyer_usn", buyerUsn);
                    startActivity(intent);
                } else if( view.getId() == ViewIds.button_setting ){
                    PageTracker.logEvent("click", "11talk_gnb", "block");
                    showChatSettingDialog();
                }
            }
        });

        chatPreView.setOnToastClickListener(new ChatPreView.ToastClickListener() {
            @Override
            public void onToastClick(String clickedMessage) {
                // A tap on the preview toast scrolls to the message it refers to, or to the end
                // for "last_message".
                scrollToMessage(clickedMessage);
            }
        });

        attachView = view.findViewById(ViewIds.layout_attach_view);
        attachView.setOnAttachVisibilityCallBack(new AttachView.AttachVisibilityCallBack() {
            @Override
            public void onAttachSelected(AttachView.AttachType attachType) {
                // The input's emoticon button reflects whether the emoticon panel is the one now
                // shown.
                if (attachType == AttachView.AttachType.emoticon)
                    inputView.setEmoticonButton(true);
                else
                    inputView.setEmoticonButton(false);
            }
        });

        attachView.setAttachCallback(new AttachView.AttachCallback() {

            @Override
            public void onMenuSelected(MenuAttachView.MenuType type) {

                if (getContext() == null) { return; }

                // Request codes started here come back in onActivityResult: 1 gallery, 3 favorite
                // answers, 101 to 106 products, orders and coupons, 14 exhibitions. The camera
                // uses 2 inside takePhoto.
                switch (type) {
                case picture: {
                    PageTracker.logEvent("click", "bottom", "photo");
                    Intent intent = new Intent(getContext(), GalleryActivity.class);
                    intent.putExtra("mode", GalleryActivity.MODE_MULTIPLE);
                    startActivityForResult(intent, 1);
                } break;
                case camera: {
                    try {
                        PageTracker.logEvent("click", "bottom", "camera");
                        final String[] permissions;
                        // From API 29 (Q) write access to shared storage is not requested, because
                        // takePhoto then writes to the app cache through a FileProvider.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            permissions = new String[]{ Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE };
                        } else {
                            permissions = new String[]{ Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE };
                        }
                        permissionHelper = PermissionHelper.with(requireActivity());
                        permissionHelper.requestPermissions(ChatRoomFragment.this, permissions, new PermissionCallback() {
                            @Override
                            public void onPermissionsGranted(@NonNull String[] grantedPermissions) {
                                // Every requested permission is checked again before the camera
                                // starts, so a partial grant does not open it.
                                if (PermissionHelper.hasPermissions(requireActivity(), permissions)) {
                                    takePhoto();
                                }
                            }

                            @Override
                            public void onPermissionsDenied(@NonNull String[] deniedPermissions, boolean shouldShowRationale) {
                                // When the system can still show a rationale, nothing more is done
                                // here.
                                if (shouldShowRationale) { return; }

                                // Devices that ChatConfig marks as older than Marshmallow get the
                                // app's own permission dialog, which starts the camera on confirm.
                                // Newer devices get a dialog pointing to the system settings.
                                if (!ChatConfig.marshmallowOrLater) {
                                    PermissionDialogs.requestPermissions(getActivity(), deniedPermissions, new PermissionDialogs.PermissionCallback() {
                                        @Override
                                        public void onConfirm() {
                                            takePhoto();
                                        }

                                        @Override
                                        public void onCancel() {
                                            // cancel 한 경우에도 별도의 system message 를 추가 하지는 않는다.
                                        }
                                    });
                                } else {
                                    PermissionDialogs.showSettingsDialog(getActivity(), false);
                                }
                            }
                        });
                    } catch (Exception e) { }
                } break;
                case regist_message: {
                    PageTracker.logEvent("click", "bottom", "phrases");
                    // The favorite answer screen opens whether loading the answers worked or not.
                    FavoriteAnswerManager.getInstance(getContext()).loadFavoriteAnswers(new FavoriteAnswerManager.ResultCallback() {
                        @Override
                        public void onSuccess(Object... objs) {
                            Intent intent = new Intent(getContext(), RegistFavoriteAnswerActivity.class);
                            startActivityForResult(intent, 3);
                        }

                        @Override
                        public void onFailure(Object... objs) {
                            Intent intent = new Intent(getContext(), RegistFavoriteAnswerActivity.class);
                            startActivityForResult(intent, 3);
                        }
                    });
                }
                break;
                case ask_other_product: {
                    // Sellers matched by ChatConfig.isSpecialCode get a warning instead of the
                    // product, order and coupon screens.
                    if( ChatConfig.isSpecialCode(sellerId )){
                        showSellerWarning();
                        return;
                    }

                    sendClickLog("plus_btn", "other_product_list");
                    Intent question = new Intent(getContext(), RecommendProductActivity.class);
                    question.putExtra("title", ResourceIds.tp_chat_ask_another_product);
                    question.putExtra("seller", sellerId);
                    startActivityForResult(question, 101);
                }
                break;
                case check_order_buyer: {
                    if( ChatConfig.isSpecialCode(sellerId )){
                        showSellerWarning();
                        return;
                    }
                    sendClickLog("plus_btn", "order_detail");
                    Intent buyer = new Intent(getContext(), OrderCheckActivity.class);
                    buyer.putExtra("seller", sellerId);
                    buyer.putExtra("buyer", ChatConfig.getIdentifier());
                    startActivityForResult(buyer, 105);

                }
                break;
                case recomm_product: {
                    PageTracker.logEvent("click", "bottom", "product_reco");
                    if( ChatConfig.isSpecialCode(sellerId )){
                        showSellerWarning();
                        return;
                    }
                    Intent recom = new Intent(getContext(), RecommendProductActivity.class);
                    recom.putExtra("title", ResourceIds.tp_chat_recommend_product);
                    recom.putExtra("seller", ChatConfig.getIdentifier());
                    startActivityForResult(recom, 102);

                }
                break;
                case check_order_seller: {
                    PageTracker.logEvent("click", "bottom", "order");
                    if( ChatConfig.isSpecialCode(sellerId )){
                        showSellerWarning();
                        return;
                    }

                    Intent seller = new Intent(getContext(), OrderCheckActivity.class);
                    seller.putExtra("seller", sellerId);
                    seller.putExtra("buyer", buyerUsn);
                    if (!TextUtils.isEmpty(titleId))
                        seller.putExtra("title_id", titleId);
                    startActivityForResult(seller, 104);

                }
                break;
                case issue_coupon: {
                    PageTracker.logEvent("click", "bottom", "coupon");
                    if( ChatConfig.isSpecialCode(sellerId )){
                        showSellerWarning();
                        return;
                    }

                    Intent issue_coupon = new Intent(getContext(), CouponActivity.class);
                    issue_coupon.putExtra("seller", sellerId);
                    issue_coupon.putExtra("buyer", buyerUsn);
                    startActivityForResult(issue_coupon, 103);
                }
                break;
                case share_product: {
                    sendClickLog("plus_btn", "product_share");
                    Intent shareProduct = new Intent(getContext(), ChatShareProductActivity.class);
                    // "-1" is passed for both seller and buyer to the share product screen.
                    shareProduct.putExtra("seller", "-1");
                    shareProduct.putExtra("buyer", "-1");
                    startActivityForResult(shareProduct, 106);
                }
                break;
                case new_bot: {
                    // A requested room sends the new-bot text at once. Otherwise the user confirms
                    // ending the operator session, RoomManager requests exit with "continue", and
                    // the bot indicator is shown for 10 seconds.
                    if( room != null && room.isRequested()){

                        sendTextMessage(TextHelper.getAppString(ResourceIds.tp_new_bot));
                    } else {
                        ArrayList<String> message = new ArrayList<>();
                        message.add(TextHelper.getAppString(ResourceIds.tp_warning_finish_operator));
                        final MessageDialog dialog = MessageDialog.newInstanceWithItems(-1, message, MessageDialog.ContentType.e_third, MessageDialog.DialogType.e_okcancel, false);
                        dialog.setResultListener(new MessageDialog.ResultListener() {
                            @Override
                            public void onResult(MessageDialog.ClickAction clickAction, MessageDialog.CheckState checkState) {
                                if (clickAction == MessageDialog.ClickAction.e_click_ok) {
                                    RoomManager.getInstance(ChatConfig.getContext()).requestExit("C", roomId, "continue", null);
                                    scheduleBotIndicator();
                                }
                                dialog.dismiss();
                            }
                        });
                        dialog.show(getFragmentManager(), "new_bot_dlg");
                    }
                }
                break;
                case help: {
                    sendTextMessage(TextHelper.getAppString(ResourceIds.tp_send_message_help));
                }
                break;
                case new_concierge: {
                    sendPostback(TextHelper.getAppString(ResourceIds.tp_operator_connection), TextHelper.getAppString(ResourceIds.tp_connect_operator));
                }
                break;
                case show_like: {
                    sendTextMessage(TextHelper.getAppString(ResourceIds.tp_show_like));
                    scheduleBotIndicator();
                }
                break;
                case counselor: {
                    // isSpecialSeller picks which counselor text is sent.
                    sendTextMessage(TextHelper.getAppString(isSpecialSeller()?ResourceIds.tp_send_message_talk_manager:ResourceIds.tp_send_message_counselor));
                } break;
                case exhibition: {
                    PageTracker.logEvent("click", "bottom", "exhibition");
                    Intent intent = new Intent(getActivity(), ExhibitionActivity.class);
                    startActivityForResult(intent, 14);
                } break;
                case location: {
                    PageTracker.logEvent("click", "bottom", "location_info");
                    showLocationShareDialog();
                } break;
                default:
                break;
                }
            }

            @Override
            public void onAttachEnabled(boolean enabled) {
                inputView.setAttachButton(enabled);
            }

            @Override
            public void onImagePicked(CachedImage image) {
                inputView.handleInputItem(image);
            }
        });

        // A header row is added, so list positions are one past adapter indexes. The footer holds
        // the typing indicator and the quick replies.
        View listViewHeader = LayoutInflater.from(getContext()).inflate(LayoutRes2.layout_chat_list_header, null);
        chatListView.addHeaderView(listViewHeader);
        chatListView.addFooterView(footerView);
        chatListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A touch on the list closes the attach panel, or the keyboard when no panel is
                // open. Returning false lets the list still scroll.
                if (isAttachVisible()) {
                    hideAttachView();
                } else if (keyboardDetector.isKeyboardVisible()) {
                    hideKeyboard();
                }
                return false;
            }
        });

        // ViewStub.inflate replaces the stub and works only once, so the quick replies are inflated
        // only on the first run for this footer. footerView has to be set before initViews, because
        // it is also added as the list footer above.
        if (quickReplies == null) {
            View quickRepliesView = ((ViewStub) (footerView.findViewById(ViewIds.stub_quick_replies))).inflate();
            quickReplies = quickRepliesView.findViewById(ViewIds.view_reply);
            quickReplies.setParent(quickRepliesView);
        }
        // Quick reply buttons show a click effect only for operator bot users, and they start
        // hidden.
        quickReplies.setClickEffect(isConciergeUser());
        quickReplies.hide();
    }

    /**
     * Scrolls to the end until isAllLoaded is true. It tries at most 6 times: the first run and 5
     * retries 50 ms apart. isAllLoaded reads metrics that only later scroll callbacks update,
     * which is why it retries.
     */
    class DelayedRetry implements Runnable {
        int retryCount = 0;
        final Chat chat;

        DelayedRetry(Chat _chat, int _retryCount) {
            this.chat = _chat;
            retryCount = _retryCount;
        }

        @Override
        public void run() {
            scrollToBottom();
            boolean isScrollStop = isAllLoaded();

            if (!isScrollStop && retryCount < 5) {
                retryCount++;

                AppUtil.runOnMainThreadDelayed(this, 50L);
            }
        }
    }

    public interface StepCallback {
        void onStepDone(RoomStep step, boolean success);
    }

    /**
     * A null chat is allowed and only dispatches what is already staged. isHeader puts the chat in
     * front of anything staged.
     */
    private void enqueueChat(Chat chat, boolean isHeader) {

        // Clears the preview toast and the fetching flag, so the scrollToBottom calls that follow
        // are not blocked.
        releaseResources();
        if (chat != null) {
            if (isHeader) {
                chats.add(0, chat);
            } else {
                chats.add(chats.size(), chat);
            }
        }
        for (Chat item : chats) {
            // A chat with no type is skipped, but it is still removed by the clear below.
            if (TextUtils.isEmpty(item.type)) {
                continue;
            }
            // Anything other than a setting template hides the quick replies, since they belong to
            // the last template.
            if (!ChatType.fromCode(item.type).equals(ChatType.STRUCTURED_TEMPLATE_SETTING)) {
                quickReplies.hide();
            }

            if (ChatType.fromCode(item.type).equals(ChatType.IMAGE)) {
                // Each image gets its own ImageProcessThread, which compresses it and then posts
                // MSG_SEND_MESSAGE. retryMessage adds it to the list then.
                ImageProcessThread imageThread = new ImageProcessThread(handler);
                imageThread.enqueue(item);
                imageThread.start();
            } else {
                // Non-image chats are restamped with the session time here, which replaces any
                // time set when they were built.
                item.createTime = Long.toString(SessionSync.getInstance().getElapsed());
                // Setting templates are sent but not shown in the list.
                if (!ChatType.fromCode(item.type).equals(ChatType.STRUCTURED_TEMPLATE_SETTING)) {
                    chatAdapter.addChat(item, true);
                }

                // The send runs later on the handler's looper, after this method has returned and
                // the list has been updated.
                handler.post(new SendMessageRunnable(item));
            }
        }
        chats.clear();
    }

    private void updateInputButtons() {
        if (inputView == null) {
            return;
        }

        RoomManager roomManager = RoomManager.getInstance(ChatConfig.getContext());
        // isBlocked with true drives the "edit impossible" bar, and with false the "blocked" bar.
        // The two are checked separately, so both can show.
        if (roomManager.isBlocked(roomId, true)) {
            inputView.showEditImpossible();
        } else {
            inputView.hideEditImpossible();
        }
        if (roomManager.isBlocked(roomId, false)) {
            inputView.showEditBlock();
        } else {
            inputView.hideEditBlock();
        }
    }

    /**
     * Builds a horizontal carousel with one card per group of five FAQs. Example: 12 FAQs give
     * three cards of 5, 5 and 2 buttons. The template goes into draftText and is posted by
     * sendFaqMessage(false).
     */
    private Boolean buildTemplateMessage() {
        if (!hasFaqs()) {
            return false;
        }

        JSONArray templates = new JSONArray();

        Map<Integer, ArrayList<Faq>> kindFaqs = groupFaqs();
        for (Map.Entry<Integer, ArrayList<Faq>> entry : kindFaqs.entrySet()) {
            templates.put(buildFaqTemplate(entry.getValue()));
        }

        JSONObject data = new JSONObject();
        JSONObject templatePayload = new JSONObject();
        JSONObject item_property = new JSONObject();

        try {
            templatePayload.put("type", "horizon");

            item_property.put("width", "260");
            templatePayload.put("item_property", item_property);
            templatePayload.put("items", templates);

            data.put("template_type", "general");
            data.put("payload", templatePayload);
        } catch (JSONException e) {
            return false;
        }

        draftText = data.toString();
        sendFaqMessage(false);

        return true;
    }

    private void handlePayload(JSONObject payloads) {
        try {
            JSONObject payload;
            if (payloads.has("payload")) {
                payload = payloads.getJSONObject("payload");
            } else {
                payload = new JSONObject();
            }

            // A payload with no "type" is looked up by the empty name.
            ActionDispatcher.ActionType actionType = ActionDispatcher.ActionType.fromName(payload.has("type") ? payload.getString("type") : "");
            onAction(actionType, payload, "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void sendOrderMessage(Order order) {
        boolean isHeader = false;

        Chat chat = new Chat();
        chat.room = roomId;
        chat.writer = ChatConfig.getIdentifier();
        chat.content = TextHelper.getAppString(ResourceIds.tp_chat_item_order_title);
        chat.uuid = CryptoUtil.generateUuid();
        chat.type = ChatType.getCode(ChatType.ORDER);
        chat.createTime = Long.toString(SessionSync.getInstance().getElapsed());
        chat.sendState = Chat.SEND_SENDING;
        // etc is the order JSON, or null when buildOrderJson fails.
        chat.etc = buildOrderJson(order);

        enqueueChat(chat, isHeader);
    }

    private boolean syncChatFromCache(Chat chat) {
        // When the ack's etc carries a toggle key, the chat stored under the key's prefix replaces
        // its row in the list and the method returns true.
        CompositeKey key = ToggleStore.getInstance().parsePayload(chat.etc);

        if (key != null) {
            Chat targetChat = ChatDatabase.getDefault().getChatByUuid(key.getPrefix());
            chatAdapter.replaceChat(targetChat, true);

            return true;
        }

        return false;
    }

    /**
     * Fills the profile panel. Seller chats and concierge users get the concierge block with
     * notice and hours. Other non-seller rooms get grade, delivery and sale rows.
     */
    private void bindSellerInfo() {
        if (isUnusable()) {
            return;
        }
        ProfileImageView profileImage = contentView.findViewById(ViewIds.view_profile_image);
        if (profileImage != null) {
            profileImage.loadImage(partId, sellerId, getSellerName(), ProfileImageView.ImageShape.round);
        }

        LinearLayout gradeLayout = contentView.findViewById(ViewIds.seller_grade_layout);
        LinearLayout deliveryLayout = contentView.findViewById(ViewIds.seller_delivery_layout);
        LinearLayout saleDateLayout = contentView.findViewById(ViewIds.seller_sale_date_layout);
        TextView sellerDeliveryDays = contentView.findViewById(ViewIds.seller_devery_textview);
        TextView sellerSaleDate = contentView.findViewById(ViewIds.seller_sale_date_textview);
        TextView sellerSaleTitle = contentView.findViewById(ViewIds.seller_sale_title_textview);
        TextView sellerName = contentView.findViewById(ViewIds.textview_seller_name);
        View delivery_divider = contentView.findViewById(ViewIds.delivery_divider);
        View seller_info_layout = contentView.findViewById(ViewIds.seller_info_layout);
        View conciergeLayout = contentView.findViewById(ViewIds.concierge_layout);

        if (sellerName != null && !TextUtils.isEmpty(sellerTitle)) {
            sellerName.setText(sellerTitle);
        }

        bindSellerButtons();
        bindAlarmButtons();

        View emptyView = contentView.findViewById(ViewIds.empty_view);
        if (emptyView != null) {
            emptyView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideProfileView();
                }
            });
        }

        try {
            // Missing views raise exceptions that the empty catch below swallows, so a layout
            // without one of these rows still binds the rest.
            if (isSellerChat() || isConciergeUser()) {
                seller_info_layout.setVisibility(View.GONE);
                if (!TextUtils.isEmpty(conciergeNotice)) {
                    TextView conciergeNoticeText = conciergeLayout.findViewById(ViewIds.concierge_notice_textview);
                    conciergeNoticeText.setText(conciergeNotice);
                }

                if (!TextUtils.isEmpty(conciergeTime)) {
                    TextView conciergeTimeText = conciergeLayout.findViewById(ViewIds.time_textview);
                    conciergeTimeText.setText(conciergeTime);
                }
                if (hasConciergeHours()) {
                    TextView timeSubject = contentView.findViewById(ViewIds.time_subject_textview);
                    timeSubject.setText(TextHelper.getAppString(ResourceIds.tp_profile_talk_manager_time_title_concierge));
                }
                conciergeLayout.setVisibility(View.VISIBLE);
            } else if (ChatConfig.isNotSellerRoom()) {
                // The grade row is hidden when the grade is empty or "N".
                if (TextUtils.isEmpty(sellerCategory) || sellerCategory.equals("N")) {
                    gradeLayout.setVisibility(View.GONE);
                } else {
                    gradeLayout.setVisibility(View.VISIBLE);
                }

                if (TextUtils.isEmpty(deliveryDays)) {
                    deliveryLayout.setVisibility(View.GONE);
                    delivery_divider.setVisibility(View.GONE);
                } else {
                    // The delivery days fill the day format string.
                    sellerDeliveryDays.setText(String.format(TextHelper.getAppString(ResourceIds.tp_day_format), deliveryDays));
                }

                if (!TextUtils.isEmpty(saleTitle)) {
                    sellerSaleTitle.setText(saleTitle);
                    sellerSaleTitle.setVisibility(View.VISIBLE);
                } else {
                    sellerSaleTitle.setVisibility(View.GONE);
                }

                if (!TextUtils.isEmpty(saleDate)) {
                    sellerSaleDate.setText(saleDate);
                    sellerSaleDate.setVisibility(View.VISIBLE);
                } else {
                    sellerSaleDate.setVisibility(View.GONE);
                }

                // The sale row is hidden only when both its title and its date are hidden.
                if (sellerSaleTitle.getVisibility() == View.GONE &&
                        sellerSaleDate.getVisibility() == View.GONE) {
                    saleDateLayout.setVisibility(View.GONE);
                } else {
                    saleDateLayout.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
        }

    }

    /**
     * Only request 106 is accepted, with the friend product title. Any other code throws a
     * RuntimeException.
     */
    private void sendRecommendProduct(int requestCode, String prodId, String prodName,
                                                      String prodPrice, String prodThumb) {
        String content;
        switch (requestCode) {
        default:
            throw new RuntimeException("unknown requestCode!!");

        case 106:
            content = Chat.titleOf(ChatType.RECOM_PRODUCT_FRIEND);
            break;
        }
        sendRecommendedProduct(prodId, prodName, prodPrice, prodThumb, content);
    }

    private Boolean refreshMembers() {
        ChatRoom room = this.room;
        if (room == null) {
            return false;
        }
        // Replaces members with the room's visible members, so the false result also means the
        // list is now empty.
        members = room.getVisibleMembers();

        return hasMembers();
    }

    private void resetColors() {
        ChatRoomFragment.DEFAULT_COLOR_INDEX = -1;
        ChatRoomFragment.DEFAULT_TEXT_COLOR = 0xff111111;
    }

    private void requestChatsForRoom() {
        // Reassigns chats stored for this seller and buyer to roomId, and rebuilds the adapter
        // when the database reports a change.
        roomReadCallback.onResult(assignChatsToRoom(roomId));
    }

    private void sendPurchaseMessage(final String title, final String content, final JSONArray item) {
        ChatRoom room = this.room;
        // When the loaded room has not been requested, an exit with "purchase" is requested first
        // and the template is sent only on success. A failure drops the message.
        if (room != null && !room.isRequested()) {
            RoomManager.getInstance(ChatConfig.getContext()).requestExit("C", roomId, "purchase", new RoomManager.LeaveCallback() {
                @Override
                public void onSuccess() {
                    sendTemplateWithItems(title, content, item);
                }

                @Override
                public void onFailure() {
                }
            });
        } else {
            sendTemplateWithItems(title, content, item);
        }
    }

    private void markChatRead(String publicId) {
        Chat chat = chatAdapter.findChatById(publicId);

        if (chat == null) {
            return;
        }

        // Replacing the chat with itself redraws its row with the updated read state.
        chatAdapter.replaceChat(chat, true);
    }

    private void setupVideo(String videoUrl, boolean status, JSONObject options) {
        videoView.setSource(videoUrl, status);
        videoView.setExtras(options);
        videoView.setOnVideoEventCallback(new TalkPlusVideoView.VideoEventCallback() {
            @Override
            public void onVideoEvent(JSONObject object) {
                // Player events go out as hidden postback templates with empty content.
                sendTemplateMessage(TemplateRegistry.buildPostback(object), "", null);
            }
        });
        videoView.setOnMediaControlerListener(new TalkPlusMediaController.OnMediaControlerListener() {
            @Override
            public void onClick(View v) {
                int id = v.getId();
                if (id == ViewIds.button_close) {
                    setVideoVisibility(false);
                } else if (id == ViewIds.button_fullscreen) {
                    Intent intent = new Intent(getContext(), VideoActivity.class);
                    // The fullscreen player receives the current play state from the button tag.
                    // Its result comes back as request 11.
                    intent.putExtra("play_state", ((Boolean) v.getTag()).booleanValue());
                    startActivityForResult(intent, 11);
                }
            }
        });

        videoView.setVisibility(View.VISIBLE);
    }

    /**
     * Starts the room-info steps unless they are already running. The flag is cleared when the
     * chain ends with the MESSAGE step.
     */
    private void requestRoomInfo() {
        if (requested)
            return;

        requested = true;
        runStep(RoomStep.ROOM_INFO);
    }

    /**
     * Runs the room-info steps again unless they have run to their end since apiRequested was
     * last cleared (on reconnect, events 201 and 209).
     */
    private void refreshRoomInfo() {
        if (apiRequested)
            return;

        requestRoomInfo();
    }

    private boolean sendTemplateMessage(String templateData, String content, String videoUrl) {
        Chat chat = new Chat();
        chat.partCode = partId;
        chat.writer = ChatConfig.getIdentifier();
        chat.room = roomId;
        chat.uuid = CryptoUtil.generateUuid();
        // Empty content makes a setting template that enqueueChat sends but does not show. It
        // stores " " as its content.
        chat.type = ChatType.getCode(TextUtils.isEmpty(content) ? ChatType.STRUCTURED_TEMPLATE_SETTING : ChatType.STRUCTURED_TEMPLATE);
        chat.content = TextUtils.isEmpty(content) ? " " : content;
        chat.sendState = Chat.SEND_SENDING;
        chat.etc = templateData;

        boolean isHeader = false;
        enqueueChat(chat, isHeader);

        return true;
    }

    private void addOrUpdateChat(Chat chat) {
        boolean hasTarget = chatAdapter.containsChat(chat.uuid);

        // A chat already in the list is replaced in place, and a new one is added. Either way the
        // room's request time moves to its time.
        if (!hasTarget) {
            chatAdapter.addChatAndNotify(chat, true, false);
        } else {
            chatAdapter.replaceChat(chat, false);
        }

        RoomManager.getInstance(ChatConfig.getContext()).setRoomRequestTime(chat.partCode, chat.createTime, roomId);
    }

    private void performAsyncLoad(Boolean refresh, ResultCallback2 stepCallback) {
        DebugLog.log("[performAsyncLoad]");
        // The adapter loads the first chats and reports to ListLoadCallback, which gets the
        // refresh flag and the step callback.
        chatAdapter.loadInitialChats(new ListLoadCallback(this, refresh, stepCallback));
    }

    private boolean sendTemplateWithItems(String title, String content, JSONArray item) {
        Chat chat = new Chat();
        chat.partCode = partId;
        chat.writer = ChatConfig.getIdentifier();
        chat.room = roomId;
        chat.uuid = CryptoUtil.generateUuid();
        chat.type = ChatType.getCode(TextUtils.isEmpty(content) ? ChatType.STRUCTURED_TEMPLATE_SETTING : ChatType.STRUCTURED_TEMPLATE);
        chat.content = TextUtils.isEmpty(content) ? " " : content;
        chat.sendState = Chat.SEND_SENDING;
        // etc holds an empty postback. memo carries the postback built from title together with
        // the receiver ids.
        chat.etc = TemplateRegistry.buildPostback(new JSONObject());
        chat.memo = buildPostbackPayload(title, item);

        boolean isHeader = false;
        enqueueChat(chat, isHeader);

        return true;
    }

    /**
     * When the scroll has stopped, the template goes to the preview, and an active lock scrolls to
     * the chat before lastMessageTime. When the user is scrolled up, a visible chat from a known
     * member shows as a toast preview.
     */
    private void updateReadStatus(Chat chat, boolean isScrollStop) {
        boolean isAllLoaded = isAllLoaded();

        if (isScrollStop) {
            chatPreView.bindTemplate(chat.etc);

            if (scrollToLastMessage && lastMessageTime > 0) {
                int position = chatAdapter.findIndexBeforeTime(lastMessageTime);
                chatListView.scrollToPositionAtBottom(position, DimenUtils.dpToPx(50));
            }
        } else if (!isAllLoaded) {
            if (ChatType.isVisible(chat.type) && room != null && !isConciergeUser()) {
                Member sender = room.findMember(chat.writer);

                if (sender != null) {
                    // The argument order (part id, sender id, sender profile image, content) must
                    // match the placeholders in the toast template.
                    String toast = String.format(ToastTemplate.chatToastJson, partId, CuxTemplates.jsonText(sender.usn), CuxTemplates.jsonText(sender.profileImage), CuxTemplates.jsonText(chat.content));
                    chatPreView.bindTemplate(toast);
                }
            }
        }
    }

    private boolean isConcierge() {
        return isConciergeUser();
    }

    private void showBlockDialog() {
        ArrayList<String> infoList = new ArrayList<>();

        String blockMessage;
        // The text depends on the state: unblock when blocked, the seller warning for seller,
        // buddy or no part, and the general warning otherwise.
        if (isRoomBlocked(false)) {
            blockMessage = getString(ResourceIds.tp_unblock_warning_message);
        } else if (isRoomClosed()) {
            blockMessage = getString(ResourceIds.tp_block_warning_message_seller);
        } else {
            blockMessage = getString(ResourceIds.tp_block_warning_message);
        }

        infoList.add(blockMessage);

        final MessageDialog dialog = MessageDialog.newInstanceWithItems(0, infoList, MessageDialog.ContentType.e_third, MessageDialog.DialogType.e_okcancel, false);

        dialog.setResultListener(new MessageDialog.ResultListener() {
            @Override
            public void onResult(MessageDialog.ClickAction result, MessageDialog.CheckState state) {
                if (result == MessageDialog.ClickAction.e_click_ok) {
                    // The block state is read again on OK, so the action matches the state at that
                    // moment.
                    if (isRoomBlocked(false)) {
                        sendClickLog("setting", "block_off");
                        unblockSeller();
                    } else {
                        sendClickLog("setting", "block_on");
                        blockSeller();
                    }
                }

                dialog.dismiss();
            }
        });
        dialog.show(getFragmentManager(), "InfoDialog");
    }

    private void sendProductMessage(boolean isHeader) {
        // No product card is sent for the special seller or for a product that is not valid.
        if (isSpecialSeller()) {
            return;
        } else if (!product.isValid()) {
            return;
        }

        Chat chat = new Chat();
        chat.partCode = partId;
        chat.room = roomId;
        chat.writer = ChatConfig.getIdentifier();
        chat.uuid = CryptoUtil.generateUuid();
        chat.type = ChatType.getCode(ChatType.PRODUCT);
        chat.createTime = Long.toString(SessionSync.getInstance().getElapsed());
        chat.prodThumb = product.thumb;
        chat.prodName = product.name;
        chat.prodId = product.id;
        chat.prodPrice = product.price;
        chat.content = TextHelper.getAppString(ResourceIds.tp_send_product_title);
        chat.sendState = Chat.SEND_SENDING;

        enqueueChat(chat, isHeader);
    }

    private void updateProductView() {
        if (product != null && !TextUtils.isEmpty(product.getImageUrl())) {
            // The floating product view gets the new data but stays hidden.
            productFloatingView.setVisibility(View.GONE);
            productFloatingView.setData(product);
        }
    }

    // Tests bit 0x20 of the room's flags
    private boolean isMuted() {
        return (RoomManager.getInstance(ChatConfig.getContext()).getRoomFlags(roomId) & 0x20) == 32;
    }

    // Dispatches on the topic bits of the chat's template data
    private void handleChatStatus(Chat chat) {
        // Example: flags 0x123 & 0x1f0 = 0x120 = 288, which matches no case. Only a single topic
        // bit of 16, 32, 64 or 256 selects an action: lock, quick replies, reload, or read status.
        switch (TemplateRegistry.parseFlags(chat.etc) & 0x1f0) {
        case 16:
            applyLockState(chat.createTime, chat.etc);
            break;
        case 32:
            quickReplies.render(chat.etc, chat.uuid);
            chatAdapter.notifyDataSetChanged();

            // DelayedRetry keeps scrolling to the end while the list settles after the quick
            // replies render.
            AppUtil.runOnMainThread(new DelayedRetry(chat, 0));
            break;
        case 64:
            loadRoom();
            break;
        case 256:
            updateReadStatus(chat, true);
            break;
        default:
            break;
        }
    }

    private void sendRecommendedProduct(String prodId, String prodName, String prodPrice, String prodThumb, String title) {
        Chat chat = new Chat();
        chat.partCode = partId;
        chat.room = roomId;
        chat.writer = ChatConfig.getIdentifier();
        chat.uuid = CryptoUtil.generateUuid();
        chat.type = ChatType.getCode(ChatType.RECOM_PRODUCT);
        chat.createTime = Long.toString(SessionSync.getInstance().getElapsed());
        chat.content = title;

        chat.prodThumb = prodThumb;
        chat.prodName = prodName;
        chat.prodId = prodId;
        chat.prodPrice = prodPrice;
        chat.sendState = Chat.SEND_SENDING;

        boolean isHeader = false;
        enqueueChat(chat, isHeader);
    }

    private void refreshPartnerProfile() {
        // Only operator or no-part rooms refresh the partner name and the profile picture.
        if (ChatConfig.isOperatorOrNone(partId)) {
            chatAdapter.setPartnerName(getSellerName());

            ProfileImageView profileImage = contentView.findViewById(ViewIds.view_profile_image);
            if (profileImage != null) {
                profileImage.refreshImage(partId, sellerId, getSellerName());
            }
        }
    }

    private boolean isRoomBlocked(boolean requesting) {
        return RoomManager.getInstance(ChatConfig.getContext()).isBlocked(roomId, requesting);
    }

    /**
     * The tapped template is replaced by a plain seller text with its content, a product card
     * follows, and the user's category text is sent with position set to the category code. The
     * waiting text uses timeText.
     */
    private void sendConciergeWaiting(String chatId, String etc, int blockType, String timeText) {
        Chat chat = chatAdapter.findChatById(chatId);
        if (chat == null) {
            return;
        }

        final String prevContent = chat.content;

        // The template is removed first, so the seller text takes its place at the end of the
        // list.
        chatAdapter.removeChatByUuid(chatId);

        chat = createTextMessage(sellerId, prevContent, Chat.SEND_DONE);
        updateChat(chat);

        sendProductMessage(false);

        chat = createTextMessage(ChatConfig.getIdentifier(), etc, Chat.SEND_SENDING);

        chat.position = blockType;
        enqueueChat(chat, false);
        conciergeRequestUuid = chat.uuid;

        conciergeWaitingMessage = String.format(TextHelper.getAppString(ResourceIds.tp_concierge_waiting_message_format), timeText);
    }

    private void sendShareMessage() {
        if (TextUtils.isEmpty(shareContent)) {
            return;
        }
        if (TextUtils.isEmpty(shareData)) {
            return;
        }

        Chat chat = new Chat();
        chat.partCode = partId;
        chat.room = roomId;
        chat.writer = ChatConfig.getIdentifier();
        chat.type = ChatType.getCode(ChatType.SHARE);
        chat.content = shareContent;
        chat.createTime = Long.toString(SessionSync.getInstance().getElapsed());
        chat.uuid = CryptoUtil.generateUuid();
        chat.sendState = Chat.SEND_SENDING;
        chat.etc = shareData;

        enqueueChat(chat, false);
        // Cleared so a later run of the chain sends nothing more.
        shareContent = "";
        shareData = "";
    }

    /**
     * Operator bot users see the last stored template again as quick replies, under a new uuid,
     * after loading or deleting chats.
     */
    final void refreshConciergeMessage() {
        if (!isConciergeUser()) {
            return;
        }

        String etc = ChatDatabase.getDefault().getLastTemplateEtc(roomId);

        if (!TextUtils.isEmpty(etc)) {
            quickReplies.render(etc, CryptoUtil.generateUuid());
            scrollToBottom();
        }
    }

    private Boolean isConciergeUser() {
        return ChatConfig.isOperatorBot(partId);
    }

    /**
     * A chat with the seller's talk manager (part "O"). Together with isRoomClosed (part "SB" or
     * none) it marks the chats that get the seller's profile, hours, welcome and FAQ messages.
     */
    private Boolean isSellerChat() {
        return isOperatorPart();
    }

    private boolean hasConciergeHours() {
        return !TextUtils.isEmpty(conciergeTime);
    }

    private void scrollToMessage(String publicId) {
        // "last_message" is the preview's id for the end of the list. Any other id scrolls that
        // chat to 50 dp above the bottom.
        if (publicId.equals("last_message")) {
            releaseResources();
            scrollToBottom();
        } else {
            int position = chatAdapter.indexOfChat(publicId);
            chatListView.scrollToPositionAtBottom(position, DimenUtils.dpToPx(50));
        }
    }

    /**
     * 일반(텍스트) 메시지를 전송
     *
     * @param text
     */
    private void sendTextMessage(String text) {
        Chat chat = new Chat();
        chat.writer = ChatConfig.getIdentifier();
        chat.partCode = partId;
        chat.room = roomId;
        chat.content = text;
        // Each send gets a new UUID, so resending the same text still produces a distinct uuid.
        chat.uuid = CryptoUtil.generateUuid();
        chat.type = ChatType.getCode(ChatType.TEXT);
        // createTime is the session elapsed value, stored as a decimal string.
        chat.createTime = Long.toString(SessionSync.getInstance().getElapsed());
        chat.sendState = Chat.SEND_SENDING;

        enqueueChat(chat, false);
    }

    private void checkInviteAndReload() {
        // Passing false forces a server request. The lambda's second argument is the step's
        // success flag, and the room is reloaded only when it is true.
        requestRoomInfo(false, roomId, (step, hasClosed) -> {
            if (!hasClosed)
                return;

            loadRoom();
        });
    }


    private Boolean isBuddyRoom() {
        return ChatConfig.isBuddyRoom(partId);
    }

    /**
     * 채팅 환경 설정 팝업
     */
    private void showChatSettingDialog() {
        final ArrayList<String> items = new ArrayList<>();

        // Only seller, buddy or no-part rooms can block or unblock. Every room gets the exit item.
        if (ChatConfig.isSellerBuddyOrNone(partId)) {
            // 일반/셀러의 경우, 차단 처리를 할 수 있음
            items.add(getString(this.isRoomBlocked(false) ? ResourceIds.tp_clear_block : ResourceIds.tp_block));
        }

        items.add(getString(ResourceIds.tp_exit_chat));
        final MenuListDialogFragment menu = MenuListDialogFragment.newInstance(getString(ResourceIds.tp_chat_setting), items);
        menu.setOnMenuItemListener(new MenuListDialogFragment.OnMenuItemListener() {
            @Override
            public void onItemSelected(String item) {
                // Menu items are matched by their displayed text, so the strings here must be the
                // ones added above.
                if (item.equals(getString(ResourceIds.tp_block)) || item.equals(getString(ResourceIds.tp_clear_block))) {
                    if (room != null) {
                        PageTracker.logEventWithParams("click", "talk_setting", "block", PageTracker.toMap("btn_name", room.getDisplayTitle()));
                    }
                    showBlockDialog();
                } else if (item.equals(getString(ResourceIds.tp_exit_chat))) {
                    PageTracker.logEvent("click", "talk_setting", "leave_chatroom");
                    showExitDialog();
                } else {
                    PageTracker.logEvent("click", "talk_setting", "close");
                }
                menu.dismiss();
            }
        });
        menu.show(getFragmentManager(), "setting");
    }

    /**
     * 인용 ID 를 포함한 텍스트 메시지를 전송
     */
    private void sendQuotedTextMessage(String text, String quotedId) {
        Chat chat = new Chat();
        chat.writer = ChatConfig.getIdentifier();
        chat.partCode = partId;
        chat.room = roomId;
        chat.content = text;
        chat.uuid = CryptoUtil.generateUuid();
        chat.type = ChatType.getCode(ChatType.TEXT);
        chat.createTime = Long.toString(SessionSync.getInstance().getElapsed());
        chat.sendState = Chat.SEND_SENDING;
        chat.etc = quotedId;

        enqueueChat(chat, false);
    }

    /**
     * 초대 메시지인 경우 방 정보를 다시 확인
     *
     * @param chat
     */
    private void handleInviteMessage(Chat chat) {
        if (!ChatType.fromCode(chat.type).equals(ChatType.INVITE))
            return;

        checkInviteAndReload();
    }

    private boolean isSpecialSeller() {
        // Compares the seller's number without sign to one fixed seller id.
        return "42864926".equals(TextHelper.absoluteNumberString(sellerId));
    }


    /**
     * 자동 응답 매시지를 추가합니다.
     */
    final void sendAutoMessage() {
        // Added only in seller chats whose room is not loaded, that are not in RT or reserved
        // state, during office hours and with an auto message. It is added to the list only and is
        // not stored.
        if (!isSellerChat()) return;
        if (isActive()) return;
        if (canSendMessage()) return;
        if (!isWithinOfficeHours()) return;
        if (TextUtils.isEmpty(autoMessage)) return;

        String msgVar = parseTopText(autoMessage);
        Chat msgAutoChat = createChatMessage(sellerId, autoMessage, Chat.SEND_FAILED, msgVar, "");

        chatAdapter.addChat(msgAutoChat, true);
    }


    private void showAttachMenu(AttachView.AttachType attach) {
        // The attach panel changes only after the keyboard hide callback, so the panel does not
        // open under the keyboard. The menu is bound with the part, room and input theme first.
        hideKeyboardThen(new KeyboardVisibilityDetector.KeyboardListener() {
            @Override
            public void onVisibilityChanged(boolean keyboardsVisible) {
                if (attach == AttachView.AttachType.menu) {
                    attachView.bindMenu(partId, room, inputView.getTheme());
                }

                attachView.setAttach(attach);
            }
        });
    }

    private void handleNewChat(Chat chat) {
        // Ignored until all chats are loaded. sendReadAck is called only when scrollToBottom()
        // returns true.
        if (!isAllLoaded()) return;

        if (scrollToBottom()) {
            sendReadAck(chat.uuid);
        }
    }


    /**
     * 방퇴장 확인 다이얼로그
     */
    private void showExitDialog() {
        // Leaving asks for confirmation. A screen with no room id only goes back. Otherwise the
        // room API leaves and fires event 212, which onEvent handles by closing the screen.
        sendClickLog("setting", "leave");
        hideKeyboard();
        final ArrayList<String> items = new ArrayList<>();
        final String firstMessage;

        firstMessage = getString(ResourceIds.tp_exit_warning_message);
        items.add(firstMessage);
        final boolean isScrollable = false;
        final MessageDialog.ContentType contentType = MessageDialog.ContentType.e_third;
        final MessageDialog.DialogType dialogType = MessageDialog.DialogType.e_okcancel;

        final MessageDialog dialog = MessageDialog.newInstanceWithItems(0,
                items,
                contentType,
                dialogType,
                isScrollable);

        dialog.setResultListener(new MessageDialog.ResultListener() {
            @Override
            public void onResult(MessageDialog.ClickAction action, MessageDialog.CheckState checkState) {
                if (action == MessageDialog.ClickAction.e_click_ok) {
                    if (TextUtils.isEmpty(roomId)) {
                        canProceed(true);
                    } else {
                        new ModuleProvider().getRoomApi().leaveRoom(roomId, new ModuleProvider.LogCallback() {
                            @Override
                            public void info(Object... parameters) {
                                // Group rooms also send an exit message before the leave event is
                                // dispatched. Both happen only in the success callback.
                                if (isGroupRoom()) {
                                    sendExitMessage();
                                }

                                // 방 나가기 완료를 알림
                                EventBus.getInstance().fire(212, roomId);
                            }

                            @Override
                            public void warn(Object... parameters) {
                                // A failed leave keeps the room open and shows a toast.
                                ChatRoomFragment.this.showToast(ResourceIds.tp_leave_fail);
                            }
                        });


                    }
                }
                dialog.dismiss();
            }
        });

        dialog.show(getFragmentManager(), "ExitDialog");
    }


    private void applySellerInfo(final SellerInfo sellerInfo) {
        // A null seller throws InvalidParameterException rather than clearing the fields.
        if (sellerInfo == null)
            throw new InvalidParameterException("seller is null");

        // Fields are copied only for a closed room or a seller chat. Otherwise they keep their
        // previous values. sellerPhone receives the phone number that the call button dials,
        // and buyerId receives the store id passed to openSellerZone.
        if (this.isRoomClosed() || this.isSellerChat()) {
            buyerId = sellerInfo.id;
            isFavorite = sellerInfo.getFavorite();
            sellerPhone = sellerInfo.tel;
            displayName = sellerInfo.name;
            deliveryDays = sellerInfo.avgDelivery;
            saleDate = sellerInfo.getRecentSellValue();
            sellerCategory = sellerInfo.grade;
            sellerDetail = sellerInfo.profileMessage;
        }
    }

    private boolean checkFilterWords(final String text) {
        // Each filter value becomes the middle of "^.*" + filter + ".*$" with DOTALL, so it
        // matches anywhere in the text, across line breaks. Example: filter "abc" matches
        // "x\nabcx". The values are regex fragments, so their special characters act as regex.
        Map<?, ?> headers = ChatConfig.getHeaders();
        for (Map.Entry<?, ?> _filter : headers.entrySet()) {
            final String filter = (String) _filter.getValue();
            final Pattern pattern = Pattern.compile("^.*" + filter + ".*$", Pattern.DOTALL);
            final Matcher matcher = pattern.matcher(text);
            if (matcher.matches()) {
                final ArrayList<String> items = new ArrayList<>();
                items.add(getResources().getString(ResourceIds.tp_chatfragment_filter_alert_1));
                items.add(getResources().getString(ResourceIds.tp_chatfragment_filter_alert_2));
                items.add(getResources().getString(ResourceIds.tp_chatfragment_filter_alert_3));
                final MessageDialog dialog = MessageDialog.newInstanceWithItems(
                        DrawableRes2.tp_ic_error, items, MessageDialog.ContentType.e_first, MessageDialog.DialogType.e_ok, false);
                dialog.setResultListener(new MessageDialog.ResultListener() {
                    @Override
                    public void onResult(final MessageDialog.ClickAction action, final MessageDialog.CheckState state) {
                        dialog.dismiss();
                    }
                });

                dialog.show(getFragmentManager(), "InfoDialog");
                // The first matching filter shows the alert and returns false, which stops the
                // send in onInputEvent.
                return false;
            }
        }

        return true;
    }

    /**
     * The coupon banner is added for a favorite seller in buyer rooms when the discount is all
     * digits. Otherwise the first banner is removed. Coupon type "01" selects the first format.
     */
    private void updateCouponBanner() {
        final SellerManager sellerManager = SellerManager.peekInstance();
        final SellerInfo sellerInfo = sellerManager.getSeller(sellerId);
        if (sellerInfo == null || TextUtils.isEmpty(sellerInfo.couponDisc))
            return;

        if (!ChatConfig.isSellerRoom() && sellerInfo.getFavorite()) {
            if (!TextUtils.isDigitsOnly(sellerInfo.couponDisc)) return;
            final String format = "01".equals(sellerInfo.couponType)
                    ? getContext().getString(ResourceIds.tp_coupon_banner_format1)
                    : getContext().getString(ResourceIds.tp_coupon_banner_format2);
            final int price = Integer.parseInt(sellerInfo.couponDisc);
            final String text = String.format(format, price);
            bannerView.addBanner(text, ChatBannerView.BannerType.coupon);
        } else {
            bannerView.removeFirstBanner();
        }
    }

    private void applyRoomInfo(ConciergeInfo info) {
        if (info == null)
            return;

        displayName = info.getName();
        serverSellerProfile = info.getProfileImage();
        parseBeginTime(info.getConcierge());

        // The part is chosen only while no room is loaded: "OB" when the chatbot is enabled, "O"
        // when the operator is enabled, and "SB" otherwise.
        if (!isActive()) {
            if (info.getChatbotEnabled()) {
                partId = "OB";
            } else if (info.getOperatorEnabled()) {
                partId = "O";
            } else {
                partId = "SB";
            }
        }

        if (!isConciergeUser() && !isActive()) {
            setTitleText(displayName);
        }
    }

    /**
     * Reads the concierge's service hours. "allow_service" holds entries shaped like the seller
     * option of that name: {"week": "0111110", "time": "09:00-18:00"}, where a "1" at position n
     * marks Calendar day n + 1 (8 is holidays). Each marked day's range goes into indexToText,
     * which isWithinOfficeHours reads, and conciergeTime lists the ranges for the profile panel.
     */
    private void parseBeginTime(JSONObject concierge) {
        JSONArray entries = (concierge == null) ? null : concierge.optJSONArray("allow_service");
        if (entries == null) {
            return;
        }

        // The table is rebuilt only when "allow_service" exists, so a missing key keeps the
        // previous hours.
        indexToText.clear();
        StringBuilder times = new StringBuilder();
        for (int i = 0; i < entries.length(); i++) {
            JSONObject entry = entries.optJSONObject(i);
            String week = (entry == null) ? "" : entry.optString("week");
            String time = (entry == null) ? "" : entry.optString("time");
            if (TextUtils.isEmpty(week) || TextUtils.isEmpty(time)) {
                continue;
            }
            for (int day = 0; day < week.length(); day++) {
                if (week.charAt(day) == '1') {
                    indexToText.put(day + 1, time);
                }
            }
            // Example: ranges "09:00-18:00" then "10:00-15:00" give conciergeTime
            // "09:00-18:00\n10:00-15:00". Entries without week or time are skipped.
            times.append(times.length() > 0 ? "\n" : "").append(time);
        }
        conciergeTime = times.toString();
    }

    /**
     * FAQ 템플릿 메시지 여부
     */
    private boolean isFaqMessage(Chat chat) {
        if (chat == null)
            return false;

        if (ChatType.fromCode(chat.type).equals(ChatType.STRUCTURED_TEMPLATE_FAQ))
            return true;

        return false;
    }

    private void submitFaqAnswer(final String code) {
        // The code goes to the room API's submitAnswer, and the room is reloaded on success.
        // Rating buttons use this for their grade.
        new ModuleProvider().getRoomApi().submitAnswer(roomId, code, new ModuleProvider.LogCallback() {
            @Override
            public void info(Object... parameters) {
                loadRoom();
            }

            @Override
            public void warn(Object... parameters) {
            }
        });
    }

    private void updateFavoriteButton() {
        // Icon and label follow isFavorite: the filled heart with the remove text, or the empty
        // heart with the register text.
        final TalkPlusVerticalImageButton favoriteButton = (TalkPlusVerticalImageButton) contentView.findViewById(ViewIds.button_favorite);
        favoriteButton.setIconImage(isFavorite ? DrawableRes2.tp_ic_heart_on : DrawableRes2.tp_ic_heart_off);
        favoriteButton.setButtonText(TextHelper.getAppString((isFavorite ? ResourceIds.tp_remove_favorite : ResourceIds.tp_register_favorite)));
    }


    private void updateTitle() {
        final String title;
        if (room != null) {
            title = room.getDisplayTitle();
        } else {
            // With no room, the title stays empty for an operator bot and for parts that are
            // neither operator nor none. Other parts use displayName, which holds the seller or
            // concierge name.
            if (ChatConfig.isOperatorBot(partId) || !ChatConfig.isOperatorOrNone(partId)) {
                title = "";
            } else {
                title = displayName;
            }
        }

        setTitleText(title);
    }

    private Boolean isGroupRoom() {
        return ChatConfig.isGroupRoom(partId);
    }

    private Boolean assignChatsToRoom(String roomId) {
        // The seller is matched by its number without sign. The buyer is the room's buyer in
        // seller rooms and the own identifier otherwise.
        final String sellerUsn = TextHelper.absoluteNumberString(sellerId);
        final String buyerUsn = ChatConfig.isSellerRoom() ? this.buyerUsn : ChatConfig.getIdentifier();
        return ChatDatabase.getDefault().updateChatRoomByBuyer(partId, sellerUsn, buyerUsn, roomId);
    }

    private void applyKeypadTheme(JSONObject option, JSONObject style) {
        // The theme's option and ui "keypad" objects become "keypad_option" and "keypad_ui". A
        // missing one is left out.
        JSONObject theme = new JSONObject();
        if (option.has("keypad")) {
            try {
                theme.put("keypad_option", option.getJSONObject("keypad"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if (style.has("keypad")) {
            try {
                theme.put("keypad_ui", style.getJSONObject("keypad"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        inputView.setTheme(theme);
    }

    private void setTitleText(String title) {
        headerView.setTitle(title);
        // lastShownTitle keeps the last title that was shown.
        lastShownTitle = title;
    }

    /**
     * Static. It matches only when the room id equals the last one set by any instance and the
     * part (default "SB") equals the last part set.
     */
    public static Boolean isMatchingPart(Bundle data) {
        final String roomId = TextHelper.getStringOr(data, "roomID", "");
        if (!isMatchingRoom(roomId)) {
            return false;
        }

        final String part = TextHelper.getStringOr(data, "part", "SB");
        return part.equals(currentPartType);
    }

    private void showUnsupportedDialog() {
        final ArrayList<String> items = new ArrayList<>();
        items.add(getString(ResourceIds.tp_alert_not_supported));
        final MessageDialog dialog = MessageDialog.newInstanceWithItems(
                0, items, MessageDialog.ContentType.e_third, MessageDialog.DialogType.e_ok, false);
        dialog.setResultListener(new MessageDialog.ResultListener() {
            @Override
            public void onResult(final MessageDialog.ClickAction action, final MessageDialog.CheckState state) {
                dialog.dismiss();
            }
        });

        dialog.show(getFragmentManager(), "DialogWindow");
    }

    public static Boolean isMatchingRoom(String roomId) {
        // A null or empty id is compared as "", so it matches only when the stored room id is
        // empty too.
        if (TextUtils.isEmpty(roomId))
            roomId = "";
        return roomId.equals(getCurrentRoomId());
    }

    final Boolean sendWelcomeMessage() {
        // Only seller chats or seller, buddy or no-part rooms, without an open room and outside
        // the RT or reserved state, get a welcome. During office hours it is the concierge
        // welcome.
        if (!isSellerChat() && !isRoomClosed()) return false;
        if (isRoomOpen()) return false;
        if (canSendMessage()) return false;
        if (isWithinOfficeHours()) {
            return sendConciergeWelcome();
        }

        final String offTimeText = offTimeWelcomeText;
        // The off-time welcome uses offTimeWelcomeText. When that is empty nothing is added and the
        // method returns false.
        if (TextUtils.isEmpty(offTimeText)) return false;

        final Chat welcome = new Chat();
        welcome.writer = sellerId;
        welcome.partCode = partId;
        welcome.room = roomId;
        welcome.content = offTimeText;
        welcome.uuid = CryptoUtil.generateUuid();
        welcome.type = ChatType.getCode(ChatType.WELCOME_OFFTIME);
        welcome.createTime = Long.toString(SessionSync.getInstance().getElapsed());
        welcome.sendState = Chat.SEND_FAILED;

        // Added to the list only, as SEND_FAILED, and not stored or sent.
        return chatAdapter.addChat(chatAdapter.getNonWelcomeChat(welcome), true);
    }

    private void setPartType(final String part) {
        this.partId = part;
        // Written to the static field as well, which isMatchingPart reads, and passed to the
        // activity when attached.
        currentPartType = part;

        final CommMainActivity activity = (CommMainActivity) getActivity();
        if (activity != null) {
            activity.updatePart(this.partId);
        }
    }

    private boolean isRoomUnreadEmpty() {
        if (room == null) return false;

        final ChatDatabase database = ChatDatabase.getDefault();
        Integer lastUnreadVersion = database.getRoomVersion(roomId);
        // True when the room has no stored version or one below 1. A missing room gives false.
        return lastUnreadVersion == null || lastUnreadVersion < 1;
    }


    private void refreshIfVisible() {
        // Skipped while scrolling or before everything is loaded, so no redraw or scroll happens
        // against partial data.
        if (isScrolling)
            return;

        if (!isAllLoaded()) {
            return;
        }

        chatAdapter.notifyDataSetChanged();
        scrollToBottom();
    }


    private void bindSellerButtons() {
        // Each button is cast to TalkPlusVerticalImageButton. When any of the four is missing,
        // nothing is bound.
        final TalkPlusVerticalImageButton saveButton = (TalkPlusVerticalImageButton) contentView.findViewById(ViewIds.button_favorite);
        final LinearLayout minimallButton = (TalkPlusVerticalImageButton) contentView.findViewById(ViewIds.button_minimall);
        final LinearLayout callButton = (TalkPlusVerticalImageButton) contentView.findViewById(ViewIds.button_call);
        final LinearLayout locationButton = (TalkPlusVerticalImageButton) contentView.findViewById(ViewIds.button_location);
        if (saveButton == null || minimallButton == null || callButton == null || locationButton == null) return;

        saveButton.setIconImage(isFavorite ? DrawableRes2.tp_ic_heart_on : DrawableRes2.tp_ic_heart_off);
        saveButton.setButtonText(TextHelper.getAppString((isFavorite ? ResourceIds.tp_remove_favorite : ResourceIds.tp_register_favorite)));
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendClickLog("seller_info", "like");

                if (ChatConfig.isSpecialCode(sellerId)) {
                    showSellerWarning();
                    return;
                }

                // The favorite button flips the state with the call that matches the current one.
                if (isFavorite) {
                    removeFavorite();
                } else {
                    addFavorite();
                }
            }
        });

        minimallButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendClickLog("seller_info", "minimall_home");

                final UrlLauncher launcher = UrlLauncher.getInstance();
                // The seller zone opens with buyerId, which applySellerInfo sets to the seller's
                // store id.
                launcher.openSellerZone(getActivity(), buyerId, sellerId, product.getProductId());
            }
        });

        callButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendClickLog("seller_info", "phonecall");
                dialPhone(sellerPhone);
            }
        });

        final SellerManager sellerManager = SellerManager.peekInstance();
        final SellerInfo seller = sellerManager.getSeller(sellerId);
        // The location button shows only when the cached seller has a complete address. A tap adds
        // a local map chat and closes the panel.
        if (seller != null && seller.hasCompleteAddress()) {
            final View divider = contentView.findViewById(ViewIds.location_divider);
            if (divider != null) {
                divider.setVisibility(View.VISIBLE);
            }

            locationButton.setVisibility(View.VISIBLE);
            locationButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    final String text = String.format(TextHelper.getAppString(ResourceIds.tp_send_location_content_format), seller.addressText);
                    final Chat chat = createMapChat(sellerId, text, buildMapTemplate(seller.addressText, seller.addressLon, seller.addressLat));
                    chat.sendState = Chat.SEND_FAILED;

                    updateChat(chat);
                    hideProfileView();
                }
            });
        }
    }

    private void sendFaqIntro() {
        // A local text from the seller, shown before the FAQ card and not sent.
        final Chat chat = createTextMessage(sellerId, TextHelper.getAppString(ResourceIds.tp_faq_intro), Chat.SEND_FAILED);
        updateChat(chat);
    }

    /*
     * 닫힌 방의 상품이 현재 상품과 다른지 확인합니다.
     * */
    private Boolean hasProductChanged() {
        // Only seller, buddy or no-part rooms with a valid product compare codes. room must be
        // loaded here, as in loadRoom.
        if (isRoomClosed() && product.isValid()) {
            return !room.getProdCode().equals(product.getProductId());
        }

        return false;
    }

    private void applyRoomDetail(final ChatRoom selectedRoom) {
        // Seller rooms adopt the room's recent product when it parses. Then roomId is switched and
        // the room is loaded.
        if (ChatConfig.isSellerRoom() && selectedRoom.getRecentProduct() != null) {
            final ProductData tempProduct = new ProductData();
            if (tempProduct.parse(selectedRoom.getRecentProduct())) {
                product = tempProduct;
            }
        }

        setRoomId(selectedRoom.roomId);
        loadRoom();
    }


    private void bindAlarmButtons() {
        final ImageButton alertButton = (ImageButton) contentView.findViewById(ViewIds.button_alarm);
        final ImageButton settingButton = (ImageButton) contentView.findViewById(ViewIds.button_setting);
        final ImageButton exitButton = (ImageButton) contentView.findViewById(ViewIds.button_exit);
        if (alertButton == null || settingButton == null || exitButton == null) return;

        // The icon shows the "on" state when bit 0x20 is set. A tap then calls setAlarm with
        // false, which disables the alarm, and an unset bit enables it. setAlarm reloads the room
        // so the next read sees the new flags.
        alertButton.setImageResource(isMuted() ? DrawableRes2.tp_ic_alert_on_selector : DrawableRes2.tp_ic_alert_off_selector);
        alertButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (isMuted()) {
                    sendClickLog("setting", "notification_off");
                } else {
                    sendClickLog("setting", "notification_on");
                }

                setAlarm(roomId, !isMuted(), alertButton);
            }
        });

        // Operator bot users get an exit button in the panel instead of the settings button.
        if (isConciergeUser()) {
            settingButton.setVisibility(View.GONE);
            exitButton.setVisibility(View.VISIBLE);
            exitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showExitDialog();
                }
            });
        } else {
            settingButton.setVisibility(View.VISIBLE);
            exitButton.setVisibility(View.GONE);
            settingButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    showChatSettingDialog();
                }
            });
        }
    }

	/**
	 * Holds the fragment weakly, so pending messages do not keep a destroyed fragment alive. A
	 * message that arrives after the fragment is collected is dropped.
	 */
	private static class ChatHandler extends Handler {
		private final WeakReference<ChatRoomFragment> fragmentRef;

		ChatHandler(ChatRoomFragment fragment) {
			fragmentRef = new WeakReference<ChatRoomFragment>(fragment);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			ChatRoomFragment fragment = fragmentRef.get();
			if (fragment == null) {
				return;
			}

			switch(msg.what) {
				case MSG_BOT_INDICATOR_HIDE:
					fragment.hideBotIndicator();
					break;

				case MSG_EVENT_RECV_MESSAGE:
					 fragment.hideBotIndicator();
					break;

				case MSG_AGENT_CONNECTED:
					 fragment.hideBotIndicator();
					break;

				case MSG_AGENT_BOT_INTERVAL:
					 fragment.hideBotIndicator();
					break;

				case MSG_SEND_MESSAGE:
					 fragment.retryMessage((Chat) msg.obj);
					break;

				case MSG_SHOW_NETWORK_ERROR_MESSAGE:
					 fragment.showNetworkError();
					break;

				case MSG_ADD_MESSAGE_NO_FLAG:
					 fragment.enqueueChat((Chat) msg.obj, false);
					break;

				case MSG_ADD_MESSAGE:
					fragment.enqueueChat((Chat) msg.obj, true);
					break;

				default:
					break;
			}
		}
	}

    private void scheduleBotIndicator() {
        // The bot indicator shows for 10 seconds unless a chat or a typing-off event hides it
        // first.
        scheduleBotIndicatorDelay(10000);
    }

	private Boolean isOperatorPart() {
		return ChatConfig.isOperatorRoom(partId);
	}

	/**
	 * A lock value of "y" or "Y" sets the fetching state, which stops scrollToBottom. The chat's
	 * time is kept for updateReadStatus. Any other value clears the state.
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

	private void setRoomId(String roomId) {
		// The static field keeps the given id, even when it is empty and roomId falls back to
		// getRoomKey.
		this.roomId = roomId;
		lastRoomId = roomId;

		if (TextUtils.isEmpty(roomId)) {
			this.roomId = getRoomKey();
		}

		// The activity gets the resolved room id, after any fallback.
		ServiceActivity activity = (CommMainActivity) getActivity();

		if (activity != null) {
			activity.setRoomNo(this.roomId);
		}
	}

	private void scheduleBotIndicatorDelay(int delay) {
		// Only operator bot users show the indicator. It shows at once, and the timer posts
		// MSG_AGENT_BOT_INTERVAL to the handler after delay ms, which hides it on the handler's
		// thread. Example: handleTyping with time 10 gives 10000 ms.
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

	private Boolean canSendMessage() {
		// True only for operator parts whose loaded room is in the RT or reserved state. Other
		// parts return false.
		if (!isOperatorPart()) {
			return false;
		} else if(room != null && (room.isRtRoom() || room.isReserved())) {
			return true;
		}

		return false;
	}

	private void sendSystemMessage(String writer, String content) {
		// Empty text adds nothing, which lets callers pass optional title and text in turn.
		if (TextUtils.isEmpty(content)) {
            return;
        }

		// Local only: updateChat stores it when the room is loaded and adds it to the list, but it
		// is not sent.
		updateChat(createTextMessage(writer, content, Chat.SEND_FAILED));
	}

	private void openOrderPage(String orderNo, String ordType) {
		// Room code "01" opens the product in the in-app web view, and other codes use
		// UrlLauncher. Both store the room and part keys in ChatConfig afterwards.
		if ("01".equals(ChatConfig.getRoomCode())) {
			openWebView(orderNo, ordType);
		} else {
			UrlLauncher.getInstance().openProductDetail(getActivity(), orderNo, ordType);
		}

		ChatConfig.setMemberKey(roomId);
		ChatConfig.setShopKey(partId);
	}

	private boolean hasNoUserInfo() {
		// True when either the store id or the name is missing, which makes refreshSellerInfo
		// fetch the seller first.
		return TextUtils.isEmpty(buyerId) || TextUtils.isEmpty(displayName);
	}

	/**
	 * Acts only when the chat's uuid matches targetUuid, and it sends pendingReplyText as the text. Both
	 * are cleared afterwards so the same chat cannot trigger a second send.
	 */
	private void sendPendingText(Chat chat) {
		if (chat == null) {
            return;
        }

		if (TextUtils.isEmpty(pendingReplyText)) {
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
			message.content = pendingReplyText;
			message.uuid = CryptoUtil.generateUuid();
			message.type = ChatType.getCode(ChatType.TEXT);
			message.createTime = Long.toString(SessionSync.getInstance().getElapsed());
			message.sendState = Chat.SEND_FAILED;
			updateChat(message);

			pendingReplyText = "";
			targetUuid = "";
		}
	}

	private void setSellerUsn(String sellerUsn) {
		try {
			// Example: "123" becomes "-123", while "-5" and "0" stay as they are. Text that is not
			// a number makes sellerId empty.
			sellerId = (Long.parseLong(sellerUsn) > 0) ? String.valueOf( Long.parseLong(sellerUsn) * -1 ) : sellerUsn;
		} catch (NumberFormatException e) {
			sellerId = "";
		}
	}

	private void openOrderFromJson(JSONObject json) {
		try {
			String orderNo = "";
			String ordType = "";
			// "p-no" and "tr-cd" are read as order number and type. Missing keys give "".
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

	private boolean isAllLoaded() {
		// Example: 30 rows, first 20 and 10 visible: 30 <= 30, so the list is at its end. Before
		// any scroll callback all three are 0, so this is true.
		return this.totalCount <= this.firstVisibleItem + this.pageSize;
	}

	private Boolean sendConciergeWelcome() {
        String content = this.conciergeNotice;
		// Nothing is added while the seller option gave no welcome text.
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
		// Added to the list only, as SEND_FAILED, like the off-hours welcome.
		return chatAdapter.addChat(chatAdapter.getNonWelcomeChat(message), true);
	}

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

			// Style "0002" opens the multi keypad and resets the message input. Other styles leave
			// the input as it is.
			if (style.equals("0002")) {
				isKeypadVisible = true;
				resetInputViews();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void clearUnsentMessages() {
        // Chats still staged are marked SEND_NONE in the database before the list is cleared.
        for (Chat chat : chats) {
            ChatDatabase.getInstance(getActivity().getApplicationContext())
                    .updateChatSendState(chat.uuid, Chat.SEND_NONE);
        }
        chats.clear();
    }

	private Boolean isRoomClosed() {
		// True for seller, buddy or no-part codes as ChatConfig defines them.
		return ChatConfig.isSellerBuddyOrNone(partId);
	}

	private void retryMessage(Chat chat) {
        // Called from MSG_SEND_MESSAGE with a compressed image chat. The chat is shown and then
        // sent like any other.
        hideBotIndicator();
        chatAdapter.addChat(chat, true);
        handler.post(new SendMessageRunnable(chat));
    }

	private void loadSellerTheme() {
		// The theme JSON is read as chat.option and chat.ui. A missing level becomes an empty
		// object, and bad JSON leaves the current theme.
		SellerCache.getInstance().fetchTheme(sellerId, new SellerCache.SellerListener() {

			@Override
			public void onTheme(ThemeInfo theme) {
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

        // Returns true only when a visible panel was closed. canProceed and the input events use
        // that.
        if (isAttachVisible()) {
            attachView.setAttach(AttachView.AttachType.none);
            return true;
        }
        return false;
    }

    /**
     * Concierge users, buddy rooms, group rooms and an empty hours table all count as open.
     * Otherwise the day's entry must split on "-" into start and end, and now must fall in [start,
     * end). A missing entry for the day ends in the NullPointerException catch, and that counts as
     * closed.
     */
    private boolean isWithinOfficeHours(){

        try{
            if(isConciergeUser())
                return true;
            if(isBuddyRoom())
                return true;
            if(isGroupRoom())
                return true;

            if(indexToText.size() == 0)
                return true;

            int day = DateUtil.getDayOfWeek();

            // On a weekday marked as a holiday the holiday entry replaces today's. On weekends the
            // day index stays.
            if(DateUtil.isWeekend() == false && holiday)
                day = DateUtil.getHolidayIndex();

            String text = indexToText.get(day);
            String[] time = text.split("-");

            // A range without "-" counts as closed.
            if(time.length<=1)
                return false;

            long start = DateUtil.parseTimeOfDay(time[0]);
            long end = DateUtil.parseTimeOfDay(time[1]);
            long now = DateUtil.timeOfDayMillis(SessionSync.getInstance().getElapsed());

            // Example: "09:00-18:00" with now 12:30 is open. At 18:00 it is closed, because the
            // end is excluded.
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
	 * When animating, a hidden content view triggers a message request and is shown, and a
	 * visible one hides the profile. Refresh and title updates are skipped during initialization.
	 */
	private void updateLayoutState(Boolean isInitialization, Boolean useAnimation) {
		// The animated case toggles the panel: a hidden panel opens with a log event and the
		// keyboard hidden, and a visible one closes.
		if (useAnimation) {
			if (contentView.getVisibility() == View.GONE) {
				sendClickLog("top", "seller_name");
				hideKeyboard();
				showContentView();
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

	private void initState() {
		// initialized makes onDestroyView run this teardown only once. Event 226 can also run it
		// earlier.
		this.initialized = true;
		ChatDatabase.getDefault().deleteLocalCurrentRead(roomId);
        // The room and part are cleared, including the static copies that isMatchingRoom and
        // isMatchingPart read.
        setRoomId("");
		setPartType("");
		resetColors();

		keyboardDetector.stopListening();

		// Removes this fragment from EventBus before the views it uses are released.
		EventBus.getInstance().removeListener(this);

		DimenUtils.recycle(chatListView);
		DimenUtils.recycle(rootView);

        chatListView.setAdapter(null);
        timerManager.cancelAll();
        setVideoVisibility(true);
		ProgressTracker.getInstance().clearAll();
        // Staged chats are marked SEND_NONE in the database and dropped.
        clearUnsentMessages();
        releaseInputViews();

		// Static listeners are cleared so they stop pointing at this fragment.
		StyleRegistry.setActionListener(null);
		QuickRepliesView.setOnCallBack(null);
		CuxDispatcher.getInstance().setListener(null);

		ViewPropertyBinder.clearCaches();
        ImageLoader2.cancelAndClear();
	}

	private void hideKeyboard() {
		// Hides the keyboard without a follow-up callback.
		hideKeyboardThen(null);
	}

	private boolean isAttachVisible() {
        return attachView != null && attachView.getVisibility() == View.VISIBLE;
    }

	private void sendLastReadAck() {
		// An empty uuid makes sendReadAck reset the unread count and ack the last read uuid.
		sendReadAck("");
	}

	private void setBotIndicatorVisibility(int visibility) {
        if (botIndicatorView == null) {
            return;
        }
        botIndicatorView.setVisibility(visibility);

        // Showing the indicator also loads the operator picture and scrolls so the footer row is
        // visible.
        if (visibility != View.GONE) {
            updateProfileImage();
            scrollToBottom();
        }
    }

	private void hideKeyboardThen(final KeyboardVisibilityDetector.KeyboardListener listener) {
		try {
			// The callback is registered before the keyboard is hidden, so the visibility change
			// is seen. finally hides the keyboard even when registering throws.
			keyboardDetector.requestVisibilityCallback(listener);
		} finally {
			inputView.hideKeyboard();
		}
	}

	private boolean isPreviewVisible() {
        return chatPreView.getVisibility() == View.VISIBLE;
    }

    /**
     * Does nothing while the app is in the background. An empty uuid resets the room's unread count
     * and falls back to the last read uuid. If there is none, no ack is sent.
     */
    private void sendReadAck(String uuid) {

        // The foreground check uses AppUtil, so a screen kept alive in the background sends no
        // ack.
        if (!AppUtil.isAppInForeground(getContext())) {
            return;
        }

        if (TextUtils.isEmpty(uuid)) {
            RoomManager.getInstance(ChatConfig.getContext()).resetUnreadCount(roomId);
        }

        String readUuid = uuid;
        if (TextUtils.isEmpty(readUuid)) {

            readUuid = ChatDatabase.getInstance(ChatConfig.getContext()).getLastReadUuid(ChatConfig.getIdentifier(), roomId);
            if (TextUtils.isEmpty(readUuid)) {
                return;
            }
        }

        // The ack goes through the activity callback with the part, uuid and room.
        callback.sendAck(partId, readUuid, roomId, "");
    }

	private void setVideoMinimized(boolean isMinimized) {
		// Only a visible video changes size: small while the keyboard is shown, large otherwise.
		if (this.videoView != null && this.videoView.getVisibility() == View.VISIBLE) {
			if (isMinimized) {
				this.videoView.setPopupSize(TalkPlusVideoView.PopupSize.min);
			} else {
				this.videoView.setPopupSize(TalkPlusVideoView.PopupSize.max);
			}
		}
	}

	private boolean isSpecialSeller2() {
		// Same check as isSpecialSeller with a second fixed id.
		return "42864926".equals(TextHelper.absoluteNumberString(sellerId)) ||
				"47103918".equals(TextHelper.absoluteNumberString(sellerId));
	}

	private void hideBotIndicator() {
        // Only operator bot users have an indicator. Hiding it also cancels its pending hide
        // timer.
        if (!isConcierge()) {
            return;
        }
        setBotIndicatorVisibility(View.GONE);
        timerManager.cancel(TIMER_BOT_INDICATOR_DELAY);
    }

	private void setVideoVisibility(boolean isVisible) {
		videoView.setVisible(isVisible);
	}

	private void initChatAdapter() {
		if (getContext() == null) {
            return;
        }
        // A new adapter each time. Any earlier one is dropped along with its click and scroll
        // wiring, which this method sets again.
        chatAdapter = new ChatAdapter(getContext(), partId, roomId);
        chatListView.setAdapter(chatAdapter);

        chatAdapter.loadInitialChats(new ChatCallback());

		chatAdapter.setClickListener(new ChatAdapter.ChatClickListener() {

			@Override
			public void onClick(View v) {
				int id = v.getId();

				// Taps on views tagged with a Chat are routed by view id. Taps on views tagged
				// with a MapLocation open the map dialog.
				if (v.getTag() instanceof Chat) {
					Chat chat = (Chat) v.getTag();
					// The photo viewer gets the original and the resized URL and the chat's stored
					// id. Deletions it reports come back as request 4.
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
						// The order detail needs an order number and a first option sequence from
						// the chat's etc. Otherwise the tap does nothing.
						Order order = null;
						try {
							JSONObject je = new JSONObject(chat.etc);
							order = new Order();
							order.parseJson(je);
						} catch (Exception e) {
							e.printStackTrace();
							order = null;
						}
						if (order == null || TextHelper.isEmpty(order.getOrderNo()) || order.getOptions() == null
								|| order.getOptions().get(0) == null
								|| TextHelper.isEmpty(order.getOptions().get(0).getOrdSeq())) {
							return;
						}

						String orderDetailUrl = String.format("https://selleroffice.example/#/escrow/delivery/detail/%s/%s", order.getOrderNo(),
								order.getOptions().get(0).getOrdSeq());
						UrlLauncher.getInstance().openWebUrl(ChatConfig.getContext(), orderDetailUrl);
						ChatConfig.setMemberKey(roomId);
						ChatConfig.setShopKey(partId);
					} else if (id == ViewIds.profile_imageview) {
						// Profile taps need buyerUsn, which seller rooms get from loadRoom.
						if (TextUtils.isEmpty(buyerUsn)) {
							return;
						}

						if (room != null) {
							PageTracker.logEventWithParams("click", "chatroom", "seller",
									PageTracker.toMap("btn_name", room.getDisplayTitle()));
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

		chatListView.setOnScrollListener(listScrollListener);
		setScrollListener(new ScrollListener() {
			@Override
			public void onScrolledNearTop(int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Paging runs only while isScrolling. Near the top it loads more with +1, and near the
				// end with -1.
				if (isScrolling) {
					new LoadMessagesTask().execute(1);
				}
			}

			@Override
			public void onScrolledNearEnd(int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				if (isScrolling) {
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

		// Multiplying by 1.0 sets the platform's default scroll friction explicitly.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			chatListView.setFriction(ViewConfiguration.getScrollFriction() * 1.0f);
		}

		scrollToBottom();
		updateProfileImage();
		updateTitle();
	}

	/**
	 * onLoaded may run off the main thread, so the adapter update, scroll and ack are posted to
	 * it.
	 */
	private class ChatCallback implements ChatAdapter.ChatListCallback {

        @Override
        public void onLoaded(@NonNull final ArrayList chats) {
            AppUtil.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    chatAdapter.setChats(chats);
                    chatAdapter.notifyDataSetChanged();
                    // false with -1 means scroll to the end.
                    scrollToPosition(false, -1);
                    sendLastReadAck();
                    refreshConciergeMessage();
                }
            });
        }
    }


    /**
     * 단계별 작업을 수행한다
     */
    private Boolean runStep(RoomStep step) {
        // roomInfoRequested is read once here and used for MESSAGE. ROOM_INFO and ROOM_INFO_SELLER
        // read the field again when they run.
        Boolean infoRequested = this.roomInfoRequested;
        switch (step) {
            case ROOM_INFO:
                // Reads the field again at this point, so a request already in flight makes this
                // step report false at once.
                requestRoomInfo(this.roomInfoRequested, roomId, stepListener);
                break;

            case SELLER_PREF:
                loadSellerInfo(stepListener);
                break;

            case ROOM_INFO_SELLER:
                requestRoomInfoSeller(this.roomInfoRequested, partId, sellerId, stepListener);
                break;

            case SELLER_OPTION:
                loadSellerOption(stepListener);
                break;

            case HOLIDAY:
                requestHoliday(stepListener);
                break;


            case MESSAGE:
                loadMessages(infoRequested, stepListener);
                break;

            case CREATE:
                // CREATE is the only step whose result is returned. The others report through
                // stepListener.
                return tryCreateRoom();

            default:
                break;
        }

        return Boolean.FALSE;
    }

    private void removeFavorite() {
        // This always calls unfavoriteSeller. On success isFavorite is flipped rather than set.
        showLoading();
        SellerManager.getInstance(getContext()).unfavoriteSeller(sellerId, new SellerManager.BooleanCallback() {
            @Override
            public void onResult(boolean success) {
                if (isUnusable()) {
                    return;
                }

                dismissProgress();

                if (success) {
                    isFavorite = !isFavorite;
                    showToast(ResourceIds.tp_chatfragment_clear_favor);
                    updateFavoriteButton();
                    updateCouponBanner();
                } else {
                    showToast(ResourceIds.tp_chatfragment_clear_favor_fail);
                }
            }
        });
    }

    /**
     * 상담원 채팅인 경우 대화방 생성을 시도한다.
     */
    private boolean tryCreateRoom() {
        // room created by parallel task already
        if (isActive()) {
            // A room loaded by a parallel step needs no creation.
            return false;
        }

        // 상담원 모드가 아니면 방만들지 않는다
        if (!isConciergeUser()) {
            return false;
        }

        if (isUnusable()) {
            return false;
        }

        // The indicator shows for 10 seconds while the room is being created.
        scheduleBotIndicator();

        // 대화방창조 시작한다
        return createRoom();
    }

    /**
     * 대화방 정보를 읽어 화면을 설정한다
     */
    private boolean loadRoom() {
        // Every failure is turned into an exception so the catch leaves roomLoaded false. The
        // finally block refreshes the title, profile, input and product views on both outcomes.
        try {
            // 대화방을 읽는다
            this.room = RoomManager.getInstance(getContext()).getRoom(roomId);
            // Throws on every failed check, so the catch leaves roomLoaded false. The finally
            // block still refreshes the views.
            if (this.room == null) {
                throw new Exception("room is null");
            }

            if (chatAdapter != null) {
                chatAdapter.setRoomId(roomId);
            }

            // 대화방의 성격을 설정한다.
            setPartType(room.part);


            // Operator bot users see the closing notice unless etiquetteShown is set.
            if (isConciergeUser() && !etiquetteShown) {
                showAlert(ResourceIds.tp_chatbot_close, false, true);
            }

            // 구매자 식별자를 설정한다
            buyerId = room.getBuyerId();
            // readArguments sets buyerUsn in buyer rooms; a seller room's buyer is the room's.
            if (ChatConfig.isSellerRoom()) {
                buyerUsn = buyerId;
            }

            // buddy stays empty unless this is a buddy room. createRoom forwards it as is.
            buddy = ""; // 판매자 아이디
            if (isBuddyRoom()) {
                // Buddy rooms fill buddy with the partner id from getSellerId. createRoom passes
                // it to RoomManager.
                buddy = getSellerId();
            }

            // 판매자 정보(멤버)를 설정한다
            setSellerUsn(room.sellerId);

            // 멤버정보를 얻는다
            if (!refreshMembers()){
                // A room without visible members fails, which leaves roomLoaded false and blocks
                // updateChat's database writes.
                throw new Exception("member is 0");
            }
            
            // 상품정보변경시
            if (hasProductChanged()) {
                throw new Exception("invalid product");
            }

            // A room with this flag loads only when it is a buddy room and isRoomBlocked(true) both
            // hold. Otherwise it fails as left.
            if (this.room.hasEnglishFlag() && (!isBuddyRoom() || !isRoomBlocked(true))) {
                throw new Exception("leaved");
            }

            // 성공

            roomLoaded = true;
        } catch (Exception e) {
            roomLoaded = false;
        } finally {
            // UI를 갱신한다
            updateTitle();
            updateProfileImage();
            updateInputButtons();
            updateProductView();
        }

        return roomLoaded;
    }

    /**
     * 대화방 Header에 MEMO를 갱신한다.
     */
    private void loadMemo() {
        // Loads the buyer's memo and friend flag for the header. The text "null" counts as no
        // memo, and "Y" shows the friend badge. Failures are ignored.
        ModuleProvider moduleProvider = new ModuleProvider();
        moduleProvider.getShopApi().getBuyerInfo(buyerId, new ModuleProvider.LogCallback() {
            @Override
            public void info(Object... args) {
                Friend result = (Friend) args[0];
                if (result == null || headerView == null) {
                    return;
                }

                if (!TextUtils.isEmpty(result.memo) && !"null".equals(result.memo)) {
                    headerView.setMemo(result.memo);
                }

                if ("Y".equals(result.isFriend)) {
                    headerView.showFriendBadge();
                }
            }

            @Override
            public void warn(Object... args) {
            }
        });
    }

    private void openWebView(String whoCd, String prodId) {
        // Opens the product page for the given codes in the in-app web view. The result comes back
        // as request 15.
        String url = UrlLauncher.getInstance().buildProductUrl(whoCd, prodId, false);

        Intent intent = new Intent(getActivity(), TalkPlusWebViewActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        intent.putExtra("url", url);
        intent.putExtra("margin", "0%;0%;0%;0%");
        intent.putExtra("transparent", "false");
        intent.putExtra("title", " ");

        startActivityForResult(intent, 15);
    }


    /**
     * 사진파일을 위한 파일이름을 생성한다
     *
     * @return 파일이름
     */
    private String createPhotoFileName() {
        // The default locale and time zone apply. Appending nanoTime keeps two names made within
        // the same millisecond (the photos of one gallery pick) distinct.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
        return "JPEG_" + simpleDateFormat.format(new Date()) + '_' + System.nanoTime() + ".jpeg";
    }

    /**
     * FAQ 목록 템플릿을 만든다.
     */
    private JSONObject buildFaqTemplate(ArrayList<Faq> faqList) {
        // One carousel card whose freedom data holds a single button list for up to five FAQs.
        JSONObject object = new JSONObject();

        JSONObject freedom = new JSONObject();

        JSONObject comp = new JSONObject();
        try {
            comp.put("comp", "list/buttons");
            comp.put("list", buildFaqList(faqList));

            JSONArray data = new JSONArray();
            data.put(comp);

            freedom.put("data", data);
            object.put("freedom", freedom);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }

    private void refreshCartIfOpen() {
        // Refreshes the cart only for operator bot users with the multi keypad open.
        if (!isConciergeUser()) {
            return;
        }

        if (!isKeypadVisible) {
            return;
        }

        CartManager.getInstance().refreshCart();

    }

    // 전화 연결
    private void dialPhone(String phoneNumber) {
        if (!TextUtils.isEmpty(phoneNumber)) {
            // ACTION_DIAL only opens the dialer with the number filled in, so no call permission
            // is needed. An empty number shows a toast instead.
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber));
            startActivity(intent);
        } else {
            showToastMessage(getString(ResourceIds.tp_no_phone_number));
        }
    }

    /**
     * 사진파일주소를 생성한다
     */
    private String getPhotoPath(String filename) {
        // A null or empty name gets a fresh one. The file goes in the public pictures directory,
        // which is used below API 29 (Q).
        if (filename == null || filename.isEmpty()) {
            filename = createPhotoFileName();
        }
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + "/" + filename;
    }

    /**
     * FAQ 버튼을 생성한다
     */
    private JSONObject buildFaqButton(Faq faq) throws JSONException {
        // The texts are escaped for the JSON text. If the result doesn't parse, JSONException
        // propagates to the caller. The button posts the question as the user, then the answer as
        // the seller, then runs delete_message.
        String buf = String.format("{\n" +
                        "                    \"comp\": \"btn/normal_01\",\n" +
                        "                    \"align\": \"left\",\n" +
                        "                    \"padding\": \"12;0;12;0\",\n" +
                        "                    \"bgcolor\": \"#ffffff\",\n" +
                        "                    \"txt\": \"%s\",\n" +
                        "                    \"action\": [\n" +
                        "                      {\n" +
                        "                        \"type\": \"local_message\",\n" +
                        "                        \"value\": {\n" +
                        "                          \"txt\": \"%s\",\n" +
                        "                          \"writer\": \"%s\"\n" +
                        "                        }\n" +
                        "                      },\n" +
                        "                      {\n" +
                        "                        \"type\": \"local_message\",\n" +
                        "                        \"value\": {\n" +
                        "                          \"txt\": \"%s\",\n" +
                        "                          \"writer\": \"%s\"\n" +
                        "                        }\n" +
                        "                      },\n" +
                        "                      {\n" +
                        "                        \"type\": \"delete_message\",\n" +
                        "                        \"value\": {\n" +
                        "                        }\n" +
                        "                      }\n" +
                        "                    ]\n" +
                        "                  }",
                CuxTemplates.jsonText(faq.title),
                CuxTemplates.jsonText(faq.question), ChatConfig.getIdentifier(),
                CuxTemplates.jsonText(faq.content), sellerId);

        return new JSONObject(buf);
    }


    private void loadFilters() {
        ModuleProvider moduleProvider = new ModuleProvider();
        // After the filter API answers, the "filter_value" preference is read and each entry's
        // URL-decoded pattern is stored under its name with ChatConfig.putHeader. checkFilterWords
        // and request 3 match against these.
        moduleProvider.getChatApi().loadMsgFilter(new ModuleProvider.LogCallback() {
            @Override
            public void info(Object... args) {
                if (isUnusable()) {
                    return;
                }
                String result = new PreferenceStore(ChatConfig.getContext()).getString("filter_value", "");

                try {
                    // A bad or empty preference value throws, the catch logs it, and filters
                    // stored so far are kept.
                    JSONArray jsonArray = new JSONArray(result);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject data = jsonArray.getJSONObject(i);
                        ChatConfig.putHeader(data.getString("name"), URLDecoder.decode(data.getString("pattern")));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void warn(Object... args) {
            }
        });
    }




    /**
     * 처리결과를 알리는 Dialog 현시
     */
    private void showAlert(int rid, boolean canceable, final boolean overtime) {
        // Nothing is shown once the fragment is unusable. With overtime true, OK also leaves
        // through canProceed(true).
        if (isUnusable()) {
            return;
        }
        ArrayList<String> msgs = new ArrayList<>();
        msgs.add(TextHelper.getAppString(rid));

        final MessageDialog dialog = MessageDialog.newInstanceWithItems(0,
                msgs, MessageDialog.ContentType.e_third, MessageDialog.DialogType.e_ok, false);

        dialog.setResultListener(new MessageDialog.ResultListener() {
            @Override
            public void onResult(MessageDialog.ClickAction clickAction, MessageDialog.CheckState checkState) {
                dialog.dismiss();
                if (overtime) {
                    canProceed(true);
                }
            }
        });
        dialog.setCancelable(canceable);
        // The dialog is skipped when the state was already saved, where show throws
        // IllegalStateException.
        try {
            dialog.show(getFragmentManager(), "alert");
        } catch (IllegalStateException e) {
        }
    }


    /**
     * Chat message 객체를 만든다.
     *
     * @param sender  보내는 사람 식별자
     * @param content 전송하는 내용
     * @return 메세지 객체
     */
    private Chat createMapChat(String sender, String content, String mapTemplate) {
        Chat chat = new Chat();
        chat.writer = sender;
        chat.partCode = partId;
        chat.room = roomId;
        chat.content = content;
        // 대화 개별식별자
        chat.uuid = CryptoUtil.generateUuid();
        // Always typed MAP, with creation time taken from the session clock. etc carries the map
        // template.
        chat.type = ChatType.getCode(ChatType.MAP);
        chat.createTime = Long.toString(SessionSync.getInstance().getElapsed());
        // Map chats start as SEND_DONE. updateChat shows them locally, and enqueueChat sends them.
        chat.sendState = Chat.SEND_DONE;
        chat.etc = mapTemplate;

        return chat;
    }

    /**
     * FAQ 버튼 목록을 만든다
     */
    private JSONObject buildFaqList(ArrayList<Faq> faqList) throws JSONException {

        // Every FAQ becomes a button, and a JSON error in any one of them propagates to the
        // caller.
        JSONArray buttons = new JSONArray();
        for (Faq faq : faqList) {
            JSONObject button = buildFaqButton(faq);
            buttons.put(button);
        }

        JSONObject property = new JSONObject();
        property.put("vertical-align", "top");

        JSONObject listButtons = new JSONObject();
        listButtons.put("type", "buttons");
        listButtons.put("property", property);
        listButtons.put("data", buttons);

        return listButtons;
    }

    /**
     * QA 리스트를 받아온다
     */
    private void loadFaqs() {
        // No FAQs in seller rooms, for operator bot users, or in rooms in the RT or reserved
        // state.
        if (ChatConfig.isSellerRoom()) {
            return;
        }

        // '고객센터' 채팅이면 FAQ를 표시하지 않는다.
        if (isConciergeUser()) {
            return;
        }

        if (canSendMessage()) {
            return;
        }

        ModuleProvider moduleProvider = new ModuleProvider();
        moduleProvider.getSellerApi().fetchFaqList(sellerId, new ModuleProvider.LogCallback() {
            @Override
            public void info(Object... args) {
                JSONArray jsonArray = (JSONArray) args[0];
                // The list is replaced on each response. Entries that fail to parse are skipped.
                faqs = new ArrayList<>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    Faq faq = new Faq();
                    try {
                        if (faq.fromJson(jsonArray.getJSONObject(i))) {
                            faqs.add(faq);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // The card template is built and may be posted, and the FAQ button is enabled only
                // when at least one FAQ parsed.
                buildTemplateMessage();
                boolean sendable = faqs.size() > 0;

                inputView.setFaq(sendable);

            }

            @Override
            public void warn(Object... args) {
            }
        });
    }

    private void showSellerWarning() {
        ArrayList<String> msgs = new ArrayList<>();
        msgs.add(getString(ResourceIds.tp_direct_seller_warning));

        final MessageDialog dialog = MessageDialog.newInstanceWithItems(0,
                msgs, MessageDialog.ContentType.e_third, MessageDialog.DialogType.e_ok, false);
        dialog.show(getFragmentManager(), "alert");
        dialog.setResultListener(new MessageDialog.ResultListener() {
            @Override
            public void onResult(MessageDialog.ClickAction clickAction, MessageDialog.CheckState checkState) {
                dialog.dismiss();
            }
        });
    }


    /**
     * 대화방을 만든다
     */
    private boolean createRoom() {
        // A creation already in flight is not repeated. The result is true while the room is still
        // not loaded, as for a new request.
        if (creatingRoom) {
            return !isActive();
        }

        // room created by parallel task already
        if (isActive()) {
            return false;
        }

        creatingRoom = true;
        logDebug("createRoom");

        String recentProduct = null;
        // The recent product JSON goes with the request only when the product has an id.
        if(!TextUtils.isEmpty(product.getProductId())) {
            recentProduct = buildRecentProductJson();
        }

        // 대화방창조를 시도한다.
        RoomManager.getInstance(ChatConfig.getContext())
                .createRoom(partId, sellerId, product.getProductId(), getMemberIdsExceptMe(), recentProduct, buddy, new RoomManager.RoomLoadCallback() {
                    @Override
                    public void onFailure() {
                        showToastMessage(TextHelper.getAppString(ResourceIds.tp_fail_room_create));
                        creatingRoom = false;
                    }

                    @Override
                    public void onLoaded(ChatRoom response) {
                        if (isUnusable()) {
                            return;
                        }

                        if (response != null) {
                            logDebug("createRoom - response");
                            setRoomId(response.roomId);
                            loadRoom();

                            // room created now
                            if (isActive()) {
                                // Chats added before the room existed are saved. After 100 ms,
                                // MSG_ADD_MESSAGE flushes enqueueChat with no new chat.
                                chatAdapter.persistSystemChats();

                                handler.sendEmptyMessageDelayed(MSG_ADD_MESSAGE, 100);
                            }

                        } else {
                            showToastMessage(TextHelper.getAppString(ResourceIds.tp_fail_room_create));
                        }

                        // Cleared after any response with a usable fragment, whether or not a room
                        // came back.
                        creatingRoom = false;
                    }
                });

        return true;
    }

    /**
     * 등록된 faq들을 다섯개씩 grouping한다
     */
    private Map<Integer, ArrayList<Faq>> groupFaqs() {
        Map<Integer, ArrayList<Faq>> pageList = new LinkedHashMap<>();
        ArrayList<Faq> pageFaq = new ArrayList<>();

        int page = 0;
        int count = 0;
        for (Faq faq : faqs) {
            pageFaq.add(faq);
            // Example: 12 FAQs fill page 0 and page 1 with five each, and the remaining two go to
            // page 2 below. LinkedHashMap keeps the pages in that order.
            if (++count == 5) {
                pageList.put(page, pageFaq);

                // move to next page
                pageFaq = new ArrayList<>();
                page++;
                count = 0;
            }
        }

        // 나머지페지 남았으면
        if (pageFaq.size() > 0) {
            pageList.put(page, pageFaq);
        }

        return pageList;
    }

    /**
     * 공휴일 정보 요청
     */
    private void requestHoliday(final ResultCallback2 callback) {
        logDebug("requestHoliday");

        ModuleProvider moduleProvider = new ModuleProvider();
        moduleProvider.getShopApi().getHolidayInfo(new ModuleProvider.LogCallback() {
            @Override
            public void info(Object... args) {
                if (isUnusable()) {
                    return;
                }
                logDebug("requestHoliday - response");

                // The response's first value is the holiday flag. The HOLIDAY step reports
                // success.
                holiday = (Boolean) args[0];
                callback.onStepDone(RoomStep.HOLIDAY, true);

            }

            @Override
            public void warn(Object... args) {
                if (isUnusable()) {
                    return;
                }
                callback.onStepDone(RoomStep.HOLIDAY, false);
            }
        });
    }

    /**
     * 주요에티켓 dialog를 현시한다
     * 판매자채팅인 경우에만 표시한다.
     */
    private void showEtiquetteAlert() {
        // Non-seller chats return here without scheduling hideKeyboard.
        if (!isSellerChat()) {
            // The notice is built 100 ms later on the handler, with the seller name. The keyboard
            // is hidden after it is shown.
            return;
        }

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    ArrayList<String> msgs = new ArrayList<>();
                    msgs.add(getResources().getString(ResourceIds.tp_chatfragment_etiquette_alert_1));
                    msgs.add(TextHelper.getAppString(ResourceIds.tp_chatfragment_etiquette_alert_2));
                    msgs.add(TextHelper.getAppString(ResourceIds.tp_chatfragment_etiquette_alert_3));
                    msgs.add(String.format(TextHelper.getAppString(ResourceIds.tp_chatfragment_etiquette_alert_4), getSellerName()));

                    final MessageDialog dialog = MessageDialog.newInstanceWithItems(
                            0,
                            msgs,
                            MessageDialog.ContentType.e_fifth,
                            MessageDialog.DialogType.e_ok, false);
                    dialog.show(getFragmentManager(), "DialogWindow");
                    dialog.setResultListener(new MessageDialog.ResultListener() {
                        @Override
                        public void onResult(MessageDialog.ClickAction clickAction, MessageDialog.CheckState isChecked) {
                            dialog.dismiss();
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
                hideKeyboard();
            }
        }, 100);
    }

    /**
     * uuid에 해당하는 채팅을 로컬에서 삭제하고 목록에서 제거한다
     */
    private boolean deleteChat(String uuid) {
        // An empty uuid changes nothing and returns false.
        if (TextUtils.isEmpty(uuid)) {
            DebugLog.log("uuid is null");
            return false;
        }

        // The chat is marked deleted in the database even when the list does not hold it. Only a
        // removal from the list returns true.
        ChatDatabase.getInstance(ChatConfig.getContext()).markChatDeleted(uuid);

        if (chatAdapter.removeChatByUuid(uuid)) {
            chatAdapter.notifyDataSetChanged();
            return true;
        }

        return false;
    }

    private String buildMapTemplate(String address, String longitude, String latitude) {
        // Example: address "A", longitude "127.0", latitude "37.5" give
        // {"value":{"address":"A","longitude":"127.0","latitude":"37.5"},"type":"map"}. A JSON
        // error gives "".
        try {
            JSONObject template = new JSONObject();
            JSONObject value = new JSONObject();
            value.put("address", address);
            value.put("longitude", longitude);
            value.put("latitude", latitude);
            template.put("value", value);
            template.put("type", "map");
            return template.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }


    /**
     * 판매자 차단
     */
    private void blockSeller() {
        // Blocks the partner found by getSellerId: the buyer in seller rooms, the seller in buyer
        // rooms, or the buddy. Success refreshes the input bars, and failure shows a toast.
        String userId = getSellerId();
        RoomManager.getInstance(getContext()).blockMember(userId, roomId, partId, new RoomManager.RoomLoadCallback() {
            @Override
            public void onFailure() {
                if (isUnusable()) {
                    return;
                }
                showToastMessage(TextHelper.getAppString(ResourceIds.tp_block_fail_result));
            }

            @Override
            public void onLoaded(ChatRoom response) {
                if (isUnusable()) {
                    return;
                }
                updateInputButtons();
            }
        });
    }

    /**
     * FAQ 메세지를 추가한다.
     */
    final void sendFaqMessage(boolean forced) {
        // Without parentheses this reads as (not seller room and seller, buddy or no part) or
        // seller chat.
        if (!ChatConfig.isSellerRoom() && isRoomClosed() || isSellerChat()) {

            if (TextUtils.isEmpty(draftText)) {
                return;
            }

            // forced (the FAQ button or the FAQ socket event) skips the open room and office hours
            // checks. Only an unforced call adds the intro text.
            if (!forced  && isRoomOpen()) {
                return;
            }

            if (!isWithinOfficeHours()) {
                if (!forced) {
                    return;
                }
            }

            // No second card is added while the last chat is already the FAQ card.
            if (!isFaqMessage(chatAdapter.getLastChat())) {
                if (!forced) {
                    sendFaqIntro();
                }

                updateChat(createChatMessage(sellerId, draftText, Chat.SEND_FAILED,"FAQ_Message", ChatType.getCode(ChatType.STRUCTURED_TEMPLATE_FAQ)));
            }
            scrollToBottom();
        }
    }

    /**
     * Multi keypad 검색정보로그를 생성한다
     */
    private String buildSearchLog(String text) {
        // Example: "shoes" gives {"log":{"multi_keypad_search":{"txt":"shoes"}}}, which is sent as
        // the quoted text's etc.
        try {
            JSONObject root = new JSONObject();

            JSONObject search = new JSONObject();
            search.put("txt", text);
            JSONObject log = new JSONObject();
            log.put("multi_keypad_search", search);
            root.put("log", log);

            return root.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }


    /**
     * 판매자 차단해제
     */
    private void unblockSeller() {
        String userId = getSellerId();
        // Unblocks the same partner that blockSeller blocks. Success refreshes the input bars.
        RoomManager.getInstance(ChatConfig.getContext()).unblockMember(userId, roomId, partId, new RoomManager.RoomLoadCallback() {
            @Override
            public void onFailure() {
                if (isUnusable()) {
                    return;
                }
                showToastMessage(TextHelper.getAppString(ResourceIds.tp_unblock_fail_result));
            }

            @Override
            public void onLoaded(ChatRoom response) {
                if (isUnusable()) {
                    return;
                }
                updateInputButtons();
            }
        });
    }


    /**
     * 진행화면을 현시한다.
     */
    private void showLoading() {
        try {
            // One dialog instance is reused, and it is not shown twice while it is visible.
            if (loadingDialog == null) {
                loadingDialog = LoadingDialog.newInstance();
            }

            if (getFragmentManager() != null && !getFragmentManager().isDestroyed()
                    && !loadingDialog.isVisible()) {
                loadingDialog.show(getFragmentManager(), "loading");
            }
        } catch (Exception e) {
            // ignore
        }
    }



    /**
     * 판매자의 대화방키를 얻는다
     *
     * @return 대화방키
     */
    private String getRoomKey() {
        String roomKey = "";

        // An empty seller id gives "" without asking RoomManager.
        if (!TextUtils.isEmpty(sellerId)) {
            roomKey = RoomManager.getInstance(getContext()).findOpenRoomId(sellerId);
        }

        return roomKey;
    }

    /**
     * 주문정보를 JSON 문자열로 만든다
     */
    private String buildOrderJson(Order orderInfo) {
        JSONObject buf = new JSONObject();
        // A failure on any field, including the order list array, returns null instead of partial
        // JSON.
        try {
            buf.put("ord_no", orderInfo.getOrderNo());
            buf.put("ord_date", orderInfo.getOrderDate());
            buf.put("buyer_name", orderInfo.getBuyerName());
            buf.put("prod_id", orderInfo.getProductId());
            buf.put("prod_name", orderInfo.getProductName());
            buf.put("prod_thumb", orderInfo.getProductThumb());
            buf.put("buyer_id", orderInfo.getBuyerId());
            JSONArray arr = new JSONArray(orderInfo.getOrderList());
            buf.put("ord_list", arr);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return buf.toString();
    }

    public static String getCurrentRoomId () {
        // Empty or null stored ids read as "".
        return  TextUtils.isEmpty(lastRoomId) ? "" : lastRoomId;
    }

    private void showLocationShareDialog() {
        // The location comes from the own seller entry in SellerManager, keyed by the own
        // identifier. Without a complete address nothing is shown.
        final SellerInfo sellerInfo = SellerManager.peekInstance().getSeller(ChatConfig.getIdentifier());
        if (sellerInfo == null || !sellerInfo.hasCompleteAddress()) {
            return;
        }

        String template = TextHelper.getAppString(ResourceIds.tp_location_dialog_format);
        final String formatted = String.format(template, sellerInfo.addressText);

        final MessageDialog2 dialog = new MessageDialog2(getContext());
        dialog.setTitleText(TextHelper.getAppString(ResourceIds.tp_app_name_11st));
        dialog.setMessageText(formatted);
        dialog.setPositiveButtonTextRes(ResourceIds.tp_ok);
        dialog.setNegativeButtonTextRes(ResourceIds.tp_cancel);
        dialog.setButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == ViewIds.button_positive) {
                    String tpl = TextHelper.getAppString(ResourceIds.tp_send_location_content_format);
                    String content = String.format(tpl, sellerInfo.addressText);
                    String mapTemplate = buildMapTemplate(sellerInfo.addressText, sellerInfo.addressLon, sellerInfo.addressLat);
                    // Confirming sends a map chat written by the own identifier through
                    // enqueueChat.
                    Chat chat = createMapChat(ChatConfig.getIdentifier(), content, mapTemplate);
                    enqueueChat(chat, false);
                }
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private JSONArray getReceiverIds() {
        JSONArray botKeys = new JSONArray();
        if (room != null) {
            Member member = room.getOperatorMember();
            if(member != null) {
                // The operator's usn is sent as a number. An empty array means no operator member.
                botKeys.put(Long.parseLong(member.usn));
            }
        }
        return botKeys;
    }

    private String buildPostbackPayload(String postbackJson, JSONArray receivers) {
        // Example: title {"a":1} and receivers [5] give {"etc":<postback of
        // {"postback":{"a":1}}>,"receivers":[5]}. Text that is not JSON is caught, and etc is left
        // out.
        JSONObject payload = new JSONObject();
        try {
            JSONObject etc = new JSONObject();
            etc.put("postback", new JSONObject(postbackJson));
            payload.put("etc", new JSONObject(TemplateRegistry.buildPostback(etc)));
            payload.put("receivers", receivers);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return payload.toString();
    }

    private void sendClickLog(String action, String label) {
        // Builds a click event with this fixed tag and the given action and label.
        new TrackingEvent.Builder()
                .setTag("/11talk/chatroom_seller")
                .setAction(action)
                .setLabel(label)
                .setCategory("click")
                .build();
    }

    private void showMessageMenu(Chat chat) {
        final String uuid = chat.uuid;

        Activity activity = getActivity();
        if (activity == null) {
            return;
        }

        ArrayList<String> list = new ArrayList<>();
        list.add(activity.getString(ResourceIds.tp_resend));
        list.add(activity.getString(ResourceIds.tp_delete));

        final MenuListDialogFragment menuDialog = MenuListDialogFragment.newInstance(getResources().getString(ResourceIds.tp_chatfragment_transfer_dlg_title), list);
        menuDialog.show(getFragmentManager(), "MessageTransferDialog");
        menuDialog.setOnMenuItemListener(new MenuListDialogFragment.OnMenuItemListener() {
            @Override
            public void onItemSelected(String message) {
                // Resend deletes the failed chat and sends it again. An image is sent again from
                // its cache file with zero sizes, which ImageProcessThread replaces. Other types
                // are re-enqueued with the same uuid.
                if(message.equals(ChatConfig.getContext().getString(ResourceIds.tp_resend))) {
                    deleteChat(uuid);
                    if(ChatType.fromCode(chat.type).equals(ChatType.IMAGE)) {
                        chat.filePath = ImageUtil.getImageCachePath(chat.filePath);
                        sendImageMessage(chat.filePath, 0, 0);
                    } else {
                        enqueueChat(chat, false);
                    }
                    menuDialog.dismiss();
                } else if(message.equals(ChatConfig.getContext().getString(ResourceIds.tp_delete))) {
                    boolean removed = deleteChat(uuid);
                    if (removed) {
                        // After a delete, an operator bot user's quick replies are rebuilt from
                        // the last stored template.
                        refreshConciergeMessage();
                        showToast(ResourceIds.tp_chatfragment_message_delete_complete);
                    } else {
                        showToast(ResourceIds.tp_chatfragment_message_delete_fail);
                    }
                    menuDialog.dismiss();
                }
            }
        });
    }

    private String buildRecentProductJson() {
        // Builds {"recent_product":{...}} from the current product, or returns null when a field
        // fails.
        JSONObject recentProduct = new JSONObject();
        JSONObject product = new JSONObject();
        try {
            product.put("prod_id", this.product.getProductId());
            product.put("prod_name", this.product.getName());
            product.put("prod_thumb", this.product.getImageUrl());
            product.put("prod_price", this.product.getPrice());
            recentProduct.put("recent_product", product);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return recentProduct.toString();
    }

    /**
     * Loads the room identified by the second argument, which callers pass as the room id. loaded
     * true skips the request and reports false.
     */
    private void requestRoomInfo(Boolean loaded, String operator, final ResultCallback2 callback) {
            if (loaded) {
                callback.onStepDone(RoomStep.ROOM_INFO, false);
                return;
            }

        roomInfoRequested = true;
        RoomManager.getInstance(ChatConfig.getContext()).loadRoom(operator, new RoomManager.RoomLoadCallback() {
            @Override
            public void onLoaded(ChatRoom chatRoom) {
                if (isUnusable()) {
                    return;
                }

                if (chatRoom != null) {
                    // Found rooms are applied and loaded. When the room has no stored version,
                    // local chats are moved to it.
                    applyRoomDetail(chatRoom);
                    if (isRoomUnreadEmpty()) {
                        requestChatsForRoom();
                    }
                }
                callback.onStepDone(RoomStep.ROOM_INFO, chatRoom != null);
            }

            @Override
            public void onFailure() {
                if (isUnusable()) {
                    return;
                }

                // On failure, seller, buddy or no-part rooms and operator bot users fall back to a
                // cached room for this part and seller. Only a failure clears roomInfoRequested.
                if (isRoomClosed() || isConciergeUser()) {
                    ChatRoom cached = RoomManager.getInstance(getContext()).findRoomBySeller(partId, sellerId);
                    if (cached != null) {
                        applyRoomDetail(cached);
                    }
                }
                roomInfoRequested = false;
                callback.onStepDone(RoomStep.ROOM_INFO, false);
            }
        });
    }

    private void resetInputViews() {
        // Opens the multi keypad and resets the text input.
        keypadInputView.show();
        inputView.reset();
    }

    private JSONArray getMemberIdsExceptMe() {
        // null means no receivers: an empty member list, or a part other than buddy or group.
        if (members == null || members.size() == 0) {
            return null;
        }

        if (!isBuddyRoom() && !isGroupRoom()) {
            return null;
        }

        JSONArray receivers = new JSONArray();
        for (Member member : members) {
            // The own identifier is left out, so the list holds only the other members.
            if (member.usn.equals(ChatConfig.getIdentifier())) {
                continue;
            }
            receivers.put(member.usn);
        }
        return receivers;
    }

    private Chat createChatMessage(String writer, String etc, int sendState, String text, String type) {
        Chat lastChat = chatAdapter.getLastChat();
        Chat chat = new Chat();
        chat.writer = writer;
        chat.partCode = partId;
        chat.room = roomId;
        chat.uuid = CryptoUtil.generateUuid();
        chat.content = text;
        // An empty type gives a plain STRUCTURED_TEMPLATE.
        chat.type = TextHelper.isEmpty(type) ? ChatType.getCode(ChatType.STRUCTURED_TEMPLATE) : type;
        // the new message is never stamped earlier than the last one shown
        if (lastChat != null) {
            if (!TextUtils.isEmpty(lastChat.createTime)) {
                long elapsed = SessionSync.getInstance().getElapsed();
                long createTime;

                createTime = Long.parseLong(lastChat.createTime);
                // Example: last chat at 1000 and session time 1000 gives 1001. Session time 1500
                // gives 1500.
                if (elapsed > (createTime + 1)) {
                    chat.createTime = Long.toString(elapsed);
                } else {
                    chat.createTime = Long.toString(createTime + 1);
                }
            } else {
                chat.createTime = Long.toString(SessionSync.getInstance().getElapsed());
            }
        } else {
            chat.createTime = Long.toString(SessionSync.getInstance().getElapsed());
        }
        chat.sendState = sendState;
        // ackFlag 1 and pushFlag "N" are set on every local template built here.
        chat.ackFlag = 1;
        chat.etc = etc;
        chat.pushFlag = "N";

        return chat;
    }

    /**
     * Same flow as requestRoomInfo, but the room is looked up by part and seller, and the result
     * is reported as ROOM_INFO_SELLER.
     */
    private void requestRoomInfoSeller(Boolean loaded, String partId, String sellerId, final ResultCallback2 callback) {
        if (loaded) {
            callback.onStepDone(RoomStep.ROOM_INFO_SELLER, false);
            return;
        }

        roomInfoRequested = true;
        RoomManager.getInstance(ChatConfig.getContext()).loadRoomByKey(partId, sellerId, new RoomManager.RoomLoadCallback() {
            @Override
            public void onLoaded(ChatRoom chatRoom) {
                if (isUnusable()) {
                    return;
                }

                if (chatRoom != null) {
                    applyRoomDetail(chatRoom);
                    if (isRoomUnreadEmpty()) {
                        requestChatsForRoom();
                    }
                }
                callback.onStepDone(RoomStep.ROOM_INFO_SELLER, chatRoom != null);
            }

            @Override
            public void onFailure() {
                if (isUnusable()) {
                    return;
                }

                if (isRoomClosed() || isConciergeUser()) {
                    ChatRoom cached = RoomManager.getInstance(getContext()).findRoomBySeller(ChatRoomFragment.this.partId, ChatRoomFragment.this.sellerId);
                    if (cached != null) {
                        applyRoomDetail(cached);
                    }
                }
                roomInfoRequested = false;
                callback.onStepDone(RoomStep.ROOM_INFO_SELLER, false);
            }
        });
    }

    private void showNetworkError() {
        // The network banner is added on the handler once the disconnect timer fires.
        // setNetworkState removes the first banner on reconnect.
        bannerView.addBanner(getContext().getString(ResourceIds.tp_network_error_in_chatroom), ChatBannerView.BannerType.network);
    }

    private String getSellerId() {
        String chatId = "";
        // Operator or no-part rooms use the other side's id: the buyer in seller rooms, the seller
        // otherwise. Buddy rooms use the first visible member, or buddy before the room is loaded.
        // Any other part gives "".
        if (ChatConfig.isOperatorOrNone(partId)) {
            if (ChatConfig.isSellerRoom()) {
                chatId = buyerUsn;
            } else {
                chatId = sellerId;
            }
        } else {
            if (isBuddyRoom()) {
                if (room == null) {
                    return buddy;
                }
                ArrayList<Member> vm = room.getVisibleMembers();
                if (vm.size() > 0) {
                    chatId = vm.get(0).usn;
                }
            }
        }

        return TextUtils.isEmpty(chatId) ? "" : chatId;
    }

    private Chat createTextMessage(String writer, String text, final Integer sendState) {
        Chat lastChat = chatAdapter.getLastChat();
        Chat chat = new Chat();
        chat.writer = writer;
        chat.partCode = partId;
        chat.room = roomId;
        chat.content = text;
        chat.uuid = CryptoUtil.generateUuid();
        chat.type = ChatType.getCode(ChatType.TEXT);
        // Uses the same timing rule as createChatMessage, so a local text is never stamped before
        // the last chat shown.
        if (lastChat != null) {

            if (!TextUtils.isEmpty(lastChat.createTime)) {
                long elapsed = SessionSync.getInstance().getElapsed();
                long createTime;

                createTime = Long.parseLong(lastChat.createTime);
                if (elapsed > (createTime + 1)) {
                    chat.createTime = Long.toString(elapsed);
                } else {
                    chat.createTime = Long.toString(createTime + 1);
                }

            } else {
                chat.createTime = Long.toString(SessionSync.getInstance().getElapsed());
            }
        } else {
            chat.createTime = Long.toString(SessionSync.getInstance().getElapsed());
        }
        chat.sendState = sendState;
        return chat;
    }

    private void setAlarm(String roomId, final boolean isSetAlarm, final ImageButton alarm) {
        ModuleProvider.LogCallback callback = new ModuleProvider.LogCallback() {
            @Override
            public void info(Object... objects) {
                // The icon follows the requested state after success, and the room is reloaded so
                // the room flags update. Failure only shows a toast.
                if(isSetAlarm) {
                    showToastMessage(TextHelper.getAppString(ResourceIds.tp_alarm_result));
                    alarm.setImageResource(DrawableRes2.tp_ic_alert_on_selector);
                } else {
                    showToastMessage(TextHelper.getAppString(ResourceIds.tp_alarm_remove_result));
                    alarm.setImageResource(DrawableRes2.tp_ic_alert_off_selector);
                }
                loadRoom();
            }

            @Override
            public void warn(Object... objects) {
                showToastMessage(TextHelper.getAppString(ResourceIds.tp_alarm_fail_result));
            }
        };

       if(isSetAlarm) {
           new ModuleProvider().getRoomApi().enableAlarm(roomId, callback);
       } else {
           new ModuleProvider().getRoomApi().disableAlarm(roomId, callback);
       }
    }

    private void showFirstChatDialog() {
        if (ChatConfig.isSellerRoom()) {
            return;
        }

        if (isUnusable()) {
            return;
        }
        try {
            PreferenceStore pref = new PreferenceStore(getContext());
            String filterData = pref.getString("filter_value", "");
            // The notice shows only while no message filters are stored, which is before the first
            // loadFilters response.
            if (!TextUtils.isEmpty(filterData)) {
                return;
            }

            final ArrayList<String> msg = new ArrayList<String>();
            msg.add(getResources().getString(ResourceIds.tp_firstchat_dlg_1));
            msg.add(getResources().getString(ResourceIds.tp_firstchat_dlg_2));
            msg.add(getResources().getString(ResourceIds.tp_firstchat_dlg_3));
            final MessageDialog dialog = MessageDialog.newInstanceWithItems(DrawableRes2.tp_ic_error, msg, MessageDialog.ContentType.e_first, MessageDialog.DialogType.e_ok, false);
            dialog.setResultListener(new MessageDialog.ResultListener() {
                @Override
                public void onResult(MessageDialog.ClickAction clickAction, MessageDialog.CheckState checkState) {
                    dialog.dismiss();
                }
            });
            dialog.show(getFragmentManager(), "InfoDialog");
        } catch (Exception e) {
        }
    }

    private void fetchSellerInfo() {
        SellerManager.peekInstance().fetchSeller(sellerId, buyerUsn, new SellerManager.SellerCallback() {
            @Override
            public void onResult(SellerInfo seller) {
                if (isUnusable()) {
                    return;
                }
                if (seller == null) {
                    return;
                }
                // The fetched seller fills the fields and the panel. Passing FALSE, FALSE then
                // refreshes the seller info and title without animating.
                applySellerInfo(seller);
                bindSellerInfo();
                updateLayoutState(Boolean.FALSE, Boolean.FALSE);
            }
        });
    }

    private void showContentView() {
        contentView.setVisibility(View.VISIBLE);
    }

    public Boolean canProceed(boolean isNeedBack) {
        // With isNeedBack true every check below still runs its hide call, because each one is
        // evaluated before the flag. The open panels are closed, and then onBackClick leaves.
        if(isRtl() && !isNeedBack) {
            return false;
        }

        // Without isNeedBack, closing the profile panel or the attach panel consumes the call and
        // returns false. true means nothing was left to close.
        if(hideProfileView() && !isNeedBack) {
            return false;
        }

        if(hideAttachView() && !isNeedBack) {
            return false;
        }

        if(isNeedBack) {
            callback.onBackClick();
        }
        return true;
    }

    public void setNetworkState(Boolean connected) {
        // A repeated state does nothing.
        if(networkConnected == connected) return;
        if(isUnusable()) return;

        if(connected == false) {
            // A disconnect shows the banner only after 1 second, so a reconnect within that second
            // cancels the timer and no banner appears.
            TimerRegistry.TimerEntry object  = timerManager.schedule("#NetworkErrorTimer#", new TimerTask() {
                @Override
                public void run() {
                    Message msg = handler.obtainMessage();
                    msg.what = MSG_SHOW_NETWORK_ERROR_MESSAGE;
                    handler.sendMessage(msg);
                }
            });

            object.getTimer().schedule(object.getTask(), 1000);
        } else {
            timerManager.cancel("#NetworkErrorTimer#");
            bannerView.removeFirstBanner();

            // On reconnect, after the session sync, apiRequested is cleared so onReconnected can
            // run the room-info chain again.
            SessionSync.getInstance().checkAndRun(new SessionSync.Callback() {
                @Override
                public void onDone() {
                    apiRequested = false;
                    onReconnected();
                }
            });
        }
        networkConnected = connected;
    }

    public void handleSocketMessage(String uuid, JSONObject event) {
        if (event == null) {
            return;
        }
        JSONObject value = null;
        try {
            // Socket actions look like {"Type":..., "Value":{...}}. A missing key throws
            // JSONException, which is logged.
            String action = event.getString("Type");
            ActionType type = ActionType.fromValue(action);

            value = event.getJSONObject("Value");
            DebugLog.log(action + ": uuid: " + uuid + ", value: " + value.toString());

            Chat chat = ChatDatabase.getDefault().getChatByUuid(uuid);
            // Coupon, friend, phone and confirm actions on the own messages only show the office
            // notice and stop.
            if(chat != null && chat.getWriter().equals(ChatConfig.getIdentifier())) {
                switch (type) {
                    case ELEVEN_DOWN_LOAD_COUPON:
                    case ADD_FRIEND:
                    case TEL:
                    case REQUEST_CONFIRM_API:
                        showAlert(ResourceIds.tp_alert_no_working_seller_office, false, false);
                        return;
                }
            }

            switch (type) {
                case INSERT_TEXT_MESSAGE:
                    String writer = value.getString("writer");
                    String title = value.has("title") ? value.getString("title") : "";
                    String text = value.has("text") ? value.getString("text") : "";
                    // Title and text become separate local seller messages. Empty ones are
                    // skipped.
                    sendSystemMessage(writer, title);
                    sendSystemMessage(writer, text);
                    break;
                case DELETE_MESSAGE:
                    deleteChat(value.has("uuid") ? value.getString("uuid") : "");
                    break;
                case ELEVEN_INSERT_FAQ_MESSAGE:
                    sendFaqMessage(true);
                    break;
                case ELEVEN_SHOW_FAQ:
                    if (value.has("show") && "n".equals(value.getString("show"))) {
                        quickReplies.hide();
                    }
                    break;
                case RELAY_APP_URL: {
                    String url = value.getString("mobile");
                    Intent intent = new Intent(getActivity(), TalkPlusWebViewActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("url", url);
                    intent.putExtra("margin", "0%;0%;0%;0%");
                    intent.putExtra("transparent", "false");
                    intent.putExtra("roomId", roomId);
                    intent.putExtra("title", " ");
                    startActivityForResult(intent, 8);
                    // The web page result comes back as request 8. The slide transition runs after
                    // the start.
                    getActivity().overridePendingTransition(AnimationIds.slide_in_right_to_left, AnimationIds.slide_out_left_to_right);
                } break;
                default:
                    // Any other action shows the unsupported notice.
                    showUnsupportedDialog();
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void showToast(int id) {
        PermissionDialogs.showToastResId(getContext(), id);
    }

    public void onRoomInfoReady(Boolean hasReturnSpecSnapshot) {
        // Unless the snapshot flag is set, the list moves to the read marker (or to the end for
        // -1), and the last read uuid is acked.
        scrollToPosition(hasReturnSpecSnapshot, chatAdapter.getReadMarkerIndex());
        sendLastReadAck();
    }

    public void showToastMessage(String message) {
        PermissionDialogs.showToast(getContext(), message);
    }


    public void onReconnected() {
        // The theme is reloaded on every reconnect. The room-info chain reruns for everyone except
        // operator bot users.
        loadSellerTheme();

        if(!isConciergeUser()) {
            refreshRoomInfo();
        }
    }

    public void showChat(final Chat chat) {
        if(chat == null) return;

        // Chats for another room, as isMatchingRoom sees it, are ignored.
        if (!isMatchingRoom(chat.room)) {
            return;
        }

        // Setting templates change state instead of adding a row, and they run on the main thread
        // through handleChatStatus.
        if(ChatType.isSettingTemplate(chat.type)) {
            AppUtil.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    handleChatStatus(chat);
                }
            });
            return;
        }
        quickReplies.hide();

        // Any pending timer, such as the bot indicator, is cancelled because a chat has arrived.
        if (hasPendingTimers()) {
            hideBotIndicator();
        }

        // For structured UI chats, the read status update and insertion wait until hideKeyboardThen
        // calls back, while the invite handling below runs at once.
        if (ChatType.isInStructuredUi(chat.type)) {
            chat.checked = true;
            addOrUpdateChat(chat);
            hideKeyboardThen(new KeyboardVisibilityDetector.KeyboardListener() {
                @Override
                public void onVisibilityChanged(boolean visible) {
                    updateReadStatus(chat, false);
                    handleNewChat(chat);
                }
            });

        } else {
            addOrUpdateChat(chat);
            updateReadStatus(chat, false);
            handleNewChat(chat);
        }

        handleInviteMessage(chat);

    }

    void updateChat(Chat chat) {
        // Local chats are stored only once the room is loaded. They are always added to the list.
        if (isActive()) {
            ChatDatabase.getInstance(getContext()).upsertChat(chat);
        }

        chatAdapter.addChat(chat, Boolean.TRUE);
    }

    public void removeChatMessage(String data) {
        if (data == null) {
            return;
        }
        String roomId;
        String uuid;
        try {
            // Expects {"content": uuid, "room": room id}. The stored chat replaces its row when
            // this is the current room.
            JSONObject json = new JSONObject(data);
            uuid = json.getString("content");
            roomId = json.getString("room");
        } catch (JSONException e) {
            return;
        }

        if (isMatchingRoom(roomId)) {
            Chat chat = ChatDatabase.getInstance(getContext()).getChatByUuid(uuid);
            if (chat != null) {
                chatAdapter.updateChat(chat);
            }
        }
    }

    public void handleTyping(String key, Boolean isOn, String cmd) {
        String action;
        int time;

        if (TextUtils.isEmpty(key))
            return;

        try {
            JSONObject op = new JSONObject(cmd);

            // Defaults: action "on" and 10 seconds. Any other action hides the bot indicator at
            // once.
            action = op.has("action") ? op.getString("action") : "on";
            time = op.has("time") ? op.getInt("time") : 10;
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }

        if(!"on".equals(action)) {
            hideBotIndicator();
            return;
        }

        // Example: key "R1:x" splits into two parts, and the first must equal roomId. Keys without
        // exactly one ":" are ignored.
        String[] ids = key.split(":");
        if (ids.length == 2) {
            if(!ids[0].equals(roomId))
                return;

            if(isOn) {
                final int seconds = time;
                // Typing on and off are queued in order, so a quick on then off ends hidden.
                eventQueue.enqueue(new Runnable() {
                    @Override
                    public void run() {
                        scheduleBotIndicatorDelay(seconds * 1000);
                    }
                }, "typing");
            } else {
                eventQueue.enqueue(new Runnable() {
                    @Override
                    public void run() {
                        hideBotIndicator();
                    }
                }, "removetyping");
            }
        }
    }

    public void markUnsent(String uuid) {
        // The unacked message shows its fail button; the list is redrawn only when it is in the list.
        if (chatAdapter.markUnsent(uuid)) {
            chatAdapter.notifyDataSetChanged();
        }
    }

    public boolean isActive() {
        return roomLoaded;
    }

    public boolean isRoomOpen() {
        // Open means a room is loaded and isEnglishRoom is false for it.
        return room != null && !room.isEnglishRoom();
    }

    public void setScrollListener(ScrollListener listener) {
        this.scrollListener = listener;
    }

    @Override
    public void onInputEvent(MessageInputView.InputAction2 action, Object... params) {
        if(action == MessageInputView.InputAction2.SEND) {
            String text = (String) params[0];
            if (TextUtils.isEmpty(text)) return;

            // Seller, buddy or no-part rooms check the text against the filters before sending.
            if (ChatConfig.isSellerBuddyOrNone(partId)) {
                if (!checkFilterWords(text))
                    return;
            }

            hideBotIndicator();

            // Without members nothing is sent, and a toast explains why.
            if(!hasMembers()) {
                showToast(ResourceIds.tp_room_fragment_layout_empty_list);
                return;
            }

            sendClickLog("message_input", "send");
            EmoticonHelper helper = EmoticonHelper.getInstance(ChatConfig.getContext());
            // The text is split into pieces with the 500 limit passed to EmoticonHelper, and each
            // piece is sent as its own message.
            List<String> result = helper.splitKeepingEmoticons(text, 500);
            for(String s : result) {
                // The "*#talkplus" command opens the version dialog and stops the loop. Pieces
                // before it are already sent.
                if(s.equals("*#talkplus")) {
                    showVersionDialog();
                    break;
                }
                sendTextMessage(s);
            }
        } else if(action == MessageInputView.InputAction2.EMOTICON) {
            sendClickLog("message_input", "emoticon");
            showAttachMenu(AttachView.AttachType.emoticon);
        } else if(action == MessageInputView.InputAction2.ATTACH) {
            sendClickLog("message_input", "chatplus");
            showAttachMenu(AttachView.AttachType.menu);
        } else if(action == MessageInputView.InputAction2.UNBLOCK) {
            unblockSeller();
        } else if(action == MessageInputView.InputAction2.EXIT_ROOM) {
            showExitDialog();
        } else if(action == MessageInputView.InputAction2.FAQ) {
            sendFaqMessage(true);
        } else if(action == MessageInputView.InputAction2.TOUCH_INPUT) {
            hideAttachView();
        } else if(action == MessageInputView.InputAction2.HIDE_FAQ) {

        } else if(action == MessageInputView.InputAction2.SEND_TYPING) {

        } else if(action == MessageInputView.InputAction2.KEYBOARD_CLOSE) {
            if(isAttachVisible()) {
                hideAttachView();
            } else {
                hideKeyboard();
            }
        } else if(action == MessageInputView.InputAction2.SEARCH) {
            hideAttachView();
            resetInputViews();
        } else if(action == MessageInputView.InputAction2.NEW_CHAT) {

            // Same flow as the new_bot attach item: a requested room sends the text, and otherwise
            // the user confirms ending the operator session.
            if(room != null && room.isRequested()) {
                sendTextMessage(TextHelper.getAppString(ResourceIds.tp_new_bot));
            } else {
                ArrayList<String> dialog_desciption = new ArrayList<>();
                dialog_desciption.add(TextHelper.getAppString(ResourceIds.tp_warning_finish_operator));
                final MessageDialog dialog = MessageDialog.newInstanceWithItems(-1, dialog_desciption, MessageDialog.ContentType.e_third, MessageDialog.DialogType.e_okcancel, false);
                dialog.setResultListener(new MessageDialog.ResultListener() {
                    @Override
                    public void onResult(MessageDialog.ClickAction action, MessageDialog.CheckState state) {
                        if (action == MessageDialog.ClickAction.e_click_ok) {
                            RoomManager.getInstance(ChatConfig.getContext()).requestExit("C", roomId, "continue", null);
                            scheduleBotIndicator();
                        }
                        dialog.dismiss();
                    }
                });
                dialog.show(getFragmentManager(), "new_bot_dlg");
            }
        }

    }

    @Override
    public void onAction(ActionDispatcher.ActionType actionType, Object params, String viewId) {
        switch (actionType) {
            case postback:
            case postback_input: {
                if (params instanceof JSONObject) {
                    JSONObject postback = (JSONObject) params;
                    String buttonValue;
                    try {
                        // The button text becomes the message content, so an empty text sends a
                        // hidden setting template.
                        buttonValue = postback.has("txt") ?
                                postback.getString("txt") : "";
                    } catch (JSONException e) {
                        buttonValue = "";
                    }
                    inputView.reset();
                    if (actionType == ActionDispatcher.ActionType.postback_input) {
                        sendTemplateMessage(TemplateRegistry.buildPostbackInput(postback), buttonValue, "");
                    } else {
                        sendTemplateMessage(TemplateRegistry.buildPostback(postback), buttonValue, "");
                    }
                }
            }
            break;

            case send_message: {
                // Outside office hours the etiquette notice is shown instead of sending.
                if(!isWithinOfficeHours()) {
                    showEtiquetteAlert();
                    return;
                }

                try {
                    JSONObject json = (JSONObject) params;
                    if (json.has("value"))
                        json = json.getJSONObject("value");
                    // Templates with "c_info" start the concierge waiting flow with that category
                    // code. Others send their "txt" as plain text.
                    if (json.has("c_info")) {
                        int cInfo = json.has("c_info") ? Integer.parseInt(json.getString("c_info")) : -1;
                        String wText = json.has("txt") ? json.getString("txt") : "";
                        String cName = json.has("category_name") ? json.getString("category_name") : "";
                        String uuid = json.has("uuid") ? json.getString("uuid") : "";
                        sendConciergeWaiting(uuid, wText, cInfo, cName);
                    } else {
                        String text = json.has("txt") ? json.getString("txt") : "";
                        if (!TextUtils.isEmpty(text)) {
                            inputView.reset();
                            sendTextMessage(text);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            break;

            case send_message_new: {
                try {
                    JSONObject json = (JSONObject) params;
                    String text = json.has("txt") ? json.getString("txt") : "";
                    inputView.reset();
                    if(!TextUtils.isEmpty(text)) {
                        sendTextMessage(text);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            break;

            case web_url: {
                if (params instanceof JSONObject) {
                    JSONObject json = (JSONObject) params;
                    Intent intent = new Intent(getActivity(), TalkPlusWebViewActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                    try {
                        if (json.has("value"))
                            json = json.getJSONObject("value");
                        intent.putExtra("url", json.getString("url"));
                        // Default margins are "0%;0%;0%;0%". The title bar can be a string or an
                        // object with "text".
                        intent.putExtra("margin", json.has("margin") ? json.getString("margin") : "0%;0%;0%;0%");
                        intent.putExtra("transparent", "false");
                        intent.putExtra("roomId", roomId);
                        String titleBar = "";
                        if (json.has("titlebar")) {
                            Object object = json.get("titlebar");
                            if (object instanceof String) {
                                titleBar = (String) object;
                            } else if (object instanceof JSONObject) {
                                JSONObject titleBarSelector = (JSONObject) object;
                                if (titleBarSelector.has("text")) {
                                    titleBar = titleBarSelector.getString("text");
                                }
                            }
                        }

                        if (!TextUtils.isEmpty(titleBar)) {
                            intent.putExtra("title", titleBar);
                        }

                        // Callbacks are passed on as a JSON array string. The slide transition
                        // runs only with a title.
                        JSONArray callbacks = json.has("callback") ? json.getJSONArray("callback") : new JSONArray();
                        intent.putExtra("callback", callbacks.toString());
                        startActivityForResult(intent, 8);
                        if (!TextUtils.isEmpty(titleBar)) {
                            getActivity().overridePendingTransition(AnimationIds.slide_in_right_to_left, AnimationIds.slide_out_left_to_right);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            break;

            case delete_message: {
                if (params instanceof JSONObject) {
                    JSONObject json = (JSONObject) params;

                    try {
                        String uuid = json.has("uuid") ? json.getString("uuid") : "";
                        deleteChat(uuid);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            break;

            case typing: {
                if (params instanceof JSONObject) {
                    try {
                        JSONObject data = (JSONObject) params;
                        String action = data.has("action") ? data.getString("action") : "on";
                        // Only "on" schedules the 10 second bot indicator.
                        boolean isTyping = action.equals("on");
                        if(isTyping) {
                            scheduleBotIndicator();
                            return;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            break;

            case local_message: {
                JSONObject data = (JSONObject)params;
                try {
                    String writer = ChatConfig.getIdentifier();
                    // A "position" of "l" writes the message as the partner (getSellerId).
                    // Otherwise it is written as the own identifier.
                    if (data.has("position") && data.getString("position").equals("l"))
                        writer = getSellerId();
                    String title = data.has("title") ? data.getString("title") : "";
                    String use = data.has("txt") ? data.getString("txt") : "";

                    sendSystemMessage(writer, title);
                    sendSystemMessage(writer, use);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            break;

            case local_message_new:{
                try {
                    JSONObject data = (JSONObject)params;
                    // The writer defaults to the seller when the template gives none.
                    String writer = data.has("writer") ? data.getString("writer") : sellerId;
                    String text = data.has("txt") ? data.getString("txt") : "";
                    sendSystemMessage(writer, text);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            break;

            case product_detail: {
                openOrderFromJson((JSONObject) params);
            }
            break;

            case internal_grade: {
                try {
                    JSONObject jsonObject = (JSONObject) params;
                    // A non-empty grade goes to submitFaqAnswer, which reloads the room on
                    // success.
                    String grade = jsonObject.has("grade") ? jsonObject.getString("grade") : "";
                    if (!TextUtils.isEmpty(grade)) {
                        submitFaqAnswer(grade);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            break;

            case clip_board: {
                if (params == null)
                    return;

                try {
                    JSONObject json = (JSONObject) params;
                    // Only input.clipboard text is offered for copying.
                    JSONObject input = json.has("input") ? json.getJSONObject("input") : null;
                    if (input == null)
                        return;

                    String copyText = "";
                    copyText = input.has("clipboard") ? input.getString("clipboard") : "";
                    if (TextUtils.isEmpty(copyText))
                        return;
                    final String clip = copyText;
                    ArrayList<String> items = new ArrayList<>();
                    items.add(getString(ResourceIds.tp_copy));
                    final MenuListDialogFragment menu = MenuListDialogFragment.newInstance(getResources().getString(ResourceIds.tp_chatfragment_message_text), items);
                    menu.setOnMenuItemListener(new MenuListDialogFragment.OnMenuItemListener() {
                        @Override
                        @SuppressLint("NewApi")
                        public void onItemSelected(String item) {
                            if (item.equals(getString(ResourceIds.tp_copy))) {
                                ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService("clipboard");
                                // Before Honeycomb the older clipboard setText is used.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                                    ClipData clipData = ClipData.newPlainText(null, clip);
                                    clipboard.setPrimaryClip(clipData);
                                } else {
                                    clipboard.setText(clip);
                                }
                            }
                            menu.dismiss();
                        }
                    });
                    menu.show(getFragmentManager(), "menu");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            break;

            case viewer: {
                try {
                    JSONObject json = (JSONObject) params;
                    String mediaType = json.has("type") ? json.getString("type") : "";
                    String url = json.getString("url");
                    String uuid = json.getString("uuid");

                    // Images open the image viewer only when the chat is stored. Videos play in
                    // the popup, and seeking is allowed unless seek_enable is not "Y".
                    if (mediaType.equalsIgnoreCase("image")) {
                        ChatDatabase chatDatabase = ChatDatabase.getDefault();
                        Chat chat = chatDatabase.getChatByUuid(uuid);
                        if (chat != null) {
                            Intent intent = new Intent(getContext(), TPImageViewerActivity.class);
                            intent.putExtra("image_url", url);
                            intent.putExtra("chat", chat);
                            startActivity(intent);
                        }
                    } else if (mediaType.equals("video")) {
                        JSONObject property = json.has("property") ? json.getJSONObject("property") : new JSONObject();
                        String seekEnable = property.has("seek_enable") ? property.getString("seek_enable") : "Y";
                        JSONObject callback = json.has("callback") ? json.getJSONObject("callback") : new JSONObject();
                        setupVideo(url, seekEnable.equals("Y"), callback);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            break;

            case tel: {
                try {
                    JSONObject json = (JSONObject) params;
                    String number = json.has("number") ? json.getString("number") : "";
                    // Dashes are removed before dialing: "12-34" becomes "1234".
                    dialPhone(number.replace("-", ""));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            break;

            case multi_keypad: {
                // Opens the multi keypad and resets the input.
                resetInputViews();

            }
            break;

            default:
                break;
        }
    }

    public void setFetching(boolean fetching) {
        this.isFetching = fetching;

        // Ending the fetching state also resets lastMessageTime.
        if (!isFetching) {
            lastMessageTime = 0L;
        }
    }

    @SuppressLint("RtlHardcoded")
    public Boolean isRtl() {
        // Always false, so canProceed never stops at its first check.
        return false;
    }

    @Override
    public void onEvent(Object... args) {
        int event = (Integer) args[0];

        // Codes 8, 1, 2 and 10 go through eventQueue, so they run in queued order under their
        // tag. Every other code runs at once on the calling thread.
        switch (event) {
            case 3:
                // "login_complete" and "true" mean online. Any other value, including "false",
                // means offline.
                String result = (String) args[2];
                if (result.equals("false")) {
                    setNetworkState(false);
                } else {
                    setNetworkState(result.equals("login_complete") || result.equals("true"));
                }
                break;
            case 8:
                // Event 8 copies the unread count onto the matching chat in the list.
                final Chat fakeMessage = (Chat) args[1];
                eventQueue.enqueue(new Runnable() {
                    @Override
                    public void run() {
                        updateChatItem(fakeMessage);
                    }
                }, "Fake");
                break;
            case 1:
                final Chat recvMessage = (Chat) args[1];
                eventQueue.enqueue(new Runnable() {
                    @Override
                    public void run() {
                        showChat(recvMessage);
                    }
                }, ChatType.isSettingTemplate(recvMessage.type) ? "setting" : "chat");
                break;
            case 2:
                final Chat ackMessage = (Chat) args[1];
                eventQueue.enqueue(new Runnable() {
                    @Override
                    public void run() {
                        // Event 2 is a send ack, handled by saveChat.
                        saveChat(ackMessage);
                    }
                }, "Ack");
                break;
            case 10:
                final String newKey = (String) args[1];
                eventQueue.enqueue(new Runnable() {
                    @Override
                    public void run() {
                        removeChatMessage(newKey);
                    }
                }, "newAck");
                break;
            case 100:
                String unsentUuid = (String) args[1];
                // Event 100 shows the fail button on an unacked message.
                markUnsent(unsentUuid);
                break;
            case 4:
                handleTyping((String) args[1], (Boolean) args[2], (String) args[3]);
                break;
            case 5:
            case 6:
                // Events 5 and 6 carry block or delete control messages.
                handleControlMessage((String) args[1]);
                break;
            case 11:
                String roomid = (String) args[1];
                if (roomid.equals(roomId)) {
                    // Event 11 reloads this room and may add the rating card.
                    loadRoom();
                    sendRatingTemplate();
                }
                break;
            case 12:
                // Event 12 without a uuid redraws the whole list, and with one redraws that chat.
                if (args.length < 2) {
                    chatAdapter.notifyDataSetChanged();
                } else {
                    String uid = (String) args[1];
                    markChatRead(uid);
                }
                break;
            case 213:
            case 214:
                String roomCode = (String) args[1];
                // Only room code "B" reloads the room for events 213 and 214.
                if (roomCode.equals("B")) {
                    loadRoom();
                }
                break;
            case 210:
                loadRoom();
                break;
            case 212:
                // This room was left (showExitDialog); the screen closes as the back button does,
                // once this dispatch is over (listeners must not change while the EventBus fires).
                if (roomId.equals(args[1])) {
                    AppUtil.runOnMainThreadDelayed(new Runnable() {
                        @Override
                        public void run() {
                            canProceed(true);
                        }
                    }, 0L);
                }
                break;
            case 201:
            case 209:
                // Reconnect events clear apiRequested so the room-info chain can run again.
                apiRequested = false;
                onReconnected();
                break;
            case 13:
                if (args.length < 2)
                    break;

                if (!(args[1] instanceof String))
                    break;

                String deliveryMessage = (String) args[1];
                getTipHelper().showDeliveryMessage(deliveryMessage);

                // The popup sits 10 dp above the list's top left, spans the width and fades out
                // after 3500 ms.
                Point offset = DimenUtils.getLocationPoint(chatListView);
                offset.y -= DimenUtils.dpToPx(10);

                PopupBuilder builder = getTipHelper();
                builder.setAnchor(getActivity().getWindow().getDecorView());
                builder.setGravity(Gravity.TOP | Gravity.LEFT);
                builder.setSide(PopupBuilder.Side.top);
                builder.setFocusable(false);
                builder.setOffset(offset);
                builder.setMatchWidth(true);
                builder.setAnimationStyle(StyleRes.TPFadeAnimation);
                builder.setAutoDismissDelay(3500);

                builder.show();

                break;
            case 14:
                getTipHelper().dismiss();
                break;
            case 227:
                onRoomStateChanged();
                break;
            case 226:
                // Event 226 tears the screen down early. onDestroyView then skips the teardown
                // because initialized is set.
                initState();

                break;
            case 222:
                if (args.length > 1) {
                    String productCode = (String) args[1];

                    // The product code is sent as the postback of a purchase message to the
                    // operator.
                    sendPurchaseMessage(productCode, "", getReceiverIds());
                }
                break;
            case 17:
                if (args.length == 2) {
                    String message = (String) args[1];

                    // Alerts are shown for any message except the empty cart text.
                    if (message.equals(TextHelper.getAppString(ResourceIds.tp_error_empty_cart)) == false) {
                        PermissionDialogs.showAlert(message, getFragmentManager());
                    }
                }
                break;
            case 16:
                JSONObject obj = (JSONObject) args[1];
                handlePayload(obj);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each picked image is copied, to the cache from API 29 (Q) and to the pictures directory
        // below. ImageProcessThread deletes the file it compresses, so the copy keeps the user's
        // original.
        if (requestCode == 1 && resultCode == 200) {
            ArrayList<MediaItem> galleries = AlbumManager.getCheckedItems();
            ImageProcessThread thread = new ImageProcessThread(handler);
            for (MediaItem item : galleries) {
                String path = item.getPath() + item.getFileName();

                String fileName = createPhotoFileName();
                try {
                    String destinationPath;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        File dir = new File(requireContext().getCacheDir(), fileName);
                        destinationPath = dir.getAbsolutePath();
                    } else {
                        destinationPath = getPhotoPath(fileName);
                    }
                    ImageUtil.copyFile(path, destinationPath);
                    sendImageMessage(destinationPath, item.getWidth(), item.getHeight());

                } catch (Exception e) {
                }
            }

            if (thread.queue.size() > 0) {
                thread.start();
            }
        }
        else if (requestCode == 2) {
            // When cancelled, the file prepared by takePhoto is deleted,
            // and so is its media entry: by name on API 29 and above, by path below, the same
            // split takePhoto used.
            if (resultCode == Activity.RESULT_CANCELED) {
                ImageUtil.deleteFileByUri(photoPath);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    ContentResolver resolver = requireContext().getContentResolver();
                    ImageUtil.deleteMediaByName(resolver, photoFileName);
                } else {
                    ImageUtil.deleteMediaByPath(requireContext(), photoPath);
                }
            } else if (resultCode == Activity.RESULT_OK) {
                sendImageMessage(photoPath, 0, 0);
            }
        } else if (requestCode == 3) {
            if (resultCode == 200) {
                // Favorite answers are checked against the stored filters and sent as text only
                // when none matches.
                String str = data.getStringExtra("send_text");
                boolean isMatch = false;

                for (Map.Entry<String, String> item : ChatConfig.getHeaders().entrySet()) {
                    String regex = "^.*" + item.getValue() + ".*$";
                    Matcher matcher = Pattern.compile(regex).matcher(str);
                    if (matcher.matches()) {
                        isMatch = true;
                        break;
                    }
                }

                if (isMatch) {
                    ArrayList<String> stringList = new ArrayList<>();
                    stringList.add(getResources().getString(ResourceIds.tp_chatfragment_filter_alert_1));
                    stringList.add(getResources().getString(ResourceIds.tp_chatfragment_filter_alert_2));
                    stringList.add(getResources().getString(ResourceIds.tp_chatfragment_filter_alert_3));

                    final MessageDialog dialog = MessageDialog.newInstanceWithItems(DrawableRes2.tp_ic_error, stringList,
                            MessageDialog.ContentType.e_first, MessageDialog.DialogType.e_ok, false);
                    dialog.setResultListener(new MessageDialog.ResultListener() {
                        @Override
                        public void onResult(final MessageDialog.ClickAction action, MessageDialog.CheckState state) {
                            dialog.dismiss();
                        }
                    });
                    dialog.show(getFragmentManager(), "InfoDialog");
                } else {
                    sendTextMessage(str);
                }
            }
        }  else if (requestCode == 1000 && resultCode == 200) {
            // Requests 1000 and 1001 close the activity when they return 200.
            getActivity().finish();
        } else if (requestCode == 1001 && resultCode == 200) {
            getActivity().finish();
        } else if (requestCode == 4) {
            // Chats deleted in the photo viewer are removed from the list, and the list is redrawn
            // only when one was found.
            if (data != null && data.hasExtra("deleteList")) {
                ArrayList<String> deleteList = data.getStringArrayListExtra("deleteList");
                if (deleteList.size() > 0) {
                    Boolean isAnyDeleted = false;
                    for (String refKey : deleteList) {
                        if (chatAdapter.removeChatByUuid(refKey)) {
                            isAnyDeleted = true;
                        }
                    }
                    if (isAnyDeleted) {
                        chatAdapter.notifyDataSetChanged();
                    }
                }
            }
        } else if ((requestCode == 101 || requestCode == 102) && resultCode == 200) {
            String code = data.getStringExtra("prodCode");
            String name = data.getStringExtra("prodName");
            String price = data.getStringExtra("prodPrice");
            String thumbnail = data.getStringExtra("prodThumb");

            // Recommended and other product picks share one message type, with the title set by
            // the room type.
            String type = Chat.titleOf(ChatConfig.isSellerRoom() ? ChatType.RECOM_PRODUCT_SELLER : ChatType.RECOM_PRODUCT);
            sendRecommendedProduct(code, name, price, thumbnail, type);
        } else if (requestCode == 103 && resultCode == 200) {
            Coupon coupon = data.getParcelableExtra("couponData");
            if (coupon != null) {
                sendCoupon(coupon);
            }
        } else if ((requestCode == 104 || requestCode == 105) && resultCode == 200) {
            Order order = data.getParcelableExtra("orderData");
            if (order != null) {
                sendOrderMessage(order);
            }
        } else if (requestCode == 106 && resultCode == 200) {
            sendRecommendProduct(requestCode,
                    data.getStringExtra("prodCode"),
                    data.getStringExtra("prodName"),
                    data.getStringExtra("prodPrice"),
                    data.getStringExtra("prodThumb"));

        } else if (requestCode == 8) {
            // Result 300 sends a purchase message, and 301 sends the returned JSON as a hidden
            // postback. In both cases the list then scrolls to the end.
            if (resultCode == 300) {
                sendPurchaseMessage(data.getStringExtra("result"), "", getReceiverIds());
            } else if (resultCode == 301) {
                try {
                    String value = data.getStringExtra("result");
                    JSONObject jsonObject = new JSONObject(value);

                    String content = TemplateRegistry.buildPostback(jsonObject);
                    sendTemplateMessage(content, "", "");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            finishTemplateRequest();
        } else if (requestCode == 10) {
            if (resultCode == 201) {
                boolean sellerInfoChange = data.getBooleanExtra("seller_info_change", false);

                if (sellerInfoChange) {
                    // A reported seller info change flips the favorite flag.
                    isFavorite = !isFavorite;
                }
            }
        } else if(requestCode == 11){
            if(data != null){
                // A close from the fullscreen player hides the popup. Otherwise playback resumes
                // unless the player reports it was paused.
                if(data.getBooleanExtra("click_close", false)) {
                    setVideoVisibility(false);
                    return;
                }
                if(data.getBooleanExtra("play_state", true)) {
                    videoView.playVideo();
                }
            }
        } else if(requestCode == 14){
            if(resultCode == ExhibitionActivity.resultCode){
                List<Exhibition> exhibitions = data.getParcelableArrayListExtra(ExhibitionActivity.extraData);
                if(exhibitions.size() > 0){
                    for(Exhibition exhibition : exhibitions){
                        // Each picked exhibition becomes a component template with its escaped
                        // name, banner, arrow icon and plan URL, sent as the own identifier.
                        String titleName = String.format("[추천기획전] %s", exhibition.getPlanName());
                        String templateFormat = "{\n" +
                                "  \"Template_type\": \"general\",\n" +
                                "  \"Render\": {\n" +
                                "    \"Component\": \"View\",\n" +
                                "    \"Style\": {\n" +
                                "      \"width\": \"250\",\n" +
                                "      \"backgroundColor\": \"#FFFFFF\",\n" +
                                "      \"borderRadius\": \"4\"\n" +
                                "    },\n" +
                                "    \"Subviews\": [\n" +
                                "      {\n" +
                                "        \"Component\": \"Text\",\n" +
                                "        \"Style\": {\n" +
                                "          \"margin\": \"19;12;14;10\",\n" +
                                "          \"fontColor\": \"#111111\",\n" +
                                "          \"fontSize\": \"14\"\n" +
                                "        },\n" +
                                "        \"Value\": {\n" +
                                "          \"text\": \"%s\"\n" +
                                "        }\n" +
                                "      },\n" +
                                "      {\n" +
                                "        \"Component\": \"Image\",\n" +
                                "        \"Style\": {\n" +
                                "          \"width\": \"250\",\n" +
                                "          \"height\": \"120\"\n" +
                                "        },\n" +
                                "        \"Value\": {\n" +
                                "          \"uri\": \"%s\"\n" +
                                "        }\n" +
                                "      },\n" +
                                "      {\n" +
                                "        \"Component\": \"View\",\n" +
                                "        \"Style\": {\n" +
                                "          \"height\": \"1\",\n" +
                                "          \"backgroundColor\": \"#EEEEEE\"\n" +
                                "        }\n" +
                                "      },\n" +
                                "      {\n" +
                                "        \"Component\": \"Button\",\n" +
                                "        \"Style\": {\n" +
                                "          \"margin\": \"0;0;0;0\",\n" +
                                "          \"height\": \"44\",\n" +
                                "          \"backgroundColor\": \"#FFFFFF\",\n" +
                                "          \"iconSpacing\": \"4\",\n" +
                                "          \"iconPosition\": \"right\",\n" +
                                "          \"titleStyle\": {\n" +
                                "            \"fontColor\": \"#333333\",\n" +
                                "            \"fontSize\": \"14\"\n" +
                                "          },\n" +
                                "          \"iconStyle\": {\n" +
                                "            \"width\": \"13\",\n" +
                                "            \"height\": \"13\"\n" +
                                "          }\n" +
                                "        },\n" +
                                "        \"Value\": {\n" +
                                "          \"title\": \"기획전보기\",\n" +
                                "          \"icon\": \"%s\"\n" +
                                "        },\n" +
                                "        \"onPress\": [\n" +
                                "          {\n" +
                                "            \"Type\": \"relayAppURL\",\n" +
                                "            \"Value\": {\n" +
                                "              \"mobile\": \"%s\",\n" +
                                "              \"web\": \"%s\"\n" +
                                "            }\n" +
                                "          }\n" +
                                "        ]\n" +
                                "      }\n" +
                                "    ]\n" +
                                "  }\n" +
                                "}";
                        // Only the plan name is escaped for JSON. The image and URLs are inserted
                        // as they are.
                        String content = String.format(templateFormat, CuxTemplates.jsonText(exhibition.getPlanName()), exhibition.getBannerImage(), "https://static.example/images/icBtArrow.png?alt=media", exhibition.getPlanUrl(), exhibition.getPlanUrl());
                        Chat chat = createChatMessage(ChatConfig.getIdentifier(), content, 1, titleName, ChatType.getCode(ChatType.STRUCTURED_TEMPLATE_CUX));
                        enqueueChat(chat, false);
                    }
                }
            }
        }
    }

    /**
     * Event 227: the room's state changed on the server. Reloading the room refreshes the title,
     * the input buttons and the product view.
     */
    private void onRoomStateChanged() {
        loadRoom();
    }

    /**
     * Back from a template's web page (request 8): the list is shown from its end, where any
     * result sent above appears.
     */
    private void finishTemplateRequest() {
        scrollToBottom();
    }

    public void takePhoto() {
        try {
            hideAttachView();
            // A new file name for each capture. Its path is kept for request 2.
            photoFileName = createPhotoFileName();
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

            Uri imageUri;
            // From API 29 (Q) the camera writes to a cache file shared through the app's
            // FileProvider. Below that, it writes to a media entry for a file in the public
            // pictures directory.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                File cameraCacheFile = new File(ChatConfig.getContext().getCacheDir(), photoFileName);
                photoPath = cameraCacheFile.getAbsolutePath();
                imageUri = FileProvider.getUriForFile(ChatConfig.getContext(), ChatConfig.getContext().getPackageName() + ".fileprovider", cameraCacheFile);
            } else {
                photoPath = getPhotoPath(photoFileName);
                imageUri = ImageUtil.getOrInsertMediaUri(ChatConfig.getContext(), photoPath);
            }

            // The camera starts only when an output URI was obtained. Errors are logged and
            // nothing starts.
            if (imageUri != null) {
                intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                startActivityForResult(intent, 2);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity has to implement SellerPageListener, or this cast throws
        // ClassCastException.
        callback = (SellerPageListener) activity;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A recreated fragment restores its fields from the saved keys written in
        // onSaveInstanceState. A new one reads its arguments.
        if (savedInstanceState != null) {
            setPartType(savedInstanceState.getString("part"));
            setRoomId(savedInstanceState.getString("roomID"));
            sellerId = savedInstanceState.getString("seller");
            serverSellerProfile = savedInstanceState.getString("server_Seller_profile");
            buddy = savedInstanceState.getString("buddy");
            product = savedInstanceState.getParcelable("productCode");
            viewMode = savedInstanceState.getString("viewMode");
            members = savedInstanceState.getParcelableArrayList("memberData");
            roomInfoRequested = savedInstanceState.getBoolean("loding_chat_room_indo");
            allowWeekdayTime = savedInstanceState.getString("allow_weekday_time");
            allowWeekendTime = savedInstanceState.getString("allow_weekend_time");
            apiRequested = savedInstanceState.getBoolean("api_request", false);
            faqs = savedInstanceState.getParcelableArrayList("faq_lise");
            photoPath = savedInstanceState.getString("photo_path");
            photoFileName = savedInstanceState.getString("photo_file_name");
        } else {
            readArguments();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Room code "01" sets a black status bar from Lollipop on.
        if (ChatConfig.getRoomCode().equals("01")) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                ViewUtils.setStatusBarColor(getActivity().getWindow(), ViewUtils.getColorCompat(getContext(), ColorResources.tp_status_bar_black));
            }
        }
        // The root view is kept across view recreation. The footer, typing indicator, event queue
        // and keyboard detector are made only the first time.
        if (rootView == null) {
            rootView = inflater.inflate(LayoutRes2.fragment_chat, container, false);

            footerView = inflater.inflate(LayoutRes2.chat_list_footer, null, false);
            ViewStub stubBottom = (ViewStub) footerView.findViewById(ViewIds.stub_typing);
            botIndicatorView = stubBottom.inflate();
            botIndicatorView.setVisibility(View.GONE);

            eventQueue = new DelayedTaskQueue();
            keyboardDetector = new KeyboardVisibilityDetector();
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Teardown runs once, unless event 226 already ran it.
        if (!initialized) {
            initState();
        }
    }

    @Override
    public void onLongClick(View view) {
        final Chat chat = (Chat) view.getTag();

        // Image chats get no long-press menu.
        if (ChatType.fromCode(chat.type).equals(ChatType.IMAGE)) {
            return;
        }

        final ArrayList<String> items = new ArrayList<>();
        // Text and template chats offer copy, plus registering a favorite answer in room code
        // "04". Other chats offer sharing their image.
        if (ChatType.fromCode(chat.type).equals(ChatType.TEXT) || ChatType.fromCode(chat.type).equals(ChatType.STRUCTURED_TEMPLATE)) {
            items.add(getActivity().getString(ResourceIds.tp_copy));

            if (ChatConfig.getRoomCode().equals("04")) {
                items.add(getActivity().getString(ResourceIds.tp_register_favorite_message));
            }

            MenuListDialogFragment dialog = MenuListDialogFragment.newInstance(getResources().getString(ResourceIds.tp_chatfragment_message_text), items);
            dialog.show(getFragmentManager(), "MenuListDialog");

            dialog.setOnMenuItemListener(new MenuListDialogFragment.OnMenuItemListener() {
                @Override
                @SuppressLint("NewApi")
                public void onItemSelected(String item) {
                    Activity activity = getActivity();
                    if (activity == null) {
                        return;
                    }

                    if (item.equals(activity.getString(ResourceIds.tp_copy))) {
                        // Tags are removed from the content before copying.
                        String contents = new HtmlFilter().removeTags(chat.content);
                        TextHelper.copyToClipboard(getContext(), contents);
                    } else if (item.equals(activity.getString(ResourceIds.tp_share))) {
                        Intent intent = new Intent(Intent.ACTION_SEND);
                        intent.putExtra(Intent.EXTRA_TEXT, chat.content);
                        intent.setType("text/plain");
                        startActivity(Intent.createChooser(intent, getResources().getString(ResourceIds.tp_chatfragment_message_share)));
                    } else if (item.equals(activity.getString(ResourceIds.tp_register_favorite_message))) {
                        FavoriteAnswerManager.getInstance(getContext()).registerFavoriteAnswer(chat.content, new FavoriteAnswerManager.ResultCallback() {
                            @Override
                            public void onSuccess(Object... result) {
                                showToast(ResourceIds.tp_chatfragment_favorite_answer_regist_complets);
                            }

                            @Override
                            public void onFailure(Object... result) {
                                String errMsg = (String) result[0];
                                ArrayList<String> items = new ArrayList<>();
                                items.add(errMsg);
                                final MessageDialog dialog = MessageDialog.newInstanceWithItems(0, items, MessageDialog.ContentType.e_third, MessageDialog.DialogType.e_ok, false);
                                dialog.setResultListener(new MessageDialog.ResultListener() {
                                    @Override
                                    public void onResult(MessageDialog.ClickAction action, MessageDialog.CheckState checkState) {
                                        dialog.dismiss();
                                    }
                                });
                                dialog.show(getFragmentManager(), "alert");
                            }
                        });
                    }
                    dialog.dismiss();
                }
            });

        } else {
            items.add(getResources().getString(ResourceIds.tp_chatfragment_message_share));
            final MenuListDialogFragment dialog = MenuListDialogFragment.newInstance(getResources().getString(ResourceIds.tp_chatfragment_message_text), items);
            dialog.show(getFragmentManager(), "MenuListDialog");

            dialog.setOnMenuItemListener(new MenuListDialogFragment.OnMenuItemListener() {
                @Override
                public void onItemSelected(String item) {
                    // The image is looked up in the cache from the content first, then as the
                    // thumbnail of filePath. When neither file exists a toast is shown.
                    String path = ImageUtil.getImageCachePath(chat.content);
                    if (!new File(path).exists()) {
                        if (TextUtils.isEmpty(chat.filePath)) {
                            Toast.makeText(getActivity().getApplicationContext(), getResources().getString(ResourceIds.tp_chatfragment_file_empty_alert), 1).show();
                            return;
                        }

                        path = ImageUtil.getThumbPath(chat.filePath);
                        if (!new File(path).exists()) {
                            Toast.makeText(getActivity().getApplicationContext(), getResources().getString(ResourceIds.tp_chatfragment_file_empty_alert), 1).show();
                            return;
                        }
                    }

                    Intent intent = new Intent(Intent.ACTION_SEND);
                    // The file found above is shared through the app's FileProvider, with read
                    // access granted to the chosen app.
                    Uri uri = FileProvider.getUriForFile(ChatConfig.getContext(), ChatConfig.getContext().getPackageName() + ".fileprovider", new File(path));

                    String value = "image/*";
                    intent.setType(value);
                    intent.putExtra(Intent.EXTRA_STREAM, uri);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    startActivity(Intent.createChooser(intent, getResources().getString(ResourceIds.tp_chatfragment_message_share)));
                    dialog.dismiss();
                }
            });
        }
    }

    @Override
    public void onOptionsMenuClosed(Menu menu) {
        super.onOptionsMenuClosed(menu);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Permission results go to the helper that made the request, which calls its
        // PermissionCallback.
        if (permissionHelper != null) {
            permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        PageTracker.trackPage("/seller_office/11talk/chatroom");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The keys here must match those read in onCreate.
        outState.putBoolean("loding_chat_room_indo", roomInfoRequested);
        outState.putString("allow_weekday_time", allowWeekdayTime);
        outState.putString("allow_weekend_time", allowWeekendTime);
        outState.putString("server_Seller_profile", serverSellerProfile);
        outState.putParcelableArrayList("faq_lise", faqs);
        outState.putString("part", partId);
        outState.putString("roomID", roomId);
        outState.putString("seller", sellerId);
        outState.putParcelable("productCode", product);
        outState.putParcelableArrayList("memberData", members);
        outState.putString("viewMode", viewMode);
        outState.putBoolean("api_request", apiRequested);
        outState.putString("buddy", buddy);
        outState.putString("photo_path", photoPath);
        outState.putString("photo_file_name", photoFileName);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStop() {
        Activity activity = getActivity();

        // Chats of this part and room that getSentUuids returns are reset to SEND_NONE in the
        // database when the screen stops.
        List<String> uuids = ChatDatabase.getInstance(activity.getApplicationContext()).getSentUuids(partId, roomId);

        for (String uuid : uuids) {
            ChatDatabase.getInstance(activity.getApplicationContext()).updateChatSendState(uuid, Chat.SEND_NONE);
        }

        super.onStop();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The views are bound first, the room loaded next, then the adapter built with the
        // resulting part and room.
        initViews(view);
        loadRoom();
        initChatAdapter();

        EventBus.getInstance().addListener(this);

        // After the session sync, onReconnected loads the theme and, for other users than operator
        // bot, starts the room-info chain.
        SessionSync.getInstance().checkAndRun(new SessionSync.Callback() {
            @Override
            public void onDone() {
                onReconnected();
            }
        });
    }

    public void releaseInputViews() {
        if (inputView != null) {
            // Closes the multi search popup and the delivery popup when they exist.
            inputView.hideMultiSearchPopup();
        }

        if (tipHelper != null) {
            tipHelper.dismiss();
        }
    }

    public void loadMessages(final boolean loadOlder, final ResultCallback2 resultCallback) {
        // No messages load while a room is being created. createRoom flushes its chats when it
        // finishes.
        if (creatingRoom) {
            return;
        }

        // Without a room, only local chats load. With one, messages after its last read key are
        // fetched with the fixed arguments shown, and local chats load whatever the response.
        if (room == null) {
            performAsyncLoad(loadOlder, resultCallback);
        } else {
            String lastRead = room.getLastReadKey();
            logDebug("requestMessage");
            new ModuleProvider().getChatApi().loadMessages(partId, roomId, lastRead, "0", "200", "N", new ModuleProvider.LogCallback() {
                @Override
                public void info(Object... objects) {
                    if (isUnusable()) {
                        return;
                    }

                    logDebug("requestMessage - response");
                    performAsyncLoad(loadOlder, resultCallback);

                }

                @Override
                public void warn(Object... objects) {
                    if (isUnusable()) {
                        return;
                    }
                    performAsyncLoad(loadOlder, resultCallback);
                }
            });
        }
    }

    public DeliveryPopup getTipHelper() {
        // Created on first use with the current context.
        if (tipHelper == null) {
            tipHelper = new DeliveryPopup(getContext());
        }

        return tipHelper;
    }

    public Boolean isSellerOnline() {
        // Calls canProceed(false), which also closes any open profile or attach panel.
        return canProceed(false);
    }

    private void handleJsonResponse(JSONObject result, JSONObject options) {

    }

    @Override
    public void onClick(View view) {
    }

    class SendMessageRunnable implements Runnable {
        Chat chat;

        SendMessageRunnable(Chat chat) {
            this.chat = chat;
        }

        @Override
        public void run() {
            // Nothing is stored or sent without an own identifier.
            if (TextUtils.isEmpty(ChatConfig.getIdentifier())) {
                showToast(ResourceIds.tp_unrecognized_user_error);
                return;
            }

            // The seller id is passed only when isBuddyRoom() is true; otherwise it is an
            // empty string.
            String sellerId = "";
            if (isBuddyRoom()) {
                sellerId = getSellerId();
            }

            // A chat without room or part gets the current ones before it is stored.
            if (TextUtils.isEmpty(chat.room)) {
                chat.room = roomId;
            }

            if (TextUtils.isEmpty(chat.partCode)) {
                chat.partCode = partId;
            }

            // Stored before the checks, so a chat that is not sent stays in the database.
            ChatDatabase.getInstance(ChatConfig.getContext()).insertChat(chat);

            boolean canSend = true;

            // A blocked room, or a chat written by someone else, is stored with SEND_SENDING and
            // not sent.
            if (isRoomBlocked(true)) {
                canSend = false;
            }

            // Only messages written by the current user are sent
            if (canSend) {
                if (!chat.getWriter().equals(ChatConfig.getIdentifier())) {
                    canSend = false;
                }
            }

            if (!canSend) {
                if (!canSend) {
                    ChatDatabase.getInstance(ChatConfig.getContext()).updateChatSendState(chat.uuid, Chat.SEND_SENDING);
                }
                return;
            }

            try {
                // Each type maps to its own SellerPageListener call. Other types are stored but
                // not sent.
                switch (ChatType.fromCode(chat.type)) {
                    case TEXT:
                        callback.sendTextMessage(chat.partCode, chat.room, sellerId, chat.content, chat.uuid, chat.etc);
                        break;
                    case PRODUCT:
                        callback.sendProductMessage(chat.partCode, chat.room, chat.prodName, chat.uuid, chat.prodId, chat.prodThumb, chat.prodPrice);
                        break;
                    case RECOM_PRODUCT:
                        callback.sendRecommendedProduct(chat.partCode, chat.room, sellerId, chat.content, chat.uuid, chat.prodId, chat.prodPrice, chat.prodThumb, chat.prodName, chat.content);
                        break;
                    case COUPON:
                        callback.sendCouponMessage(chat.partCode, chat.room, chat.content, chat.uuid, chat.etc);
                        break;
                    case ORDER:
                        callback.sendOrderMessage(chat.partCode, chat.room, sellerId, chat.content, chat.uuid, chat.etc);
                        break;
                    case INVITE:
                        callback.sendInviteMessage(chat.partCode, chat.room, chat.uuid, chat.etc);
                        break;
                    case IMAGE:
                        // Images are sent from their cache path with the compressed size.
                        callback.sendImageMessage(chat.partCode, chat.room, sellerId, ImageUtil.getImageCachePath(chat.filePath), chat.uuid, chat.width, chat.height, null);
                        break;
                    case MAP:
                        callback.sendMapMessage(chat.partCode, chat.room, chat.content, chat.uuid, chat.etc);
                        break;
                    case STRUCTURED_TEMPLATE:
                    case STRUCTURED_TEMPLATE_SETTING:
                    case STRUCTURED_TEMPLATE_PUSH:
                    case STRUCTURED_TEMPLATE_NOT_PUSH:
                    case STRUCTURED_TEMPLATE_CUX:
                        callback.sendTemplateMessage(chat.partCode, chat.room, chat.content, chat.uuid, chat.etc, chat.memo, chat.type);
                        break;
                    case SHARE:
                        callback.sendShareMessage(chat.partCode, chat.room, sellerId, chat.content, chat.uuid, chat.etc);
                        break;
                    default:
                        break;
                }
            } finally {
                if (!canSend) {
                    ChatDatabase.getInstance(ChatConfig.getContext()).updateChatSendState(chat.uuid, Chat.SEND_SENDING);
                }
            }

            // Transient types do not move the list.
            if (!ChatType.isTransient(chat.type)) {
                scrollToBottom();
            }
        }
    }

    // Compresses queued images and hands each finished chat to the handler
    static class ImageProcessThread extends Thread {
        LinkedList<Chat> queue;
        Handler handler = null;

        ImageProcessThread(Handler handler) {
            this.queue = new LinkedList<Chat>();
            this.handler = handler;
        }

        public void enqueue(Chat chat) {
            queue.add(chat);
        }

        @Override
        public void run() {
            // Runs the queue until it is empty. enqueue must be called before start, because the
            // queue is not synchronized.
            super.run();

            while (queue.size() > 0) {
                Chat chat = queue.remove(0);
                Summary summary = new Summary();
                // A chat without a file, or whose compression fails, is skipped without a message.
                if (TextUtils.isEmpty(chat.filePath) || !ImageUtil.saveCompressedImage(chat.filePath, chat.width, chat.height, summary)) {
                    continue;
                }

                // The source file and its media entry are deleted once the compressed copy exists,
                // by name from API 29 (Q) and by path below.
                ImageUtil.deleteFileByUri(chat.filePath);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    File file = new File(chat.filePath);
                    ImageUtil.deleteMediaByName(ChatConfig.getContext().getContentResolver(), file.getName());
                } else {
                    ImageUtil.deleteMediaByPath(ChatConfig.getContext(), chat.filePath);
                }

                chat.type = ChatType.getCode(ChatType.IMAGE);
                chat.content = Chat.titleOf(ChatType.IMAGE);
                // Width comes from getCount, height from getRank, and the new file path from
                // getTitle of the summary. The size is also written into etc as JSON.
                chat.width = summary.getCount();
                chat.height = summary.getRank();
                chat.filePath = summary.getTitle();

                JSONObject etc = new JSONObject();
                try {
                    etc.put("width", summary.getCount());
                    etc.put("height", summary.getRank());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                chat.etc = etc.toString();

                Message message = Message.obtain();
                message.what = MSG_SEND_MESSAGE;
                message.obj = chat;
                // Sent to the handler as MSG_SEND_MESSAGE, which calls retryMessage on the
                // handler's thread. The 100 ms pause spaces out several images.
                handler.sendMessage(message);

                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

}
