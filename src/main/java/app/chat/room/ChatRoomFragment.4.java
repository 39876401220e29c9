package app.chat.room;

import app.chat.adapter.ChatAdapter;
import app.chat.db.ChatDatabase;
import app.chat.room2.EventBus;
import app.chat.room2.KeyboardVisibilityDetector;
import app.chat.room2.SellerManager;
import app.chat.room2.SessionSync;
import app.chat.room2.TimerRegistry;
import app.chat.room2.UrlLauncher;
import app.chat.template.ActionDispatcher;
import app.core.ModuleProvider;
import app.res.ChatConfig;
import app.res.DrawableRes2;
import app.res.ResourceIds;
import app.res.ViewIds;
import app.talk.util.PageTracker;
import app.ui.base.SafeFragment;
import app.ui.dialog.MenuListDialogFragment;
import app.ui.dialog.MessageDialog;
import app.util.AppUtil;
import app.util.CryptoUtil;
import app.util.TextHelper;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import com.skplanet.ec2sdk.activity.CommMainActivity;
import com.skplanet.ec2sdk.activity.ServiceActivity;
import com.skplanet.ec2sdk.data.ChatData.Chat;
import com.skplanet.ec2sdk.data.ChatData.ChatType;
import com.skplanet.ec2sdk.data.Faq;
import com.skplanet.ec2sdk.data.InteractionData.ProductData;
import com.skplanet.ec2sdk.data.RoomData.ChatRoom;
import com.skplanet.ec2sdk.data.RoomData.Member;
import com.skplanet.ec2sdk.data.seller.ConciergeInfo;
import com.skplanet.ec2sdk.data.seller.SellerInfo;
import com.skplanet.ec2sdk.view.ChatPreView;
import com.skplanet.ec2sdk.view.ProductFloatingView;
import com.skplanet.ec2sdk.view.TalkPlusVerticalImageButton;
import com.skplanet.ec2sdk.view.chat.ChatBannerView;
import com.skplanet.ec2sdk.view.chat.ChatViewHeader;
import com.skplanet.ec2sdk.view.chat.MessageInputView;
import com.skplanet.ec2sdk.view.chat.attach.AttachView;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 채팅 방 화면
 */
public class ChatRoomFragment extends SafeFragment implements View.OnClickListener, EventBus.EventListener, MessageInputView.InputListener, ActionDispatcher.ActionListener, ChatAdapter.ChatLongClickListener {
    /**
     * Static, so it is shared by every instance. setPartType writes it, and the static
     * isMatchingPart reads it without needing a fragment.
     */
    private static String currentPartType = "";

    private View rootView;
    private View contentView;
    private ChatViewHeader headerView;
    private MessageInputView inputView;
    ChatAdapter chatAdapter;
    private ChatPreView chatPreView;
    private ProductFloatingView productFloatingView;
    private ChatBannerView bannerView;
    private AttachView attachView;

    private ChatRoom room;
    private ProductData product;
    private String pendingMessage = null;
    private String pendingText = null;
    private String roomId;
    private String partId;
    private String buddyName;
    private String sellerId;
    private String buyerId = null;
    private String buyerUsn;
    private String sellerCategory;
    private String lastMessageText;
    private String sellerDetail;
    private String saleDate;
    private String deliveryDays;
    private String memberImageUrl;
    private String autoMessage;
    private ArrayList<Member> members;
    private ArrayList<Faq> faqs;
    private TimerRegistry timerManager = new TimerRegistry(); // 타이머
    private ArrayList<Chat> chats = new ArrayList<>();
    private boolean isLoading = false;
    private String viewMode = "chat";
    private String serverSellerProfile = "";

    private boolean isFavorite = false;
    private boolean isPaused = false;


    interface ResultCallback {
        void onResult(boolean success);
    }

    public interface ResultCallback2 {
        void onStepDone(RoomStep step, boolean hasClosed);
    }

    // 방 정보를 가져오기 위한 단계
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

