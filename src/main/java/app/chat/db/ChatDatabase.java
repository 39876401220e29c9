/*
 * Stores chat messages, rooms, room members, seller profiles, themes, likes, recent searches and
 * room-creation state in one SQLite database, using one lazily created shared instance plus the
 * database and context inherited from ChatDbHelper. Incoming server JSON goes through receiveChat,
 * which parses it, checks whether the local user has left the room, and then either updates the
 * row with the same uuid through updateChat or stores a new row through insertChat. insertChat
 * first adds a date separator, then lets RoomManager adjust keypad blocking and unread counts.
 * Identity columns such as writer, seller, buyer, buddy, usn, names and phone go through
 * CryptoUtil.encryptWithStoredKey on write and are decrypted on read, and lookups encrypt their
 * argument before comparing it, so a lookup finds a row only when encrypting the same text gives
 * the stored value again. The list and count queries skip rows whose deleteYN is Y, the flag that
 * markChatDeleted sets.
 */
package app.chat.db;

import app.res.ChatConfig;
import app.res.ResourceIds;
import app.chat.room2.RoomManager;
import app.chat.room2.SessionSync;
import app.chat.room2.ToggleStore;
import app.chat.template.TemplateRegistry;
import app.util.CryptoUtil;
import app.util.DateUtil;
import app.util.DebugLog;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.skplanet.ec2sdk.data.ChatData.Chat;
import com.skplanet.ec2sdk.data.ChatData.ChatType;
import com.skplanet.ec2sdk.data.CompositeKey;
import com.skplanet.ec2sdk.data.RoomData.ChatRoom;
import com.skplanet.ec2sdk.data.RoomData.Member;
import com.skplanet.ec2sdk.data.seller.SellerInfo;
import com.skplanet.ec2sdk.data.seller.ThemeInfo;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 채팅 DB 관리 클래스
 */
public class ChatDatabase extends ChatDbHelper {
    /**
     * Shared instance, created on the first call to getInstance or getDefault. Both methods are
     * synchronized on the class, so two threads starting at once cannot build two helpers over
     * comm.db.
     */
    private static ChatDatabase instance;

