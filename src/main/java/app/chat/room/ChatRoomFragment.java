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

/**
 * Chat room screen. It loads room and seller state step by step, lists chats through ChatAdapter,
 * and reacts to scrolling, input, template actions and long clicks.
 */
public class ChatRoomFragment extends SafeFragment implements View.OnClickListener, EventBus.EventListener, MessageInputView.InputListener, ActionDispatcher.ActionListener, ChatAdapter.ChatLongClickListener {
    /**
     * Shared by all instances. -1 is 0xFFFFFFFF (opaque white), and textColor -15658735 is
     * 0xFF111111.
     */
    public static int backgroundColor = -1;
    public static int textColor = -15658735;

    private String pendingMessage = null;
    private String roomId;
    private String sellerId;
    private String partId;
    private String buddyName;
    private String buyerUsn;
    private String pendingText = null;

    private static String lastRoomId = "";
    private static String lastPartId = "";

    private ChatRoom room;
    private String buyerId = null;
    private TimerRegistry timerManager = new TimerRegistry();
    private ArrayList<Chat> chats = new ArrayList<>();

    private ChatViewHeader headerView;
    private MessageInputView inputView;
    private MultiKeypadInputView keypadInputView;
    private boolean keyboardShown;

    ChatAdapter chatAdapter;

    private TalkPlusListView chatListView;
    private AttachView attachView;
    private QuickRepliesView quickReplies;
    private ChatBannerView bannerView;
    private ProductFloatingView productFloatingView;
    private ChatSync chatSync;


    private boolean isLoading = false;
    private String viewMode = "chat";

    LoadingDialog loadingDialog;

    private PermissionHelper permissionHelper;

    private String serverSellerProfile = "";
    private String sellerNotice;
    private String deliveryDays;
    private String allowWeekendTime;
    private String saleDate;
    private String autoMessage;

    private boolean isFavorite = false;
    private String photoPath;
    private String photoFileName;

    private static final Object picassoTag = new Object();

    private View botIndicatorView;
    private ArrayList<Member> members;
    private ArrayList<Faq> faqs;

    private Boolean defaultValue = Boolean.FALSE;
    private boolean apiRequested = false;
    private String conciergeNotice;

    private ProductData product;

    private String productName;
    private String sellerCategory;
    private long lastMessageTime = 0;

    private String lastMessageText;

    /**
     * A HashMap with Integer keys is kept on purpose, and the lint hint to use a sparse array is
     * suppressed.
     */
    @SuppressLint("UseSparseArrays")
    private HashMap<Integer, String> indexToText = new HashMap<>();
    private String lastInputText = "";
    private String lastRoomId2;

    private String productId;
    private View contentView;
    private TalkPlusVideoView videoView;
    private String memberImageUrl;
    private Bitmap sellerBitmap;
    private View rootView;
    private ChatPreView chatPreView;
    private View footerView;

    private String buddy;

    /**
     * 핸들러
     */
    Handler handler = new ChatHandler(this);

    /**
     * Holds the fragment only through a weak reference, so messages still queued on the looper do
     * not keep a destroyed fragment alive. Codes 100, 108 and 109 cast msg.obj to Chat, so their
     * senders must attach a Chat. 2001, 2003, 2004 and 6 all just hide the bot indicator.
     */
    private static class ChatHandler extends Handler {
        private final WeakReference<ChatRoomFragment> activityRef;

