package app.chat.room;

import app.res.ChatConfig;
import app.res.ResourceIds;
import app.ui.base.SafeFragment;
import app.core.ModuleProvider;
import app.chat.db.ChatDatabase;
import app.ui.dialog.MenuListDialogFragment;
import app.ui.dialog.MessageDialog;
import app.chat.room2.EventBus;
import app.chat.room2.FavoriteAnswerManager;
import app.chat.room2.SessionSync;
import app.permission.PermissionHelper;
import app.chat.adapter.ChatAdapter;
import app.popup.DeliveryPopup;
import app.chat.template.ActionDispatcher;
import app.chat.template.HtmlFilter;
import app.talk.util.PageTracker;
import app.util.AppUtil;
import app.util.ImageUtil;
import app.util.TextHelper;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import com.skplanet.ec2sdk.data.ChatData.ChatType;
import com.skplanet.ec2sdk.data.ChatData.Chat;
import com.skplanet.ec2sdk.data.Faq;
import com.skplanet.ec2sdk.data.InteractionData.ProductData;
import com.skplanet.ec2sdk.data.RoomData.ChatRoom;
import com.skplanet.ec2sdk.data.RoomData.Member;
import com.skplanet.ec2sdk.data.Summary;
import com.skplanet.ec2sdk.view.ChatPreView;
import com.skplanet.ec2sdk.view.ProductFloatingView;
import com.skplanet.ec2sdk.view.TalkPlusListView;
import com.skplanet.ec2sdk.view.chat.MessageInputView;
import com.skplanet.ec2sdk.view.quickReplies.QuickRepliesView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Chat room screen. It receives bus events, input-view callbacks, template actions and long clicks
 * on messages, and it keeps room, product and seller state across recreation through the saved
 * instance state.
 */
