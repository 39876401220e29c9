package app.chat.room;

import app.res.ChatConfig;
import app.res.ResourceIds;
import app.chat.adapter.ChatAdapter;
import app.core.ModuleProvider;
import app.chat.db.ChatDatabase;
import app.ui.dialog.LoadingDialog;
import app.ui.dialog.MessageDialog;
import app.ui.base.SafeFragment;
import app.chat.room2.CartManager;
import app.chat.room2.EventBus;
import app.chat.room2.RoomManager;
import app.chat.room2.SellerManager;
import app.chat.room2.SessionSync;
import app.chat.room2.UrlLauncher;
import app.chat.template.ActionDispatcher;
import app.util.CryptoUtil;
import app.util.DebugLog;
import app.util.PreferenceStore;
import app.util.TextHelper;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import com.skplanet.ec2sdk.activity.TalkPlusWebViewActivity;
import com.skplanet.ec2sdk.data.ChatData.Chat;
import com.skplanet.ec2sdk.data.ChatData.ChatType;
import com.skplanet.ec2sdk.data.Faq;
import com.skplanet.ec2sdk.data.Friend;
import com.skplanet.ec2sdk.data.InteractionData.ProductData;
import com.skplanet.ec2sdk.data.RoomData.ChatRoom;
import com.skplanet.ec2sdk.data.RoomData.Member;
import com.skplanet.ec2sdk.data.order.Order;
import com.skplanet.ec2sdk.view.ChatPreView;
import com.skplanet.ec2sdk.view.ProductFloatingView;
import com.skplanet.ec2sdk.view.chat.ChatViewHeader;
import com.skplanet.ec2sdk.view.chat.MessageInputView;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 채팅 화면
 */
