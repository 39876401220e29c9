package app.chat.room;

import app.res.ChatConfig;
import app.res.ResourceIds;
import app.res.ViewIds;
import app.chat.db.ChatDatabase;
import app.ui.dialog.MessageDialog;
import app.chat.adapter.ChatAdapter;
import app.chat.room2.EventBus;
import app.chat.room2.RoomManager;
import app.chat.room2.SessionSync;
import app.chat.room2.ToggleStore;
import app.chat.template.ActionDispatcher;
import app.talk.sdk.template.TemplateUtils;
import app.chat.template.ToastTemplate;
import app.ui.base.SafeFragment;
import app.util.AppUtil;
import app.util.CryptoUtil;
import app.util.DebugLog;
import app.util.DimenUtils;
import app.util.TextHelper;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.skplanet.ec2sdk.activity.VideoActivity;
import com.skplanet.ec2sdk.data.ChatData.Chat;
import com.skplanet.ec2sdk.data.ChatData.ChatType;
import com.skplanet.ec2sdk.data.CompositeKey;
import com.skplanet.ec2sdk.data.Faq;
import com.skplanet.ec2sdk.data.InteractionData.ProductData;
import com.skplanet.ec2sdk.data.RoomData.ChatRoom;
import com.skplanet.ec2sdk.data.RoomData.Member;
import com.skplanet.ec2sdk.data.order.Order;
import com.skplanet.ec2sdk.view.ChatPreView;
import com.skplanet.ec2sdk.view.ProductFloatingView;
import com.skplanet.ec2sdk.view.TalkPlusListView;
import com.skplanet.ec2sdk.view.chat.MessageInputView;
import com.skplanet.ec2sdk.view.profile.ProfileImageView;
import com.skplanet.ec2sdk.view.quickReplies.QuickRepliesView;
import com.skplanet.ec2sdk.view.video.TalkPlusMediaController;
import com.skplanet.ec2sdk.view.video.TalkPlusVideoView;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatRoomFragment extends SafeFragment implements View.OnClickListener, EventBus.EventListener, MessageInputView.InputListener, ActionDispatcher.ActionListener, ChatAdapter.ChatLongClickListener {
    public static int DEFAULT_COLOR_INDEX = -1;
    public static int DEFAULT_TEXT_COLOR = 0xff111111;

    private ChatRoom room;
    private ProductData product;
    private String shareContent;
    private String shareData;
    private String deliveryDays;
    private String saleTitle;
    private String saleDate;
    private String sellerCategory;
    private String conciergeNotice;
    private View rootView;
    ChatAdapter chatAdapter;
    private String conciergeWaitingMessage;
    private TalkPlusListView chatListView;
    private String conciergeRequestUuid;
    private View contentView;
    private MessageInputView inputView;
    private QuickRepliesView quickReplies;
    private TalkPlusVideoView videoView;
    private ChatPreView chatPreView;
    private ProductFloatingView productFloatingView;
    private ArrayList<Member> members;
    private String roomId;
    private String partId;
    private String sellerId;
    private String sellerTitle = null;
    private String pendingText = null;
    private ArrayList<Chat> chats = new ArrayList<Chat>();
    private boolean isLoading = false;
    private String lastInputText = "";
    private boolean requested = false;
    private long lastMessageTime = 0;
    private String conciergeTime = "";
    boolean scrollToLastMessage = false;
    Handler handler = new ChatHandler(this);
    private String draftText = "";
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
     * Scrolls to the bottom, then tries again every 50 ms until everything is loaded. Starting
     * from 0, it runs at most 6 times, about 250 ms. A starting count of 5 or more gives a single
     * run.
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

    enum RoomStep {
        ROOM_INFO, SELLER_PREF, ROOM_INFO_SELLER, SELLER_OPTION, MESSAGE, CREATE, HOLIDAY, BUYER_INFO, FINISH
    }

    /**
     * Adds the chat to the pending list (front when isHeader, back otherwise), then flushes every
     * pending item and empties the list. A null chat skips the add but still flushes whatever is
     * queued.
     */
    private void enqueueChat(Chat chat, boolean isHeader) {

        releaseResources();
        if (chat != null) {
            if (isHeader) {
                chats.add(0, chat);
            } else {
                chats.add(chats.size(), chat);
            }
        }
        for (Chat item : chats) {
            if (TextUtils.isEmpty(item.type)) {
                continue;
            }
            // Any queued item that is not a template setting hides the quick replies, even if a
            // setting item is also in the batch.
            if (!ChatType.fromCode(item.type).equals(ChatType.STRUCTURED_TEMPLATE_SETTING)) {
                quickReplies.hide();
            }

            if (ChatType.fromCode(item.type).equals(ChatType.IMAGE)) {
                // Each image item gets its own worker thread that reports back through the
                // handler. It skips the timestamp and adapter insert done for the other types
                // below.
                ImageProcessThread imageThread = new ImageProcessThread(handler);
                imageThread.enqueue(item);
                imageThread.start();
            } else {
                // This overwrites any createTime the caller already set, so the send time is taken
                // at flush time.
                item.createTime = Long.toString(SessionSync.getInstance().getElapsed());
                // Setting-type templates are sent but never shown as a bubble in the list.
                if (!ChatType.fromCode(item.type).equals(ChatType.STRUCTURED_TEMPLATE_SETTING)) {
                    chatAdapter.addChat(item, true);
                }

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
        // Two separate block states are checked, one with the requesting flag and one without, and
        // each drives its own input indicator.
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
     * Returns false when there are no FAQs or the JSON cannot be built. Otherwise it sends one
     * horizontal template with one item per FAQ group, in the map's iteration order.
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

        // sendFaqMessage reads draftText, so it has to be assigned first.
        draftText = data.toString();
        sendFaqMessage(false);

        return true;
    }

    /**
     * A missing "payload" or "type" still dispatches, with an empty object and an empty type name.
     * JSON errors are only logged.
     */
    private void handlePayload(JSONObject payloads) {
        try {
            JSONObject payload;
            if (payloads.has("payload")) {
                payload = payloads.getJSONObject("payload");
            } else {
                payload = new JSONObject();
            }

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
        chat.sendState = Chat.SEND_PENDING;
        chat.etc = buildOrderJson(order);

        enqueueChat(chat, isHeader);
    }

    private boolean syncChatFromCache(Chat chat) {
        // Returns true whenever the payload parses to a key, and the key's prefix is used as the
        // uuid to look up the cached chat.
        CompositeKey key = ToggleStore.getInstance().parsePayload(chat.etc);

        if (key != null) {
            Chat targetChat = ChatDatabase.getDefault().getChatByUuid(key.getPrefix());
            chatAdapter.replaceChat(targetChat, true);

            return true;
        }

        return false;
    }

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
                // A category of "N" is treated the same as an empty one and hides the grade row.
                if (TextUtils.isEmpty(sellerCategory) || sellerCategory.equals("N")) {
                    gradeLayout.setVisibility(View.GONE);
                } else {
                    gradeLayout.setVisibility(View.VISIBLE);
                }

                if (TextUtils.isEmpty(deliveryDays)) {
                    deliveryLayout.setVisibility(View.GONE);
                    delivery_divider.setVisibility(View.GONE);
                } else {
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

                // This reads the visibility set just above, so those two blocks must run first.
                // The row stays visible if either the title or the date is shown.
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

    private void sendRecommendProduct(int requestCode, String prodId, String prodName,
                                                      String prodPrice, String prodThumb) {
        String content;
        // Only requestCode 106 is accepted. Every other code throws, although default is written
        // first.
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
        members = room.getVisibleMembers();

        return hasMembers();
    }

    private void resetColors() {
        // These are static, so the reset applies to every instance of the fragment.
        ChatRoomFragment.DEFAULT_COLOR_INDEX = -1;
        ChatRoomFragment.DEFAULT_TEXT_COLOR = 0xff111111;
    }

    private void requestChatsForRoom() {
        // Only a true result marks the room state as 1 and builds the adapter. False leaves both
        // untouched.
        roomReadCallback.onResult(requestChatMessages(roomId));
    }

    /**
     * With a room that is not yet requested, the template is sent only after the exit request
     * succeeds. On failure nothing is sent. With no room, or one already requested, it is sent at
     * once.
     */
    private void sendPurchaseMessage(final String title, final String content, final JSONArray item) {
        ChatRoom room = this.room;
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

        chatAdapter.replaceChat(chat, true);
    }

    private void setupVideo(String videoUrl, boolean status, JSONObject options) {
        videoView.setSource(videoUrl, status);
        videoView.setExtras(options);
        videoView.setOnVideoEventCallback(new TalkPlusVideoView.VideoEventCallback() {
            @Override
            public void onVideoEvent(JSONObject object) {
                sendTemplateMessage(TemplateUtils.buildPostback(object), "", null);
            }
        });
        videoView.setOnMediaControlerListener(new TalkPlusMediaController.ControllerListener() {
            @Override
            public void onClick(View v) {
                int id = v.getId();
                if (id == ViewIds.button_close) {
                    setVideoVisibility(false);
                } else if (id == ViewIds.button_fullscreen) {
                    Intent intent = new Intent(getContext(), VideoActivity.class);
                    // The fullscreen button's tag must hold a Boolean play state, or this cast
                    // throws.
                    intent.putExtra("play_state", ((Boolean) v.getTag()).booleanValue());
                    startActivityForResult(intent, 11);
                }
            }
        });

        videoView.setVisibility(View.VISIBLE);
    }

    /**
     * Only the first call starts the room-info steps. The flag is not cleared anywhere in this
     * class.
     */
    private void requestRoomInfo() {
        if (requested)
            return;

        requested = true;
        runStep(RoomStep.ROOM_INFO);
    }

    private boolean sendTemplateMessage(String templateData, String content, String videoUrl) {
        Chat chat = new Chat();
        chat.partCode = partId;
        chat.writer = ChatConfig.getIdentifier();
        chat.room = roomId;
        chat.uuid = CryptoUtil.generateUuid();
        // Empty content turns the message into a setting template with a single-space body, which
        // enqueueChat sends without showing it.
        chat.type = ChatType.getCode(TextUtils.isEmpty(content) ? ChatType.STRUCTURED_TEMPLATE_SETTING : ChatType.STRUCTURED_TEMPLATE);
        chat.content = TextUtils.isEmpty(content) ? " " : content;
        chat.sendState = Chat.SEND_PENDING;
        chat.etc = templateData;

        boolean isHeader = false;
        enqueueChat(chat, isHeader);

        return true;
    }

    /**
     * The uuid decides between insert and replace. The room title is updated in both cases.
     */
    private void addOrUpdateChat(Chat chat) {
        boolean hasTarget = chatAdapter.containsChat(chat.uuid);

        if (!hasTarget) {
            chatAdapter.addChatAndNotify(chat, true, false);
        } else {
            chatAdapter.replaceChat(chat, false);
        }

        RoomManager.getInstance(ChatConfig.getContext()).setRoomTitle(chat.partCode, chat.createTime, roomId);
    }

    private void performAsyncLoad(Boolean refresh, StepCallback stepCallback) {
        DebugLog.log("[performAsyncLoad]");
        chatAdapter.loadInitialChats(new AsyncLoadRunnable(this, refresh, stepCallback));
    }

    private boolean sendTemplateWithItems(String title, String content, JSONArray item) {
        Chat chat = new Chat();
        chat.partCode = partId;
        chat.writer = ChatConfig.getIdentifier();
        chat.room = roomId;
        chat.uuid = CryptoUtil.generateUuid();
        chat.type = ChatType.getCode(TextUtils.isEmpty(content) ? ChatType.STRUCTURED_TEMPLATE_SETTING : ChatType.STRUCTURED_TEMPLATE);
        chat.content = TextUtils.isEmpty(content) ? " " : content;
        chat.sendState = Chat.SEND_PENDING;
        chat.etc = TemplateUtils.buildPostback(new JSONObject());
        chat.memo = buildPostbackPayload(title, item);

        boolean isHeader = false;
        enqueueChat(chat, isHeader);

        return true;
    }

    private void updateReadStatus(Chat chat, boolean isScrollStop) {
        boolean isAllLoaded = isAllLoaded();

        // When scrolling has stopped, the preview shows the chat's own template data. While more
        // is still loading, a toast is shown only for visible chats from a known member, and never
        // for the concierge bot.
        if (isScrollStop) {
            chatPreView.show(chat.etc);

            // Jumping to the last message needs both the flag and a positive timestamp. A time of
            // 0 means none was recorded.
            if (scrollToLastMessage && lastMessageTime > 0) {
                int position = chatAdapter.findIndexBeforeTime(lastMessageTime);
                chatListView.scrollToPositionAtBottom(position, DimenUtils.dpToPx(50));
            }
        } else if (!isAllLoaded) {
            if (ChatType.isVisible(chat.type) && room != null && !isConciergeUser()) {
                Member sender = room.findMember(chat.writer);

                if (sender != null) {
                    // The argument order (part id, sender name, sender id, content) must match the
                    // placeholders in the toast template.
                    String toast = String.format(ToastTemplate.chatToastJson, partId, sender.name, sender.usn, chat.content);
                    chatPreView.show(toast);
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
        // The message is chosen from the state when the dialog opens. The OK handler checks the
        // block state again at click time to decide between block and unblock.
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

    /**
     * When the seller is not special, product must not be null, because it is dereferenced without
     * a check.
     */
    private void sendProductMessage(boolean isHeader) {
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
        chat.sendState = Chat.SEND_PENDING;

        enqueueChat(chat, isHeader);
    }

    private void updateProductView() {
        if (product != null && !TextUtils.isEmpty(product.getImageUrl())) {
            productFloatingView.setVisibility(View.GONE);
            productFloatingView.setData(product);
        }
    }

    // Tests bit 0x20 of the room's flags
    private boolean isMuted() {
        // Other flag bits do not change the result: flags 0x21 give true, 0x01 gives false.
        return (RoomManager.getInstance(ChatConfig.getContext()).getRoomFlags(roomId) & 0x20) == 32;
    }

    // Dispatches on the topic bits of the chat's template data
    private void handleChatStatus(Chat chat) {
        // Only bits 0x010 to 0x100 take part in the dispatch. A topic of 0x123 masks to 0x120
        // (288), which matches no case, so it goes to default. Any value with two of these bits
        // set, or only bit 0x080 (128), is ignored the same way.
        switch (TemplateUtils.getTopic(chat.etc) & 0x1f0) {
        case 16:
            applyRoomInfo(chat.createTime, chat.etc);
            break;
        case 32:
            quickReplies.render(chat.etc, chat.uuid);
            chatAdapter.notifyDataSetChanged();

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
        chat.sendState = Chat.SEND_PENDING;

        boolean isHeader = false;
        enqueueChat(chat, isHeader);
    }

    private void refreshPartnerProfile() {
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
     * Order matters. The original chat is removed and put back as a completed message from the
     * seller. Then the product card goes out, and only after that the user's pending request. That
     * request's uuid is kept so the concierge reply can be matched to it later.
     */
    private void sendConciergeWaiting(String chatId, String etc, int blockType, String timeText) {
        Chat chat = chatAdapter.findChatById(chatId);
        if (chat == null) {
            return;
        }

        final String prevContent = chat.content;

        chatAdapter.removeChatById(chatId);

        chat = createTextMessage(sellerId, prevContent, Chat.SEND_COMPLETE);
        updateChat(chat);

        sendProductMessage(false);

        chat = createTextMessage(ChatConfig.getIdentifier(), etc, Chat.SEND_PENDING);

        // The block type travels in the position field of the pending chat.
        chat.position = blockType;
        enqueueChat(chat, false);
        conciergeRequestUuid = chat.uuid;

        conciergeWaitingMessage = String.format(TextHelper.getAppString(ResourceIds.tp_concierge_waiting_message_format), timeText);
    }

    /**
     * Both the content and the data must be non-empty. They are cleared after sending, so each
     * share goes out once.
     */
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
        chat.sendState = Chat.SEND_PENDING;
        chat.etc = shareData;

        enqueueChat(chat, false);
        shareContent = "";
        shareData = "";
    }

    final void refreshConciergeMessage() {
        if (!isConciergeUser()) {
            return;
        }

        String etc = ChatDatabase.getDefault().getLastTemplateEtc(roomId);

        if (!TextUtils.isEmpty(etc)) {
            // Each render gets a new uuid.
            quickReplies.render(etc, CryptoUtil.generateUuid());
            scrollToBottom();
        }
    }

    private Boolean isConciergeUser() {
        return ChatConfig.isOperatorBot(partId);
    }

    private void scrollToMessage(String publicId) {
        // "last_message" is a reserved id meaning scroll to the end. publicId must not be null.
        if (publicId.equals("last_message")) {
            releaseResources();
            scrollToBottom();
        } else {
            int position = chatAdapter.indexOfChat(publicId);
            chatListView.scrollToPositionAtBottom(position, DimenUtils.dpToPx(50));
        }
    }

}
