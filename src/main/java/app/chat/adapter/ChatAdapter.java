/*
 * Backs a chat list view with an in-memory list of Chat rows. Rows arrive through setChats,
 * addChat, addChatAndNotify, addChats and the database paging helpers, and getView builds each
 * row's view with ChatItemViewFactory and binds it through the ChatItemListener kept in the view's
 * tag. A row's view type combines its chat type, whether it continues the previous row's writer
 * group, whether the local identifier wrote it, and, for structured UI rows, a resolved template
 * id. Item events reach the adapter through itemEventHandler and go on to the click, long-click
 * and link listeners the caller sets. Several mutators do not refresh the list, which leaves
 * notifyDataSetChanged to the caller.
 */
package app.chat.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import androidx.annotation.NonNull;

import com.skplanet.ec2sdk.data.ChatData.Chat;
import com.skplanet.ec2sdk.data.ChatData.ChatType;

import app.res.ChatConfig;
import app.chat.db.ChatDatabase;
import app.chat.item.ChatItemListener;
import app.chat.template.TemplateRegistry;
import app.util.DateUtil;
import app.util.DebugLog;
import app.chat.view.ChatItemViewFactory;

import java.util.ArrayList;
import java.util.List;

public class ChatAdapter extends BaseAdapter implements View.OnClickListener, View.OnLongClickListener {

    private Context context;
    private String roomId;
    private String partCode;
    private ArrayList<Chat> chats;
    private ChatLongClickListener longClickListener;
    private ChatClickListener clickListener;
    private OnLinkClickListener linkListener;
    private int startOffset = 0;
    /**
     * Number of rows requested per database page in loadInitialChats and loadMoreChats; the
     * constructor also subtracts it from the stored message count.
     */
    private int pageSize = 30;
    private String partnerName;

    /**
     * Fields are assigned before loadStartOffset() because it reads context, partCode and roomId.
     */
    public ChatAdapter(Context context, String partCode, String roomId) {
        this.context = context;
        this.partCode = partCode;
        this.roomId = roomId;

        // startOffset points one page back from the stored message count and is clamped at 0. With
        // 100 stored messages it becomes 70; with 10 it becomes 0 instead of -20.
        int offset = loadStartOffset();
        startOffset = offset - pageSize;

        if (startOffset < 0) {
            startOffset = 0;
        }
        chats = new ArrayList<>();
    }

    /**
     * Two consecutive rows form one group only if the earlier row is not a system type, the later
     * row's type is renderable, both resolve to the same writer and both format to the same time
     * string. A missing row on either side ends the group.
     */
    private boolean isSameGroup(Chat item, Chat previousItem) {
        if (item == null || previousItem == null) {
            // in case first item, one of nodes is null
            return false;
        }

        if (ChatType.isSystemType(previousItem.getType())) {
            return false;
        }

        if (!ChatType.isRenderable(ChatType.fromCode(item.getType()))) {
            return false;
        }

        if (!item.getWriterOr("left").equals(previousItem.getWriterOr("right"))) {
            return false;
        }

        // 타임스탬프가 같으면 group
        if (!item.getFormattedTime().equals(previousItem.getFormattedTime())) {
            return false;
        }

        return true;
    }

    /**
     * A row closes its group when it is the last row or when the row after it does not join it;
     * getView passes this result to bind.
     */
    private boolean isLastInGroup(int position) {
        // 현재 position이 마지막이면

        if (position + 1 >= this.getCount()) {
            return true;
        }

        // getNextItem is reached only when position + 1 is below the count, because the check
        // above returns first.
        return !isSameGroup(getNextItem(position), (Chat) getItem(position));
    }

    private boolean removeChat(Chat chat) {
        return chats.remove(chat);
    }