    /**
     * Arguments go straight to ChatDbHelper. getInstance supplies the file name comm.db, no cursor
     * factory and schema version 24.
     */
    public ChatDatabase(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    /**
     * Runs only for FAKE and NEWFAKE chats. For these types the chat's content field holds the
     * uuid of another stored message, and that message's etc column is overwritten with this
     * chat's etc. insertChat calls this after the insert; updateChat's last branch does the same
     * for already known uuids.
     */
    private void updateFakeChatEtc(Chat chat) {
        if (ChatType.fromCode(chat.type).equals(ChatType.FAKE) || ChatType.fromCode(chat.type).equals(ChatType.NEWFAKE)) {
            ContentValues cv = new ContentValues();
            String where = "uuid=? ";
            cv.put("etc", chat.etc);
            database.update("chat_content", cv, where, new String[]{String.valueOf(chat.content)});
        }
    }

    /**
     * Keeps RoomManager's keypad block in step with new messages. A visible or structured-UI
     * message written by the local user lifts the block for the room. A setting-template message
     * from someone else sets the block, but only when the flag bits parsed from its etc match the
     * mask test below.
     */
    private void updateChatState(Chat chat) {
        if (chat.getWriter().equals(ChatConfig.getIdentifier())) {
            if (ChatType.isVisible(chat.type) || ChatType.isInStructuredUi(chat.type)) {
                RoomManager.getInstance(context).clearKeypadBlock(chat.room);
            }
        } else {
            if (ChatType.isSettingTemplate(chat.type)) {
                int templateId = TemplateRegistry.parseFlags(chat.etc);
                // The mask keeps bits 4 to 8 and requires exactly bit 6 among them. Traced: 0x45 &
                // 0x1f0 = 0x40, which blocks; 0x60 & 0x1f0 = 0x60, and 0x140 & 0x1f0 = 0x140,
                // which both leave the keypad alone.
                if ((templateId & 0x1f0) == 0x0040) {
                    RoomManager.getInstance(ChatConfig.getContext()).setKeypadBlock(chat.room, chat.etc);
                }
            }
        }
    }

    /**
     * Returns the existing instance, or builds one from ChatConfig's context. The nested call to
     * getInstance re-enters the same class lock, so it does not deadlock.
     */
    public static synchronized ChatDatabase getDefault() {
        if (instance == null)
            return getInstance(ChatConfig.getContext());
        return instance;
    }

    /**
     * The context is used only on the first call; later calls return the stored instance and
     * ignore their argument. A null context falls back to ChatConfig.getContext().
     */
    public static synchronized ChatDatabase getInstance(Context context) {
        if (instance == null)
            instance = new ChatDatabase(context != null ? context : ChatConfig.getContext(), "comm.db", null, 24);
        return instance;
    }

    /**
     * Forwards another member's read time to RoomManager. Acks written by the local user are
     * skipped, so the user's own read position never comes from this path. updateAckChatMessage
     * calls this before it inspects the ack type.
     */
    private void notifyRoomMemberUpdate(String room, String target, String time) {
        if (!target.equals(ChatConfig.getIdentifier())) {
            RoomManager.getInstance(ChatConfig.getContext()).setLastReadTimeFromString(room, target, time);
        }
    }

    /**
     * Returns the newest create_time in the message's room, ignoring rows whose writer column
     * equals the encrypted text "System". Example: stored times 1000 and 2000 give "2000". A room
     * with no matching rows gives "0", so updateRoomLastMessage always has a value to turn into a
     * date.
     */
    private String getLastMessageTime(Chat msg) {
        String condition = " WHERE room =? and writer !=?";
        Cursor cursor = database.rawQuery("SELECT max(create_time) FROM chat_content" + condition,
                new String[]{String.valueOf(msg.room), String.valueOf(CryptoUtil.encryptWithStoredKey("System"))});
        String max = null;
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    max = cursor.getString(0);
                }
            } finally {
                cursor.close();
            }
        }
        // max() over zero rows still returns one row holding NULL, so moveToFirst succeeds and
        // getString yields null; this check turns that case into "0" as well.
        if (TextUtils.isEmpty(max)) {
            max = "0";
        }
        return max;
    }

    /**
     * Update path of saveRoom. Every member is upserted through saveMember before the chat_room
     * row is rewritten from roomToValues. A null room is ignored.
     */
    private void updateRoom(ChatRoom chatRoom) {
        if (chatRoom == null) return;

        String condition = "room=?";

        for (Member member : chatRoom.members) {
            saveMember(member);
        }

        ContentValues cv = roomToValues(chatRoom);
        database.update("chat_room", cv, condition, new String[]{String.valueOf(chatRoom.roomId)});
    }

    /**
     * Unlike seller_profile and theme, room_state keys its rows by the seller string as given,
     * without encryption; getRoomStateCreated looks it up the same way.
     */
    private void updateRoomState(String seller, String is_created) {

        String condition = "seller=?";

        ContentValues cv = new ContentValues();
        cv.put("is_created", is_created);
        database.update("room_state", cv, condition, new String[]{String.valueOf(seller)});
    }

    /**
     * Same result as findRoom: null for an empty id, a missing row, or a row that readRoom cannot
     * convert.
     */
    private ChatRoom getRoom(String room) {
        return findRoom(room);
    }

    /**
     * Returns the is_created value for the seller, or null when no row exists. Query errors are
     * printed and also give null. saveRoomState treats an empty result as absent.
     */
    private String getRoomStateCreated(String seller) {

        String query = "SELECT is_created FROM room_state WHERE seller=?";
        Cursor c = database.rawQuery(query, new String[]{String.valueOf(seller)});
        String ret = null;
        if (c != null) {
            try {
                if (c.moveToFirst()) {
                    ret = c.getString(0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                c.close();
            }
        }
        return ret;
    }

    /**
     * Partial rewrite of an existing seller_profile row. Optional fields are written only when
     * non-empty or positive, so a sparse update does not clear values stored earlier. display,
     * favorite and recommend change only when cacheFlag is true. The row is found by matching
     * encrypted sellerInfo.usn against the seller column, the same mapping insertSellerProfile
     * uses.
     */
    private void updateSellerProfile(SellerInfo sellerInfo, boolean cacheFlag) {
        String condition = "seller=?";
        ContentValues cv = new ContentValues();

        // The usn column receives sellerInfo.seller, and the seller column is keyed by
        // sellerInfo.usn. insertSellerProfile and both seller readers use this crossed mapping
        // too, so it must change in all of them together.
        if (!TextUtils.isEmpty(sellerInfo.seller))
            cv.put("usn", CryptoUtil.encryptWithStoredKey(sellerInfo.seller));
        cv.put("profile_image", sellerInfo.profileImage);
        cv.put("seller_name", CryptoUtil.encryptWithStoredKey(sellerInfo.name));
        cv.put("seller_id", CryptoUtil.encryptWithStoredKey(sellerInfo.id));
        if (!TextUtils.isEmpty(sellerInfo.profileMessage))
            cv.put("seller_profile_name", sellerInfo.profileMessage);
        cv.put("tel", CryptoUtil.encryptWithStoredKey(sellerInfo.tel));
        cv.put("recent_sell", sellerInfo.recentSell);
        cv.put("grade", sellerInfo.grade);
        cv.put("profile_background", sellerInfo.profileBackground);
        if (cacheFlag) {
            cv.put("display", sellerInfo.display);
            cv.put("favorite", sellerInfo.isFavorite);
            cv.put("recommend", sellerInfo.isRecommend);
        }

        cv.put("is_favorite_coupon", sellerInfo.getCouponFlag());
        cv.put("shop_no", sellerInfo.shopNo);
        cv.put("coupon_issue_time", Long.valueOf(sellerInfo.issueTime));

        if (!TextUtils.isEmpty(sellerInfo.type))
            cv.put("type", sellerInfo.type);
        cv.put("prod_thumb", sellerInfo.prodThumb);

        if (!TextUtils.isEmpty(sellerInfo.isRecent))
            cv.put("recent", sellerInfo.isRecent);

        // request_time holds sellerInfo.sellerNo. deleteSellerProfilesBefore later compares this
        // column against a number to decide which rows to drop.
        if (sellerInfo.sellerNo > 0)
            cv.put("request_time", Long.valueOf(sellerInfo.sellerNo));
        if (sellerInfo.favoriteTime > 0)
            cv.put("favorite_time", Long.valueOf(sellerInfo.favoriteTime));
        if (sellerInfo.recommendTime > 0)
            cv.put("recommend_time", Long.valueOf(sellerInfo.recommendTime));
        if (sellerInfo.recentTime > 0)
            cv.put("recent_time", Long.valueOf(sellerInfo.recentTime));

        database.update("seller_profile", cv, condition, new String[]{String.valueOf(CryptoUtil.encryptWithStoredKey(sellerInfo.usn))});
    }

    /**
     * Picks the timestamp for the date separator. It uses the message's createTime, or
     * SessionSync's elapsed value when the message has none. insertChat calls this before storing
     * the message itself.
     */
    private void insertDateSeparator(Chat msg) {
        String startTime = "";
        if (TextUtils.isEmpty(msg.createTime)) {
            startTime = Long.toString(SessionSync.getInstance().getElapsed());
        } else {
            startTime = msg.createTime;
        }
        insertDateMessage(msg, startTime);
    }

    /**
     * Adds a DATE row for the room unless one already exists with exactly the parsed create_time.
     * An empty start time, or one that parses to 0, adds nothing. A missing part code defaults to
     * "SB".
     */
    private void insertDateMessage(Chat msg, String startTime) {
        if (TextUtils.isEmpty(startTime)) return;

        String part = msg.partCode;
        if (TextUtils.isEmpty(part)) {
            part = "SB";
        }

        Integer countIndex = 0;
        String q = "SELECT count(*) FROM chat_content WHERE room=? and type=? and create_time=?";
        // Uses the same millisecond value that the insert below stores in create_time. Without
        // that match the duplicate check would never see an earlier separator and would insert one
        // per message.
        Cursor cursor = database.rawQuery(q, new String[]{String.valueOf(msg.room), String.valueOf(ChatType.getCode(ChatType.DATE)),
                String.valueOf(Long.valueOf(DateUtil.parseDateToMillis(startTime)))});
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    countIndex = cursor.getInt(0);
                }
            } finally {
                cursor.close();
            }
        }

        if (countIndex.intValue() == 0) {
            Long st = DateUtil.parseDateToMillis(startTime);
            if (st.longValue() == 0L) {
                return;
            }
            ContentValues cv = new ContentValues();
            cv.put("room", msg.room);
            cv.put("part", part);
            cv.put("type", ChatType.getCode(ChatType.DATE));
            cv.put("create_time", st);
            // send and read are both 1, so the separator is never picked up by the ack updates
            // that look for read='0', or treated as an unsent row.
            cv.put("send", Integer.valueOf(1));
            cv.put("read", Integer.valueOf(1));
            database.insert("chat_content", null, cv);
        }
    }


    /**
     * Used only for the etc column of STRUCTURED_TEMPLATE_ENCRYPT rows. receiveChat encrypts that
     * etc before insertChat stores it.
     */
    private String decryptContent(String content) {
        return CryptoUtil.decryptWithStoredKey(content);
    }

    /**
     * Upsert keyed by room and encrypted usn. getMemberId returns -1 when no row matches, and that
     * selects the insert. Any exception, from encryption or SQLite, makes the method return null;
     * on success it returns the same Member object it was given.
     */
    private Member saveMember(Member member) {
        try {
            ContentValues cv = new ContentValues();
            cv.put("room", member.room);
            cv.put("usn", CryptoUtil.encryptWithStoredKey(member.usn));
            cv.put("name", CryptoUtil.encryptWithStoredKey(member.name));
            cv.put("email", member.email);
            cv.put("profile_image", member.profileImage);
            cv.put("type", member.type);
            cv.put("push_flag", member.pushFlag);
            cv.put("exit_flag", member.exitFlag);
            cv.put("input_flag", member.inputFlag);
            cv.put("block_flag", member.blockFlag);
            cv.put("opponent_block_flag", member.opponentBlockFlag);
            cv.put("lrtime", Long.valueOf(member.lrtime));
            cv.put("update_time", Long.valueOf(member.updateTime));
            if (getMemberId(member.room, member.usn) == -1) {
                database.insert("member", null, cv);
            } else {
                String condition = "room=? and usn=?";
                database.update("member", cv, condition,
                        new String[]{String.valueOf(member.room), String.valueOf(CryptoUtil.encryptWithStoredKey(member.usn))});
            }
        } catch (Exception e) {
            return null;
        }

        return member;
    }

    /**
     * Insert path of saveRoom. Members are upserted first, then a new chat_room row is built from
     * roomToValues.
     */
    private void insertRoom(ChatRoom chatRoom) {
        for (Member member : chatRoom.members) {
            saveMember(member);
        }

        ContentValues cv = roomToValues(chatRoom);
        database.insert("chat_room", null, cv);
    }

    /**
     * Returns the like row's _id, or -1 for an empty id or a missing row. saveLike treats any
     * value above 0 as an existing row.
     */
    private long getLikeId(String likeId) {
        if (TextUtils.isEmpty(likeId)) return -1L;

        String q = "SELECT _id  FROM like WHERE like_id=?";
        Cursor c = database.rawQuery(q, new String[]{String.valueOf(likeId)});
        Integer ret = -1;
        if (c != null) {
            try {
                if (c.moveToFirst()) {
                    ret = c.getInt(0);
                }
            } finally {
                c.close();
            }
        }
        return ret;
    }

    /**
     * Returns the member row's _id for room and usn, or -1 when none exists. The usn is encrypted
     * before comparison because saveMember stores it encrypted.
     */
    private long getMemberId(String room, String id) {

        String q = "SELECT _id FROM member WHERE room=? and usn=?";

        Cursor c = database.rawQuery(q, new String[]{String.valueOf(room), String.valueOf(CryptoUtil.encryptWithStoredKey(id))});
        Integer ret = -1;
        if (c != null) {
            try {
                if (c.moveToFirst()) {
                    ret = c.getInt(0);
                }
            } finally {
                c.close();
            }
        }
        return ret;
    }

    /**
     * Row id for a message uuid, or -1 when the uuid is empty or unknown. receiveChat tests the
     * result with > 0 and upsertChat with > -1; both tests separate a miss from a found row.
     */
    private long getChatId(String uuid) {
        if (TextUtils.isEmpty(uuid)) return -1L;
        String q = "SELECT _id  FROM chat_content WHERE uuid=?";

        Cursor c = database.rawQuery(q, new String[]{String.valueOf(uuid)});
        Integer ret = -1;
        if (c != null) {
            try {
                if (c.moveToFirst()) {
                    ret = c.getInt(0);
                }
            } finally {
                c.close();
            }
        }
        return ret;
    }

    /**
     * Writes a full new seller_profile row. Unlike updateSellerProfile, it stores type, recent and
     * profile message even when they are empty, and it encrypts usn into the seller column, which
     * getSellerProfileId and the update later search.
     */
    private void insertSellerProfile(SellerInfo sellerInfo, boolean cacheFlag) {
        ContentValues cv = new ContentValues();
        cv.put("seller", CryptoUtil.encryptWithStoredKey(sellerInfo.usn));
        cv.put("usn", CryptoUtil.encryptWithStoredKey(sellerInfo.seller));
        cv.put("profile_image", sellerInfo.profileImage);
        cv.put("seller_name", CryptoUtil.encryptWithStoredKey(sellerInfo.name));
        cv.put("seller_id", CryptoUtil.encryptWithStoredKey(sellerInfo.id));
        cv.put("seller_profile_name", sellerInfo.profileMessage);
        cv.put("tel", CryptoUtil.encryptWithStoredKey(sellerInfo.tel));
        cv.put("recent_sell", sellerInfo.recentSell);
        cv.put("grade", sellerInfo.grade);
        cv.put("profile_background", sellerInfo.profileBackground);
        if (cacheFlag) {
            cv.put("favorite", sellerInfo.isFavorite);
            cv.put("recommend", sellerInfo.isRecommend);
            cv.put("display", sellerInfo.display);
        }

        cv.put("is_favorite_coupon", sellerInfo.getCouponFlag());
        cv.put("shop_no", sellerInfo.shopNo);
        cv.put("coupon_issue_time", Long.valueOf(sellerInfo.issueTime));

        cv.put("type", sellerInfo.type);
        cv.put("prod_thumb", sellerInfo.prodThumb);

        cv.put("recent", sellerInfo.isRecent);

        if (sellerInfo.sellerNo > 0)
            cv.put("request_time", Long.valueOf(sellerInfo.sellerNo));
        if (sellerInfo.favoriteTime > 0)
            cv.put("favorite_time", Long.valueOf(sellerInfo.favoriteTime));
        if (sellerInfo.recommendTime > 0)
            cv.put("recommend_time", Long.valueOf(sellerInfo.recommendTime));
        if (sellerInfo.recentTime > 0)
            cv.put("recent_time", Long.valueOf(sellerInfo.recentTime));

        database.insert("seller_profile", null, cv);
    }

    /**
     * Returns the row id for an exact keyword, or -1 when it is absent; saveRecentSearch uses this
     * to choose between insert and update.
     */
    private long getRecentSearchId(String keyword) {
        // keyword is bound as an argument so quotes typed by the user don't break the query
        Cursor c = database.rawQuery("SELECT _id FROM recent_search WHERE keyword=?", new String[]{String.valueOf(keyword)});
        Integer ret = -1;
        if (c != null) {
            try {
                if (c.moveToFirst()) {
                    ret = c.getInt(0);
                }
            } finally {
                c.close();
            }
        }
        return ret;
    }

    /**
     * Looks up the chat_room _id whose room equals args[0]. It returns -1 when args is null or
     * empty, when no row exists, or when the query fails, because that exception is swallowed.
     */
    private Integer getChatRoomId(int roomType, String partCode, String... args) {
        if (!hasArgs(partCode, args)) return -1;
        String q = "SELECT _id FROM chat_room WHERE room=?";

        Cursor c = database.rawQuery(q, new String[]{String.valueOf(args[0])});
        Integer ret = -1;
        if (c != null) {
            try {
                if (c.moveToFirst()) {
                    ret = c.getInt(0);
                }
            } catch (Exception e) {
            } finally {
                c.close();
            }
        }
        return ret;
    }

    /**
     * Checks only that args holds at least one element; partCode does not affect the result.
     */
    private boolean hasArgs(String partCode, String... args) {
        return (args != null && args.length > 0);
    }

    /**
     * Room-existence check for saveRoom: -1 for a null room, otherwise the _id for room.roomId or
     * -1 when that id is not stored.
     */
    private Integer getRoomIdFor(String partCode, ChatRoom room) {
        if (room == null) return -1;
        return getChatRoomId(0, room.part, room.roomId);
    }

    /**
     * Turns a NullPointerException from cursorToRoom into null, so findRoom and getLatestRoom
     * return null and getRooms skips the row instead of failing.
     */
    private ChatRoom readRoom(Cursor c) {
        try {
            return cursorToRoom(c);
        } catch (NullPointerException e) {
            return null;
        }
    }

    /**
     * Finds a seller_profile _id by comparing the encrypted id with the seller column, which
     * insertSellerProfile fills from the encrypted usn. Empty ids and misses give -1.
     */
    private long getSellerProfileId(String id) {
        if (TextUtils.isEmpty(id)) return -1L;
        String q = "SELECT _id  FROM seller_profile WHERE seller=?";

        Cursor c = database.rawQuery(q, new String[]{String.valueOf(CryptoUtil.encryptWithStoredKey(id))});
        Integer ret = -1;
        if (c != null) {
            try {
                if (c.moveToFirst()) {
                    ret = c.getInt(0);
                }
            } finally {
                c.close();
            }
        }
        return ret;
    }

    /**
     * Theme row id for a seller, or -1; saveTheme uses it to choose between insert and update.
     */
    private long getThemeId(String seller) {
        String q = "SELECT _id FROM theme WHERE seller=?";
        Cursor c = database.rawQuery(q, new String[]{String.valueOf(CryptoUtil.encryptWithStoredKey(seller))});
        Integer ret = -1;
        if (c != null) {
            try {
                if (c.moveToFirst()) {
                    ret = c.getInt(0);
                }
            } finally {
                c.close();
            }
        }
        return ret;
    }

    /**
     * Returns the profiles of type 'C' in _id order; the LinkedHashMap keeps that order. Keys are
     * the decrypted usn column. A row whose key decrypts to empty is left out. When two rows share
     * a key, the later row's data replaces the earlier entry but keeps the earlier position.
     */
    public Map<String, SellerInfo> getCustomSellers() {
        Map<String, SellerInfo> sellerInfoList = new LinkedHashMap<String, SellerInfo>();

        Cursor cursor = database.rawQuery("SELECT * FROM seller_profile WHERE type ='C' ORDER BY _id", null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                SellerInfo sellerInfo = new SellerInfo();
                sellerInfo.usn = CryptoUtil.decryptWithStoredKey(cursor.getString(cursor.getColumnIndex("seller")));
                sellerInfo.seller = CryptoUtil.decryptWithStoredKey(cursor.getString(cursor.getColumnIndex("usn")));
                sellerInfo.profileImage = cursor.getString(cursor.getColumnIndex("server_name"));
                cursor.getString(cursor.getColumnIndex("local_name"));
                sellerInfo.name = CryptoUtil.decryptWithStoredKey(cursor.getString(cursor.getColumnIndex("seller_name")));
                sellerInfo.id = CryptoUtil.decryptWithStoredKey(cursor.getString(cursor.getColumnIndex("seller_id")));
                sellerInfo.profileMessage = cursor.getString(cursor.getColumnIndex("seller_profile_name"));
                sellerInfo.isFavorite = cursor.getString(cursor.getColumnIndex("favorite"));
                sellerInfo.isRecommend = cursor.getString(cursor.getColumnIndex("recommend"));
                sellerInfo.tel = CryptoUtil.decryptWithStoredKey(cursor.getString(cursor.getColumnIndex("tel")));
                sellerInfo.avgDelivery = cursor.getString(cursor.getColumnIndex("avg_delivery"));
                sellerInfo.recentSell = cursor.getString(cursor.getColumnIndex("recent_sell"));
                sellerInfo.profileImage = cursor.getString(cursor.getColumnIndex("profile_image"));
                sellerInfo.display = cursor.getString(cursor.getColumnIndex("display"));
                sellerInfo.grade = cursor.getString(cursor.getColumnIndex("grade"));

                sellerInfo.isCoupon = cursor.getString(cursor.getColumnIndex("is_favorite_coupon"));
                sellerInfo.shopNo = cursor.getString(cursor.getColumnIndex("shop_no"));
                sellerInfo.issueTime = cursor.getLong(cursor.getColumnIndex("coupon_issue_time"));
                sellerInfo.profileBackground = cursor.getString(cursor.getColumnIndex("profile_background"));
                sellerInfo.issueTimeLimit = cursor.getLong(cursor.getColumnIndex("seller_profile_enter_time"));
                sellerInfo.type = cursor.getString(cursor.getColumnIndex("type"));
                if (!TextUtils.isEmpty(sellerInfo.seller)) {
                    sellerInfoList.put(sellerInfo.seller, sellerInfo);
                }
            }
            cursor.close();
        }
        return sellerInfoList;
    }

    /**
     * Removes every stored keyword at once.
     */
    public void clearRecentSearch() {
        database.delete("recent_search", null, null);
    }

    /**
     * Converts the cursor's current row without moving the cursor. Unlike getChatByUuid, it copies
     * writer, seller and buyer exactly as stored, with no decryption. If any column read fails,
     * the error is printed and the partly filled Chat is returned.
     */
    public Chat readChat(Cursor c) {
        Chat msg = new Chat();
        try {
            msg.partCode = c.getString(c.getColumnIndex("part"));
            msg.room = c.getString(c.getColumnIndex("room"));
            msg.seller = c.getString(c.getColumnIndex("seller"));
            msg.buyer = c.getString(c.getColumnIndex("buyer"));
            msg.writer = c.getString(c.getColumnIndex("writer"));
            msg.uuid = c.getString(c.getColumnIndex("uuid"));
            msg.content = normalizeText(c.getString(c.getColumnIndex("content")));
            msg.type = c.getString(c.getColumnIndex("type"));
            msg.createTime = c.getString(c.getColumnIndex("create_time"));
            msg.chatId = c.getLong(c.getColumnIndex("_id"));
            msg.filePath = c.getString(c.getColumnIndex("filepath"));
            msg.etc = c.getString(c.getColumnIndex("etc"));
            if (ChatType.fromCode(msg.type).equals(ChatType.STRUCTURED_TEMPLATE_ENCRYPT)) {
                msg.etc = decryptContent(msg.etc);
            }
            msg.count = c.getInt(c.getColumnIndex("update_count"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return msg;
    }

    /**
     * Deletes inside a transaction. If the delete throws, commitTransaction is skipped and
     * endTransaction in the finally block rolls the work back; the exception is swallowed.
     */
    public void deleteThemeBySeller(String seller) {
        String condition = "seller=?";

        try {
            beginTransaction();
            database.delete("theme", condition, new String[]{String.valueOf(CryptoUtil.encryptWithStoredKey(seller))});
            commitTransaction();
        } catch (Exception e) {
        } finally {
            endTransaction();
        }
    }

    /**
     * Returns the full message for a row id with the identity columns decrypted, or null when the
     * id is unknown. An encrypted template's etc is decrypted as well.
     */
    public Chat getChatById(long id) {
        Cursor c = database.rawQuery("SELECT  *  FROM chat_content WHERE _id=" + id, null);
        Chat msg = null;
        if (c != null) {
            try {
                if (c.moveToFirst()) {
                    msg = new Chat();
                    msg.partCode = c.getString(c.getColumnIndex("part"));
                    msg.room = c.getString(c.getColumnIndex("room"));
                    msg.writer = CryptoUtil.decryptWithStoredKey(c.getString(c.getColumnIndex("writer")));
                    msg.seller = CryptoUtil.decryptWithStoredKey(c.getString(c.getColumnIndex("seller")));
                    msg.buyer = CryptoUtil.decryptWithStoredKey(c.getString(c.getColumnIndex("buyer")));
                    msg.buddy = CryptoUtil.decryptWithStoredKey(c.getString(c.getColumnIndex("buddy")));
                    msg.uuid = c.getString(c.getColumnIndex("uuid"));
                    msg.type = c.getString(c.getColumnIndex("type"));
                    msg.prodThumb = c.getString(c.getColumnIndex("prod_image"));
                    msg.prodId = c.getString(c.getColumnIndex("prod_code"));
                    msg.prodName = c.getString(c.getColumnIndex("prod_name"));
                    msg.prodPrice = c.getString(c.getColumnIndex("prod_price"));
                    msg.filePath = c.getString(c.getColumnIndex("filepath"));
                    msg.createTime = c.getString(c.getColumnIndex("create_time"));
                    msg.ackFlag = c.getInt(c.getColumnIndex("read"));
                    msg.sendState = c.getInt(c.getColumnIndex("send"));
                    msg.width = c.getInt(c.getColumnIndex("width"));
                    msg.height = c.getInt(c.getColumnIndex("height"));
                    msg.pushFlag = c.getString(c.getColumnIndex("horizontalScrollYN"));
                    msg.count = c.getInt(c.getColumnIndex("update_count"));
                    msg.etc = c.getString(c.getColumnIndex("etc"));
                    msg.content = normalizeText(c.getString(c.getColumnIndex("content")));

                    if (ChatType.fromCode(msg.type).equals(ChatType.STRUCTURED_TEMPLATE_ENCRYPT)) {
                        msg.etc = decryptContent(msg.etc);
                    }
                }
            } finally {
                c.close();
            }
        }
        return msg;
    }

    /**
     * Deletes every profile whose request_time differs from the given number. Rows whose
     * request_time is NULL survive, because a comparison with NULL is never true in SQL.
     */
    public void deleteSellerProfilesBefore(long sellerNo) {
        String condition = "request_time !='" + String.valueOf(sellerNo) + "'";
        database.delete("seller_profile", condition, null);
    }

    /**
     * Main lookup by uuid. It fills chatId, count and createTime, which updateAckChatMessage
     * relies on, decrypts the identity columns, and returns null when the uuid is unknown.
     */
    public Chat getChatByUuid(String uuid) {
        Cursor c = database.rawQuery("SELECT * FROM chat_content WHERE uuid=?", new String[]{String.valueOf(uuid)});
        Chat msg = null;
        if (c != null) {
            try {
                if (c.moveToFirst()) {
                    msg = new Chat();
                    msg.chatId = c.getLong(c.getColumnIndex("_id"));
                    msg.partCode = c.getString(c.getColumnIndex("part"));
                    msg.room = c.getString(c.getColumnIndex("room"));
                    msg.buddy = CryptoUtil.decryptWithStoredKey(c.getString(c.getColumnIndex("buddy")));
                    msg.writer = CryptoUtil.decryptWithStoredKey(c.getString(c.getColumnIndex("writer")));
                    msg.seller = CryptoUtil.decryptWithStoredKey(c.getString(c.getColumnIndex("seller")));
                    msg.buyer = CryptoUtil.decryptWithStoredKey(c.getString(c.getColumnIndex("buyer")));
                    msg.uuid = c.getString(c.getColumnIndex("uuid"));
                    msg.content = normalizeText(c.getString(c.getColumnIndex("content")));
                    msg.type = c.getString(c.getColumnIndex("type"));
                    msg.prodThumb = c.getString(c.getColumnIndex("prod_image"));
                    msg.prodId = c.getString(c.getColumnIndex("prod_code"));
                    msg.prodName = c.getString(c.getColumnIndex("prod_name"));
                    msg.prodPrice = c.getString(c.getColumnIndex("prod_price"));
                    msg.filePath = c.getString(c.getColumnIndex("filepath"));
                    msg.createTime = c.getString(c.getColumnIndex("create_time"));
                    msg.ackFlag = c.getInt(c.getColumnIndex("read"));
                    msg.sendState = c.getInt(c.getColumnIndex("send"));
                    msg.width = c.getInt(c.getColumnIndex("width"));
                    msg.height = c.getInt(c.getColumnIndex("height"));
                    msg.etc = c.getString(c.getColumnIndex("etc"));
                    if (ChatType.fromCode(msg.type).equals(ChatType.STRUCTURED_TEMPLATE_ENCRYPT)) {
                        msg.etc = decryptContent(msg.etc);
                    }
                    msg.count = c.getInt(c.getColumnIndex("update_count"));
                    msg.pushFlag = c.getString(c.getColumnIndex("horizontalScrollYN"));
                }
            } finally {
                c.close();
            }
        }
        return msg;
    }

    /**
     * Only marks the open transaction as successful. The commit happens when endTransaction is
     * called afterwards.
     */
    public void commitTransaction() {
        database.setTransactionSuccessful();
    }

    /**
     * Counts messages in the room args[0], leaving out types 'A' and 'F' and soft-deleted rows.
     * args must hold at least one element; a query error is printed and the count stays 0.
     */
    public Integer countMessages(String partCode, String... args) {
        String q = "SELECT count(*) FROM chat_content WHERE room=? and type!='A' and type!='F' and (deleteYN is null or deleteYN !='Y')";
        Cursor c = database.rawQuery(q, new String[]{String.valueOf(args[0])});
        Integer count = 0;
        if (c != null) {
            try {
                if (c.moveToFirst()) {
                    count = c.getInt(0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                c.close();
            }
        }
        return count;
    }

    /**
     * Handles a server acknowledgement. For type "A", content holds the uuid of the acknowledged
     * message. For any other type, etc may name a message whose update_count goes up, and the row
     * with this uuid is marked sent. It returns the affected row id, or -1 when the acked message
     * is unknown or a required JSON key is missing. The member read time may already have been
     * forwarded before such a failure.
     */
    public long updateAckChatMessage(JSONObject data, String partCode) {
        String condition;
        ContentValues cv = new ContentValues();
        try {
            notifyRoomMemberUpdate(data.getString("room"), data.getString("writer"), data.getString("create_time"));
            if (data.getString("type").equals("A") == true) {
                Chat msg = getChatByUuid(data.getString("content"));
                if (msg == null) {
                    return -1L;
                }
                // Marks every earlier unread message from the same writer in the room. Example:
                // the writer has unread rows at 100, 200 and 400, and the ack points at the row at
                // 200; rows 100 and 200 get read=1 and 400 stays 0.
                condition = "room=? and read='0' and writer=? and create_time<=?";
                cv.put("read", Integer.valueOf(1));
                database.update("chat_content", cv, condition, new String[]{String.valueOf(msg.room),
                        String.valueOf(CryptoUtil.encryptWithStoredKey(msg.writer)), String.valueOf(msg.createTime)});
                return msg.chatId;
            } else {
                DebugLog.log("updateAckChatMessage: type:B");
                String etcString = "";
                if (data.has("etc")) {
                    etcString = data.get("etc").toString();
                }

                // ToggleStore decides whether etc refers to another message. When it does, that
                // message's count plus one goes into this update, e.g. a stored count of 2 is
                // written as 3, and the named toggle key is flipped.
                CompositeKey results = ToggleStore.getInstance().parsePayload(etcString);
                if (results != null) {
                    Chat ret = getChatByUuid(results.getPrefix());
                    if (ret != null)
                        cv.put("update_count", Integer.valueOf(ret.count.intValue() + 1));
                    ToggleStore.getInstance().toggle(results.getKey());
                }
                cv.put("send", Integer.valueOf(1));
                // The server's create_time replaces the local one, so the sent message sorts by
                // server time. Content is rewritten only when the ack carries non-empty text.
                cv.put("create_time", data.getString("create_time"));
                String content = data.getString("content");
                if (!TextUtils.isEmpty(content))
                    cv.put("content", encodeText(content));
                database.update("chat_content", cv, "uuid=?", new String[]{String.valueOf(data.getString("uuid"))});
                return getChatId(data.getString("uuid"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return -1L;
        }
    }

    /**
     * Returns the messages in room args[0] created strictly after createTime, oldest first. Ack,
     * 'F', '#GS' and soft-deleted rows are left out. A limit of 0 or below drops the LIMIT clause
     * and returns everything newer.
     */
    public ArrayList<Chat> getChatMessages(String createTime, int limit, String partCode, String... args) {
        String p;
        if (limit > 0) {
            p = String.format("SELECT * FROM chat_content WHERE room=? and type!='A' and type!='F' and type != '#GS' and create_time>? and (deleteYN is null or deleteYN !='Y') ORDER BY create_time limit %d",
                    Integer.valueOf(limit));
        } else {
            p = "SELECT * FROM chat_content WHERE room=? and type!='A' and type!='F' and type != '#GS' and create_time>? and (deleteYN is null or deleteYN !='Y') ORDER BY create_time";
        }
        ArrayList<Chat> out = new ArrayList<Chat>();
        try (Cursor c = database.rawQuery(p, new String[]{String.valueOf(args[0]), String.valueOf(createTime)})) {
            if (c.moveToFirst()) {
                do {
                    Chat chat = new Chat();

                    chat.partCode = c.getString(c.getColumnIndex("part"));
                    chat.room = c.getString(c.getColumnIndex("room"));
                    chat.chatId = c.getLong(c.getColumnIndex("_id"));
                    chat.uuid = c.getString(c.getColumnIndex("uuid"));
                    chat.writer = CryptoUtil.decryptWithStoredKey(c.getString(c.getColumnIndex("writer")));
                    chat.seller = CryptoUtil.decryptWithStoredKey(c.getString(c.getColumnIndex("seller")));
                    chat.buyer = CryptoUtil.decryptWithStoredKey(c.getString(c.getColumnIndex("buyer")));
                    chat.buddy = CryptoUtil.decryptWithStoredKey(c.getString(c.getColumnIndex("buddy")));
                    chat.content = normalizeText(c.getString(c.getColumnIndex("content")));
                    chat.type = c.getString(c.getColumnIndex("type"));
                    chat.createTime = c.getString(c.getColumnIndex("create_time"));
                    chat.prodThumb = c.getString(c.getColumnIndex("prod_image"));
                    chat.prodName = c.getString(c.getColumnIndex("prod_name"));
                    chat.prodId = c.getString(c.getColumnIndex("prod_code"));
                    chat.prodPrice = c.getString(c.getColumnIndex("prod_price"));
                    chat.filePath = c.getString(c.getColumnIndex("filepath"));
                    chat.ackFlag = c.getInt(c.getColumnIndex("read"));
                    chat.sendState = c.getInt(c.getColumnIndex("send"));
                    chat.width = c.getInt(c.getColumnIndex("width"));
                    chat.height = c.getInt(c.getColumnIndex("height"));
                    chat.etc = c.getString(c.getColumnIndex("etc"));
                    if (ChatType.fromCode(chat.type).equals(ChatType.STRUCTURED_TEMPLATE_ENCRYPT)) {
                        chat.etc = decryptContent(chat.etc);
                    }
                    chat.count = c.getInt(c.getColumnIndex("update_count"));
                    chat.pushFlag = c.getString(c.getColumnIndex("horizontalScrollYN"));
                    out.add(chat);
                } while (c.moveToNext());
            }
        }
        return out;
    }

    /**
     * Replaces the stored local file path of the message with this uuid.
     */
    public void updateChatFilePath(String uuid, String path) {
        String condition = "uuid=?";

        ContentValues cv = new ContentValues();
        cv.put("filepath", path);
        database.update("chat_content", cv, condition, new String[]{String.valueOf(uuid)});
    }

    /**
     * Returns up to limit messages at or before createTime. The query takes the newest ones, and
     * the loop walks the cursor from last to first so the list comes out oldest first. Example:
     * times 100 to 500 in steps of 100, createTime 400 and limit 2 give rows 400 and 300, returned
     * as [300, 400]. Each chat also gets extra from TemplateRegistry, resolved from its decrypted
     * etc.
     */
    public ArrayList<Chat> getPreviousMessages(String createTime, int limit, String partCode, String... args) {
        String p = String.format("SELECT * FROM chat_content WHERE room=? and type!='%s' and type!='%s' and type!='%s' and type!='%s' and type!='%s' and create_time<=? and (deleteYN is null or deleteYN !='Y') ORDER BY create_time desc limit %d",
                ChatType.getCode(ChatType.ACK), ChatType.getCode(ChatType.FAKE), ChatType.getCode(ChatType.NEWFAKE), ChatType.getCode(ChatType.STRUCTURED_TEMPLATE_SETTING), ChatType.getCode(ChatType.STRUCTURED_TEMPLATE_SETTING_ENCRYPT), Integer.valueOf(limit));
        Cursor c = database.rawQuery(p, new String[]{String.valueOf(args[0]), String.valueOf(createTime)});
        ArrayList<Chat> out = new ArrayList<Chat>();
        try {
            if (c.moveToLast()) {
                do {
                    Chat chat = new Chat();
                    chat.partCode = c.getString(c.getColumnIndex("part"));
                    chat.room = c.getString(c.getColumnIndex("room"));
                    chat.chatId = c.getLong(c.getColumnIndex("_id"));
                    chat.uuid = c.getString(c.getColumnIndex("uuid"));
                    chat.writer = CryptoUtil.decryptWithStoredKey(c.getString(c.getColumnIndex("writer")));
                    chat.seller = CryptoUtil.decryptWithStoredKey(c.getString(c.getColumnIndex("seller")));
                    chat.buyer = CryptoUtil.decryptWithStoredKey(c.getString(c.getColumnIndex("buyer")));
                    chat.buddy = CryptoUtil.decryptWithStoredKey(c.getString(c.getColumnIndex("buddy")));
                    chat.type = c.getString(c.getColumnIndex("type"));
                    chat.createTime = c.getString(c.getColumnIndex("create_time"));
                    chat.prodThumb = c.getString(c.getColumnIndex("prod_image"));
                    chat.prodName = c.getString(c.getColumnIndex("prod_name"));
                    chat.prodId = c.getString(c.getColumnIndex("prod_code"));
                    chat.prodPrice = c.getString(c.getColumnIndex("prod_price"));
                    chat.filePath = c.getString(c.getColumnIndex("filepath"));
                    chat.ackFlag = c.getInt(c.getColumnIndex("read"));
                    chat.sendState = c.getInt(c.getColumnIndex("send"));
                    chat.width = c.getInt(c.getColumnIndex("width"));
                    chat.height = c.getInt(c.getColumnIndex("height"));
                    chat.etc = c.getString(c.getColumnIndex("etc"));
                    chat.content = normalizeText(c.getString(c.getColumnIndex("content")));

                    if (ChatType.fromCode(chat.type).equals(ChatType.STRUCTURED_TEMPLATE_ENCRYPT)) {
                        chat.etc = decryptContent(chat.etc);
                    }

                    chat.count = c.getInt(c.getColumnIndex("update_count"));
                    chat.pushFlag = c.getString(c.getColumnIndex("horizontalScrollYN"));
                    String content = chat.etc;
                    chat.extra = TemplateRegistry.resolveId(content);

                    out.add(chat);
                } while (c.moveToPrevious());
            }
        } finally {
            c.close();
        }
        return out;
    }

    /**
     * Refreshes an already stored message and always returns 0. Ordinary types rewrite the row
     * with this uuid. An ACK marks as read the unread messages that myId wrote in that
     * seller–buyer pair, up to the ack's time. FAKE and NEWFAKE copy etc onto the row whose uuid
     * equals content, as updateFakeChatEtc does.
     */
    public long updateChat(Chat msg, String myId) {
        if (msg == null) {
            return 0;
        }

        String condition = "uuid=?";
        ContentValues cv = new ContentValues();

        if (!msg.type.equals(ChatType.getCode(ChatType.ACK)) && !msg.type.equals(ChatType.getCode(ChatType.FAKE)) && !msg.type.equals(ChatType.getCode(ChatType.NEWFAKE))) {
            cv.put("part", msg.partCode);
            cv.put("room", msg.room);
            cv.put("uuid", msg.uuid);
            cv.put("buddy", CryptoUtil.encryptWithStoredKey(msg.buddy));
            cv.put("seller", CryptoUtil.encryptWithStoredKey(msg.seller));
            cv.put("buyer", CryptoUtil.encryptWithStoredKey(msg.buyer));
            cv.put("writer", CryptoUtil.encryptWithStoredKey(msg.writer));
            cv.put("content", encodeText(msg.content));
            cv.put("type", msg.type);
            cv.put("create_time", msg.createTime);
            cv.put("prod_image", msg.prodThumb);
            cv.put("prod_name", msg.prodName);
            cv.put("prod_code", msg.prodId);
            cv.put("prod_price", msg.prodPrice);
            cv.put("width", msg.width);
            cv.put("height", msg.height);
            cv.put("horizontalScrollYN", msg.pushFlag);
            // A missing path in the update must not erase a local file path saved earlier by
            // updateChatFilePath.
            if (!TextUtils.isEmpty(msg.filePath))
                cv.put("filepath", msg.filePath);
            // etc is written only when it parses as a JSON object with at least one key. Invalid
            // JSON or "{}" leaves the stored etc as it was; the parse error is printed.
            if (!TextUtils.isEmpty(msg.etc)) {
                try {
                    JSONObject temp = new JSONObject(msg.etc);
                    if (temp.length() > 0) {
                        cv.put("etc", msg.etc);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            database.update("chat_content", cv, condition, new String[]{String.valueOf(msg.uuid)});
        } else if (!ChatType.fromCode(msg.type).equals(ChatType.FAKE) && !ChatType.fromCode(msg.type).equals(ChatType.NEWFAKE)) {
            String condition2 = "seller=? and buyer  = ? and read   = 0 and writer = ? and create_time <= ? ";

            cv.put("read", Integer.valueOf(1));
            database.update("chat_content", cv, condition2, new String[]{String.valueOf(CryptoUtil.encryptWithStoredKey(msg.seller)),
                    String.valueOf(CryptoUtil.encryptWithStoredKey(msg.buyer)), String.valueOf(CryptoUtil.encryptWithStoredKey(myId)),
                    String.valueOf(msg.createTime)});
        } else {
            ContentValues cv_etc = new ContentValues();
            String where_etc = "uuid=? ";
            cv_etc.put("etc", msg.etc);
            database.update("chat_content", cv_etc, where_etc, new String[]{String.valueOf(msg.content)});
        }
        return 0;
    }

    /**
     * Reads a single room by id. It returns null for an empty id, for no matching row, or when
     * readRoom rejects the row. The cursor is closed on each path.
     */
    public ChatRoom findRoom(String roomId) {
        if (TextUtils.isEmpty(roomId)) return null;
        String q = "SELECT * FROM chat_room WHERE room=?";

        Cursor c = database.rawQuery(q, new String[]{String.valueOf(roomId)});
        if (c.moveToFirst()) {
            ChatRoom room = readRoom(c);
            if (room == null) {
                c.close();
                return null;
            }
            c.close();
            return room;
        }
        c.close();
        return null;
    }

    /**
     * An empty uuid is ignored, so no update with an empty key is sent to the database.
     */
    public void updateChatSendState(String uuid, Integer sendState) {
        if (TextUtils.isEmpty(uuid)) {
            return;
        }
        ContentValues cv = new ContentValues();
        cv.put("send", sendState);

        database.update("chat_content", cv, "uuid=?", new String[]{String.valueOf(uuid)});
    }

    /**
     * Loads every non-deleted image message ('I') of the room, newest first, through the inherited
     * cursorToChat.
     */
    public List<Chat> getImageChats(String partCode, String roomId) {
        List<Chat> out = new LinkedList<Chat>();
        String q = "SELECT * FROM chat_content WHERE room=? and type='I' and (deleteYN is null or deleteYN !='Y') order by create_time desc";
        final Cursor cursor = database.rawQuery(q, new String[]{String.valueOf(roomId)});
        try {
            while (cursor.moveToNext())
                out.add(cursorToChat(cursor));
        } finally {
            cursor.close();
        }
        return out;
    }

    /**
     * Returns an open cursor over the room's non-deleted image messages, newest first, for the
     * caller to close. It returns null when args is null, and also when args is empty or the query
     * fails, because the index error and the query error are both caught here.
     */
    public Cursor queryImageChats(String partCode, String... args) {
        if (args == null) return null;

        Cursor c = null;
        try {
            String q = "SELECT * FROM chat_content WHERE room=? and type='I' and (deleteYN is null or deleteYN !='Y') order by create_time desc";
            c = database.rawQuery(q, new String[]{String.valueOf(args[0])});
        } catch (Exception e) {
            e.printStackTrace();
        }
        return c;
    }

    /**
     * Builds one chronological list around createTime. Everything newer comes from getChatMessages
     * with no limit, and up to limit messages at or before createTime come from
     * getPreviousMessages and are put in front. The message at exactly createTime appears once,
     * since one query uses > and the other <=.
     */
    public ArrayList<Chat> loadMessages(String createTime, int limit, String partCode, String roomId) {
        ArrayList<Chat> resList = getChatMessages(createTime, -1, partCode, roomId);
        DebugLog.log("[performAsyncLoad] initMessageList size = " + String.valueOf(resList.size()));

        ArrayList<Chat> addList = getPreviousMessages(createTime, limit, partCode, roomId);
        DebugLog.log("[performAsyncLoad] prevMessageList size = " + String.valueOf(addList.size()));
        resList.addAll(0, addList);
        return resList;
    }

    /**
     * Stores the keypad block value for the room.
     */
    public void updateKeypadBlock(String roomID, String keypadBlock) {
        String condition = "room=?";
        ContentValues values = new ContentValues();
        values.put("keypad_block", keypadBlock);
        database.update("chat_room", values, condition, new String[]{String.valueOf(roomID)});
    }

    /**
     * Updates the room's last-message columns when the message is not older than the newest stored
     * non-System message. Example: stored newest 2000 and message 1500 give false; a message at
     * 2000 or later goes on. Only visible types are written, and a missing room gives false.
     * createTime must parse as a long, or Long.parseLong throws.
     */
    public boolean updateRoomLastMessage(Context ctx, Chat msg) {
        if (msg == null) {
            return false;
        }

        String old_last_time = getLastMessageTime(msg);
        Date old_last = DateUtil.toDate(msg.createTime);
        Date new_last = DateUtil.toDate(old_last_time);

        if (old_last.compareTo(new_last) < 0) {
            return false;
        }

        if (ChatType.isVisible(msg.type)) {
            ChatRoom cd = getRoom(msg.room);
            if (cd == null) {
                return false;
            }

            ContentValues cv = new ContentValues();
            cv.put("last_type", msg.type);
            cv.put("last_content", msg.getTitle());
            cv.put("last_message_time", Long.valueOf(Long.parseLong(msg.createTime)));

            String room_condition = "room=?";
            database.update("chat_room", cv, room_condition, new String[]{String.valueOf(msg.room)});

            return true;

        }
        return false;
    }

    /**
     * Returns the newest non-deleted message in the room, skipping ack, fake and setting-template
     * rows. It returns null when there is none or when any read fails.
     */
    public Chat getLatestChat(String room) {
        String p = String.format("SELECT * FROM chat_content WHERE room=? and type!='%s' and type!='%s' and type!='%s' and type!='%s' and type!='%s' and (deleteYN is null or deleteYN !='Y') ORDER BY create_time desc limit 1",
                ChatType.getCode(ChatType.ACK)
                , ChatType.getCode(ChatType.FAKE)
                , ChatType.getCode(ChatType.NEWFAKE)
                , ChatType.getCode(ChatType.STRUCTURED_TEMPLATE_SETTING)
                , ChatType.getCode(ChatType.STRUCTURED_TEMPLATE_SETTING_ENCRYPT));

        Chat chat = null;
        try (Cursor c = database.rawQuery(p, new String[]{String.valueOf(room)})) {
            if (c.moveToFirst()) {
                chat = new Chat();

                chat.partCode = c.getString(c.getColumnIndex("part"));
                chat.chatId = c.getLong(c.getColumnIndex("_id"));
                chat.uuid = c.getString(c.getColumnIndex("uuid"));
                chat.writer = CryptoUtil.decryptWithStoredKey(c.getString(c.getColumnIndex("writer")));
                chat.seller = CryptoUtil.decryptWithStoredKey(c.getString(c.getColumnIndex("seller")));
                chat.buyer = CryptoUtil.decryptWithStoredKey(c.getString(c.getColumnIndex("buyer")));
                chat.buddy = CryptoUtil.decryptWithStoredKey(c.getString(c.getColumnIndex("buddy")));
                chat.room = c.getString(c.getColumnIndex("room"));
                chat.content = normalizeText(c.getString(c.getColumnIndex("content")));
                chat.type = c.getString(c.getColumnIndex("type"));
                chat.createTime = c.getString(c.getColumnIndex("create_time"));
                chat.prodThumb = c.getString(c.getColumnIndex("prod_image"));
                chat.prodName = c.getString(c.getColumnIndex("prod_name"));
                chat.prodId = c.getString(c.getColumnIndex("prod_code"));
                chat.filePath = c.getString(c.getColumnIndex("filepath"));
                chat.ackFlag = c.getInt(c.getColumnIndex("read"));
                chat.sendState = c.getInt(c.getColumnIndex("send"));
                chat.width = c.getInt(c.getColumnIndex("width"));
                chat.height = c.getInt(c.getColumnIndex("height"));
                chat.etc = c.getString(c.getColumnIndex("etc"));
                chat.count = c.getInt(c.getColumnIndex("update_count"));
                chat.pushFlag = c.getString(c.getColumnIndex("horizontalScrollYN"));
            }

            return chat;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Overwrites the state of the like row with this id; saveLike calls it for ids that already
     * exist.
     */
    public void updateLikeState(String likeId, String state) {
        String condition = "like_id=?";

        ContentValues cv = new ContentValues();
        cv.put("state", state);
        database.update("like", cv, condition, new String[]{String.valueOf(likeId)});
    }

    /**
     * Writes only the flags passed as non-empty strings; null or empty leaves that column as
     * stored. If all four are empty, the update has no values, and the exception Android raises
     * for that is caught and printed.
     */
    public void updateMemberFlags(String room, String usn, String push, String exit, String block, String opblock) {
        try {
            ContentValues cv = new ContentValues();

            if (!TextUtils.isEmpty(push))
                cv.put("push_flag", push);
            if (!TextUtils.isEmpty(exit))
                cv.put("exit_flag", exit);
            if (!TextUtils.isEmpty(block))
                cv.put("block_flag", block);
            if (!TextUtils.isEmpty(opblock))
                cv.put("opponent_block_flag", opblock);

            String condition = "room=? and usn=?";
            database.update("member", cv, condition,
                    new String[]{String.valueOf(room), String.valueOf(CryptoUtil.encryptWithStoredKey(usn))});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the room with the largest create_time. It returns null when the table is empty, when
     * readRoom rejects the row, or when the query throws.
     */
    public ChatRoom getLatestRoom() {
        try (Cursor c = database.rawQuery("SELECT * FROM chat_room ORDER BY create_time desc limit 1", null)) {
            if (c.moveToFirst()) {
                ChatRoom cd = readRoom(c);
                if (cd == null) {
                    c.close();
                    return null;
                }
                c.close();
                return cd;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Sets the member's last-read time. An empty usn returns without a write; other failures are
     * printed.
     */
    public void updateMemberLrtime(String room, String usn, long lrtime) {
        try {
            if (TextUtils.isEmpty(usn)) return;

            ContentValues cv = new ContentValues();

            cv.put("lrtime", Long.valueOf(lrtime));

            String condition = "room=? and usn=?";
            database.update("member", cv, condition,
                    new String[]{String.valueOf(room), String.valueOf(CryptoUtil.encryptWithStoredKey(usn))});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Scans the five newest relevant rows, newest first. It leaves out ack, fake, date and deleted
     * rows, and setting templates written by the local user. It returns the etc of the first
     * setting template that TemplateRegistry calls blocking, but stops at the first row of any
     * other type. Example: [template, blocking template, text] returns the second row's etc, while
     * [text, blocking template] returns null.
     */
    public String getLastTemplateEtc(String roomId) {
        String p = String.format("SELECT * FROM chat_content WHERE room=? and type NOT IN ('%s','%s','%s','%s') and (deleteYN is null or deleteYN !='Y') and NOT (type='%s' and writer=? ) ORDER BY create_time desc limit 5",
                ChatType.getCode(ChatType.ACK)
                , ChatType.getCode(ChatType.FAKE)
                , ChatType.getCode(ChatType.NEWFAKE)
                , ChatType.getCode(ChatType.DATE)
                , ChatType.getCode(ChatType.STRUCTURED_TEMPLATE_SETTING));

        Cursor c = database.rawQuery(p, new String[]{String.valueOf(roomId),
                String.valueOf(CryptoUtil.encryptWithStoredKey(ChatConfig.getIdentifier()))});
        String data = null;
        while (c.moveToNext()) {
            data = c.getString(c.getColumnIndex("etc"));

            if (c.getString(c.getColumnIndex("type")).equals(ChatType.getCode(ChatType.STRUCTURED_TEMPLATE_SETTING))) {
                if (TemplateRegistry.isBlockingFlag(data)) {
                    c.close();
                    return data;
                }
            } else {
                break;
            }
        }
        c.close();
        return null;
    }

    /**
     * Stores the delete time for room args[0]; args must not be empty.
     */
    public void updateRoomDeleteTime(String partCode, String deleteTime, String... args) {

        String condition = "room=?";
        ContentValues cv = new ContentValues();
        cv.put("message_delete_time", deleteTime);
        database.update("chat_room", cv, condition, new String[]{String.valueOf(args[0])});
    }

    /**
     * Returns the uuid of the newest message in the room written by someone other than writer,
     * ignoring ack, date, fake, invite, exit, welcome, end-template and recommendation rows. It
     * returns an empty string when no such message exists.
     */
    public String getLastReadUuid(String writer, String roomId) {
        String p = "SELECT * FROM chat_content WHERE room=? and writer!=? and type!='" + ChatType.getCode(ChatType.ACK)
                + "' and type!='" + ChatType.getCode(ChatType.DATE)
                + "' and type!='" + ChatType.getCode(ChatType.FAKE)
                + "' and type!='" + ChatType.getCode(ChatType.NEWFAKE)
                + "' and type!='" + ChatType.getCode(ChatType.INVITE)
                + "' and type!='" + ChatType.getCode(ChatType.EXIT)
                + "' and type!='" + ChatType.getCode(ChatType.WELCOME)
                + "' and type!='" + ChatType.getCode(ChatType.STRUCTURED_TEMPLATE_END)
                + "' and type!='" + ChatType.getCode(ChatType.WELCOME_OFFTIME)
                + "' and type!='" + ChatType.getCode(ChatType.RECOM_PRODUCT_FRIEND)
                + "' and type!='" + ChatType.getCode(ChatType.RECOM_PRODUCT_SELLER)
                + "' order by create_time desc limit 1";

        Cursor c = database.rawQuery(p, new String[]{String.valueOf(roomId), String.valueOf(CryptoUtil.encryptWithStoredKey(writer))});
        String uuid = "";
        if (c != null) {
            try {
                if (c.moveToFirst()) {
                    c.getInt(c.getColumnIndex("read"));
                    uuid = c.getString(c.getColumnIndex("uuid"));
                }
            } finally {
                c.close();
            }
        }
        return uuid;
    }

    /**
     * Stores the product list text on the profile matched by the encrypted seller key.
     */
    public void updateSellerProdList(String seller, String list) {
        String condition = "seller=?";

        ContentValues cv = new ContentValues();
        cv.put("prod_list", list);
        database.update("seller_profile", cv, condition, new String[]{String.valueOf(CryptoUtil.encryptWithStoredKey(seller))});
    }

    /**
     * Maps each like_id to its state. If an id appears twice, the later row's state wins and the
     * first position is kept.
     */
    public Map<String, String> getLikeStates() {
        Map<String, String> likeStates = new LinkedHashMap<String, String>();

        Cursor cursor = database.rawQuery("SELECT *  FROM like", null);
        while (cursor.moveToNext()) {
            String likeId = cursor.getString(cursor.getColumnIndex("like_id"));
            String likeState = cursor.getString(cursor.getColumnIndex("state"));
            likeStates.put(likeId, likeState);
        }
        cursor.close();
        return likeStates;
    }

    /**
     * Reads one member by room and user id. It returns null when either id is empty or no row
     * matches. Only room, usn, name, profile image, push and exit flags, lrtime and update_time
     * are filled in.
     */
    public Member getMember(String roomId, String userId) {
        if (TextUtils.isEmpty(roomId) || TextUtils.isEmpty(userId))
            return null;

        Member ret = null;

        Cursor c = database.rawQuery("SELECT * FROM member WHERE room=? and usn=?",
                new String[]{String.valueOf(roomId), String.valueOf(CryptoUtil.encryptWithStoredKey(userId))});

        if (c != null) {
            if (c.moveToFirst()) {
                ret = new Member();
                ret.room = c.getString(c.getColumnIndex("room"));
                ret.usn = CryptoUtil.decryptWithStoredKey(c.getString(c.getColumnIndex("usn")));
                ret.name = CryptoUtil.decryptWithStoredKey(c.getString(c.getColumnIndex("name")));
                ret.profileImage = c.getString(c.getColumnIndex("profile_image"));
                ret.pushFlag = c.getString(c.getColumnIndex("push_flag"));
                ret.exitFlag = c.getString(c.getColumnIndex("exit_flag"));
                ret.profileImage = c.getString(c.getColumnIndex("profile_image"));
                ret.lrtime = c.getLong(c.getColumnIndex("lrtime"));
                ret.updateTime = c.getInt(c.getColumnIndex("update_time"));
            }
        }

        if (c != null) {
            c.close();
        }
        return ret;
    }

    /**
     * Sets request_time on every room with the given part code, unlike updateRoomRequestTime,
     * which targets one room.
     */
    public void updateRequestTime(String part, String requestTime) {
        String condition = "part=?";
        ContentValues values = new ContentValues();
        values.put("request_time", requestTime);
        database.update("chat_room", values, condition, new String[]{String.valueOf(part)});
    }

    /**
     * Returns at most ten keywords, most recently saved first. Each entry is the keyword, a space,
     * and its update_time as formatted by DateUtil.formatMonthDay.
     */
    public List<String> getRecentSearches() {
        List<String> recentSearches = new ArrayList<String>();

        Cursor cursor = database.rawQuery("SELECT * FROM recent_search ORDER BY update_time desc limit 10", null);
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    recentSearches.add(cursor.getString(cursor.getColumnIndex("keyword")) + " " + DateUtil.formatMonthDay(cursor.getLong(cursor.getColumnIndex("update_time"))));
                }
            } finally {
                cursor.close();
            }
        }
        return recentSearches;
    }

    /**
     * Sets request_time on the single room args[0]; partCode does not affect which row changes.
     */
    public void updateRoomRequestTime(String partCode, String requestTime, String... args) {
        TextUtils.isEmpty(partCode);

        String condition = "room=?";
        ContentValues cv = new ContentValues();

        cv.put("request_time", requestTime);

        database.update("chat_room", cv, condition, new String[]{String.valueOf(args[0])});
    }

    /**
     * Maps room id to room for every row readRoom can convert. A failed query returns an empty
     * map. Rows with the same room id overwrite each other in table order.
     */
    public HashMap<String, ChatRoom> getRooms() {
        HashMap<String, ChatRoom> room = new HashMap<String, ChatRoom>();
        Cursor c = null;
        try {
            c = database.rawQuery("SELECT *  FROM chat_room", null);
        } catch (Exception e) {
            e.printStackTrace();
            return room;
        }
        try {
            while (c.moveToNext()) {
                ChatRoom cd = readRoom(c);
                if (cd == null) {
                    continue;
                }
                room.put(cd.roomId, cd);
            }
        } finally {
            c.close();
        }
        return room;
    }

    /**
     * Stores the room's version number.
     */
    public void updateRoomVersion(String room, Integer version) {
        String condition = "room=?";
        ContentValues cv = new ContentValues();
        cv.put("version", version);
        database.update("chat_room", cv, condition, new String[]{String.valueOf(room)});
    }

    /**
     * Returns the stored version, or null when the room is unknown or the read fails.
     */
    public Integer getRoomVersion(String room) {
        String q = "SELECT version from chat_room WHERE room=?";
        Cursor c = database.rawQuery(q, new String[]{String.valueOf(room)});
        Integer ret = null;
        if (c != null) {
            try {
                if (c.moveToFirst()) {
                    ret = c.getInt(0);
                }
            } catch (Exception e) {
                e.printStackTrace();

            } finally {
                c.close();
            }
        }
        return ret;
    }

    /**
     * Sets the display value on the profile matched by the encrypted seller key.
     */
    public void updateSellerDisplay(String seller, String display) {
        String condition = "seller=?";

        ContentValues cv = new ContentValues();
        cv.put("display", display);
        database.update("seller_profile", cv, condition, new String[]{String.valueOf(CryptoUtil.encryptWithStoredKey(seller))});
    }

    /**
     * Public access to getChatId: the row id for a uuid, or -1.
     */
    public long getChatIdByUuid(String uuid) {
        return getChatId(uuid);
    }

    /**
     * Setting favorite to "Y" also resets recommend to "N", so one seller is not flagged both
     * ways; any other value leaves recommend as it is.
     */
    public void updateSellerFavorite(String seller, String isFavorite) {
        String condition = "seller=?";

        ContentValues cv = new ContentValues();
        cv.put("favorite", isFavorite);
        if ("Y".equals(isFavorite)) {
            cv.put("recommend", "N");
        }

        database.update("seller_profile", cv, condition, new String[]{String.valueOf(CryptoUtil.encryptWithStoredKey(seller))});
    }

    /**
     * Returns the profiles whose type is not 'C', keyed by the decrypted seller column. Rows with
     * a NULL type are excluded too, since NULL != 'C' is not true. There is no ORDER BY, so the
     * map follows SQLite's row order. Unlike getCustomSellers, this also reads prod_thumb,
     * prod_list, recent and the favorite, recommend and recent times.
     */
    public Map<String, SellerInfo> getNonCustomSellers() {
        Map<String, SellerInfo> sellerInfoList = new LinkedHashMap<String, SellerInfo>();

        Cursor cursor = database.rawQuery("SELECT * FROM seller_profile WHERE type !='C'", null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                SellerInfo sellerInfo = new SellerInfo();
                sellerInfo.usn = CryptoUtil.decryptWithStoredKey(cursor.getString(cursor.getColumnIndex("seller")));
                sellerInfo.profileImage = cursor.getString(cursor.getColumnIndex("server_name"));
                cursor.getString(cursor.getColumnIndex("local_name"));
                sellerInfo.name = CryptoUtil.decryptWithStoredKey(cursor.getString(cursor.getColumnIndex("seller_name")));
                sellerInfo.id = CryptoUtil.decryptWithStoredKey(cursor.getString(cursor.getColumnIndex("seller_id")));
                sellerInfo.profileMessage = cursor.getString(cursor.getColumnIndex("seller_profile_name"));
                sellerInfo.isFavorite = cursor.getString(cursor.getColumnIndex("favorite"));
                sellerInfo.isRecommend = cursor.getString(cursor.getColumnIndex("recommend"));
                sellerInfo.tel = CryptoUtil.decryptWithStoredKey(cursor.getString(cursor.getColumnIndex("tel")));
                sellerInfo.avgDelivery = cursor.getString(cursor.getColumnIndex("avg_delivery"));
                sellerInfo.recentSell = cursor.getString(cursor.getColumnIndex("recent_sell"));
                sellerInfo.profileImage = cursor.getString(cursor.getColumnIndex("profile_image"));
                sellerInfo.display = cursor.getString(cursor.getColumnIndex("display"));
                sellerInfo.grade = cursor.getString(cursor.getColumnIndex("grade"));

                sellerInfo.isCoupon = cursor.getString(cursor.getColumnIndex("is_favorite_coupon"));
                sellerInfo.shopNo = cursor.getString(cursor.getColumnIndex("shop_no"));
                sellerInfo.issueTime = cursor.getLong(cursor.getColumnIndex("coupon_issue_time"));
                sellerInfo.profileBackground = cursor.getString(cursor.getColumnIndex("profile_background"));
                sellerInfo.issueTimeLimit = cursor.getLong(cursor.getColumnIndex("seller_profile_enter_time"));
                sellerInfo.type = cursor.getString(cursor.getColumnIndex("type"));
                sellerInfo.prodThumb = cursor.getString(cursor.getColumnIndex("prod_thumb"));
                sellerInfo.prodList = cursor.getString(cursor.getColumnIndex("prod_list"));
                sellerInfo.isRecent = cursor.getString(cursor.getColumnIndex("recent"));
                sellerInfo.recentTime = cursor.getLong(cursor.getColumnIndex("recent_time"));
                sellerInfo.favoriteTime = cursor.getLong(cursor.getColumnIndex("favorite_time"));
                sellerInfo.recommendTime = cursor.getLong(cursor.getColumnIndex("recommend_time"));

                if (!TextUtils.isEmpty(sellerInfo.usn)) {
                    sellerInfoList.put(sellerInfo.usn, sellerInfo);
                }
            }
            cursor.close();
        }
        return sellerInfoList;
    }

    /**
     * Returns the number of rows changed, so 0 means the seller has no stored profile.
     */
    public int updateSellerEnterTime(String seller, long enterTime) {
        String condition = "seller=?";

        ContentValues cv = new ContentValues();
        cv.put("seller_profile_enter_time", Long.valueOf(enterTime));
        return database.update("seller_profile", cv, condition, new String[]{String.valueOf(CryptoUtil.encryptWithStoredKey(seller))});
    }

    /**
     * Returns null when the seller has no theme row. If several rows match, the last one read is
     * returned.
     */
    public ThemeInfo getTheme(String seller) {
        Cursor cursor = database.rawQuery("SELECT * FROM theme WHERE seller=?", new String[]{String.valueOf(CryptoUtil.encryptWithStoredKey(seller))});
        ThemeInfo themeInfo = null;
        if (cursor != null) {
            while (cursor.moveToNext()) {
                themeInfo = new ThemeInfo();
                themeInfo.setUpdateTime(cursor.getLong(cursor.getColumnIndex("update_time")));
                themeInfo.setThemes(cursor.getString(cursor.getColumnIndex("theme")));
            }
            cursor.close();
        }
        return themeInfo;
    }

    /**
     * Overwrites the room's stored unread count with the given value.
     */
    public void updateUnreadCount(int count, String room) {
        String condition = "room=?";
        ContentValues cv = new ContentValues();
        cv.put("unread_count", Integer.valueOf(count));
        database.update("chat_room", cv, condition, new String[]{String.valueOf(room)});
    }

    /**
     * Resets the favorite mark on every seller profile to an empty string and its time to 0.
     */
    public void clearFavorites() {
        ContentValues cv = new ContentValues();
        cv.put("favorite", "");
        cv.put("favorite_time", Integer.valueOf(0));
        database.update("seller_profile", cv, null, null);
    }

    /**
     * Resets the recent mark on every seller profile in the same way.
     */
    public void clearRecent() {
        ContentValues cv = new ContentValues();
        cv.put("recent", "");
        cv.put("recent_time", Integer.valueOf(0));
        database.update("seller_profile", cv, null, null);
    }

    /**
     * Resets the recommend mark and its time on every seller profile.
     */
    public void clearRecommend() {
        ContentValues cv = new ContentValues();
        cv.put("recommend", "");
        cv.put("recommend_time", Integer.valueOf(0));
        database.update("seller_profile", cv, null, null);
    }

    /**
     * Stores a new message and returns its row id, which is -1 if SQLite rejects the insert, or 0
     * for a null chat. The date separator goes in before the message. ackFlag is set before
     * chatToValues so it is saved with the row. Fake-etc propagation and keypad state come after
     * the insert. The unread count rises only when RoomManager.applyChat returns true.
     */
    public long insertChat(Chat chat) {
        if (chat == null) return 0L;

        insertDateSeparator(chat);

        chat.ackFlag = RoomManager.getInstance(context).ackFlagFor(chat.room, chat.writer, chat.createTime);
        ContentValues cv = chatToValues(chat);
        Long id = database.insert("chat_content", null, cv);
        updateFakeChatEtc(chat);
        updateChatState(chat);
        if (RoomManager.getInstance(context).applyChat(chat)) {
            RoomManager.getInstance(context).incrementUnread(chat);
        }
        return id;
    }

    /**
     * Turns server JSON into a stored Chat and returns it. JSON that fails to parse, or an
     * unsupported type, becomes a text message with the not-permitted string. If the local user's
     * member row says they left, the chat is returned unsaved, unless it is an invite naming the
     * user. A known uuid is updated in place (encrypted templates are left untouched); otherwise
     * the chat is inserted.
     */
    public Chat receiveChat(JSONObject data, String myId, boolean me) {
        try {
            String writer = data.getString("writer");
            // Marks the JSON as still sending before parsing, so the user's own echoed message
            // keeps that state until updateAckChatMessage sets send to 1.
            if (me == true && writer.equals(myId)) {
                data.put("send", Chat.SEND_SENDING);
            }
        } catch (Exception e1) {
        }
        Chat chat = new Chat();
        if (!chat.parseJson(data)) {
            chat.type = ChatType.getCode(ChatType.TEXT);
            chat.content = ChatConfig.getContext().getString(ResourceIds.tp_not_permit_message);
        }
        if (!ChatType.isSupported(chat.type)) {
            chat.type = ChatType.getCode(ChatType.TEXT);
            chat.content = ChatConfig.getContext().getString(ResourceIds.tp_not_permit_message);
        }

        Member member = getMember(chat.room, ChatConfig.getIdentifier());
        if (member != null && member.exitFlag.equals("Y")) {
            Boolean ret = false;

            if (ChatType.fromCode(chat.type).equals(ChatType.INVITE)) {
                try {
                    JSONObject mJSONObject = new JSONObject(chat.etc);
                    JSONArray jsonArray = mJSONObject.getJSONArray("list");
                    int jsonSize = jsonArray.length();
                    for (int i = 0; i < jsonSize; i++) {
                        try {
                            JSONObject mJSOnobj = jsonArray.getJSONObject(i);
                            // An invite listing the local user as buddy resets their push and exit
                            // flags to N, so the invite is saved and later messages are no longer
                            // dropped.
                            if (mJSOnobj.has("buddy") && ChatConfig.getIdentifier().equals(mJSOnobj.getString("buddy"))) {
                                //여기서 자신 변경해줌
                                updateMemberFlags(chat.room, ChatConfig.getIdentifier(), "N", "N", null, null);
                                ret = true;
                                break;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            if (ret == false) {
                return chat;
            }
        }

        long ret = getChatId(chat.uuid);
        if (ret > 0) {
            if (!ChatType.fromCode(chat.type).equals(ChatType.STRUCTURED_TEMPLATE_ENCRYPT)) {
                updateChat(chat, myId);
            }
            chat.chatId = ret;
        } else {
            String textEtc = "";
            // Only the stored copy of an encrypted template's etc is encrypted; the plain text is
            // put back on the returned object afterwards, so callers see readable etc.
            if (ChatType.fromCode(chat.type).equals(ChatType.STRUCTURED_TEMPLATE_ENCRYPT)) {
                textEtc = chat.etc;
                chat.etc = CryptoUtil.encryptWithStoredKey(textEtc);
            }

            chat.chatId = insertChat(chat);
            if (!TextUtils.isEmpty(textEtc)) {
                chat.etc = textEtc;
            }
        }

        return chat;
    }

    /**
     * Removes every LOCAL_CURRENT_READ row of the room before inserting, so a replacement marker
     * does not pile up next to older ones.
     */
    public void replaceChat(Chat chat) {
        deleteLocalCurrentRead(chat.room);
        insertChat(chat);
    }

    /**
     * Must be paired with endTransaction in a finally block. Work is kept only if
     * commitTransaction ran before endTransaction; otherwise it is rolled back.
     */
    public void beginTransaction() {
        database.beginTransaction();
    }

    /**
     * Upsert keyed by like_id, using getLikeId's > 0 test to choose between update and insert.
     */
    public void saveLike(String likeId, String likeState) {
        ContentValues cv = new ContentValues();
        cv.put("like_id", likeId);
        cv.put("state", likeState);

        if (getLikeId(likeId) > 0) {
            updateLikeState(likeId, likeState);
        } else {
            database.insert("like", null, cv);
        }
    }

    /**
     * exit_flag becomes Y when exited is true and N otherwise. Push and block flags are untouched.
     */
    public void updateExitFlag(String writer, String room, boolean exited) {
        if (writer.equals(ChatConfig.getIdentifier())) {
            if (exited == true)
                updateMemberFlags(room, writer, null, "Y", null, null);
            else
                updateMemberFlags(room, writer, null, "N", null, null);
        } else {
            if (exited == true)
                updateMemberFlags(room, writer, null, "Y", null, null);
            else
                updateMemberFlags(room, writer, null, "N", null, null);
        }
    }

    /**
     * Updates the message when its uuid is stored, with the local identifier used as myId for ack
     * handling. Otherwise it inserts the message. It returns the existing or new row id, or 0 for
     * a null chat.
     */
    public long upsertChat(Chat chat) {
        if (chat == null) return 0L;

        long ret = 0;
        ret = getChatId(chat.uuid);
        if (ret > -1) {
            updateChat(chat, ChatConfig.getIdentifier());
        } else {
            ret = insertChat(chat);
        }

        return ret;
    }

    /**
     * Deletes every message of the room inside a transaction; a failure rolls back and is
     * swallowed.
     */
    public void deleteChatsInRoom(String room) {
        String condition = "room=?";

        try {
            beginTransaction();
            database.delete("chat_content", condition, new String[]{String.valueOf(room)});
            commitTransaction();
        } catch (Exception e) {
        } finally {
            endTransaction();
        }

    }

    /**
     * Upsert keyed by the exact keyword. update_time takes SessionSync's elapsed value, so saving
     * a keyword again moves it to the top of getRecentSearches. Failures are swallowed.
     */
    public void saveRecentSearch(String recentSearch) {
        try {
            ContentValues cv = new ContentValues();
            cv.put("keyword", recentSearch);
            cv.put("update_time", Long.valueOf(SessionSync.getInstance().getElapsed()));

            if (getRecentSearchId(recentSearch) == -1) {
                database.insert("recent_search", null, cv);
            } else {
                String condition = "keyword=?";
                database.update("recent_search", cv, condition, new String[]{String.valueOf(recentSearch)});
            }
        } catch (Exception e) {
        }
    }

    /**
     * Soft delete that keeps the row but hides it from the list and count queries. It returns true
     * even if no row has the uuid, since the changed-row count is not checked.
     */
    public boolean markChatDeleted(String uuid) {
        String where = "uuid=?";
        try {
            ContentValues cv = new ContentValues();
            cv.put("deleteYN", "Y");
            database.update("chat_content", cv, where, new String[]{String.valueOf(uuid)});
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Builds a room from JSON and stores it as an update or an insert, depending on whether its id
     * exists. The part code defaults to "SB" when the key is missing. It returns null when
     * ChatRoom.updateFrom rejects the data; otherwise it returns the room re-read from the
     * database.
     */
    public ChatRoom saveRoom(JSONObject data) {
        String partCode = "SB";
        try {
            partCode = data.getString("part");
        } catch (JSONException e) {
        }

        ChatRoom nroom = new ChatRoom();
        if (!nroom.updateFrom(data)) {
            return null;
        }

        if (getRoomIdFor(partCode, nroom).intValue() > 0) {
            updateRoom(nroom);
        } else {
            insertRoom(nroom);
        }
        return getRoom(nroom.roomId);
    }

    /**
     * Deletes the room row inside a transaction; an empty id is ignored and failures roll back
     * silently.
     */
    public void deleteRoom(String room) {
        if (TextUtils.isEmpty(room)) return;
        String condition = "room=?";

        try {
            beginTransaction();
            database.delete("chat_room", condition, new String[]{String.valueOf(room)});
            commitTransaction();
        } catch (Exception e) {
        } finally {
            endTransaction();
        }
    }

    /**
     * Closes the current transaction, committing only if commitTransaction was called since
     * beginTransaction.
     */
    public void endTransaction() {
        database.endTransaction();
    }

    /**
     * Upserts the created state for a seller; an existing but empty value takes the insert path.
     */
    public void saveRoomState(String seller, String created) {
        if (!TextUtils.isEmpty(getRoomStateCreated(seller))) {
            updateRoomState(seller, created);
        } else {
            ContentValues cv = new ContentValues();
            cv.put("seller", seller);
            cv.put("is_created", created);
            database.insert("room_state", null, cv);
        }

    }

    /**
     * Same as saveSellerFromJson, except that the SellerInfo is built with sellerNo, which the
     * profile write puts in request_time when positive. It returns null when the JSON does not
     * parse.
     */
    public SellerInfo saveSellerProfile(JSONObject data, long sellerNo, boolean cacheFlag) {
        SellerInfo sellerInfo = new SellerInfo(sellerNo);
        if (!sellerInfo.parseJson(data)) {
            return null;
        }
        if (getSellerProfileId(sellerInfo.usn) > 0) {
            updateSellerProfile(sellerInfo, cacheFlag);
        } else {
            insertSellerProfile(sellerInfo, cacheFlag);
        }

        return sellerInfo;
    }

    /**
     * Parses a seller profile and upserts it, keyed by the encrypted usn, without setting a
     * sellerNo. It returns null when the JSON does not parse.
     */
    public SellerInfo saveSellerFromJson(JSONObject data, boolean cacheFlag) {
        SellerInfo sellerInfo = new SellerInfo();
        if (!sellerInfo.parseJson(data)) {
            return null;
        }
        if (getSellerProfileId(sellerInfo.usn) > 0) {
            updateSellerProfile(sellerInfo, cacheFlag);
        } else {
            insertSellerProfile(sellerInfo, cacheFlag);
        }

        return sellerInfo;
    }

    public void saveTheme(String seller, ThemeInfo themeInfo) {
        try {
            ContentValues cv = new ContentValues();
            cv.put("seller", CryptoUtil.encryptWithStoredKey(seller));
            cv.put("theme", themeInfo.getThemes());
            cv.put("update_time", Long.valueOf(themeInfo.getUpdateTime()));

            if (getThemeId(seller) == -1) {
                database.insert("theme", null, cv);
            } else {
                String condition = "seller=?";
                database.update("theme", cv, condition, new String[]{String.valueOf(CryptoUtil.encryptWithStoredKey(seller))});
            }
        } catch (Exception e) {
        }
    }

    /**
     * Collects the uuids of the local user's messages in room args[0] whose send column equals
     * Chat.SEND_DONE. Read errors are printed, and the uuids gathered so far are returned.
     */
    public ArrayList<String> getSentUuids(String partCode, String... args) {
        String id = ChatConfig.getIdentifier();

        String p = String.format("SELECT * FROM chat_content WHERE room=? and writer=? and send='%d'",
                Chat.SEND_DONE);

        ArrayList<String> keys = new ArrayList<String>();
        Cursor c = database.rawQuery(p, new String[]{String.valueOf(args[0]), String.valueOf(CryptoUtil.encryptWithStoredKey(id))});
        try {
            while (c.moveToNext()) {
                String key = c.getString(c.getColumnIndex("uuid"));
                keys.add(key);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            c.close();
        }
        return keys;

    }

    /**
     * Moves every message between this seller and buyer to the given room and part code. It
     * returns true unless the update throws, whether or not any row matched.
     */
    public boolean updateChatRoomByBuyer(String partCode, String seller, String buyer, @NonNull String room) {
        try {
            String condition = "seller=? and buyer=?";

            ContentValues cv = new ContentValues();
            cv.put("room", room);
            cv.put("part", partCode);

            database.update("chat_content", cv, condition, new String[]{String.valueOf(CryptoUtil.encryptWithStoredKey(seller)),
                    String.valueOf(CryptoUtil.encryptWithStoredKey(buyer))});
            return true;
        } catch (Exception e) {
        }
        return false;

    }

    /**
     * Returns the room's LOCAL_CURRENT_READ marker row with identities decrypted. It returns null
     * when there is none or when a read fails; if several exist, the first returned by the query
     * is used.
     */
    public Chat getLocalCurrentRead(String room) {

        String p = "SELECT * FROM chat_content WHERE room=? and type=?";

        Chat chat = null;

        try (Cursor c = database.rawQuery(p, new String[]{String.valueOf(room),
                String.valueOf(ChatType.getCode(ChatType.LOCAL_CURRENT_READ))})) {
            if (c.moveToFirst()) {
                chat = new Chat();
                chat.partCode = c.getString(c.getColumnIndex("part"));
                chat.chatId = c.getLong(c.getColumnIndex("_id"));
                chat.uuid = c.getString(c.getColumnIndex("uuid"));
                chat.writer = CryptoUtil.decryptWithStoredKey(c.getString(c.getColumnIndex("writer")));
                chat.seller = CryptoUtil.decryptWithStoredKey(c.getString(c.getColumnIndex("seller")));
                chat.buyer = CryptoUtil.decryptWithStoredKey(c.getString(c.getColumnIndex("buyer")));
                chat.buddy = CryptoUtil.decryptWithStoredKey(c.getString(c.getColumnIndex("buddy")));
                chat.room = c.getString(c.getColumnIndex("room"));
                chat.content = normalizeText(c.getString(c.getColumnIndex("content")));
                chat.type = c.getString(c.getColumnIndex("type"));
                chat.createTime = c.getString(c.getColumnIndex("create_time"));
                chat.prodThumb = c.getString(c.getColumnIndex("prod_image"));
                chat.prodName = c.getString(c.getColumnIndex("prod_name"));
                chat.prodId = c.getString(c.getColumnIndex("prod_code"));
                chat.filePath = c.getString(c.getColumnIndex("filepath"));
                chat.ackFlag = c.getInt(c.getColumnIndex("read"));
                chat.sendState = c.getInt(c.getColumnIndex("send"));
                chat.width = c.getInt(c.getColumnIndex("width"));
                chat.height = c.getInt(c.getColumnIndex("height"));
                chat.etc = c.getString(c.getColumnIndex("etc"));
                chat.count = c.getInt(c.getColumnIndex("update_count"));
                chat.pushFlag = c.getString(c.getColumnIndex("horizontalScrollYN"));
            }

            return chat;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Removes every LOCAL_CURRENT_READ row of the room; replaceChat relies on this before
     * inserting a new one.
     */
    public void deleteLocalCurrentRead(String roomid) {

        String where = "type ='" + ChatType.getCode(ChatType.LOCAL_CURRENT_READ) + "' and room=?";
        database.delete("chat_content", where, new String[]{String.valueOf(roomid)});
    }

}
