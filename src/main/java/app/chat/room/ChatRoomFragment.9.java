package app.chat.room;

import app.res.ChatConfig;
import app.talk.sdk.R;
import app.ui.dialog.MessageDialog;
import app.chat.room2.EventBus;
import app.chat.room2.KeyboardVisibilityDetector;
import app.chat.adapter.ChatAdapter;
import app.popup.PopupBuilder;
import app.chat.queue.DelayedTaskQueue;
import app.chat.template.ActionDispatcher;
import app.chat.template.TemplateRegistry;
import app.ui.base.SafeFragment;
import app.util.DimenUtils;
import app.util.ImageUtil;
import app.util.PermissionDialogs;
import app.util.TextHelper;
import app.util.ViewUtils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;
import com.skplanet.ec2sdk.activity.ExhibitionActivity;
import com.skplanet.ec2sdk.data.ChatData.Chat;
import com.skplanet.ec2sdk.data.ChatData.ChatType;
import com.skplanet.ec2sdk.data.Coupon;
import com.skplanet.ec2sdk.data.Faq;
import com.skplanet.ec2sdk.data.InteractionData.ProductData;
import com.skplanet.ec2sdk.data.RoomData.Member;
import com.skplanet.ec2sdk.data.order.Order;
import com.skplanet.ec2sdk.data.seller.Exhibition;
import com.skplanet.ec2sdk.view.ChatPreView;
import com.skplanet.ec2sdk.view.ProductFloatingView;
import com.skplanet.ec2sdk.view.TalkPlusListView;
import com.skplanet.ec2sdk.view.chat.MessageInputView;
import com.skplanet.ec2sdk.view.gallery.album.AlbumManager;
import com.skplanet.ec2sdk.view.gallery.album.MediaItem;
import com.skplanet.ec2sdk.view.video.TalkPlusVideoView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * TalkPlus 채팅방 Fragment.
 * <p>
 * 채팅방의 전체 UI와 로직을 담당하며, 다음과 같은 기능을 수행합니다:
 * <ul>
 *   <li>메시지 목록 표시 및 실시간 수신</li>
 *   <li>메시지 전송 (텍스트, 이미지, 템플릿 등)</li>
 *   <li>채팅방 초기화 및 데이터 로딩</li>
 *   <li>이벤트 버스를 통한 실시간 이벤트 처리</li>
 *   <li>카메라, 갤러리 등 외부 앱 연동</li>
 * </ul>
 * </p>
 */