public class ChatRoomFragment extends SafeFragment
        implements View.OnClickListener,
        EventBus.EventListener,
        MessageInputView.InputListener,
        ActionDispatcher.ActionListener,
        ChatAdapter.ChatLongClickListener {

    private String photoFileName;
    private ChatRoom room;
    private ProductData product;
    private String allowWeekdayTime;
    private String allowWeekendTime;

    private View rootView;
    ChatAdapter chatAdapter;
    private String extraValue;
    private TalkPlusListView chatListView;
    private String buddy;
    private MessageInputView inputView;
    private QuickRepliesView quickReplies;
    private ChatPreView chatPreView;
    private PermissionHelper permissionHelper;
    private DeliveryPopup tipHelper;
    private ProductFloatingView productFloatingView;
    private ArrayList<Member> members;
    private SellerPageListener callback;
    private String roomId;
    private String partId;

    private String sellerId;
    private String buddyName;

    private ArrayList<Faq> faqs;
    private String pendingMessage = null;
    private String pendingText = null;
    private String buyerId = null;
    private String viewMode = "chat";
    private String serverSellerProfile = "";
    private boolean apiRequested = false;

    private boolean isScrollLocked = false;
    /**
     * Volatile, so a write made on one thread is seen by the threads that read these flags.
     */
    private volatile boolean blocked = false;
    private volatile boolean creatingRoom = false;

    interface ResultCallback {
        void onResult(boolean success);
    }

    enum RoomStep {ROOM_INFO, SELLER_PREF, ROOM_INFO_SELLER, SELLER_OPTION, MESSAGE, CREATE, HOLIDAY, BUYER_INFO, FINISH}

    public interface ResultCallback2 {
        void onStepDone(RoomStep step, boolean result);
    }

    @Override
    public void onLongClick(View view) {
        // The long-pressed view must carry its Chat as its tag. Image messages get no menu at all.
        final Chat chat = (Chat) view.getTag();

        if (ChatType.fromCode(chat.type).equals(ChatType.IMAGE)) {
            return;
        }

        final ArrayList<String> items = new ArrayList<>();
        if (ChatType.fromCode(chat.type).equals(ChatType.TEXT) || ChatType.fromCode(chat.type).equals(ChatType.STRUCTURED_TEMPLATE)) {
            items.add(getActivity().getString(ResourceIds.tp_copy));

            // The favourite-message entry is offered only when the room code is "04".
            if (ChatConfig.getRoomCode().equals("04")) {
                items.add(getActivity().getString(ResourceIds.tp_register_favorite_message));
            }

            MenuListDialogFragment dialog = MenuListDialogFragment.newInstance(getResources().getString(ResourceIds.tp_chatfragment_message_text), items);
            dialog.show(getFragmentManager(), "MenuListDialog");

            dialog.setOnMenuItemListener(new MenuListDialogFragment.OnMenuItemListener() {
                @Override
                @SuppressLint("NewApi")
                public void onItemSelected(String item) {
                    // The menu callback can arrive after the fragment has left its activity, so it
                    // does nothing then.
                    Activity activity = getActivity();
                    if (activity == null) {
                        return;
                    }

                    // Selections are matched by their displayed label, so a label and its
                    // comparison must use the same string resource.
                    if (item.equals(activity.getString(ResourceIds.tp_copy))) {
                        // HTML tags are stripped from the copied text; the shared text keeps the
                        // raw content.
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
                                // A failure is expected to carry its error message as a String in
                                // result[0].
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
                    // The menu closes right after a choice, before any favourite registration has
                    // answered.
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
                    // The image is looked up first in the cache for the content, then as a
                    // thumbnail of filePath. If neither file exists, a toast is shown and nothing
                    // is shared.
                    String path = ImageUtil.getImageCachePath(chat.content);
                    if (!new File(path).exists()) {
                        if (TextUtils.isEmpty(chat.filePath)) {
                            // A duration of 1 is Toast.LENGTH_LONG.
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
                    // The shared URI is the temp directory followed by the content with every '/'
                    // removed, e.g. "a/b.jpg" becomes "ab.jpg".
                    Uri uri = Uri.parse("file://" + ImageUtil.getTmpDirPath() + chat.content.replace("/", ""));

                    String value = "image/*";
                    intent.setType(value);
                    intent.putExtra(Intent.EXTRA_STREAM, uri);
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
        // Permission results are dropped when no helper has been created.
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
        // Changing any of these key strings stops state saved under the old key from being read
        // back.
        outState.putBoolean("loding_chat_room_indo", blocked);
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
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStop() {
        Activity activity = getActivity();

        // When the screen stops, every message of this part and room returned by getSentUuids is
        // reset to SEND_NONE.
        List<String> uuids = ChatDatabase.getInstance(activity.getApplicationContext()).getSentUuids(partId, roomId);

        for (String uuid : uuids) {
            ChatDatabase.getInstance(activity.getApplicationContext()).updateChatSendState(uuid, Chat.SEND_NONE);
        }

        super.onStop();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views come first, then the room, then the adapter. The bus listener is added only after
        // the adapter exists.
        initViews(view);
        loadRoom();
        initChatAdapter();

        EventBus.getInstance().addListener(this);

        // onReconnected runs once the session check has finished.
        SessionSync.getInstance().checkAndRun(new SessionSync.Callback() {
            @Override
            public void onDone() {
                onReconnected();
            }
        });
    }

    public void releaseInputViews() {
        if (inputView != null) {
            inputView.hideMultiSearchPopup();
        }

        if (tipHelper != null) {
            tipHelper.dismiss();
        }
    }

    /**
     * Does nothing while a room is being created. Without a room, only local chats are loaded.
     * Otherwise up to "200" messages after the last read key are requested first, and local
     * loading follows on either a success or a failure answer.
     */
    public void loadMessages(final boolean loadOlder, final ResultCallback2 resultCallback) {
        if (creatingRoom) {
            return;
        }

        if (room == null) {
            loadInBackground(loadOlder, resultCallback);
        } else {
            String lastRead = room.getLastReadKey();
            logDebug("requestMessage");
            new ModuleProvider().getUserModule().loadMessages(partId, roomId, lastRead, "0", "200", "N", new ModuleProvider.LogCallback() {
                @Override
                public void info(Object... objects) {
                    // Answers that arrive after the fragment became unusable are ignored.
                    if (isUnusable()) {
                        return;
                    }

                    logDebug("requestMessage - response");
                    loadInBackground(loadOlder, resultCallback);

                }

                @Override
                public void warn(Object... objects) {
                    if (isUnusable()) {
                        return;
                    }
                    loadInBackground(loadOlder, resultCallback);
                }
            });
        }
    }

    /**
     * Created on first use and reused afterwards.
     */
    public DeliveryPopup getTipHelper() {
        if (tipHelper == null) {
            tipHelper = new DeliveryPopup(getContext());
        }

        return tipHelper;
    }

    public Boolean isSellerOnline() {
        return canProceed(false);
    }

    private void handleJsonResponse(JSONObject result, JSONObject options) {

    }

    @Override
    public void onClick(View view) {
    }

    /**
     * Completes a chat's room and part from this fragment and stores it, then passes it to the
     * callback method for its type.
     */
    class SendMessageRunnable implements Runnable {
        Chat chat;

        SendMessageRunnable(Chat chat) {
            this.chat = chat;
        }

        @Override
        public void run() {
            // Without a user identifier nothing is stored or sent.
            if (TextUtils.isEmpty(ChatConfig.getIdentifier())) {
                showToast(ResourceIds.tp_unrecognized_user_error);
                return;
            }

            // The seller id is passed only when getBlockedState() is true; otherwise it is an
            // empty string.
            String sellerId = "";
            if (getBlockedState()) {
                sellerId = getSellerId();
            }

            if (TextUtils.isEmpty(chat.room)) {
                chat.room = roomId;
            }

            if (TextUtils.isEmpty(chat.partCode)) {
                chat.partCode = partId;
            }

            // The chat is stored before the send checks, so a chat that is not sent is still kept.
            ChatDatabase.getInstance(ChatConfig.getContext()).insertChat(chat);

            boolean canSend = true;

            if (isRoomBlocked(true)) {
                canSend = false;
            }

            // Only messages written by the current user are sent
            if (canSend) {
                if (!chat.getWriter().equals(ChatConfig.getIdentifier())) {
                    canSend = false;
                }
            }

            // Chats in a blocked room or by another writer are marked SEND_SENDING and not handed
            // to the callback.
            if (!canSend) {
                if (!canSend) {
                    ChatDatabase.getInstance(ChatConfig.getContext()).updateChatSendState(chat.uuid, Chat.SEND_SENDING);
                }
                return;
            }

            try {
                // Types without a case are stored but not handed to the callback.
                switch (ChatType.fromCode(chat.type)) {
                    case TEXT:
                        callback.openChatRoomById(chat.partCode, chat.room, sellerId, chat.content, chat.uuid, chat.etc);
                        break;
                    case PRODUCT:
                        callback.openOrderDetail(chat.partCode, chat.room, chat.prodName, chat.uuid, chat.prodId, chat.prodThumb, chat.prodPrice);
                        break;
                    case RECOM_PRODUCT:
                        callback.sendSellerMessage(chat.partCode, chat.room, sellerId, chat.content, chat.uuid, chat.prodId, chat.prodPrice, chat.prodThumb, chat.prodName, chat.content);
                        break;
                    case COUPON:
                        callback.openShop(chat.partCode, chat.room, chat.content, chat.uuid, chat.etc);
                        break;
                    case ORDER:
                        callback.openSellerInfo(chat.partCode, chat.room, sellerId, chat.content, chat.uuid, chat.etc);
                        break;
                    case INVITE:
                        callback.openNotice(chat.partCode, chat.room, chat.uuid, chat.etc);
                        break;
                    case IMAGE:
                        callback.startChatActivity(chat.partCode, chat.room, sellerId, ImageUtil.getImageCachePath(chat.filePath), chat.uuid, chat.width, chat.height, null);
                        break;
                    case MAP:
                        callback.openSearch(chat.partCode, chat.room, chat.content, chat.uuid, chat.etc);
                        break;
                    case STRUCTURED_TEMPLATE:
                    case STRUCTURED_TEMPLATE_SETTING:
                    case STRUCTURED_TEMPLATE_PUSH:
                    case STRUCTURED_TEMPLATE_NOT_PUSH:
                    case STRUCTURED_TEMPLATE_CUX:
                        callback.openProductDetail(chat.partCode, chat.room, chat.content, chat.uuid, chat.etc, chat.memo, chat.type);
                        break;
                    case SHARE:
                        callback.openPaymentPage(chat.partCode, chat.room, sellerId, chat.content, chat.uuid, chat.etc);
                        break;
                    default:
                        break;
                }
            } finally {
                if (!canSend) {
                    ChatDatabase.getInstance(ChatConfig.getContext()).updateChatSendState(chat.uuid, Chat.SEND_SENDING);
                }
            }

            // Transient types do not scroll the list.
            if (!ChatType.isTransient(chat.type)) {
                scrollToBottom();
            }
        }
    }

    // Compresses queued images and hands each finished chat to the handler
    static class ImageProcessThread extends Thread {
        /**
         * Not synchronized, and run() ends once the queue is empty: chats must be enqueued before
         * start(), and later ones are never processed by this thread.
         */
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
            super.run();

            while (queue.size() > 0) {
                Chat chat = queue.remove(0);
                Summary summary = new Summary();
                // A chat without a path, or whose compression fails, is skipped without any
                // message to the handler.
                if (TextUtils.isEmpty(chat.filePath) || !ImageUtil.saveCompressedImage(chat.filePath, chat.width, chat.height, summary)) {
                    continue;
                }

                // After compression the source file is deleted. From Android Q on, its media entry
                // is removed by file name through the ContentResolver; below Q it is removed by
                // path.
                ImageUtil.deleteFileByUri(chat.filePath);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    File file = new File(chat.filePath);
                    ImageUtil.deleteMediaByName(ChatConfig.getContext().getContentResolver(), file.getName());
                } else {
                    ImageUtil.deleteMediaByPath(ChatConfig.getContext(), chat.filePath);
                }

                chat.type = ChatType.getCode(ChatType.IMAGE);
                chat.content = Chat.titleOf(ChatType.IMAGE);
                // Summary's count, rank and title carry the compressed width, height and file
                // path.
                chat.width = summary.getCount();
                chat.height = summary.getRank();
                chat.filePath = summary.getTitle();

                // e.g. a 800x600 result gives {"width":800,"height":600}.
                JSONObject etc = new JSONObject();
                try {
                    etc.put("width", summary.getCount());
                    etc.put("height", summary.getRank());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                chat.etc = etc.toString();

                Message message = Message.obtain();
                // Code 100 makes ChatHandler call retryMessage with this chat.
                message.what = 100;
                message.obj = chat;
                handler.sendMessage(message);

                try {
                    // Waits 100 ms between handoffs.
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Scrolls to the bottom and repeats every 50 ms until isAllLoaded() is true. Starting from 0
     * retries, that is at most 6 scrolls spread over about 250 ms.
     */
    class DelayedRetry implements Runnable {
        final Chat chat;
        int retryCount = 0;

        DelayedRetry(Chat chat, int retryCount) {
            this.chat = chat;
            this.retryCount = retryCount;
        }

        @Override
        public void run() {
            scrollToBottom();

            if (!isAllLoaded()) {
                if (retryCount < 5) {
                    retryCount++;
                    AppUtil.runOnMainThreadDelayed(this, 50);
                }
            }
        }
    }

    /**
     * Loads a page of chats off the main thread. isScrollLocked is set when the task is built and
     * cleared when its result is delivered.
     */
    public class LoadMessagesTask extends AsyncTask<Integer, Void, List<Chat>> {
        private Boolean loadOlder = false;
        private int position;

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
            // A parameter above 0 loads older chats, which are prepended; otherwise chats are
            // appended.
            loadOlder = params[0] > 0;
            return chatAdapter.loadMoreChats(params[0]);
        }

        @Override
        protected void onPostExecute(List<Chat> chats) {
            if (chats != null && chats.size() > 0) {
                // Prepending shifts the visible rows down. With row 3 first visible and 20 older
                // chats added, row 23 is selected so the same message stays in view.
                int addCount = loadOlder ? chats.size() : 0;
                position = chatListView.getFirstVisiblePosition() + addCount;
                chatAdapter.addChats(loadOlder ? 0 : -1, chats);

                chatListView.setSelection(position);
            }
            // Cleared even when nothing was loaded.
            isScrollLocked = false;
        }
    }

    /**
     * Holds the fragment weakly so queued messages do not keep it alive; messages that arrive
     * after it is collected are dropped. Codes not listed below are ignored.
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

            if (activity == null)
                return;

            switch (msg.what) {
                case 5:
                    activity.showNetworkError();
                    break;
                case 6:
                case 2001:
                case 2003:
                case 2004:
                    activity.hideBotIndicator();
                    break;
                case 100:
                    activity.retryMessage((Chat) msg.obj);
                    break;
                case 108:
                    activity.enqueueChat((Chat) msg.obj, true);
                    break;
                case 109:
                    activity.enqueueChat((Chat) msg.obj, false);
                    break;
            }
        }
    }

    public interface ScrollListener {
        void onItemInserted(int arg1, int arg2, int arg3);

        void onItemRemoved(int arg1, int arg2, int arg3);
    }
}
