package app.chat.room;

import app.chat.adapter.ChatAdapter;
import app.chat.db.ChatDatabase;
import app.chat.queue.DelayedTaskQueue;
import app.chat.room2.EventBus;
import app.chat.room2.KeyboardVisibilityDetector;
import app.chat.room2.RoomManager;
import app.chat.template.ActionDispatcher;
import app.chat.template.TemplateRegistry;
import app.emoticon.EmoticonHelper;
import app.res.AnimationIds;
import app.res.ChatConfig;
import app.res.ResourceIds;
import app.ui.base.SafeFragment;
import app.ui.dialog.MenuListDialogFragment;
import app.ui.dialog.MessageDialog;
import app.util.AppUtil;
import app.util.TextHelper;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import com.skplanet.ec2sdk.activity.TPImageViewerActivity;
import com.skplanet.ec2sdk.activity.TalkPlusWebViewActivity;
import com.skplanet.ec2sdk.data.ChatData.Chat;
import com.skplanet.ec2sdk.data.ChatData.ChatType;
import com.skplanet.ec2sdk.data.RoomData.ChatRoom;
import com.skplanet.ec2sdk.data.RoomData.Member;
import com.skplanet.ec2sdk.view.ChatPreView;
import com.skplanet.ec2sdk.view.ProductFloatingView;
import com.skplanet.ec2sdk.view.chat.MessageInputView;
import com.skplanet.ec2sdk.view.chat.attach.AttachView;
import com.skplanet.ec2sdk.view.quickReplies.QuickRepliesView;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatRoomFragment extends SafeFragment implements View.OnClickListener,
        EventBus.EventListener,
        MessageInputView.InputListener,
        ActionDispatcher.ActionListener,
        ChatAdapter.ChatLongClickListener {

    public static int DEFAULT_COLOR_INDEX = -1;

    public interface ScrollListener {
        void onItemInserted(int i, int i1, int total);

        void onItemRemoved(int startIndex, int count, int total);
    }

    private String roomId;
    private ChatRoom room;
    private boolean isLoading = false;
    private String buddyName;
    private String sellerId;
    private String channelId;
    private String partId;
    private String photoFileName;

    private ScrollListener scrollListener;
    private MessageInputView inputView;
    private QuickRepliesView quickReplies;
    private ChatPreView chatPreView;

    private String viewMode = "chat";

    private String serverSellerProfile = "";
    private ArrayList<Member> members;
    private View rootView;
    ChatAdapter chatAdapter;
    private ProductFloatingView productFloatingView;
    private DelayedTaskQueue imageLoader;
    /**
     * Runs on a background thread and must be created and executed on the main thread; the scroll
     * lock set in the constructor holds until onPostExecute, even when nothing is loaded.
     */
    public class LoadMessagesTask extends AsyncTask<Integer, Void, List<Chat>> {

        private int position;
        private Boolean loadOlder = false;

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
            // A positive position means older chats are wanted; zero or less means newer ones.
            loadOlder = params[0] > 0;
            Integer lastPosition = params[0];
            return chatAdapter.loadMoreChats(lastPosition);
        }

        @Override
        protected void onPostExecute(List<Chat> result) {
            if (result != null && result.size() > 0) {
                // Older chats go in at index 0, so the first visible row moves down by the number
                // inserted to keep the same message on screen, e.g. first visible 3 plus 20 loaded
                // gives 23; newer chats are appended at the end (-1) with no shift.
                position = chatListView.getFirstVisiblePosition() + (loadOlder ? result.size() : 0);
                chatAdapter.addChats(loadOlder ? 0 : -1, result);
                chatListView.setSelection(position);
            }
            // Cleared even when the result is null or empty, so later loads are not blocked.
            isScrollLocked = false;
        }
    }

    public void showChat(final Chat chat) {
        if(chat == null) return;

        if (!isMatchingRoom(chat.room)) {
            return;
        }

        // Setting templates change room state rather than showing a message, so they return before
        // quick replies are hidden or the list is touched.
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

        if (hasChats()) {
            hideBotIndicator();
        }

        // For structured UI chats, the read status update and insertion wait until fetchMessages
        // calls back, while the invite handling below runs at once.
        if (ChatType.isInStructuredUi(chat.type)) {
            chat.checked = true;
            toggleChatSelection(chat);
            fetchMessages(new KeyboardVisibilityDetector.KeyboardListener() {
                @Override
                public void onVisibilityChanged(boolean visible) {
                    updateReadStatus(chat, false);
                    handleNewChat(chat);
                }
            });

        } else {
            toggleChatSelection(chat);
            updateReadStatus(chat, false);
            handleNewChat(chat);
        }

        handleInviteMessage(chat);

    }

    void updateChat(Chat chat) {
        // The chat is saved to the database only while isActive() is true, but the adapter is
        // always updated.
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
            // The payload's "content" field holds the uuid and "room" the room id; a payload that
            // is malformed or missing either key is ignored.
            JSONObject json = new JSONObject(data);
            uuid = json.getString("content");
            roomId = json.getString("room");
        } catch (JSONException e) {
            return;
        }

        if (isMatchingRoom(roomId)) {
            // The chat is read again from the database by uuid, and the adapter gets that stored
            // copy rather than anything from the payload.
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

            // A missing action counts as "on", and a missing time as 10 seconds.
            action = op.has("action") ? op.getString("action") : "on";
            time = op.has("time") ? op.getInt("time") : 10;
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }

        // Any action other than "on" hides the indicator before the key is checked, so it applies
        // whatever room the key names.
        if(!"on".equals(action)) {
            hideBotIndicator();
            return;
        }

        // The key must split into exactly two parts on ':', and the first must equal this room's
        // id; anything else is ignored.
        String[] ids = key.split(":");
        if (ids.length == 2) {
            if(!ids[0].equals(roomId))
                return;

            if(isOn) {
                final int seconds = time;
                imageLoader.enqueue(new Runnable() {
                    @Override
                    public void run() {
                        // Seconds become milliseconds here, so the default of 10 gives 10000.
                        scheduleBotIndicatorDelay(seconds * 1000);
                    }
                }, "typing");
            } else {
                imageLoader.enqueue(new Runnable() {
                    @Override
                    public void run() {
                        hideBotIndicator();
                    }
                }, "removetyping");
            }
        }
    }

    public void updateMessageRead(String uuid) {
        // The list is redrawn only when markChatFailed returns true.
        if (chatAdapter.markChatFailed(uuid)) {
            chatAdapter.notifyDataSetChanged();
        }
    }

    public boolean isActive() {
        return isLoading;
    }

    public boolean isRoomOpen() {
        // Returns false while no room is set.
        return room != null && !room.isEnglishRoom();
    }

    public void setScrollListener(ScrollListener listener) {
        this.scrollListener = listener;
    }

    @Override
    public void onInputEvent(MessageInputView.InputAction action, Object... params) {
        if(action == MessageInputView.InputAction.SEND) {
            String text = (String) params[0];
            if (TextUtils.isEmpty(text)) return;

            // The filter-word check runs only when ChatConfig.isSellerBuddyOrNone(partId) holds;
            // if it fails, nothing is sent.
            if (ChatConfig.isSellerBuddyOrNone(partId)) {
                if (!checkFilterWords(text))
                    return;
            }

            hideBotIndicator();

            // With no members, nothing is sent and a toast is shown instead.
            if(!hasMembers()) {
                showToast(ResourceIds.tp_room_fragment_layout_empty_list);
                return;
            }

            sendClickLog("message_input", "send");
            EmoticonHelper helper = EmoticonHelper.getInstance(ChatConfig.getContext());
            // Long text is split into pieces of at most 500, with emoticons kept whole; each piece
            // goes out as its own message.
            List<String> result = helper.splitKeepingEmoticons(text, 500);
            for(String s : result) {
                // When this exact piece is met, the pieces before it are already sent and the ones
                // after it are dropped.
                if(s.equals("*#talkplus")) {
                    showExitDialog();
                    break;
                }
                sendTextMessage(s);
            }
        } else if(action == MessageInputView.InputAction.EMOTICON) {
            sendClickLog("message_input", "emoticon");
            showAttachMenu(AttachView.MenuType.emoticon);
        } else if(action == MessageInputView.InputAction.ATTACH) {
            sendClickLog("message_input", "chatplus");
            showAttachMenu(AttachView.MenuType.menu);
        } else if(action == MessageInputView.InputAction.UNBLOCK) {
            unblockSeller();
        } else if(action == MessageInputView.InputAction.EXIT_ROOM) {
            showExitDialog2();
        } else if(action == MessageInputView.InputAction.FAQ) {
            sendFaqMessage(true);
        } else if(action == MessageInputView.InputAction.TOUCH_INPUT) {
            hideAttachView();
        } else if(action == MessageInputView.InputAction.HIDE_FAQ) {

        } else if(action == MessageInputView.InputAction.SEND_TYPING) {

        } else if(action == MessageInputView.InputAction.KEYBOARD_CLOSE) {
            // While the attach view is open, closing the keyboard only hides that view; messages
            // are requested only when it is already closed.
            if(isAttachVisible()) {
                hideAttachView();
            } else {
                requestMessagesDefault();
            }
        } else if(action == MessageInputView.InputAction.SEARCH) {
            hideAttachView();
            resetInputViews();
        } else if(action == MessageInputView.InputAction.NEW_CHAT) {

            if(room != null && room.isRequested()) {
                sendTextMessage(TextHelper.getAppString(ResourceIds.tp_new_bot));
            } else {
                ArrayList<String> dialog_desciption = new ArrayList<>();
                dialog_desciption.add(TextHelper.getAppString(ResourceIds.tp_warning_finish_operator));
                // Only the OK button asks the room manager to exit and restarts the bot indicator;
                // the dialog closes on any button.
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

    // Retries scrolling to the bottom until all chats are loaded, at most five times.
    class DelayedRetry implements Runnable {
        final Chat chat;

        /**
         * Field initializers run before the constructor body, so the retryCount passed in wins
         * over the = 0 below.
         */
        DelayedRetry(Chat chat, int retryCount) {
            this.chat = chat;
            this.retryCount = retryCount;
        }

        int retryCount = 0;

        @Override
        public void run() {
            // Always scrolls at least once. Starting from 0 it scrolls up to six times, 50 ms
            // apart, and stops early once everything is loaded.
            scrollToBottom();
            if (!isAllLoaded() && retryCount < 5) {
                retryCount++;
                AppUtil.runOnMainThreadDelayed(this, 50L);
            }
        }
    }

    @Override
    public void onAction(ActionDispatcher.ActionType actionType, Object params, String viewId) {
        switch (actionType) {
            case postback:
            case postback_input: {
                // Params that are not a JSONObject are ignored; a missing "txt" leaves the
                // displayed button text empty.
                if (params instanceof JSONObject) {
                    JSONObject postback = (JSONObject) params;
                    String buttonValue;
                    try {
                        buttonValue = postback.has("txt") ?
                                postback.getString("txt") : "";
                    } catch (JSONException e) {
                        buttonValue = "";
                    }
                    inputView.resetViews();
                    if (actionType == ActionDispatcher.ActionType.postback_input) {
                        sendTemplateMessage(TemplateRegistry.buildPostbackInput(postback), buttonValue, "");
                    } else {
                        sendTemplateMessage(TemplateRegistry.buildPostback(postback), buttonValue, "");
                    }
                }
            }
            break;

            case send_message: {
                // Outside office hours nothing is sent and the etiquette alert is shown.
                if(!isWithinOfficeHours()) {
                    showEtiquetteAlert();
                    return;
                }

                try {
                    JSONObject json = (JSONObject) params;
                    // The payload may be wrapped in a "value" object; when present, the fields are
                    // read from inside it.
                    if (json.has("value"))
                        json = json.getJSONObject("value");
                    // A "c_info" field turns the action into a concierge waiting request instead
                    // of a plain text message.
                    if (json.has("c_info")) {
                        int cInfo = json.has("c_info") ? Integer.parseInt(json.getString("c_info")) : -1;
                        String wText = json.has("txt") ? json.getString("txt") : "";
                        String cName = json.has("category_name") ? json.getString("category_name") : "";
                        String uuid = json.has("uuid") ? json.getString("uuid") : "";
                        sendConciergeWaiting(uuid, wText, cInfo, cName);
                    } else {
                        String text = json.has("txt") ? json.getString("txt") : "";
                        // Empty text sends nothing and leaves the input views as they are.
                        if (!TextUtils.isEmpty(text)) {
                            inputView.resetViews();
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
                    // Unlike send_message, the input views are reset even when the text is empty.
                    inputView.resetViews();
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
                        // "url" is required: without it a JSONException is thrown and no activity
                        // starts.
                        intent.putExtra("url", json.getString("url"));
                        intent.putExtra("margin", json.has("margin") ? json.getString("margin") : "0%;0%;0%;0%");
                        intent.putExtra("transparent", "false");
                        intent.putExtra("roomId", roomId);
                        String titleBar = "";
                        if (json.has("titlebar")) {
                            // The title bar may be a plain string or an object whose "text" holds
                            // the title.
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

                        // With no "callback", an empty array is passed, so the extra is always
                        // present.
                        JSONArray callbacks = json.has("callback") ? json.getJSONArray("callback") : new JSONArray();
                        intent.putExtra("callback", callbacks.toString());
                        startActivityForResult(intent, 8);
                        if (!TextUtils.isEmpty(titleBar)) {
                            // The slide animation is used only when a title was given.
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
                        // A missing uuid saves an empty string.
                        String uuid = json.has("uuid") ? json.getString("uuid") : "";
                        saveUuid(uuid);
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
                        boolean isTyping = action.equals("on");
                        // Only "on" shows the indicator here; any other action does nothing,
                        // unlike handleTyping, which hides it.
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
                    // The writer is the local user unless "position" is "l", which makes the
                    // seller the writer.
                    if (data.has("position") && data.getString("position").equals("l"))
                        writer = getSellerId();
                    String title = data.has("title") ? data.getString("title") : "";
                    String use = data.has("txt") ? data.getString("txt") : "";

                    // Title and text are sent as two separate system messages in that order, even
                    // when either is empty.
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
                    // Without a "writer" field, the message is attributed to the seller.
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
                    // A null params, a missing "input" object, or an empty "clipboard" value all
                    // return without showing a menu.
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
                            // The choice is matched by its localized label, so it must use the
                            // same string resource as the menu item.
                            if (item.equals(getString(ResourceIds.tp_copy))) {
                                ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService("clipboard");
                                // ClipData needs API 11; older versions fall back to the
                                // deprecated setText.
                                if (Build.VERSION.SDK_INT >= 11) {
                                    ClipData clip2 = ClipData.newPlainText(null, clip);
                                    clipboard.setPrimaryClip(clip2);
                                } else {
                                    clipboard.setText(clip);
                                }
                            }
                            // The menu closes whichever item is picked.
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
                    // "url" and "uuid" are required; if either is missing, nothing opens.
                    String url = json.getString("url");
                    String uuid = json.getString("uuid");

                    // The image type is matched ignoring case, while the video type must be
                    // exactly "video".
                    if (mediaType.equalsIgnoreCase("image")) {
                        ChatDatabase chatDatabase = ChatDatabase.getDefault();
                        Chat chat = chatDatabase.getChatByUuid(uuid);
                        // The image viewer opens only when the chat is found in the default
                        // database.
                        if (chat != null) {
                            Intent intent = new Intent(getContext(), TPImageViewerActivity.class);
                            intent.putExtra("image_url", url);
                            intent.putExtra("chat", chat);
                            startActivity(intent);
                        }
                    } else if (mediaType.equals("video")) {
                        JSONObject property = json.has("property") ? json.getJSONObject("property") : new JSONObject();
                        // Seeking is allowed unless "seek_enable" is present and not "Y".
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
                    // Dashes are removed before dialing, so "02-123-4567" becomes "021234567"; a
                    // missing number dials an empty string.
                    dialPhone(number.replace("-", ""));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            break;

            case multi_keypad: {
                resetInputViews();

            }
            break;

            default:
                break;
        }
    }

    enum RoomStep {
        ROOM_INFO, SELLER_PREF,
        ROOM_INFO_SELLER, SELLER_OPTION,
        MESSAGE, CREATE, HOLIDAY, BUYER_INFO,
        FINISH
    }

    public interface StepCallback {
        void onStepDone(RoomStep step, boolean success);
    }
}