    /**
     * 일반(텍스트) 메시지를 전송
     *
     * @param text
     */
    private void sendTextMessage(String text) {
        Chat chat = new Chat();
        chat.sender = ChatConfig.getIdentifier();
        chat.part = partId;
        chat.roomId = roomId;
        chat.content = text;
        // Each send gets a new UUID, so resending the same text still produces a distinct chatId.
        chat.chatId = CryptoUtil.generateUuid();
        chat.type = ChatType.getCode(ChatType.TEXT);
        // clockTime is the session elapsed value, stored as a decimal string.
        chat.clockTime = Long.toString(SessionSync.getInstance().getElapsed());
        chat.status = Chat.STATUS_SENDING;

        enqueueChat(chat, false);
    }

    private void checkInviteAndReload() {
        // Reloads only when the callback reports hasClosed. Any other outcome leaves the screen as
        // it is.
        requestRoomInfo(false, roomId, (step, hasClosed) -> {
            if (!hasClosed)
                return;

            loadRoom();
        });
    }


    private Boolean getBlockedState() {
        return ChatConfig.isBuddyRoom(partId);
    }

    /**
     * 채팅 환경 설정 팝업
     */
    private void showChatSettingDialog() {
        final ArrayList<String> items = new ArrayList<>();

        // The block item is offered only for seller, buddy or no part. The exit item is always
        // added, and always last.
        if (ChatConfig.isSellerBuddyOrNone(partId)) {
            // 일반/셀러의 경우, 차단 처리를 할 수 있음
            items.add(getString(this.isRoomBlocked(false) ? ResourceIds.tp_clear_block : ResourceIds.tp_block));
        }

        items.add(getString(ResourceIds.tp_exit_chat));
        final MenuListDialogFragment menu = MenuListDialogFragment.newInstance(getString(ResourceIds.tp_chat_setting), items);
        menu.setOnMenuItemListener(new MenuListDialogFragment.OnMenuItemListener() {
            @Override
            public void onItemSelected(String item) {
                // Selection is matched by comparing label text, so both sides must use the same
                // resource strings.
                if (item.equals(getString(ResourceIds.tp_block)) || item.equals(getString(ResourceIds.tp_clear_block))) {
                    if (room != null) {
                        PageTracker.logEventWithParams("click", "talk_setting", "block", PageTracker.toMap("btn_name", room.buttonName));
                    }
                    showBlockDialog();
                } else if (item.equals(getString(ResourceIds.tp_exit_chat))) {
                    PageTracker.logEvent("click", "talk_setting", "leave_chatroom");
                    showExitDialog2();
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
        chat.sender = ChatConfig.getIdentifier();
        chat.part = partId;
        chat.roomId = roomId;
        chat.content = text;
        chat.chatId = CryptoUtil.generateUuid();
        chat.type = ChatType.getCode(ChatType.TEXT);
        chat.clockTime = Long.toString(SessionSync.getInstance().getElapsed());
        chat.status = Chat.STATUS_SENDING;
        chat.quotedId = quotedId;

        enqueueChat(chat, false);
    }

    /**
     * 초대 메시지인 경우 방 정보를 다시 확인
     *
     * @param chat
     */
    private void handleInviteMessage(Chat chat) {
        // Messages of any type other than INVITE are ignored.
        if (!ChatType.fromCode(chat.type).equals(ChatType.INVITE))
            return;

        checkInviteAndReload();
    }

    private boolean isSpecialSeller() {
        return "42864926".equals(TextHelper.absoluteNumberString(sellerId));
    }


    /**
     * 자동 응답 매시지를 추가합니다.
     */
    final void sendAutoMessage() {
        // The auto message is added only for a seller chat that is not active, where
        // canSendMessage() is false, within office hours, and with a non-empty autoMessage.
        if (!isSellerChat()) return;
        if (isActive()) return;
        if (canSendMessage()) return;
        if (!isWithinOfficeHours()) return;
        if (TextUtils.isEmpty(autoMessage)) return;

        String msgVar = parseTopText(autoMessage);
        Chat msgAutoChat = createChatMessage(sellerId, autoMessage, Chat.STATUS_AUTO, msgVar, "");

        chatAdapter.addChat(msgAutoChat, true);
    }


    private void showAttachMenu(AttachView.AttachType attach) {
        fetchMessages(new KeyboardVisibilityDetector.KeyboardListener() {
            @Override
            public void onVisibilityChanged(boolean keyboardsVisible) {
                // The menu is bound before setAttach so the menu attach type shows current data.
                if (attach == AttachView.AttachType.menu) {
                    attachView.bindMenu(partId, room, inputView.getTheme());
                }

                attachView.setAttach(attach);
            }
        });
    }

    private void handleNewChat(Chat chat) {
        // Ignored until all chats are loaded. sendRoomMessage is called only when scrollToBottom()
        // returns true.
        if (!isAllLoaded()) return;

        if (scrollToBottom()) {
            sendRoomMessage(chat.chatId);
        }
    }


    /**
     * 방퇴장 확인 다이얼로그
     */
    private void showExitDialog2() {
        sendClickLog("setting", "leave");
        hideInputPanel();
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
                    // With no room id there is nothing to leave on the server, so it proceeds
                    // locally.
                    if (TextUtils.isEmpty(roomId)) {
                        canProceed(true);
                    } else {
                        new ModuleProvider().getContactModule().leaveRoom(roomId, new ModuleProvider.LogCallback() {
                            @Override
                            public void info(Object... parameters) {
                                // Group rooms also notify a change before the leave event is
                                // dispatched. Both happen only in the success callback.
                                if (isOpenRoom()) {
                                    notifyRoomChanged();
                                }

                                // 방 나가기 완료를 알림
                                EventBus.getInstance().fire(212, roomId);
                            }

                            @Override
                            public void warn(Object... parameters) {
                                ChatRoomFragment.this.showToast(ResourceIds.tp_leave_fail);
                            }
                        });


                    }
                }
                // Runs for OK and cancel alike, and right after the leave request starts, without
                // waiting for its callback.
                dialog.dismiss();
            }
        });

        dialog.show(getFragmentManager(), "ExitDialog");
    }