        ChatHandler(ChatRoomFragment activity) {
            activityRef = new WeakReference<ChatRoomFragment>(activity);
        }

        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            ChatRoomFragment ct = activityRef.get();
            // The fragment has already been collected, so the message is dropped without effect.
            if (ct == null) {
                return;
            }
            switch (msg.what) {
                case 2001:
                case 2003:
                case 2004:
                    ct.hideBotIndicator();
                    break;
                case 100:
                    ct.retryMessage((Chat) msg.obj);
                    break;
                case 5:
                    ct.showNetworkError();
                    break;
                case 6:
                    ct.hideBotIndicator();
                    break;
                case 108:
                    ct.enqueueChat((Chat) msg.obj, true);
                    break;
                case 109:
                    ct.enqueueChat((Chat) msg.obj, false);
            }
        }
    }


    /**
     * Counts tasks in the timer registry, not entries in chats or in the adapter.
     */
    private boolean hasChats() {
        return timerManager.getTasks().size() > 0;
    }

    /**
     * 채팅방 로딩 단계
     */
    enum RoomStep {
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
     * Volatile so that a write on one thread is seen by the others.
     */
    private volatile boolean blocked = false;

    public interface ScrollListener {
        void onItemInserted(int positionStart, int iteItemCount, int morePageSize);
        void onItemRemoved(int positionStart, int iteItemCount, int morePageSize);
    }

    boolean isLoading2 = false;
    private volatile boolean creatingRoom = false;

    private boolean isScrollLocked = false;
    private ScrollListener scrollListener;
    private KeyboardVisibilityDetector bannerLoader;
    private DelayedTaskQueue imageLoader;
    private int firstVisibleItem;

    private int pageSize;
    private int totalCount;

    private boolean isPaused = false;

    private AbsListView.OnScrollListener scrollListener2 = new AbsListView.OnScrollListener() {

        private int previousFirstVisible;

        @Override
        public void onScroll(AbsListView view, int firstVisibileItem, int visibleItemCount, int totalItemCount) {
            // An empty list leaves the last recorded position, page size and count unchanged.
            if (totalItemCount == 0) {
                return;
            }

            if (!isScrollLocked) {
                handleScroll(view, firstVisibileItem, visibleItemCount, totalItemCount);
            }

        }

        private void handleScroll(AbsListView view, int firstVisibileItem, int visibleItemCount, int totalItemCount) {
            firstVisibleItem = firstVisibileItem;
            pageSize = visibleItemCount;
            totalCount = totalItemCount;
            // True when the last row is on screen. Example: total 50, first 40, visible 10.
            if (totalItemCount == (firstVisibileItem + visibleItemCount)) {
                if (isPreviewVisible()) {
                    if (isPaused) {
                        releaseResources();
                    }
                    sendDefaultRoomMessage();
                }
                // Setting the field to null after recycling keeps a later pass from recycling or
                // using the same bitmap again.
                if (sellerBitmap != null && !sellerBitmap.isRecycled()) {
                    sellerBitmap.recycle();
                    sellerBitmap = null;
                }
            }
            // Fires while moving down (first visible index grew) within 10 rows of the end.
            // Example: total 50, first 35, visible 8 gives 50 <= 53, so it fires.
            if (totalItemCount <= (firstVisibileItem + visibleItemCount + 10) && previousFirstVisible < firstVisibileItem) {
                scrollListener.onItemRemoved(firstVisibileItem, visibleItemCount, totalItemCount);
            }
            // Fires while moving up within 10 rows of the top. Example: previous first visible 12
            // and now 8 gives 8 - 10 <= 0, so it fires. scrollListener must be set before
            // scrolling starts.
            if (((firstVisibileItem - 10) <= 0) && previousFirstVisible > firstVisibileItem) {
                scrollListener.onItemInserted(firstVisibileItem, visibleItemCount, totalItemCount);
            }
            // Updated only after both direction checks, so each check compares against the
            // position from the previous callback.
            if (previousFirstVisible != firstVisibileItem) {
                previousFirstVisible = firstVisibileItem;
            }
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    isPaused = false;
                } else if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL ||
                    scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
                    isPaused = true;
                }

                Context context = view.getContext();
                Picasso picasso = Picasso.with(context);
                // Image requests carrying picassoTag keep loading while idle or while the finger
                // drags, and pause only during a fling.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE || scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                    picasso.resumeTag(picassoTag);
                } else {
                    picasso.pauseTag(picassoTag);
                }

            }
    };

    /**
     * Drives the room-loading chain: ROOM_INFO, then SELLER_PREF, then ROOM_INFO_SELLER, then
     * CREATE and SELLER_OPTION, then HOLIDAY, then MESSAGE. The success flag is never read, so a
     * failed step still advances to the next one. A step whose loader never calls back stops the
     * chain at that point.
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
                    if (!ChatConfig.isBuddyOrGroup(partId)) {
                        requestSellerInfo();
                        loadMemo();
                    }
                    if (ChatConfig.isSellerBuddyRoom(partId)) {
                        showFirstChatDialog();
                        loadFilters();
                    }
                    break;
                case ROOM_INFO_SELLER:
                    // CREATE is started before SELLER_OPTION, and FAQ loading is started alongside
                    // both of them.
                    runStep(RoomStep.CREATE);
                    runStep(RoomStep.SELLER_OPTION);
                    loadFaqs();

                    TrackingEvent.Builder tErB = new TrackingEvent.Builder();
                    tErB.setTag("/11talk/chatroom_seller");
                    tErB.build();

                    break;
                case SELLER_OPTION:
                    runStep(RoomStep.HOLIDAY);
                    break;
                case HOLIDAY:
                    updateInputButtons();
                    runStep(RoomStep.MESSAGE);
                    break;
                case MESSAGE:
                    sendShareMessage();
                    // Set only after the share message has been sent, so it marks the end of the
                    // whole chain.
                    apiRequested = true;
                    break;
            }
        }
    };

    boolean initialized = false;

    private Boolean isVisible = Boolean.TRUE;

    /**
     * Does nothing unless the user is a concierge user, the room is loaded, the indicator view
     * exists and the room has an operator member.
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
     * On success this room's sort key is set to 1 before the adapter is built. A failure leaves
     * everything unchanged.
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
     * Returns the "txt" of the first entry of "top" in the first element of payload.items.
     * Example: {"payload":{"items":[{"top":[{"txt":"A"}]}]}} gives "A". Missing keys, empty arrays
     * or malformed JSON give "".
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

    private String draftText = "";


    /**
     * Seller rooms and buddy or group parts report SELLER_OPTION as failed straight away, so the
     * chain moves on without a request. If no seller id can be found, the callback is never
     * called.
     */
    private void loadSellerOption(ResultCallback2 callback) {
        if (ChatConfig.isSellerRoom() || ChatConfig.isBuddyOrGroup(partId)) {
            callback.onStepDone(RoomStep.SELLER_OPTION, false);
            return;
        } else {
            // Once the room has loaded, its seller is used in preference to the sellerId field.
            String seller = (room != null) ? room.sellerId : sellerId;
            if (!TextUtils.isEmpty(seller)) {
                logDebug("requestSellerOption");

                new ModuleProvider().getChatModule().fetchOptionList(seller, new ModuleProvider.LogCallback() {
                    @Override
                    public void info(Object... result) {
                        if (isUnusable()) {
                            return;
                        }
                        // The first result must be a SellerSettings or null. A null result is
                        // reported as a failure.
                        Object data = result[0];
                        SellerSettings settings = (SellerSettings) data;
                        if (settings == null) {
                            logDebug("requestSellerOption - response");
                            callback.onStepDone(RoomStep.SELLER_OPTION, false);
                        } else {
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
     * Adds the local rating prompt only in an operator room that isRtRoom. It is skipped when the
     * last chat is already a STRUCTURED_TEMPLATE_END, so repeated calls add only one prompt.
     * chatAdapter must already exist. The three buttons send grades 5, 3 and 1.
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
            Chat rating = createChatMessage(sellerId, message, Chat.SEND_FAILED, TextHelper.getAppString(ResourceIds.tp_rating_content), ChatType.getCode(ChatType.STRUCTURED_TEMPLATE_END));
            // The prompt is shown, saved to the database and applied to the room list in that
            // order, so it is still there when the room is reopened.
            chatAdapter.addChat(rating, true);

            ChatDatabase.getDefault().insertChat(rating);
            RoomManager.getInstance(ChatConfig.getContext()).applyChat(rating);
        }
    }

    /**
     * With a room loaded, the name is read again from the seller member on every call. Without a
     * room, the cached seller is looked up only while no name is stored yet. Returns "" when
     * neither source has a name.
     */
    private String getSellerName() {
        ChatRoom chatRoom = room;
        if (chatRoom != null) {
            Member member = chatRoom.findMember(chatRoom.sellerId);
            if (member != null) {
                serverSellerProfile = member.name;
            }
        } else if (TextUtils.isEmpty(serverSellerProfile)) {
            SellerInfo info = SellerManager.getInstance(ChatConfig.getContext()).getCachedSeller(sellerId);
            if (info == null || TextUtils.isEmpty(info.name)) {
                return serverSellerProfile;
            }
            serverSellerProfile = info.name;
        }
        return serverSellerProfile;
    }

    /**
     * An Integer result is treated as a server error and shows an alert without calling back. For
     * an operator bot it stops after the optional alert. Neither case advances the step chain.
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
                        if (results[0] instanceof Integer) {
                            showAlert(ResourceIds.tp_api_server_error, false, true);
                            return;
                        }
                        ConciergeInfo info = (ConciergeInfo) results[0];
                        applyRoomInfo(info);

                        if (ChatConfig.isOperatorBot(partId)) {
                            if (!etiquetteShown) {
                                showAlert(ResourceIds.tp_chatbot_close, false, true);
                            }

                            return;
                        }

                        // When the members cannot be refreshed from the room, the list is reduced
                        // to a single member built from the concierge info.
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
     * Always sends "N" to the server and flips the local flag only on success. If the fragment is
     * no longer usable when the reply arrives, the loading dialog is left for the fragment
     * teardown to handle.
     */
    private void toggleFavorite() {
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
     * A null FAQ list counts as having no FAQs.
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
                // The selection is posted to the view's queue instead of being set inline, so it
                // runs after the current pass through the looper.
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

    /**
     * members must not be null here. Unlike hasFaqs, there is no null guard.
     */
    private Boolean hasMembers() {
        return members.size() != 0;
    }

    /**
     * Returns false while isLoading2 is set or when selection throws. With 20 chats it selects 20
     * while quick replies are visible, and 19 otherwise.
     */
    private boolean scrollToBottom() {
        if(isLoading2) {
            return false;
        }
        try {
            if (chatAdapter.getCount() > 0) {
                int i;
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
     * Wraps {"postback":{"speech_act":speechAct}}. A JSON failure sends nothing.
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
     * Shows the fixed version string and ChatConfig.serverUrl with a single button that only
     * dismisses the dialog.
     */
    private void showExitDialog() {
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

    private void releaseResources() {
        chatPreView.hide();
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
        syncChatFromCache(chat);

        chatAdapter.updateChat(chat);

        RoomManager.getInstance(ChatConfig.getContext()).setRoomTitle(chat.partCode, chat.createTime, roomId);
        sendPendingText(chat);
    }

    /**
     * Built locally as an already-sent coupon chat. Its createTime is the session's elapsed value
     * as a string, and etc carries the coupon's raw JSON.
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
     * Nothing happens before the fragment is added or has a content view, or in a seller room.
     * When user info is missing, the layout update waits for the seller fetch and is skipped if
     * that fetch returns null.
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
                        updateLayoutState(updateRoom, hasOperator);
                    }
                });
                return;
        }

        updateLayoutState(updateRoom, hasOperator);
    }

    /**
     * Skipped when there is no dialog, no fragment manager or a destroyed fragment manager. Any
     * exception from the dismissal is swallowed.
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

    /**
     * Passes partId and roomId to the page listener. Does nothing when no listener is set.
     */
    private void notifyRoomChanged() {
        if (callback != null) {
            callback.showToast(partId, roomId);
        }
    }

}
