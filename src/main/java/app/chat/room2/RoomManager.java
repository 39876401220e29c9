package app.chat.room2;

import android.content.Context;
import android.text.TextUtils;

import app.chat.db.ChatDatabase;
import app.core.ModuleProvider;
import app.res.ChatConfig;

import com.skplanet.ec2sdk.data.ChatData.Chat;
import com.skplanet.ec2sdk.data.RoomData.ChatRoom;
import com.skplanet.ec2sdk.data.RoomData.Member;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Process-wide singleton caching chat rooms by room id. The cache is filled from the chat_room and
 * member tables on first use and by loadRooms; every change is written to the database as well, so
 * a reload from the database loses nothing. Server calls go through RoomApi (rooms) and MemberApi
 * (blocks). No lock is held while the database is used, because chat inserts reach this class
 * from inside database transactions on other threads.
 */
public class RoomManager {
    private static volatile RoomManager instance;
    private volatile Map<String, ChatRoom> rooms;
    private Context context;

    public static RoomManager getInstance(Context context) {
        if (instance == null) {
            synchronized (RoomManager.class) {
                if (instance == null) {
                    instance = new RoomManager(context);
                }
            }
        }
        return instance;
    }

    private RoomManager(Context context) {
        this.context = context;
    }

    private ChatDatabase getDatabase() {
        return ChatDatabase.getInstance(context);
    }

    private Map<String, ChatRoom> getRooms() {
        if (rooms == null) {
            loadRooms();
        }
        return rooms;
    }