public class ChatRoomFragment extends SafeFragment implements View.OnClickListener,
        EventBus.EventListener, MessageInputView.InputListener, ActionDispatcher.ActionListener,
        ChatAdapter.ChatLongClickListener {

    /**
     * Loads one page of chats off the UI thread and merges it into the adapter on the UI thread.
     */
    public class LoadMessagesTask extends AsyncTask<Integer, Void, List<Chat>> {
        private Boolean loadOlder = Boolean.FALSE;
        private int position;

        LoadMessagesTask() {
            // Scrolling is locked as soon as the task is constructed, before execute. It is
            // released only in onPostExecute, even when no chats came back.
            isScrollLocked = true;
        }

        @Override
        protected List<Chat> doInBackground(Integer... params) {
            try {
                Thread.sleep(0);

            } catch (Exception e) {
                e.printStackTrace();
            }
            // A positive argument means an older page. Older pages are added at index 0, others
            // with -1.
            loadOlder = params[0] > 0;
            return chatAdapter.loadMoreChats(params[0]);
        }

        @Override
        protected void onPostExecute(List<Chat> chats) {
            if (chats != null && chats.size() > 0) {
                // Keeps the same row on screen after older chats are prepended. For example, with
                // the first visible row at 3 and 20 older chats loaded, the selection moves to 23.
                position = chatListView.getFirstVisiblePosition() + (loadOlder ? chats.size() : 0);
                chatAdapter.addChats(loadOlder ? 0 : -1, chats);
                chatListView.setSelection(position);
            }
            isScrollLocked = false;
        }
    }

    interface ResultCallback {

        void onResult(boolean success);
    }

    /**
     * 채팅 단계 작업 callback
     */
    public interface ResultCallback2 {

        /**
         * 작업완료시 불리워진다.
         */
        void onStepDone(RoomStep step, boolean success);
    }


    /**
     * 채팅 단계 업무열거값
     */
    enum RoomStep {

        /**
         * 대화방정보
         */
        ROOM_INFO,

        /**
         * 판매자 설정 읽기
         */
        SELLER_PREF,

        /**
         * 판매자 대화방정보
         */
        ROOM_INFO_SELLER,

        /**
         * 판매자 옵션값 읽기
         */
        SELLER_OPTION,

        /**
         * 대화내용들 불러오기
         */
        MESSAGE,

        /**
         * 대화방 생성
         */
        CREATE,

        /**
         * 공휴일유무 검사
         */
        HOLIDAY,

        BUYER_INFO,

        FINISH
    }

    private View rootView;

    /**
     * 기본 채팅 protocol adapter
     */
    ChatAdapter chatAdapter;

    /**
     * 채팅 head view
     */
    private ChatViewHeader headerView;

    /**
     * 대화방
     */
    private ChatRoom chatRoom;

    private ProductData productData;

    /**
     * 메세지 입력뷰 (Main)
     */
    private MessageInputView inputView;

    private boolean isKeypadVisible;

    /**
     * 로딩 프로그레스
     */
    LoadingDialog loadingDialog;

    private ChatPreView chatPreView;

    /**
     * 상품 플로팅 뷰
     */
    private ProductFloatingView productFloatingView;

    /**
     * 대화참가자들
     */
    private ArrayList<Member> members;

    /**
     * 대화방 Identifier
     */
    private String channelId;

    /**
     * 상품정보
     */
    private String productId;

    /**
     * 판매자 식별자
     */
    private String sellerId;

    /**
     * 구매자 식별자
     */
    private String buyerId;
    private String strTitle;

    private String buddy;

    private ArrayList<Faq> faqs;

    private ArrayList<Chat> currentChats = new ArrayList<>();


    private boolean isLoading = false;


    private String strProfile = "";

    /**
     * 즐겨찾기 선택여부
     */
    private boolean selectLike = false;


    /**
     * 공휴일 여부
     */
    private Boolean holiday = Boolean.FALSE;

    private boolean showEtiqutte = false;

    Handler handler = new ChatHandler(this);


    private String draftMessage = "";
    /**
     * Volatile so writes made in callbacks are visible to later reads on other threads.
     */
    private volatile boolean isBlocked = false;

    private String sellerName;

    /**
     * Guards against starting a second create while one is still pending.
     */
    private volatile boolean isCreatingRoom = false;


    /**
     * 단계별 작업을 수행한다
     */
    private Boolean runStep(RoomStep step) {
        // isBlocked is read once here and used for MESSAGE. ROOM_INFO and ROOM_INFO_SELLER read
        // the field again when they run.
        Boolean blocked = isBlocked;
        switch (step) {
            case ROOM_INFO:
                requestRoomInfo(isBlocked, channelId, stepCallback);
                break;

            case SELLER_PREF:
                loadSellerInfo(stepCallback);
                break;

            case ROOM_INFO_SELLER:
                requestRoomInfoSeller(isBlocked, sellerId, productId, stepCallback);
                break;

            case SELLER_OPTION:
                loadSellerOption(stepCallback);
                break;

            case HOLIDAY:
                requestHoliday(stepCallback);
                break;


            case MESSAGE:
                loadMessages(blocked, stepCallback);
                break;

            case CREATE:
                return tryCreateRoom();

            default:
                break;
        }

        return Boolean.FALSE;
    }

    private void toggleFavorite2() {
        // This always calls unfavoriteSeller. On success selectLike is flipped rather than set.
        showLoading();
        SellerManager.getInstance(getContext()).unfavoriteSeller(sellerId, new SellerManager.BooleanCallback() {
            @Override
            public void onResult(boolean success) {
                // Callbacks can arrive after the fragment is detached. The UI is touched only
                // while it is usable.
                if (isUnusable()) {
                    return;
                }

                dismissProgress();

                if (success) {
                    selectLike = !selectLike;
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
            return false;
        }

        // 상담원 모드가 아니면 방만들지 않는다
        if (!isConciergeUser()) {
            return false;
        }

        if (isUnusable()) {
            return false;
        }

        scheduleBotIndicator();

        // 대화방창조 시작한다
        return createRoom();
    }

    /**
     * 대화방 정보를 읽어 화면을 설정한다
     */
    private boolean loadRoom() {
        // Every failure is turned into an exception so the catch leaves isLoading false. The
        // finally block refreshes the title, profile, input and product views on both outcomes.
        try {
            // 대화방을 읽는다
            this.chatRoom = RoomManager.getInstance(getContext()).getRoom(channelId);
            if (this.chatRoom == null) {
                throw new Exception("room is null");
            }

            if (chatAdapter != null) {
                chatAdapter.setChannelId(channelId);
            }

            // 대화방의 성격을 설정한다.
            setPartType(chatRoom.partId);


            if (isConciergeUser() && !showEtiqutte) {
                showAlert(ResourceIds.tp_chatbot_close, false, true);
            }

            // 구매자 식별자를 설정한다
            buyerId = chatRoom.getBuyerId();

            // buddy stays empty unless the room is blocked. createRoom forwards it as is.
            buddy = ""; // 판매자 아이디
            if (getBlockedState()) {
                buddy = getSellerId();
            }

            // 판매자 정보(멤버)를 설정한다
            setSellerUsn(chatRoom.seller);

            // 멤버정보를 얻는다
            if (!refreshMembers()){
                throw new Exception("member is 0");
            }
            
            // 상품정보변경시
            if (hasProductChanged()) {
                throw new Exception("invalid product");
            }

            // A room with this flag loads only when the blocked state and isRoomBlocked(true) both
            // hold. Otherwise it fails as left.
            if (this.chatRoom.hasEnglishFlag() && (!getBlockedState() || !isRoomBlocked(true))) {
                throw new Exception("leaved");
            }

            // 성공

            isLoading = true;
        } catch (Exception e) {
            isLoading = false;
        } finally {
            // UI를 갱신한다
            updateTitle();
            updateProfileImage();
            updateInputButtons();
            updateProductView();
        }

        return isLoading;
    }

    /**
     * 대화방 Header에 MEMO를 갱신한다.
     */
    private void loadMemo() {
        ModuleProvider moduleProvider = new ModuleProvider();
        moduleProvider.getNetworkModule().getBuyerInfo(buyerId, new ModuleProvider.LogCallback() {
            @Override
            public void info(Object... args) {
                Friend result = (Friend) args[0];
                // The header may already be released when the response arrives.
                if (result == null || headerView == null) {
                    return;
                }

                // The literal text "null" counts as no memo.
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
        String url = UrlLauncher.getInstance().buildProductUrl(whoCd, prodId, false);

        Intent intent = new Intent(getActivity(), TalkPlusWebViewActivity.class);
        intent.addFlags(2097152);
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
        // The default locale and time zone apply. Appending epoch millis keeps two names made
        // within the same second distinct.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
        return "JPEG_" + simpleDateFormat.format(new Date()) + '_' + System.currentTimeMillis() + ".jpeg";
    }

    /**
     * FAQ 목록 템플릿을 만든다.
     */
    private JSONObject buildFaqTemplate(ArrayList<Faq> faqList) {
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
        // Refreshes only for concierge users while the keypad is shown.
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
            // ACTION_DIAL only opens the dialer with the number filled in, so no call is placed
            // here.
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
        // Null or empty names are replaced by a generated one.
        if (filename == null || filename.isEmpty()) {
            filename = createPhotoFileName();
        }
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + "/" + filename;
    }

    /**
     * FAQ 버튼을 생성한다
     */
    private JSONObject buildFaqButton(Faq faq) throws JSONException {
        // Values are substituted into the JSON text without escaping. If the result doesn't parse,
        // JSONException propagates to the caller. The button posts the question as the user, then
        // the answer as the seller, then runs delete_message.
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
                faq.title,
                faq.question, ChatConfig.getIdentifier(),
                faq.content, sellerId);

        return new JSONObject(buf);
    }


    private void loadFilters() {
        ModuleProvider moduleProvider = new ModuleProvider();
        moduleProvider.getUserModule().loadMsgFilter(new ModuleProvider.LogCallback() {
            @Override
            public void info(Object... args) {
                if (isUnusable()) {
                    return;
                }
                // Filters are read from preferences, not from the callback arguments.
                String result = new PreferenceStore(ChatConfig.getContext()).getString("filter_value", "");

                try {
                    // One bad entry stops the loop. Filters added before it stay registered.
                    JSONArray jsonArray = new JSONArray(result);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject data = jsonArray.getJSONObject(i);
                        // URLDecoder.decode(String) uses the platform default charset.
                        ChatConfig.addFilter(data.getString("name"), URLDecoder.decode(data.getString("pattern")));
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
                // With overtime, canProceed(true) runs after OK is pressed.
                if (overtime) {
                    canProceed(true);
                }
            }
        });
        dialog.setCancelable(canceable);
        try {
            // show throws IllegalStateException once the fragment state is saved. The alert is
            // then silently dropped.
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
    private Chat createChat(String sender, String content, String orderId) {
        Chat chat = new Chat();
        chat.writer = sender;
        chat.partCode = productId;
        chat.room = channelId;
        chat.content = content;
        // 대화 개별식별자
        chat.uuid = CryptoUtil.generateUuid();
        // Always typed MAP, with creation time taken from the session clock. etc carries the order
        // id.
        chat.type = ChatType.getCode(ChatType.MAP);
        chat.createTime = Long.toString(SessionSync.getInstance().getElapsed());
        chat.sendState = Chat.SEND_DONE;
        chat.etc = orderId;

        return chat;
    }

    /**
     * FAQ 버튼 목록을 만든다
     */
    private JSONObject buildFaqList(ArrayList<Faq> faqList) throws JSONException {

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
        // FAQs are skipped for seller rooms, concierge chats, and rooms where a message can
        // already be sent.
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
        moduleProvider.getChatModule().fetchFaqList(sellerId, new ModuleProvider.LogCallback() {
            @Override
            public void info(Object... args) {
                JSONArray jsonArray = (JSONArray) args[0];
                // Each response replaces the whole list. Entries that fromJson rejects are
                // skipped.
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

                buildTemplateMessage();
                boolean sendable = faqs.size() > 0;

                // The FAQ control is enabled only when at least one entry parsed.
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
        // While a create is in flight, callers get true until the room becomes active, and no
        // second request is sent.
        if (isCreatingRoom) {
            return !isActive();
        }

        // room created by parallel task already
        if (isActive()) {
            return false;
        }

        isCreatingRoom = true;
        logDebug("createRoom");

        String recentProduct = null;
        // A recent-product payload is built only when the product data carries an id. Otherwise
        // null is passed.
        if(!TextUtils.isEmpty(productData.getProductId())) {
            recentProduct = buildRecentProductJson();
        }

        // 대화방창조를 시도한다.
        RoomManager.getInstance(ChatConfig.getContext())
                .createRoom(productId, sellerId, productData.getProductId(), getMemberIdsExceptMe(), recentProduct, buddy, new RoomManager.RoomLoadCallback() {
                    @Override
                    public void onFailure() {
                        showToastMessage(TextHelper.getAppString(ResourceIds.tp_fail_room_create));
                        // Cleared on failure so the user can retry creation.
                        isCreatingRoom = false;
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
                                // System chats are persisted only once the room is confirmed
                                // active after reloading it.
                                chatAdapter.persistSystemChats();

                                handler.sendEmptyMessageDelayed(108, 100);
                            }

                        } else {
                            showToastMessage(TextHelper.getAppString(ResourceIds.tp_fail_room_create));
                        }

                        // Reset on both the null and non-null response paths, so a later attempt
                        // can run.
                        isCreatingRoom = false;
                    }
                });

        return true;
    }

    /**
     * 등록된 faq들을 다섯개씩 grouping한다
     */
    private Map<Integer, ArrayList<Faq>> groupFaqs() {
        // Pages hold five FAQs each, in insertion order. For example, 12 FAQs give page 0 with 5,
        // page 1 with 5 and page 2 with 2. An empty list gives an empty map.
        Map<Integer, ArrayList<Faq>> pageList = new LinkedHashMap<>();
        ArrayList<Faq> pageFaq = new ArrayList<>();

        int page = 0;
        int count = 0;
        for (Faq faq : faqs) {
            pageFaq.add(faq);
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
    private void requestHoliday(final ResultCallback2 callback2) {
        logDebug("requestHoliday");

        ModuleProvider moduleProvider = new ModuleProvider();
        moduleProvider.getNetworkModule().getHolidayInfo(new ModuleProvider.LogCallback() {
            @Override
            public void info(Object... args) {
                // If the fragment is gone, onStepDone is never called for HOLIDAY.
                if (isUnusable()) {
                    return;
                }
                logDebug("requestHoliday - response");

                // args[0] is expected to be a Boolean. Any other type throws ClassCastException.
                holiday = (Boolean) args[0];
                callback2.onStepDone(RoomStep.HOLIDAY, true);

            }

            @Override
            public void warn(Object... args) {
                if (isUnusable()) {
                    return;
                }
                callback2.onStepDone(RoomStep.HOLIDAY, false);
            }
        });
    }

    /**
     * 주요에티켓 dialog를 현시한다
     * 판매자채팅인 경우에만 표시한다.
     */
    private void showEtiquetteAlert() {
        // Non-seller chats return here without scheduling requestMessagesDefault.
        if (!isSellerChat()) {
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
                    msgs.add(String.format(TextHelper.getAppString(ResourceIds.tp_chatfragment_etiquette_alert_4), sellerName));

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
                // Runs even when building or showing the dialog throws, so default messages still
                // load.
                requestMessagesDefault();
            }
        }, 100);
    }

    /**
     * uuid에 해당하는 채팅을 로컬에서 삭제하고 목록에서 제거한다
     */
    private boolean saveUuid(String uuid) {
        if (TextUtils.isEmpty(uuid)) {
            DebugLog.log("uuid is null");
            return false;
        }

        // The chat is marked deleted in the database before the list is checked. The method
        // returns true only when it was also found and removed from the adapter.
        ChatDatabase.getInstance(ChatConfig.getContext()).markChatDeleted(uuid);

        if (chatAdapter.removeChatById(uuid)) {
            chatAdapter.notifyDataSetChanged();
            return true;
        }

        return false;
    }

    /**
     * Returns an empty string if JSON building fails.
     */
    private String buildMapTemplate(String address, String longitude, String latitude) {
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
        String userId = getSellerId();
        RoomManager.getInstance(getContext()).blockMember(userId, channelId, productId, new RoomManager.RoomLoadCallback() {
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
                // Only the input buttons are refreshed after a block. No message is shown on
                // success.
                updateInputButtons();
            }
        });
    }

    /**
     * FAQ 메세지를 추가한다.
     */
    final void sendFaqMessage(boolean forced) {
        // Java binds && tighter than ||, so this reads as (not a seller room and the room is
        // closed) or a seller chat. A seller chat enters regardless of the room state.
        if (!ChatConfig.isSellerRoom() && isRoomClosed() || isSellerChat()) {

            if (TextUtils.isEmpty(draftMessage)) {
                return;
            }

            // forced skips the open-room and office-hours checks, but never the empty-draft check
            // above.
            if (!forced  && isRoomOpen()) {
                return;
            }

            if (!isWithinOfficeHours()) {
                if (!forced) {
                    return;
                }
            }

            // The FAQ card is added only when the last chat is not already one, so repeated calls
            // never stack cards. The intro is sent only on the unforced path.
            if (!isFaqMessage(chatAdapter.getLastChat())) {
                if (!forced) {
                    sendFaqIntro();
                }

                // The card is written with the seller as writer and SEND_FAILED as its state.
                updateChat(createChatMessage(sellerId, draftMessage, Chat.SEND_FAILED,"FAQ_Message", ChatType.getCode(ChatType.STRUCTURED_TEMPLATE_FAQ)));
            }
            scrollToBottom();
        }
    }

    /**
     * Multi keypad 검색정보로그를 생성한다
     */
    private String buildSearchLog(String text) {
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
        RoomManager.getInstance(ChatConfig.getContext()).unblockMember(userId, channelId, productId, new RoomManager.RoomLoadCallback() {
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
                // Only the input buttons are refreshed after an unblock.
                updateInputButtons();
            }
        });
    }


    /**
     * 진행화면을 현시한다.
     */
    private void showLoading() {
        try {
            // One dialog instance is reused. It is shown only when a live fragment manager exists
            // and it is not already visible. Failures are ignored.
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

        // Without a seller id the key stays empty and RoomManager is not queried.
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
        try {
            buf.put("ord_no", orderInfo.getOrderNo());
            buf.put("ord_date", orderInfo.getOrderDate());
            buf.put("buyer_name", orderInfo.getBuyerName());
            buf.put("prod_id", orderInfo.getProductId());
            buf.put("prod_name", orderInfo.getProductName());
            buf.put("prod_thumb", orderInfo.getProductThumb());
            buf.put("buyer_id", orderInfo.getBuyerId());
            // If the order list cannot become a JSONArray, the whole method returns null.
            JSONArray arr = new JSONArray(orderInfo.getOrderList());
            buf.put("ord_list", arr);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return buf.toString();
    }
}