public class ChatRoomFragment extends SafeFragment implements View.OnClickListener,
        EventBus.EventListener, MessageInputView.InputListener, ActionDispatcher.ActionListener,
        ChatAdapter.ChatLongClickListener {
    private TalkPlusListView chatListView;
    private View footerView;
    private View botIndicatorView;
    ChatAdapter chatAdapter;
    private ArrayList<Member> members;
    private String channelId;
    private String buddy;
    private ProductData product;
    private SellerPageListener callback;
    private DelayedTaskQueue imageLoader;
    private KeyboardVisibilityDetector bannerLoader;
    private ChatPreView chatPreView;
    boolean isLoading2 = false;
    private String pendingText = null;
    private View rootView;
    private TalkPlusVideoView videoView;
    private String roomId;
    private String sellerId;
    private String photoFileName;
    private String photoPath;
    private String allowWeekdayTime;
    private String allowWeekendTime;
    private String viewMode = "chat";
    private String serverSellerProfile = "";
    private ArrayList<Faq> faqs;
    private boolean isFavorite = false;
    private boolean apiRequested = false;
    private long lastMessageTime = 0L;

    Handler handler = new ChatHandler(this);

    private ProductFloatingView productFloatingView;

    boolean initialized = false;

    /**
     * volatile so a write on one thread is visible to reads on others.
     */
    private volatile boolean blocked = false;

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
     * Ending a fetch resets lastMessageTime to 0; starting one leaves it unchanged.
     */
    public void setFetching(boolean fetching) {
        this.isLoading2 = fetching;

        if (!isLoading2) {
            lastMessageTime = 0L;
        }
    }

    /**
     * Always returns false, so layout here is treated as left-to-right.
     */
    @SuppressLint("RtlHardcoded")
    public Boolean isRtl() {
        return false;
    }

    /**
     * Dispatches bus events by the integer code in args[0]; the rest of args depends on the code,
     * and a wrong type throws ClassCastException. Codes not listed are ignored.
     */
    @Override
    public void onEvent(Object... args) {
        int event = (Integer) args[0];

        // Codes 8, 1, 2 and 10 go through imageLoader, so they run in queued order under their
        // tag. Every other code runs at once on the calling thread.
        switch (event) {
            case 3:
                String result = (String) args[2];
                // Only "login_complete" or "true" mark the network up. "false" and any other
                // string mark it down.
                if (result.equals("false")) {
                    setNetworkState(false);
                } else {
                    setNetworkState(result.equals("login_complete") || result.equals("true"));
                }
                break;
            case 8:
                final Chat fakeMessage = (Chat) args[1];
                imageLoader.enqueue(new Runnable() {
                    @Override
                    public void run() {
                        updateChatItem(fakeMessage);
                    }
                }, "Fake");
                break;
            case 1:
                final Chat recvMessage = (Chat) args[1];
                imageLoader.enqueue(new Runnable() {
                    @Override
                    public void run() {
                        showChat(recvMessage);
                    }
                }, ChatType.isSettingTemplate(recvMessage.type) ? "setting" : "chat");
                break;
            case 2:
                final Chat ackMessage = (Chat) args[1];
                imageLoader.enqueue(new Runnable() {
                    @Override
                    public void run() {
                        saveChat(ackMessage);
                    }
                }, "Ack");
                break;
            case 10:
                final String newKey = (String) args[1];
                imageLoader.enqueue(new Runnable() {
                    @Override
                    public void run() {
                        removeChatMessage(newKey);
                    }
                }, "newAck");
                break;
            case 100:
                String readRoomId = (String) args[1];
                updateMessageRead(readRoomId);
                break;
            case 4:
                handleTyping((String) args[1], (Boolean) args[2], (String) args[3]);
                break;
            case 5:
            case 6:
                handleControlMessage((String) args[1]);
                break;
            case 11:
                String roomid = (String) args[1];
                // Events for other rooms are ignored. For this room the room is reloaded first,
                // then the rating template is sent.
                if (roomid.equals(roomId)) {
                    loadRoom();
                    sendRatingTemplate();
                }
                break;
            case 12:
                // With no payload the whole list is redrawn; with a uid only that chat is marked
                // read.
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
                // Of codes 213 and 214, only room code "B" triggers a reload.
                if (roomCode.equals("B")) {
                    loadRoom();
                }
                break;
            case 210:
                loadRoom();
                break;
            case 201:
            case 209:
                // The flag is cleared before onReconnected runs, so that call sees it as false.
                apiRequested = false;
                onReconnected();
                break;
            case 13:
                // A missing or non-String payload is dropped without showing anything.
                if (args.length < 2)
                    break;

                if (!(args[1] instanceof String))
                    break;

                String messaged = (String) args[1];
                getTipHelper().showDeliveryMessage(messaged);

                // The popup sits 10 dp above the list's on-screen position. If the list is at
                // y=400 and 10 dp is 30 px, the offset y becomes 370.
                Point offset = DimenUtils.getLocationPoint(chatListView);
                offset.y -= DimenUtils.dpToPx(10);

                PopupBuilder builder3 = getTipHelper();
                builder3.setAnchor(getActivity().getWindow().getDecorView());
                builder3.setGravity(Gravity.TOP | Gravity.LEFT);
                builder3.setSide(PopupBuilder.Side.top);
                builder3.setFocusable(false);
                builder3.setOffset(offset);
                builder3.setMatchWidth(true);
                builder3.setAnimationStyle(R.style.TPFadeAnimation);
                // Hides itself after 3500 ms; code 14 can dismiss it sooner.
                builder3.setAutoDismissDelay(3500);

                builder3.show();

                break;
            case 14:
                getTipHelper().dismiss();
                break;
            case 227:
                onRoomStateChanged();
                break;
            case 226:
                initState();

                break;
            case 222:
                if (args.length > 1) {
                    String productCode = (String) args[1];

                    sendPurchaseMessage(productCode, "", getReceiverIds());
                }
                break;
            case 17:
                // Acts only when exactly one payload follows the code. The empty-cart message is
                // never shown as an alert.
                if (args.length == 2) {
                    String message = (String) args[1];

                    if (message.equals(TextHelper.getAppString(R.string.tp_error_empty_cart)) == false) {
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
        if (requestCode == 1 && resultCode == 200) {
            ArrayList<MediaItem> galleries = AlbumManager.getCheckedItems();
            ImageProcessThread thread = new ImageProcessThread(handler);
            for (MediaItem item : galleries) {
                // Each checked gallery item is copied to a new file name and sent with the item's
                // own width and height.
                String path = item.getPath() + item.getFileName();

                String fileName = createPhotoFileName();
                // A failure on one item is swallowed and the loop goes on to the next, so one bad
                // file does not stop the rest.
                try {
                    String destinationPath;
                    // On API 29 and above the copy goes into the app cache dir; below that it goes
                    // to getPhotoPath.
                    if (Build.VERSION.SDK_INT >= 29) {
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

            // The thread starts only when its queue has entries; an empty queue leaves it
            // unstarted.
            if (thread.queue.size() > 0) {
                thread.start();
            }
        }
        else if (requestCode == 2) {
            // Result 0 equals Activity.RESULT_CANCELED. The file prepared by takePhoto is deleted,
            // and so is its media entry: by name on API 29 and above, by path below, the same
            // split takePhoto used.
            if (resultCode == 0) {
                ImageUtil.deleteFileByUri(photoPath);
                if (Build.VERSION.SDK_INT >= 29) {
                    ContentResolver resolver = requireContext().getContentResolver();
                    ImageUtil.deleteMediaByName(resolver, photoFileName);
                } else {
                    ImageUtil.deleteMediaByPath(requireContext(), photoPath);
                }
            } else if (resultCode == Activity.RESULT_OK) {
                // Camera images are sent with width and height 0, unlike gallery items.
                sendImageMessage(photoPath, 0, 0);
            }
        } else if (requestCode == 3) {
            if (resultCode == 200) {
                String str = data.getStringExtra("send_text");
                boolean isMatch = false;

                // Each header value is used as a regex fragment, so its metacharacters act as
                // regex syntax. Without DOTALL, '.' stops at line breaks, so text that contains a
                // newline never matches. The first match ends the loop.
                for (Map.Entry<String, String> item : ChatConfig.getHeaders().entrySet()) {
                    String regex = "^.*" + item.getValue() + ".*$";
                    Matcher matcher = Pattern.compile(regex).matcher(str);
                    if (matcher.matches()) {
                        isMatch = true;
                        break;
                    }
                }

                // Any match blocks sending and shows the three-line alert instead. Only text with
                // no match is sent.
                if (isMatch) {
                    ArrayList<String> stringList = new ArrayList<>();
                    stringList.add(getResources().getString(R.string.tp_chatfragment_filter_alert_1));
                    stringList.add(getResources().getString(R.string.tp_chatfragment_filter_alert_2));
                    stringList.add(getResources().getString(R.string.tp_chatfragment_filter_alert_3));

                    final MessageDialog dialog = MessageDialog.newInstanceWithItems(R.drawable.tp_ic_error, stringList,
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
            getActivity().finish();
        } else if (requestCode == 1001 && resultCode == 200) {
            getActivity().finish();
        } else if (requestCode == 4) {
            // Needs the "deleteList" extra. The list is redrawn once after the loop, and only if
            // at least one id was actually removed.
            if (data != null && data.hasExtra("deleteList")) {
                ArrayList<String> deleteList = data.getStringArrayListExtra("deleteList");
                if (deleteList.size() > 0) {
                    Boolean isAnyDeleted = false;
                    for (String refKey : deleteList) {
                        if (chatAdapter.removeChatById(refKey)) {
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

            // Seller rooms use the seller variant of the recommended-product type.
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
            // 300 sends a purchase message and 301 sends a postback built from JSON. Invalid JSON
            // is only logged. finishTemplateRequest runs for every result code of request 8.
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
                // The flag is toggled, not set, so each reported change flips the favorite state.
                boolean sellerInfoChange = data.getBooleanExtra("seller_info_change", false);

                if (sellerInfoChange) {
                    isFavorite = !isFavorite;
                }
            }
        } else if(requestCode == 11){
            if(data != null){
                // A close click hides the video and returns before the play check. play_state
                // defaults to true, so a missing extra resumes playback.
                if(data.getBooleanExtra("click_close", false)) {
                    setVideoVisibility(false);
                    return;
                }
                if(data.getBooleanExtra("play_state", true)) {
                    videoView.play();
                }
            }
        } else if(requestCode == 14){
            if(resultCode == ExhibitionActivity.resultCode){
                List<Exhibition> exhibitions = data.getParcelableArrayListExtra(ExhibitionActivity.extraData);
                if(exhibitions.size() > 0){
                    for(Exhibition exhibition : exhibitions){
                        String titleName = String.format("[추천기획전] %s", exhibition.getPlanName());
                        // Five %s slots in order: plan name, banner image, button icon, mobile
                        // URL, web URL. The format arguments below must keep this order.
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
                        String content = String.format(templateFormat, exhibition.getPlanName(), exhibition.getBannerImage(), "https://static.example/images/icBtArrow.png?alt=media", exhibition.getPlanUrl(), exhibition.getPlanUrl());
                        // One structured-template chat is built and enqueued for each selected
                        // exhibition.
                        Chat chat = createChatMessage(ChatConfig.getIdentifier(), content, 1, titleName, ChatType.getCode(ChatType.STRUCTURED_TEMPLATE_CUX));
                        enqueueChat(chat, false);
                    }
                }
            }
        }
    }

    /**
     * Prepares an output file and starts the camera with request code 2. photoFileName and
     * photoPath are kept in fields because onActivityResult needs them to send or delete the
     * result.
     */
    public void takePhoto() {
        try {
            hideAttachView();
            photoFileName = createPhotoFileName();
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

            Uri imageUri;
            if (Build.VERSION.SDK_INT >= 29) {
                File cameraCacheFile = new File(ChatConfig.getContext().getCacheDir(), photoFileName);
                photoPath = cameraCacheFile.getAbsolutePath();
                // On API 29 and above the cache file is exposed through FileProvider. The
                // authority is the package name plus ".fileprovider", so it must match the
                // provider the app declares.
                imageUri = FileProvider.getUriForFile(ChatConfig.getContext(), ChatConfig.getContext().getPackageName() + ".fileprovider", cameraCacheFile);
            } else {
                photoPath = getPhotoPath(photoFileName);
                imageUri = ImageUtil.getOrInsertMediaUri(ChatConfig.getContext(), photoPath);
            }

            // If no URI could be obtained, the camera is not started and nothing is reported.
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
        // The host activity must implement SellerPageListener, or attaching throws
        // ClassCastException.
        callback = (SellerPageListener) activity;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Restores state from the saved bundle under these keys; renaming a key loses that value
        // after recreation. Without saved state, the fragment arguments are read instead.
        if (savedInstanceState != null) {
            setPartType(savedInstanceState.getString("part"));
            setRoomId(savedInstanceState.getString("roomID"));
            sellerId = savedInstanceState.getString("seller");
            serverSellerProfile = savedInstanceState.getString("server_Seller_profile");
            buddy = savedInstanceState.getString("buddy");
            product = savedInstanceState.getParcelable("productCode");
            viewMode = savedInstanceState.getString("viewMode");
            members = savedInstanceState.getParcelableArrayList("memberData");
            blocked = savedInstanceState.getBoolean("loding_chat_room_indo");
            allowWeekdayTime = savedInstanceState.getString("allow_weekday_time");
            allowWeekendTime = savedInstanceState.getString("allow_weekend_time");
            // Defaults to false when the key is absent.
            apiRequested = savedInstanceState.getBoolean("api_request", false);
            faqs = savedInstanceState.getParcelableArrayList("faq_lise");
        } else {
            readArguments();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The status bar is recolored only for room code "01", and only on Lollipop and above.
        if (ChatConfig.getRoomCode().equals("01")) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                ViewUtils.setStatusBarColor(getActivity().getWindow(), ViewUtils.getColorCompat(getContext(), R.color.tp_status_bar_black));
            }
        }
        // The root view is inflated once and reused when the view is recreated. The footer, typing
        // indicator and both loaders are created only here, so they persist with it.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_chat, container, false);

            footerView = inflater.inflate(R.layout.chat_list_footer, null, false);
            ViewStub stubBottom = (ViewStub) footerView.findViewById(R.id.stub_typing);
            // The typing stub is inflated right away so the indicator view exists, then hidden
            // until needed.
            botIndicatorView = stubBottom.inflate();
            botIndicatorView.setVisibility(View.GONE);

            imageLoader = new DelayedTaskQueue();
            bannerLoader = new KeyboardVisibilityDetector();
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

        // A fragment that never finished initializing resets its state when its view is torn down.
        if (!initialized) {
            initState();
        }
    }
}
