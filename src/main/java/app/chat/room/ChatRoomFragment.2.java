package app.chat.room;

import app.res.ChatConfig;
import app.res.LayoutRes2;
import app.res.ResourceIds;
import app.res.ViewIds;
import app.ui.base.SafeFragment;
import app.ui.dialog.MessageDialog;
import app.chat.room2.EventBus;
import app.chat.room2.FavoriteAnswerManager;
import app.chat.room2.KeyboardVisibilityDetector;
import app.chat.room2.RoomManager;
import app.chat.room2.SellerManager;
import app.chat.room2.SessionSync;
import app.chat.room2.UrlLauncher;
import app.permission.PermissionCallback;
import app.permission.PermissionHelper;
import app.chat.adapter.ChatAdapter;
import app.chat.template.ActionDispatcher;
import app.chat.template.StyleRegistry;
import app.talk.util.PageTracker;
import app.util.Identifiers;
import app.util.PermissionDialogs;
import app.util.TextHelper;
import android.Manifest;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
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
import com.skplanet.ec2sdk.data.CachedImage;
import com.skplanet.ec2sdk.data.ChatData.ChatType;
import com.skplanet.ec2sdk.data.ChatData.Chat;
import com.skplanet.ec2sdk.data.Faq;
import com.skplanet.ec2sdk.data.InteractionData.ProductData;
import com.skplanet.ec2sdk.data.RoomData.Member;
import com.skplanet.ec2sdk.io.json.JsonValue;
import com.skplanet.ec2sdk.view.ChatPreView;
import com.skplanet.ec2sdk.view.ProductFloatingView;
import com.skplanet.ec2sdk.view.TalkPlusListView;
import com.skplanet.ec2sdk.view.chat.ChatBannerView;
import com.skplanet.ec2sdk.view.chat.ChatViewHeader;
import com.skplanet.ec2sdk.view.chat.MessageInputView;
import com.skplanet.ec2sdk.view.chat.MultiKeypadInputView;
import com.skplanet.ec2sdk.view.chat.attach.AttachView;
import com.skplanet.ec2sdk.view.chat.attach.MenuAttachView;
import com.skplanet.ec2sdk.view.quickReplies.QuickRepliesView;
import com.skplanet.ec2sdk.view.video.TalkPlusVideoView;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatRoomFragment
        extends SafeFragment
        implements View.OnClickListener,
        EventBus.EventListener,
        MessageInputView.InputListener,
        ActionDispatcher.ActionListener,
        ChatAdapter.ChatLongClickListener {

    private View rootView, footerView, contentView;
    private ChatViewHeader headerView;
    private TalkPlusVideoView videoView;
    private AttachView attachView;
    private KeyboardVisibilityDetector bannerLoader;
    private MessageInputView inputView;
    private QuickRepliesView quickReplies;
    private ChatPreView chatPreView;
    private ChatBannerView bannerView;
    private MultiKeypadInputView keypadInputView;

    ChatAdapter chatAdapter;
    private TalkPlusListView chatListView;

    private String partId, buyerUsn;
    private String sellerId;
    private String channelId, roomId;
    private String pendingMessage = null, titleId = null;
    private String autoMessage;
    private ArrayList<Chat> chats = new ArrayList<>();
    private String shareChatTitle, shareChat;
    private String beginMessage;
    private ArrayList<Member> members;
    private ArrayList<Faq> faqs;
    private ProductData product;
    private com.skplanet.ec2sdk.data.RoomData.ChatRoom room;
    private String buddy;

    private PermissionHelper permissionHelper;

    private String viewMode = "chat";
    private String serverSellerProfile = "";

    private ProductFloatingView productFloatingView;

    /**
     * Loads a page of chats off the main thread. The merge into the adapter and the list happens
     * in onPostExecute, which runs on the main thread.
     */
    public class LoadMessagesTask extends AsyncTask<Integer, Void, List<Chat>> {
        private Boolean loadOlder = false;

        private int position;

        /**
         * The lock is set on the thread that creates the task, before any loading starts.
         * onPostExecute always clears it, including when the result is null or empty.
         */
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
            // Only a positive argument counts as loading older chats. Zero or a negative value
            // sends the result to the end of the list.
            loadOlder = (params[0] > 0);
            return chatAdapter.loadMoreChats(params[0]);
        }

        @Override
        protected void onPostExecute(List<Chat> result) {
            // A null or empty result leaves the list and its selection untouched.
            if (result != null && result.size() > 0) {
                // Keep the visible position when older messages are prepended
                position = chatListView.getFirstVisiblePosition() + ((loadOlder) ? result.size() : 0);
                chatAdapter.addChats(loadOlder ? 0 : -1, result);
                // If row 5 was first visible and 20 older chats were prepended, the selection
                // becomes 25, so the same row stays on screen. Newer chats are appended and leave
                // the offset at 0.
                chatListView.setSelection(position);
            }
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
     * Returns TRUE when an open profile overlay was closed, so the caller can treat the event as
     * handled. Returns FALSE when nothing was showing.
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
        // A parse error or missing key lands in the catch and yields FALSE. "block" closes the
        // room yet still returns FALSE; "delete" returns TRUE, except when the deleted content is
        // this user's, where canProceed(true) gives the result.
        try {
            JSONObject json = new JSONObject(message);
            if (json.getString("control").equals("block")) {
                closeChatRoom();
            } else {
                if (json.getString("control").equals("delete")) {
                    // Both must hold: "content" is true and "writer" equals the local identifier.
                    // In any other "delete" case the room is closed.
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

    private void sendImageMessage(String imagePath, int width, int height) {
        Chat chat = new Chat();
        chat.roomId = roomId;
        chat.partId = partId;
        chat.writer = ChatConfig.getIdentifier();
        chat.type = ChatType.getCode(ChatType.IMAGE);
        // The timestamp comes from the server clock kept by SessionSync, not from the device
        // clock.
        chat.time = Long.toString(SessionSync.getInstance().getServerTime());
        chat.localId = Identifiers.newLocalId();
        // A message built while disconnected starts as WAITING instead of SENDING.
        if (checkConnected(true)) {
            chat.status = Chat.STATUS_SENDING;
        } else {
            chat.status = Chat.STATUS_WAITING;
        }
        chat.content = imagePath;
        chat.height = height;
        chat.width = width;
        sendChat(chat, false);
    }

    // Reads the "begin" text of the "sm" block
    private boolean parseSellerMessage(JSONObject object) {
        try {
            JSONObject sellerMessage;
            // A missing "sm" block leaves beginMessage as it was. A block without "begin" sets it
            // to the empty string. Returns false only when a getter throws.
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
        Bundle arguments = getArguments();
        // Defaults apply when a key is absent: part "SB", and an empty string for seller, room,
        // buddy and the share fields.
        setPartId(TextHelper.getString(arguments, "part", "SB"));
        setSellerId(TextHelper.getString(arguments, "seller", ""));
        setRoomId(TextHelper.getString(arguments, "roomID", ""));
        product = (ProductData) TextHelper.getParcelable(arguments, "prodData", new ProductData());
        // buyerUsn is set here only in buyer rooms; in seller rooms this method leaves it
        // unchanged.
        if (!ChatConfig.isSellerRoom()) {
            buyerUsn = ChatConfig.getIdentifier();
        }
        buddy = TextHelper.getString(arguments, "buddy", "");
        // A missing "invite" list becomes an empty list, so members is never null after this
        // point.
        if ((members = arguments.getParcelableArrayList("invite")) == null) {
            members = new ArrayList<>();
        }
        viewMode = TextHelper.getString(getArguments(), "viewMode", "chat");
        shareChatTitle = TextHelper.getString(arguments, "shareChatTitle", "");
        shareChat = TextHelper.getString(arguments, "shareChat", "");
    }

    /**
     * Only the unread count is copied, and only for a chat of this room that the adapter already
     * holds. Chats of other rooms, or with no roomId, are ignored.
     */
    private void updateChat(Chat chat) {
        if (chat == null) {
            return;
        }
        if (!TextUtils.isEmpty(chat.roomId) && chat.roomId.equals(roomId)) {
            Chat target = chatAdapter.findChat(chat.messageId);
            if (target != null) {
                target.unreadCount = chat.unreadCount;
                chatAdapter.updateChat(target, Boolean.TRUE);
            }
        }
    }

    private void applyViewState(Boolean enabled) {
        if (enabled) {
            showInputMode();
        } else {
            hideInputMode();
        }
    }

    /**
     * Binds the views and registers every listener. It relies on bannerLoader and footerView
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
        bannerView.setOnChatBannerListener(new ChatBannerView.OnBannerClickListener() {
            @Override
            public void onBannerClick(ChatBannerView.BannerType type) {
                switch( type ) {
                case coupon : {
                    com.skplanet.ec2sdk.data.seller.SellerInfo info = SellerManager.peekInstance().getSeller(sellerId);
                    if (info != null) {
                        UrlLauncher.getInstance().openStoreMain( getActivity(), info.storeId, sellerId, info.storeUrl);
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
                sendQuotedTextMessage(text, buildSearchLog(text));
                return true;
            }
        });
        CuxRenderer.init(ChatConfig.getContext());
        CuxDispatcher.getInstance().setListener(new CuxDispatcher.MessageListener() {
            @Override
            public void onMessage(CuxMessage msg) {
                // Each entry is dispatched on its own under the message name. An entry whose text
                // is not valid JSON is still passed on, with a null object.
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
        bannerLoader.startListening(getActivity(), new KeyboardVisibilityDetector.KeyboardListener() {
            @Override
            public void onVisibilityChanged(boolean isVisible) {
                // The multi keypad is hidden together with the keyboard. The video is minimized
                // while the keyboard is showing and restored when it closes.
                if (isVisible == false && keypadInputView.getVisibility() == View.VISIBLE)
                    keypadInputView.hide();
                setVideoMinimized(isVisible);
            }
        });
        // The settings button is shown only in seller rooms or for buddy and group parts.
        if( ChatConfig.isSellerRoom() || ChatConfig.isBuddyOrGroup(partId ) )
            headerView.setVisibleSettingButton(View.VISIBLE);
        headerView.setOnHeaderEventListener(new ChatViewHeader.OnHeaderEventListener() {
            @Override
            public void onClick(View view) {
                if (view.getId() == ViewIds.button_back) {
                    PageTracker.logEvent("click", "11talk_gnb", "back");
                    requestMessagesDefault();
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
                scrollToMessage(clickedMessage);
            }
        });

        attachView = view.findViewById(ViewIds.layout_attach_view);
        attachView.setOnAttachVisibilityCallBack(new AttachView.AttachVisibilityCallBack() {
            @Override
            public void onAttachSelected(AttachView.AttachType attachType) {
                if (attachType == AttachView.AttachType.emoticon)
                    inputView.setEmoticonButton(true);
                else
                    inputView.setEmoticonButton(false);
            }
        });

        attachView.setAttachCallback(new AttachView.AttachCallback() {

            @Override
            public void onMenuSelected(MenuAttachView.MenuType type) {

                // A detached fragment has no context, so menu picks made then are ignored.
                if (getContext() == null) { return; }

                switch (type) {
                case picture: {
                    PageTracker.logEvent("click", "bottom", "photo");
                    Intent intent = new Intent(getContext(), GalleryActivity.class);
                    intent.putExtra("mode", GalleryActivity.MODE_MULTIPLE);
                    // Each menu item uses its own request code (1, 3, 14, 101 to 106), so the
                    // results can be told apart.
                    startActivityForResult(intent, 1);
                } break;
                case camera: {
                    try {
                        PageTracker.logEvent("click", "bottom", "camera");
                        final String[] permissions;
                        // From API level 29 on, write storage access is left out of the request.
                        // Older versions ask for it together with camera and read access.
                        if (Build.VERSION.SDK_INT >= 29) {
                            permissions = new String[]{ Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE };
                        } else {
                            permissions = new String[]{ Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE };
                        }
                        permissionHelper = PermissionHelper.with(requireActivity());
                        permissionHelper.requestPermissions(ChatRoomFragment.this, permissions, new PermissionCallback() {
                            @Override
                            public void onPermissionsGranted(@NonNull String[] grantedPermissions) {
                                // The photo is taken only when every requested permission is held,
                                // not just the ones listed in this callback.
                                if (PermissionHelper.hasPermissions(requireActivity(), permissions)) {
                                    takePhoto();
                                }
                            }

                            @Override
                            public void onPermissionsDenied(@NonNull String[] deniedPermissions, boolean shouldShowRationale) {
                                // Nothing more happens while a rationale can still be shown.
                                // Otherwise, when marshmallowOrLater is false, an in-app dialog
                                // asks again; when it is true, the settings dialog is shown.
                                if (shouldShowRationale) { return; }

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
                    // The registration screen opens whether or not the favorite answers loaded.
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
                    // Special-code sellers get a warning instead of the screen. The same check
                    // guards the order, recommendation and coupon items.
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
                    shareProduct.putExtra("seller", "-1");
                    shareProduct.putExtra("buyer", "-1");
                    startActivityForResult(shareProduct, 106);
                }
                break;
                case new_bot: {
                    // A requested room sends the bot text at once. Otherwise the user must
                    // confirm, and only on OK is the exit with "continue" requested and the bot
                    // indicator scheduled. The dialog is dismissed on either button.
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

        View listViewHeader = LayoutInflater.from(getContext()).inflate(LayoutRes2.layout_chat_list_header, null);
        chatListView.addHeaderView(listViewHeader);
        chatListView.addFooterView(footerView);
        // Returning false lets the list handle the touch and keep scrolling. A touch first closes
        // the attach panel; only when that panel is hidden does a visible keyboard trigger a reset
        // of the input area.
        chatListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (isAttachVisible()) {
                    hideAttachView();
                } else if (bannerLoader.isKeyboardVisible()) {
                    requestMessagesDefault();
                }
                return false;
            }
        });

        // ViewStub.inflate replaces the stub and works only once, so this step must not run twice
        // on the same footer. footerView has to be set before initViews, because it is also added
        // as the list footer above.
        View quickRepliesView = ((ViewStub) (footerView.findViewById(ViewIds.stub_quick_replies))).inflate();
        quickReplies = quickRepliesView.findViewById(ViewIds.view_reply);
        quickReplies.setParent(quickRepliesView);
        quickReplies.setClickEffect(isConciergeUser());
        quickReplies.hide();
    }

}