    private void applySellerInfo(final SellerInfo sellerInfo) {
        // A null seller is an error here rather than a no-op, unlike applyRoomInfo, which ignores
        // null.
        if (sellerInfo == null)
            throw new InvalidParameterException("seller is null");

        // Fields are copied only for a closed room or a seller chat. Otherwise they keep their
        // previous values. memberImageUrl receives the phone number that the call button dials,
        // and buyerId receives the store id passed to openSellerZone.
        if (this.isRoomClosed() || this.isSellerChat()) {
            buyerId = sellerInfo.storeId;
            isFavorite = sellerInfo.isFavorite();
            memberImageUrl = sellerInfo.phoneNumber;
            pendingMessage = sellerInfo.sellerName;
            deliveryDays = sellerInfo.deliveryDays;
            saleDate = sellerInfo.getSaleDate();
            sellerCategory = sellerInfo.getCategory();
            sellerDetail = sellerInfo.detail;
        }
    }

    private boolean checkFilterWords(final String text) {
        Map<?, ?> headers = ChatConfig.getHeaders();
        for (Map.Entry<?, ?> _filter : headers.entrySet()) {
            final String filter = (String) _filter.getValue();
            // Each header value is spliced into a regex as given, so any regex syntax in it takes
            // effect. The pattern requires the entire text to match, with the value found anywhere
            // inside it.
            final Pattern pattern = Pattern.compile("^.*" + filter + ".*$");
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
                // Stops at the first matching value and shows a single dialog. Returning false
                // means the text is rejected. An empty header map lets every text through.
                return false;
            }
        }