    private void addDateSeparator(Chat chat) {
        // The date row is stamped with the day derived from the new chat's createTime, but the
        // comparison below uses the current last row's createTime. A separator is therefore added
        // only when the day changes or the list is empty, and typing indicators never get one.
        String todayDate = String.valueOf(DateUtil.getDate(chat.createTime));

        if (ChatType.fromCode(chat.type).equals(ChatType.TYPING)) {
            return;
        }

        if (getCount() > 0) {
            String nodeDate = chats.get(getCount() - 1).createTime;

            if (DateUtil.isSameDay(nodeDate, todayDate)) {
                return;
            }
        }

        // 날짜 child 추가
        Chat dateChat = new Chat();
        dateChat.type = ChatType.getCode(ChatType.DATE);
        dateChat.createTime = todayDate;

        chats.add(dateChat);
    }

    /**
     * Returns the number of stored messages for this part code and room, or 0 when there is no
     * context.
     */
    private int loadStartOffset() {
        if (context == null) {
            return 0;
        }

        return ChatDatabase.getInstance(context).countMessages(partCode, roomId);
    }

    private Chat getNextItem(int position) {
        if (position > getCount() - 1) {
            return null;
        }
        return (Chat) getItem(position + 1);
    }

    private Chat getPreviousItem(int position) {
        if (position == 0) {
            return null;
        }
        return (Chat) getItem(position - 1);
    }

    /**
     * A null row maps to -1. For structured UI types the template id is resolved once from etc,
     * cached in chat.extra (where -1 means not yet resolved) and added to the base index from
     * ChatType.getIndex. For example, a base index of 5 and a resolved id of 2 give view type 7.
     */
    private int getChatViewType(int position) {
        Chat chat = chats.get(position);

        if (chat == null) {
            return -1;
        }

        int extra = 0;

        if (ChatType.isInStructuredUi(chat.getType())) {
            if (chat.extra == -1) {
                chat.extra = TemplateRegistry.resolveId(chat.etc);
            }
            extra = chat.extra;
        }

        Chat prevChat = getPreviousItem(position);
        boolean sameGroup = isSameGroup(chat, prevChat);
        boolean myChat = ChatConfig.getIdentifier().equals(chat.writer);

        return ChatType.getIndex(chat.getType(), sameGroup, myChat) + extra;
    }

