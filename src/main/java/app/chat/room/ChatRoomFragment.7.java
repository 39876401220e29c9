package app.chat.room;

import app.chat.adapter.ChatAdapter;
import app.chat.db.ChatDatabase;
import app.chat.room2.EventBus;
import app.chat.room2.RoomManager;
import app.chat.room2.SellerManager;
import app.chat.room2.SessionSync;
import app.chat.room2.TimerRegistry;
import app.chat.template.ActionDispatcher;
import app.chat.template.TemplateRegistry;
import app.core.ModuleProvider;
import app.res.AnimationIds;
import app.res.ChatConfig;
import app.res.DrawableRes2;
import app.res.ResourceIds;
import app.res.ViewIds;
import app.ui.base.SafeFragment;
import app.ui.dialog.MenuListDialogFragment;
import app.ui.dialog.MessageDialog;
import app.ui.dialog.MessageDialog2;
import app.util.CryptoUtil;
import app.util.DebugLog;
import app.util.ImageUtil;
import app.util.PermissionDialogs;
import app.util.PreferenceStore;
import app.util.TextHelper;
import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import com.skplanet.ec2sdk.activity.TalkPlusWebViewActivity;
import com.skplanet.ec2sdk.cux.CuxAction.ActionType;
import com.skplanet.ec2sdk.data.ChatData.Chat;
import com.skplanet.ec2sdk.data.ChatData.ChatType;
import com.skplanet.ec2sdk.data.InteractionData.ProductData;
import com.skplanet.ec2sdk.data.RoomData.ChatRoom;
import com.skplanet.ec2sdk.data.RoomData.Member;
import com.skplanet.ec2sdk.data.TrackingEvent;
import com.skplanet.ec2sdk.data.seller.SellerInfo;
import com.skplanet.ec2sdk.view.ChatPreView;
import com.skplanet.ec2sdk.view.ProductFloatingView;
import com.skplanet.ec2sdk.view.chat.ChatBannerView;
import com.skplanet.ec2sdk.view.chat.MessageInputView;
import com.skplanet.ec2sdk.view.chat.MultiKeypadInputView;
import com.skplanet.ec2sdk.view.quickReplies.QuickRepliesView;
import java.util.ArrayList;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatRoomFragment extends SafeFragment implements View.OnClickListener, EventBus.EventListener, MessageInputView.InputListener, ActionDispatcher.ActionListener, ChatAdapter.ChatLongClickListener {

    private static String lastRoomId = "";
    Handler handler = new ChatHandler(this);
    ChatAdapter chatAdapter;
    private String partId;
    private String roomId;
    private String channelId;
    private String sellerId;
    private String buyerUsn;
    private String buddy;
    private String buddyName;
    private String buyerId = null;
    private String pendingMessage = null;
    private String pendingText = null;
    private TimerRegistry timerManager = new TimerRegistry();
    private ArrayList<Chat> chats = new ArrayList<>();
    private boolean isLoading = false;
    private boolean apiRequested = false;
    private Boolean isRoomOpen = true;
    private volatile boolean blocked = false;
    private ChatRoom room;
    private ArrayList<Member> members;
    private ProductData product;
    private View contentView;
    private ChatBannerView bannerView;
    private MultiKeypadInputView keypadInputView;
    private QuickRepliesView quickReplies;
    private MessageInputView inputView;
    private ChatPreView chatPreView;
    private ProductFloatingView productFloatingView;
    private View rootView;
    private SellerPageListener callback;

    public static String getCurrentPartType () {
        return  TextUtils.isEmpty(lastRoomId) ? "" : lastRoomId;
    }

    /**
     * Reports whether one step of setting up the room succeeded.
     */
    public interface ResultCallback2 {
        void onStepDone(RoomStep step, boolean ok);
    }

    enum RoomStep { ROOM_INFO, SELLER_PREF, ROOM_INFO_SELLER, SELLER_OPTION, MESSAGE, CREATE, HOLIDAY, BUYER_INFO, FINISH }

    private void showLocationShareDialog() {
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
                    String uuid = String.format(tpl, sellerInfo.addressText);
                    String templateIds = buildMapTemplate(sellerInfo.addressText, sellerInfo.addressLon, sellerInfo.addressLat);
                    Chat chat = createChat(ChatConfig.getIdentifier(), uuid, templateIds);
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
                botKeys.put(Long.parseLong(member.usn));
            }
        }
        return botKeys;
    }

    private String buildPostbackPayload(String postbackJson, JSONArray receivers) {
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
                if(message.equals(ChatConfig.getContext().getString(ResourceIds.tp_resend))) {
                    saveUuid(uuid);
                    if(ChatType.fromCode(chat.type).equals(ChatType.IMAGE)) {
                        chat.filePath = ImageUtil.getImageCachePath(chat.filePath);
                        sendImageMessage(chat.filePath, 0, 0);
                    } else {
                        enqueueChat(chat, false);
                    }
                    menuDialog.dismiss();
                } else if(message.equals(ChatConfig.getContext().getString(ResourceIds.tp_delete))) {
                    boolean removed = saveUuid(uuid);
                    if (removed) {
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

    private void requestRoomInfo(Boolean loaded, String operator, final ResultCallback2 callback) {
            if (loaded) {
                callback.onStepDone(RoomStep.ROOM_INFO, false);
                return;
            }

        blocked = true;
        RoomManager.getInstance(ChatConfig.getContext()).loadRoom(operator, new RoomManager.RoomLoadCallback() {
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
                callback.onStepDone(RoomStep.ROOM_INFO, chatRoom != null);
            }

            @Override
            public void onFailure() {
                if (isUnusable()) {
                    return;
                }

                if (isRoomClosed() || isConciergeUser()) {
                    ChatRoom cached = RoomManager.getInstance(getContext()).findRoomByNumber(partId, sellerId);
                    if (cached != null) {
                        applyRoomDetail(cached);
                    }
                }
                blocked = false;
                callback.onStepDone(RoomStep.ROOM_INFO, false);
            }
        });
    }

    private void resetInputViews() {
        keypadInputView.show();
        inputView.reset();
    }

    private JSONArray getMemberIdsExceptMe() {
        if (members == null || members.size() == 0) {
            return null;
        }

        if (!getBlockedState() && !isOpenRoom()) {
            return null;
        }

        JSONArray receivers = new JSONArray();
        for (Member member : members) {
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
        chat.type = TextHelper.isEmpty(type) ? ChatType.getCode(ChatType.STRUCTURED_TEMPLATE) : type;
        // the new message is never stamped earlier than the last one shown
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
        chat.ackFlag = 1;
        chat.etc = etc;
        chat.pushFlag = "N";

        return chat;
    }

    private void requestRoomInfoSeller(Boolean loaded, String partId, String sellerId, final ResultCallback2 callback) {
        if (loaded) {
            callback.onStepDone(RoomStep.ROOM_INFO_SELLER, false);
            return;
        }

        blocked = true;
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
                    ChatRoom cached = RoomManager.getInstance(getContext()).findRoomByNumber(ChatRoomFragment.this.partId, ChatRoomFragment.this.sellerId);
                    if (cached != null) {
                        applyRoomDetail(cached);
                    }
                }
                blocked = false;
                callback.onStepDone(RoomStep.ROOM_INFO_SELLER, false);
            }
        });
    }

    private void showNetworkError() {
        bannerView.addBanner(getContext().getString(ResourceIds.tp_network_error_in_chatroom), ChatBannerView.BannerType.network);
    }

    private String getSellerId() {
        String chatId = "";
        if (ChatConfig.isOperatorOrNone(partId)) {
            if (ChatConfig.isSellerRoom()) {
                chatId = buyerUsn;
            } else {
                chatId = sellerId;
            }
        } else {
            if (getBlockedState()) {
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
           new ModuleProvider().getContactModule().enableAlarm(roomId, callback);
       } else {
           new ModuleProvider().getContactModule().disableAlarm(roomId, callback);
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
        SellerManager.peekInstance().requestSeller(sellerId, buyerUsn, new SellerManager.SellerCallback() {
            @Override
            public void onResult(SellerInfo seller) {
                if (isUnusable()) {
                    return;
                }
                if (seller == null) {
                    return;
                }
                applySellerInfo(seller);
                updateSellerLayout();
                Boolean no = Boolean.FALSE;
                updateViewState(no, no);
            }
        });
    }

    private void showLoading2() {
        contentView.setVisibility(View.VISIBLE);
    }

    public Boolean canProceed(boolean isNeedBack) {
        if(isRtl() && !isNeedBack) {
            return false;
        }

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

    public void setNetworkState(Boolean isOpen) {
        if(isRoomOpen == isOpen) return;
        if(isUnusable()) return;

        if(isOpen == false) {
            TimerRegistry.TimerEntry object  = timerManager.schedule("#NetworkErrorTimer#", new TimerTask() {
                @Override
                public void run() {
                    Message msg = handler.obtainMessage();
                    msg.what = 5;
                    handler.sendMessage(msg);
                }
            });

            object.getTimer().schedule(object.getTask(), 1000);
        } else {
            timerManager.cancel("#NetworkErrorTimer#");
            bannerView.removeFirstBanner();

            SessionSync.getInstance().checkAndRun(new SessionSync.Callback() {
                @Override
                public void onDone() {
                    apiRequested = false;
                    onReconnected();
                }
            });
        }
        isRoomOpen = isOpen;
    }

    public void handleSocketMessage(String uuid, JSONObject event) {
        JSONObject value = null;
        try {
            String action = event.getString("Type");
            ActionType type = ActionType.fromValue(action);

            value = event.getJSONObject("Value");
            DebugLog.log(action + ": uuid: " + uuid + ", value: " + value.toString());

            Chat chat = ChatDatabase.getDefault().getChatByUuid(uuid);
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
                    sendSystemMessage(writer, title);
                    sendSystemMessage(writer, text);
                    break;
                case DELETE_MESSAGE:
                    saveUuid(value.has("uuid") ? value.getString("uuid") : "");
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
                    getActivity().overridePendingTransition(AnimationIds.slide_in_right_to_left, AnimationIds.slide_out_left_to_right);
                } break;
                default:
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

    public void onRoomInfoReady(Boolean b) {
        scrollToPosition(b, chatAdapter.getReadMarkerIndex());
        sendDefaultRoomMessage();
    }

    public void showToastMessage(String message) {
        PermissionDialogs.showToast(getContext(), message);
    }


    public void onReconnected() {
        loadSellerInfo();

        if(!isConciergeUser()) {
            refreshRoomInfo();
        }
    }
}