    private static long toLong(String value) {
        try {
            return TextUtils.isEmpty(value) ? 0 : Long.parseLong(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Replaces the cache with the rooms stored in the database.
     */
    public void loadRooms() {
        rooms = new ConcurrentHashMap<>(getDatabase().getRooms());
    }

    /**
     * Re-reads the database, since the room list request stores its rooms there, and returns a new
     * list the caller may change: rooms not hidden by their exit flag, newest last message first.
     */
    public List<ChatRoom> getVisibleRooms() {
        loadRooms();

        List<ChatRoom> visibleRooms = new ArrayList<>();
        for (ChatRoom room : rooms.values()) {
            if (!"Y".equals(room.hiddenFlag)) {
                visibleRooms.add(room);
            }
        }

        Collections.sort(visibleRooms, new Comparator<ChatRoom>() {
            public int compare(ChatRoom r1, ChatRoom r2) {
                long time1 = r1.getLastContentTime();
                long time2 = r2.getLastContentTime();

                if (time1 > time2) return -1;
                if (time1 < time2) return 1;
                return 0;
            }
        });
        return visibleRooms;
    }

    /**
     * A room missing from the cache is looked up in the database and cached when found. Returns
     * null for an empty id or an unknown room.
     */
    public ChatRoom getRoom(String roomId) {
        if (TextUtils.isEmpty(roomId)) {
            return null;
        }

        ChatRoom room = getRooms().get(roomId);
        if (room == null) {
            room = getDatabase().findRoom(roomId);
            if (room != null) {
                rooms.put(roomId, room);
            }
        }
        return room;
    }

    /**
     * A known room is reported at once; otherwise it is requested from the server, and a failed
     * request reports null.
     */
    public void getRoomAsync(String roomId, final RoomCallback callback) {
        ChatRoom room = getRoom(roomId);
        if (room != null) {
            callback.onRoomLoaded(room);
            return;
        }

        loadRoom(roomId, new RoomLoadCallback() {
            @Override
            public void onLoaded(ChatRoom chatRoom) {
                callback.onRoomLoaded(chatRoom);
            }

            @Override
            public void onFailure() {
                callback.onRoomLoaded(null);
            }
        });
    }

    /**
     * Returns the cached room of this part code and seller, or null.
     */
    public ChatRoom findRoomBySeller(String part, String sellerId) {
        for (ChatRoom room : getRooms().values()) {
            if (TextUtils.equals(part, room.part) && TextUtils.equals(sellerId, room.sellerId)) {
                return room;
            }
        }
        return null;
    }

    /**
     * Returns the id of a cached room with this seller whose state is active (RR or RH), or "".
     */
    public String findOpenRoomId(String sellerId) {
        for (ChatRoom room : getRooms().values()) {
            if (TextUtils.equals(sellerId, room.sellerId) && room.isActiveState()) {
                return room.getRoomId();
            }
        }
        return "";
    }

    /**
     * Stores the room JSON a server call answered with and caches the stored room. Returns null
     * when there is no JSON or it cannot be stored.
     */
    private ChatRoom saveRoom(Object... params) {
        if (params == null || params.length == 0 || !(params[0] instanceof JSONObject)) {
            return null;
        }

        ChatRoom room = getDatabase().saveRoom((JSONObject) params[0]);
        if (room != null) {
            getRooms().put(room.roomId, room);
        }
        return room;
    }

    /**
     * A callback that stores the answered room and hands it on; an empty answer is reported as
     * loaded with a null room.
     */
    private ModuleProvider.LogCallback roomCallback(final RoomLoadCallback callback) {
        return new ModuleProvider.LogCallback() {
            @Override
            public void info(Object... params) {
                callback.onLoaded(saveRoom(params));
            }

            @Override
            public void warn(Object... params) {
                callback.onFailure();
            }
        };
    }

    /**
     * Requests the room's info from the server. An empty id fails without a request.
     */
    public void loadRoom(String roomId, RoomLoadCallback callback) {
        if (TextUtils.isEmpty(roomId)) {
            callback.onFailure();
            return;
        }

        new ModuleProvider().getRoomApi().fetchRoomInfo(roomId, roomCallback(callback));
    }

    /**
     * Requests the room of this part code with this seller. When there is none yet the callback
     * gets a null room.
     */
    public void loadRoomByKey(String part, String sellerId, RoomLoadCallback callback) {
        new ModuleProvider().getRoomApi().fetchRoomByKey(part, sellerId, roomCallback(callback));
    }

    /**
     * Creates a room with this seller. receivers and recentProduct may be null.
     */
    public void createRoom(String part, String sellerId, String prodCode, JSONArray receivers, String recentProduct,
                           String buddy, RoomLoadCallback callback) {
        new ModuleProvider().getRoomApi().createRoom(part, sellerId, prodCode, receivers, recentProduct, buddy,
                roomCallback(callback));
    }

    /**
     * Asks the server to end the room's current consultation with the given type and action
     * ("continue" or "purchase"). The callback may be null.
     */
    public void requestExit(String type, String roomId, String action, final LeaveCallback callback) {
        new ModuleProvider().getRoomApi().requestExit(type, roomId, action, new ModuleProvider.LogCallback() {
            @Override
            public void info(Object... params) {
                if (callback != null) {
                    callback.onSuccess();
                }
            }

            @Override
            public void warn(Object... params) {
                if (callback != null) {
                    callback.onFailure();
                }
            }
        });
    }

    /**
     * A block belongs to the user, not to one room, so every room holding that member changes.
     * blockFlag is "Y" when the current user blocked the member, opponentBlockFlag when the member
     * blocked the current user; a null flag is left as it is.
     */
    private void applyBlockFlags(String userId, String block, String opponentBlock) {
        for (ChatRoom room : getRooms().values()) {
            Member member = room.findMember(userId);
            if (member == null) {
                continue;
            }

            if (block != null) member.blockFlag = block;
            if (opponentBlock != null) member.opponentBlockFlag = opponentBlock;
            getDatabase().updateMemberFlags(room.roomId, userId, null, null, block, opponentBlock);
        }
    }

    /**
     * Blocks the member for this part code on the server. On success the callback gets the room,
     * or null when roomId is empty or unknown.
     */
    public void blockMember(final String userId, final String roomId, String part, final RoomLoadCallback callback) {
        new ModuleProvider().getMemberApi().addBlock(userId, part, new ModuleProvider.LogCallback() {
            @Override
            public void info(Object... params) {
                applyBlockFlags(userId, "Y", null);
                callback.onLoaded(getRoom(roomId));
            }

            @Override
            public void warn(Object... params) {
                callback.onFailure();
            }
        });
    }

    public void unblockMember(final String userId, final String roomId, String part, final RoomLoadCallback callback) {
        new ModuleProvider().getMemberApi().removeBlock(userId, part, new ModuleProvider.LogCallback() {
            @Override
            public void info(Object... params) {
                applyBlockFlags(userId, "N", null);
                callback.onLoaded(getRoom(roomId));
            }

            @Override
            public void warn(Object... params) {
                callback.onFailure();
            }
        });
    }

    /**
     * Socket control "block": writer changed the block of target, content true for a block and
     * false for an unblock. Only changes that involve the current user are kept.
     */
    public void handleBlockEvent(JSONObject res) {
        String writer = res.optString("writer");
        String target = res.optString("target");
        String flag = res.optBoolean("content") ? "Y" : "N";

        if (ChatConfig.getIdentifier().equals(writer)) {
            applyBlockFlags(target, flag, null);
        } else if (ChatConfig.getIdentifier().equals(target)) {
            applyBlockFlags(writer, null, flag);
        }
    }

    /**
     * Socket control "delete" for the current user: the room in room_no was left. The user's
     * member row is kept with exit_flag Y, so later chats of that room are not stored, while the
     * room and its chats are removed.
     */
    public void handleLeaveEvent(JSONObject res) {
        String roomId = res.optString("room_no");
        if (TextUtils.isEmpty(roomId)) {
            return;
        }

        ChatDatabase db = getDatabase();
        db.updateExitFlag(ChatConfig.getIdentifier(), roomId, true);
        db.deleteChatsInRoom(roomId);
        db.deleteRoom(roomId);
        getRooms().remove(roomId);
    }

    /**
     * requesting true: the counterpart blocked the current user, so nothing can be sent. false:
     * the current user blocked the counterpart. Group and operator rooms are never blocked.
     */
    public boolean isBlocked(String roomId, boolean requesting) {
        ChatRoom room = getRoom(roomId);
        if (room == null) {
            return false;
        }

        if (!requesting) {
            return room.isCounterpartFlagged();
        }

        if (ChatConfig.isGroupRoom(room.part) || ChatConfig.isOperatorRoom(room.part) || ChatConfig.isOperatorBot(room.part)) {
            return false;
        }

        for (Member member : room.members) {
            if (!member.usn.equals(ChatConfig.getIdentifier())) {
                return "Y".equals(member.opponentBlockFlag);
            }
        }
        return false;
    }

    /**
     * Bit 0x20 is set while the current user's notifications for the room are on. Read from the
     * user's own member row, which the cached room leaves out.
     */
    public int getRoomFlags(String roomId) {
        Member me = getDatabase().getMember(roomId, ChatConfig.getIdentifier());
        if (me != null && "Y".equals(me.pushFlag)) {
            return 0x20;
        }
        return 0;
    }

    /**
     * Stores the room's version; 1 marks its messages as loaded.
     */
    public void setRoomState(String roomId, int state) {
        getDatabase().updateRoomVersion(roomId, state);
    }

    /**
     * Stores createTime as the room's read point (request_time), from which the message list is
     * requested next.
     */
    public void setRoomRequestTime(String part, String createTime, String roomId) {
        ChatRoom room = getRoom(roomId);
        if (room != null) {
            room.lastReadKey = createTime;
        }
        getDatabase().updateRoomRequestTime(part, createTime, roomId);
    }

    /**
     * Makes the chat the room's last message when it is visible and not older than the stored
     * one. Returns whether it did.
     */
    public boolean applyChat(Chat chat) {
        if (!getDatabase().updateRoomLastMessage(context, chat)) {
            return false;
        }

        ChatRoom room = getRooms().get(chat.room);
        if (room != null) {
            room.lastMessageType = chat.type;
            room.lastMessage = chat.getTitle();
            room.lastContentTime = Long.parseLong(chat.createTime);
        }
        return true;
    }

    /**
     * Chats by the current user leave the unread count as it is.
     */
    public void incrementUnread(Chat chat) {
        if (chat.getWriter().equals(ChatConfig.getIdentifier())) {
            return;
        }

        ChatRoom room = getRoom(chat.room);
        if (room == null) {
            return;
        }

        int count = (int) toLong(room.unreadCount) + 1;
        room.unreadCount = String.valueOf(count);
        getDatabase().updateUnreadCount(count, chat.room);
    }

    public void resetUnreadCount(String roomId) {
        ChatRoom room = getRoom(roomId);
        if (room != null) {
            room.unreadCount = "0";
        }
        getDatabase().updateUnreadCount(0, roomId);
    }

    /**
     * The room's keypad_block value (ChatRoom.tag) is set from a settings template and cleared when
     * the current user writes.
     */
    public void setKeypadBlock(String roomId, String keypadBlock) {
        ChatRoom room = getRoom(roomId);
        if (room != null) {
            room.tag = keypadBlock;
        }
        getDatabase().updateKeypadBlock(roomId, keypadBlock);
    }

    public void clearKeypadBlock(String roomId) {
        setKeypadBlock(roomId, "");
    }

    /**
     * A member's read point only moves forward. Times that are not numbers are ignored.
     */
    public void setLastReadTimeFromString(String roomId, String userId, String time) {
        long readTime = toLong(time);
        ChatRoom room = getRoom(roomId);
        if (room == null || readTime == 0) {
            return;
        }

        Member member = room.findMember(userId);
        if (member == null || member.lrtime >= readTime) {
            return;
        }

        member.lrtime = readTime;
        getDatabase().updateMemberLrtime(roomId, userId, readTime);
    }

    /**
     * Counts the shown members, other than the current user and skipUserId, who have not read up
     * to createTime.
     */
    private int countUnread(String roomId, String skipUserId, long createTime) {
        ChatRoom room = getRoom(roomId);
        if (room == null) {
            return 0;
        }

        int count = 0;
        for (Member member : room.getVisibleMembers()) {
            if (!member.usn.equals(skipUserId) && member.lrtime < createTime) {
                count++;
            }
        }
        return count;
    }

    /**
     * The number of other members who have not read a message written at createTime.
     */
    public int countUnreadMembers(String roomId, long createTime) {
        return countUnread(roomId, null, createTime);
    }

    /**
     * The read flag a new chat is stored with: 1 when every other member besides its writer has
     * read up to it, else 0.
     */
    public Integer ackFlagFor(String roomId, String writer, String createTime) {
        return countUnread(roomId, writer, toLong(createTime)) == 0 ? 1 : 0;
    }

    /**
     * Returns "" when the room or the member is unknown.
     */
    public String getMemberName(String roomId, String userId) {
        ChatRoom room = getRoom(roomId);
        Member member = room != null ? room.findMember(userId) : null;
        return member != null ? member.name : "";
    }

    public interface RoomLoadCallback {
        void onLoaded(ChatRoom room);
        void onFailure();
    }

    public interface RoomCallback {
        void onRoomLoaded(ChatRoom room);
    }

    public interface LeaveCallback {
        void onFailure();
        void onSuccess();
    }
}