    /**
     * Looks the row up by uuid and removes it. A missing row, or an exception while removing,
     * yields false, and the list is not refreshed here.
     */
    public boolean removeChatByUuid(String uuid) {
        Chat chat = findChatById(uuid);
        Boolean removed = Boolean.FALSE;

        if (chat != null) {
            try {

                if (removeChat(chat)) {
                    removed = Boolean.TRUE;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return removed;
    }

    /**
     * The previous list is emptied before the reference is replaced, so any other holder of that
     * list also sees it empty. The given list is kept by reference, and no refresh is triggered.
     */
    public void setChats(ArrayList<Chat> chats) {
        if (this.chats != null) {
            this.chats.clear();
        }
        this.chats = chats;
    }

    public void setClickListener(ChatClickListener l) {
        this.clickListener = l;
    }

    public void setLongClickListener(ChatLongClickListener l) {
        this.longClickListener = l;
    }

    public void setLinkClickListener(OnLinkClickListener l) {
        linkListener = l;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    /**
     * Name of the chat partner (the seller) in rooms with one.
     */
    public void setPartnerName(String partnerName) {
        this.partnerName = partnerName;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Routes item events by payload. A View payload goes to the click or long-click listener when
     * one is set, and a String payload with OPEN_GRAPH goes to the link listener as a URL.
     */
    private ChatEventListener itemEventHandler = new ChatEventListener() {
        @Override
        public void onEvent(ChatAction action, Object item) {
            if (item instanceof View) {
                final View sender = (View) item;
                if (action == ChatAction.CLICK) {
                    if (clickListener != null) {
                        clickListener.onClick(sender);
                    }
                } else if (action == ChatAction.LONG_CLICK) {
                    if (longClickListener != null) {
                        longClickListener.onLongClick(sender);
                    }
                }
            } else if (item instanceof String) {
                if (action == ChatAction.OPEN_GRAPH) {
                    linkListener.onLinkClick((String) item);
                }
            }
        }
    };

    /**
     * Returns the chat unless the current last row already has the same type. In that case, or
     * when resolving the type throws NumberFormatException, it returns null.
     */
    public Chat getNonWelcomeChat(Chat mChat) {
        try {
            if (!this.isLastChatOfType(ChatType.fromCode(mChat.type))) {
                return mChat;
            }
        } catch (NumberFormatException e) {
        }
        return null;
    }

    /**
     * Replaces the row with the same uuid, carries over its chatId and checked flag, refreshes,
     * and returns the index. Returns -1 when the uuid is empty or not found. While scanning, each
     * earlier row still in the sending state takes ackFlag 1 when the incoming item has it; rows
     * after the match are left untouched.
     */
    public int updateChat(Chat item) {
        try {
            if (!TextUtils.isEmpty(item.uuid)) {
                for (int i = 0, size = chats.size(); i < size; i++) {
                    Chat chat = chats.get(i);
                    if (item.uuid.equals(chat.uuid)) {
                        Chat current = chats.get(i);
                        item.chatId = current.chatId;
                        item.checked = current.checked;
                        chats.set(i, item);
                        notifyDataSetChanged();
                        return i;
                    } else {
                        if (item.ackFlag == 1 && Chat.SEND_SENDING.equals(chat.sendState)) {
                            chat.ackFlag = item.ackFlag;
                        }
                    }
                }
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Resets the send state of the row with this uuid to SEND_NONE without refreshing. Returns
     * false when no row has that uuid.
     */
    public boolean markUnsent(String uuid) {
        Chat chat = findChatById(uuid);

        if (chat != null) {
            chat.sendState = Chat.SEND_NONE;
            return true;
        } else {
            return false;
        }
    }

    public void resetChannel(String channelId) {

    }

    /**
     * Works like updateChat but stores the item exactly as given: no fields are copied and no
     * ackFlag is spread. The list refreshes only when autoRefresh is true.
     */
    public int replaceChat(Chat item, Boolean autoRefresh) {
        try {
            if (!TextUtils.isEmpty(item.uuid)) {
                for (int i = 0, size = chats.size(); i < size; i++) {
                    Chat chat = chats.get(i);
                    if (item.uuid.equals(chat.uuid)) {
                        chats.set(i, item);
                        if (autoRefresh) {
                            notifyDataSetChanged();
                        }
                        return i;
                    }
                }
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return -1;
    }

    @Override
    public int getCount() {
        if (chats == null) {
            return 0;
        }
        return chats.size();
    }

    @Override
    public Object getItem(int position) {
        return chats.get(position);
    }

    @Override
    public int getItemViewType(int position) {
        return getChatViewType(position);
    }

    /**
     * A view is built only when none is recycled. The list recycles views by the type from
     * getItemViewType, so a reused view already fits this row's layout. The row is then bound
     * through the ChatItemListener in the view's tag, and a view without one is returned unbound.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Chat chat = chats.get(position);
        if (convertView == null) {
            convertView = ChatItemViewFactory.createItemView(context, itemEventHandler, chat, getChatViewType(position));
        }

        ChatItemListener listener = (ChatItemListener) convertView.getTag();

        if (listener != null) {
            listener.bind(chat, isLastInGroup(position), position);
        }

        return convertView;
    }

    @Override
    public int getViewTypeCount() {
        return ChatType.maxIndex();
    }

    /**
     * An index of -1 appends. Into an empty list every item is added; otherwise the whole batch is
     * skipped when its first chatId equals the last row's chatId. Any other index prepends,
     * walking the batch backwards and inserting at 0 so its order is kept: [a,b,c] added ahead of
     * [x] gives [a,b,c,x].
     */
    public void addChats(int index, List<Chat> items) {
        if (index == -1) { // -1 이면 목록 끝에 추가
            int count = this.getCount();
            if (count == 0) {
                chats.addAll(items);
            } else if (items.size() > 0) {
                long newItemChatId = items.get(0).chatId;
                long nodeItemChatId = chats.get(count - 1).chatId;

                if (newItemChatId != nodeItemChatId) {
                    for (Chat chat : items) {
                        chats.add(chat);
                    }
                }
            }
        } else {
            // 그 외에는 목록 앞에 추가
            if (items.size() > 0) {
                for (int i = items.size() - 1; i >= 0; i--) {
                    Chat chat = items.get(i);

                    if (this.chats != null) {
                        this.chats.add(0, chat);
                    }
                }
            }
        }

        notifyDataSetChanged();
    }

    /**
     * Transient types are rejected with false. With createDateTerm a date row may be appended
     * first, so the item lands after it.
     */
    public Boolean addChat(final Chat item, Boolean createDateTerm) {
        if (item == null) {
            return Boolean.FALSE;
        }

        if (ChatType.isTransient(item.type)) {
            return Boolean.FALSE;
        }

        if (createDateTerm) {
            addDateSeparator(item);
        }

        chats.add(item);
        notifyDataSetChanged();

        return Boolean.TRUE;
    }

    /**
     * Works the same as addChat, except that the refresh runs only when notify is true.
     */
    public Boolean addChatAndNotify(final Chat item, Boolean createDateTerm, Boolean notify) {
        if (item == null) {
            return Boolean.FALSE;
        }

        if (ChatType.isTransient(item.type)) {
            return Boolean.FALSE;
        }

        if (createDateTerm) {
            addDateSeparator(item);
        }

        chats.add(item);
        if (notify) {
            notifyDataSetChanged();
        }

        return Boolean.TRUE;
    }

    /**
     * Runs on a new thread and calls the callback on that thread, not the UI thread, so the
     * callback has to post back before touching the adapter. An empty roomId delivers an empty
     * list at once.
     */
    public void loadInitialChats(final ChatListCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(roomId)) {
                    callback.onLoaded(new ArrayList<Chat>());
                    return;
                }

                // Loading starts from the room's chat, else from a remaining chat. With
                // neither, an empty list is delivered.
                Chat startChat = ChatDatabase.getInstance(context).getLocalCurrentRead(roomId);
                if (startChat == null) {
                    startChat = ChatDatabase.getInstance(context).getLatestChat(roomId);
                }

                DebugLog.log("[performAsyncLoad] asyncInit type = ");

                // 초기값도 없는 경우에는 go out!
                ArrayList<Chat> chats = null;
                if (startChat != null) {
                    // Loads up to pageSize messages starting from the start chat's createTime.
                    chats = ChatDatabase.getInstance(context).loadMessages(startChat.createTime, pageSize, partCode, roomId);
                }

                if (chats == null) {
                    chats = new ArrayList<>();
                }
                callback.onLoaded(chats);
            }
        }).start();
    }

    /**
     * Saves only WELCOME, WELCOME_OFFTIME, TEXT and STRUCTURED_TEMPLATE_FAQ rows, stamping each
     * with the current roomId.
     */
    public void persistSystemChats() {
        for (Chat item : this.chats) {
            if (ChatType.fromCode(item.type).equals(ChatType.WELCOME) ||
                    ChatType.fromCode(item.type).equals(ChatType.WELCOME_OFFTIME) ||
                    ChatType.fromCode(item.type).equals(ChatType.TEXT) ||
                    ChatType.fromCode(item.type).equals(ChatType.STRUCTURED_TEMPLATE_FAQ)
                    ) {
                item.room = roomId;
                ChatDatabase.getDefault().upsertChat(item);
            }
        }
    }

    /**
     * Scans from the end down to index 1 and returns the first match. It returns 0 when nothing
     * matches.
     */
    public int indexOfChat(String itemId) {
        int count = chats.size();
        for (int i = count - 1; i > 0; i--) {
            if (itemId.equals(chats.get(i).uuid)) {
                return i;
            }
        }
        return 0;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    public interface ChatListCallback {
        void onLoaded(@NonNull ArrayList list);
    }

    public enum ChatAction {
        CLICK,
        LONG_CLICK,
        OPEN_GRAPH
    }

    public interface ChatEventListener {
        void onEvent(ChatAction action, Object item);
    }

    public interface ChatClickListener {
        public void onClick(View v);
    }

    public interface ChatLongClickListener {
        public void onLongClick(View v);
    }

    /**
     * A positive offset loads up to pageSize older messages before the first row and drops the
     * final element of the result. Otherwise messages are loaded from the last row's createTime.
     * Returns null when the needed edge row is missing or, going forward, has no chatId. Nothing
     * is added to the adapter here.
     */
    public ArrayList<Chat> loadMoreChats(int offset) {
        ArrayList<Chat> list = null;
        if (offset > 0) {
            Chat chat = getFirstChat();

            if (chat == null) {
                return null;
            }

            list = ChatDatabase.getInstance(context).getPreviousMessages(chat.createTime, pageSize, partCode, roomId);

            if (list.size() > 0) {
                list.remove(list.size() - 1);
            }

        } else {

            Chat chat = getLastChat();

            if (chat == null) {
                return null;
            }
            // 메시지가 있는데도 아직 로드되지 않은 경우

            if (chat.chatId == null) {
                return null;
            }

            list = ChatDatabase.getInstance(context).getChatMessages(chat.createTime, pageSize, partCode, roomId);

        }

        return list;
    }

    @Override
    public void onClick(View v) {
        // Views tagged with an Integer are ignored; every other view goes to the click listener.
        if (v.getTag() instanceof Integer) {
            return;
        }

        clickListener.onClick(v);
    }

    @Override
    public boolean onLongClick(View v) {
        longClickListener.onLongClick(v);
        // Returns false, so the long click is not consumed.
        return false;
    }

    public interface OnLinkClickListener {
        public void onLinkClick(String url);
    }

    // Indicates current read chat position.
    public int getReadMarkerIndex() {
        if (chats == null) {
            return -1;
        }

        for (int i = 0; i < chats.size(); i++) {
            Chat chat = chats.get(i);
            if (ChatType.getCode(ChatType.LOCAL_CURRENT_READ).equals(chat.type)) {
                return i;
            }
        }
        return -1;
    }

    public Chat getFirstChat() {
        if (getCount() == 0) {
            return null;
        }
        return (Chat) getItem(0);
    }

    public Chat findChatById(String uuid) {
        for (Chat chat: chats) {
            if (chat.getUuid().equals(uuid)) {
                return chat;
            }
        }
        return null;
    }

    public Chat getLastChat() {
        if (getCount() == 0) {
            return null;
        }
        return (Chat) getItem(getCount() - 1);
    }

    /**
     * Walks back from the newest row and returns the first index whose createTime, parsed as a
     * long, is below time. Rows without a createTime are skipped, and 0 is returned when none
     * qualifies. For example, times 100, 200 and 300 with time 250 give index 1.
     */
    public int findIndexBeforeTime(long time) {
        for (int i = chats.size() - 1; i >= 0; i--) {
            Chat item = chats.get(i);

            if (TextUtils.isEmpty(item.createTime)) {
                continue;
            }

            long createTime = Long.parseLong(item.createTime);
            if (createTime < time) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Checks every row without stopping at the first match; rows without a uuid never match.
     */
    public boolean containsChat(String id) {
        boolean status = false;
        for (Chat item : this.chats) {
            if (!TextUtils.isEmpty(item.uuid)) {
                if (item.uuid.equals(id)) {
                    status = true;
                }
            }
        }

        return status;
    }

    /**
     * True only when the list is not empty and the last row's type code equals the code of the
     * given type.
     */
    public Boolean isLastChatOfType(ChatType type) {
        if (chats.size() > 0) {
            Chat lastChat = chats.get(chats.size() - 1);
            if (ChatType.getCode(type).equals(lastChat.type)) {
                return Boolean.TRUE;
            }
        }
        return Boolean.FALSE;
    }
}