        return true;
    }

    private void updateCouponBanner() {
        final SellerManager sellerManager = SellerManager.peekInstance();
        final SellerInfo sellerInfo = sellerManager.getSeller(sellerId);
        // With no cached seller or an empty coupon amount this returns early, so any banner
        // already shown stays in place.
        if (sellerInfo == null || TextUtils.isEmpty(sellerInfo.couponAmount))
            return;

        if (!ChatConfig.isSellerRoom() && sellerInfo.isFavorite()) {
            if (!TextUtils.isDigitsOnly(sellerInfo.couponAmount)) return;
            // Only "01" selects format1. Every other value, including null, falls through to
            // format2.
            final String format = "01".equals(sellerInfo.couponType)
                    ? getContext().getString(ResourceIds.tp_coupon_banner_format1)
                    : getContext().getString(ResourceIds.tp_coupon_banner_format2);
            // isDigitsOnly only rules out non-digits. A digit string above 2147483647 still makes
            // parseInt throw NumberFormatException.
            final int price = Integer.parseInt(sellerInfo.couponAmount);
            final String text = String.format(format, price);
            bannerView.addBanner(text, ChatBannerView.BannerType.coupon);
        } else {
            bannerView.removeFirstBanner();
        }
    }

    private void applyRoomInfo(ConciergeInfo info) {
        if (info == null)
            return;

        pendingMessage = info.getName();
        serverSellerProfile = info.getProfileImage();
        parseBeginTime(info.getConcierge());

        // partId is derived only while not active. The chatbot flag wins over the operator flag,
        // and with neither flag set the part falls back to "SB".
        if (!isActive()) {
            if (info.getChatbotEnabled()) {
                partId = "OB";
            } else if (info.getOperatorEnabled()) {
                partId = "O";
            } else {
                partId = "SB";
            }
        }

        // The title is written only when the user is neither a concierge user nor active, so an
        // existing title is otherwise kept.
        if (!isConciergeUser() && !isActive()) {
            setTitleText(pendingMessage);
        }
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
        new ModuleProvider().getContactModule().submitAnswer(roomId, code, new ModuleProvider.LogCallback() {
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
        final TalkPlusVerticalImageButton favoriteButton = (TalkPlusVerticalImageButton) contentView.findViewById(ViewIds.button_favorite);
        favoriteButton.setIconImage(isFavorite ? DrawableRes2.tp_ic_heart_on : DrawableRes2.tp_ic_heart_off);
        favoriteButton.setButtonText(TextHelper.getAppString((isFavorite ? ResourceIds.tp_remove_favorite : ResourceIds.tp_register_favorite)));
    }


    private void updateTitle() {
        final String title;
        if (room != null) {
            title = room.getTitle();
        } else {
            // With no room, the title stays empty for an operator bot and for parts that are
            // neither operator nor none. Other parts use pendingMessage, which holds the seller or
            // concierge name.
            if (ChatConfig.isOperatorBot(partId) || !ChatConfig.isOperatorOrNone(partId)) {
                title = "";
            } else {
                title = pendingMessage;
            }
        }

        setTitleText(title);
    }

    private Boolean isOpenRoom() {
        return ChatConfig.isGroupRoom(partId);
    }

    private Boolean requestChatMessages(String roomId) {
        final String sellerUsn = TextHelper.absoluteNumberString(sellerId);
        final String buyerUsn = ChatConfig.isSellerRoom() ? this.buyerUsn : ChatConfig.getIdentifier();
        return ChatDatabase.getDefault().updateChatRoomByBuyer(partId, sellerUsn, buyerUsn, roomId);
    }

    private void applyKeypadTheme(JSONObject theme2, JSONObject style) {
        JSONObject theme = new JSONObject();
        // Each key is optional. A missing key or a JSONException just leaves that entry out, and
        // the theme is applied even when it is empty.
        if (theme2.has("keypad")) {
            try {
                theme.put("keypad_option", theme2.getJSONObject("keypad"));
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
        // pendingText keeps the last title that was shown.
        pendingText = title;
    }

    public static Boolean isMatchingPart(Bundle data) {
        final String roomId = TextHelper.getStringOr(data, "roomID", "");
        if (!isMatchingRoom(roomId)) {
            return false;
        }

        // A missing part defaults to "SB", the same fallback applyRoomInfo uses. The roomID check
        // runs first and can short-circuit.
        final String part2 = TextHelper.getStringOr(data, "part", "SB");
        return part2.equals(currentPartType);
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
        // Null and empty both become "", so the equals call below cannot throw.
        if (TextUtils.isEmpty(roomId))
            roomId = "";
        return roomId.equals(getCurrentPartType());
    }

    final Boolean sendWelcomeMessage() {
        // The order of guards matters. During office hours the second welcome path takes over, and
        // only outside them is the off-time message built.
        if (!isSellerChat() && !isRoomClosed()) return false;
        if (isRoomOpen()) return false;
        if (canSendMessage()) return false;
        if (isWithinOfficeHours()) {
            return sendWelcomeMessage2();
        }

        final String messageId = lastMessageText;
        // The off-time welcome uses lastMessageText. When that is empty nothing is added and the
        // method returns false.
        if (TextUtils.isEmpty(messageId)) return false;

        final Chat welcome = new Chat();
        welcome.sender = sellerId;
        welcome.part = partId;
        welcome.roomId = roomId;
        welcome.content = messageId;
        welcome.chatId = CryptoUtil.generateUuid();
        welcome.type = ChatType.getCode(ChatType.WELCOME_OFFTIME);
        welcome.clockTime = Long.toString(SessionSync.getInstance().getElapsed());
        welcome.status = Chat.STATUS_LOCAL;

        return chatAdapter.addChat(chatAdapter.getNonWelcomeChat(welcome), true);
    }

    private void setPartType(final String part) {
        this.partId = part;
        // Mirrors the instance field into the static one that the static matchers read.
        currentPartType = part;

        // getActivity() returns null once detached, and the null check covers that case. Any
        // activity that is not a CommMainActivity fails the cast.
        final ServiceActivity activity = (CommMainActivity) getActivity();
        if (activity != null) {
            activity.updatePart(this.partId);
        }
    }

    private boolean isRoomUnreadEmpty() {
        // With no room the unread state is reported as not empty. A missing version or one below 1
        // counts as empty.
        if (room == null) return false;

        final ChatDatabase database = ChatDatabase.getDefault();
        Integer lastUnreadVersion = database.getRoomVersion(roomId);
        return lastUnreadVersion == null || lastUnreadVersion < 1;
    }


    private void refreshIfVisible() {
        // Skipped while paused or before everything is loaded, so no redraw or scroll happens
        // against partial data.
        if (isPaused)
            return;

        if (!isAllLoaded()) {
            return;
        }

        chatAdapter.notifyDataSetChanged();
        scrollToBottom();
    }


    private void bindSellerButtons() {
        final TalkPlusVerticalImageButton saveButton = (TalkPlusVerticalImageButton) contentView.findViewById(ViewIds.button_favorite);
        final LinearLayout minimallButton = (TalkPlusVerticalImageButton) contentView.findViewById(ViewIds.button_minimall);
        final LinearLayout callButton = (TalkPlusVerticalImageButton) contentView.findViewById(ViewIds.button_call);
        final LinearLayout locationButton = (TalkPlusVerticalImageButton) contentView.findViewById(ViewIds.button_location);
        // If any one button is missing from the layout, none of them get bound.
        if (saveButton == null || minimallButton == null || callButton == null || locationButton == null) return;

        saveButton.setIconImage(isFavorite ? DrawableRes2.tp_ic_heart_on : DrawableRes2.tp_ic_heart_off);
        saveButton.setButtonText(TextHelper.getAppString((isFavorite ? ResourceIds.tp_remove_favorite : ResourceIds.tp_register_favorite)));
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendClickLog("seller_info", "like");

                // Special seller codes show a warning instead of toggling the favorite.
                if (ChatConfig.isSpecialCode(sellerId)) {
                    showSellerWarning();
                    return;
                }

                applyViewState(isFavorite);
            }
        });

        minimallButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendClickLog("seller_info", "minimall_home");

                final UrlLauncher launcher = UrlLauncher.getInstance();
                // product is read when the button is clicked, so it must be set by then.
                launcher.openSellerZone(getActivity(), buyerId, sellerId, product.getProductId());
            }
        });

        callButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendClickLog("seller_info", "phonecall");
                dialPhone(memberImageUrl);
            }
        });

        final SellerManager sellerManager = SellerManager.peekInstance();
        final SellerInfo seller = sellerManager.getSeller(sellerId);
        // The location button and its divider are shown only when the seller is cached and has a
        // location. Otherwise they keep the layout's default visibility.
        if (seller != null && seller.hasLocation()) {
            final View divider = contentView.findViewById(ViewIds.location_divider);
            if (divider != null) {
                divider.setVisibility(View.VISIBLE);
            }

            locationButton.setVisibility(View.VISIBLE);
            locationButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    final String text = String.format(TextHelper.getAppString(ResourceIds.tp_send_location_content_format), seller.shopName);
                    final Chat chat = createChat(sellerId, text, buildMapTemplate(seller.shopName, seller.latitude, seller.longitude));
                    chat.status = Chat.STATUS_LOCAL;

                    updateChat(chat);
                    hideProfileView();
                }
            });
        }
    }

    private void sendFaqIntro() {
        final Chat chat = createTextMessage(sellerId, TextHelper.getAppString(ResourceIds.tp_faq_intro), Chat.STATUS_LOCAL);
        updateChat(chat);
    }

    /*
     * 닫힌 방의 상품이 현재 상품과 다른지 확인합니다.
     * */
    private Boolean hasProductChanged() {
        // Products are compared only for a closed room with a valid product. Every other case
        // reports no change.
        if (isRoomClosed() && product.isValid()) {
            return !room.getProductNo().equals(product.getProductId());
        }

        return false;
    }

    private void applyRoomDetail(final ChatRoom selectedRoom) {
        // The product is replaced only in a seller room and only when parsing succeeds, so a
        // failed parse keeps the previous product.
        if (ChatConfig.isSellerRoom() && selectedRoom.getProductJson() != null) {
            final ProductData tempProduct = new ProductData();
            if (tempProduct.parse(selectedRoom.getProductJson())) {
                product = tempProduct;
            }
        }

        // The room id is set before loadRoom so the load uses the new room.
        setRoomId(selectedRoom.roomId);
        loadRoom();
    }


    private void bindAlarmButtons() {
        final ImageButton alertButton = (ImageButton) contentView.findViewById(ViewIds.button_alarm);
        final ImageButton settingButton = (ImageButton) contentView.findViewById(ViewIds.button_setting);
        final ImageButton exitButton = (ImageButton) contentView.findViewById(ViewIds.button_exit);
        if (alertButton == null || settingButton == null || exitButton == null) return;

        alertButton.setImageResource(isMuted() ? DrawableRes2.tp_ic_alert_on_selector : DrawableRes2.tp_ic_alert_off_selector);
        alertButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The log choice reads the muted state before the toggle below.
                if (isMuted()) {
                    sendClickLog("setting", "notification_off");
                } else {
                    sendClickLog("setting", "notification_on");
                }

                // Requests the opposite of the current muted state.
                setAlarm(roomId, !isMuted(), alertButton);
            }
        });

        // Concierge users get a direct exit button in place of the settings menu.
        if (isConciergeUser()) {
            settingButton.setVisibility(View.GONE);
            exitButton.setVisibility(View.VISIBLE);
            exitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showExitDialog2();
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
     * Re-posts itself every 50 ms until isAllLoaded() is true, making at most 5 extra attempts.
     * Starting from 0, that is 6 scrollToBottom calls spread over about 250 ms of delay. Starting
     * at 5 or more, it runs exactly once.
     */
    class DelayedRetry implements Runnable {
        final Chat chat;
        int retryCount = 0;

        DelayedRetry(final Chat chat, final int retryCount) {
            this.chat = chat;
            this.retryCount = retryCount;
        }

        @Override
        public void run() {
            scrollToBottom();

            // retryCount lives on this instance and the same instance is re-posted, so the limit
            // holds across the chain of posts.
            if (!isAllLoaded() && retryCount < 5) {
                ++retryCount;
                AppUtil.postDelayed(this, 50L);
            }
        }
    }
}
