/*
 * Presents the images of one chat room as indexed MediaItem entries, backed by an in-memory list
 * of Chat records or by a database cursor given later through setCursor. The constructor fixes the
 * room id, key and a hash derived from them, and every item built carries that hash. size and
 * indexOfId consult the cursor first, while getItem reads the list first and uses the cursor only
 * when no list was given. Each replacement of the cursor closes the one before.
 */
package com.skplanet.ec2sdk.view.PhotoViewer;

import app.res.ChatConfig;
import app.chat.db.ChatDatabase;
import app.util.ImageUtil;
import com.skplanet.ec2sdk.view.gallery.album.MediaItem;

import android.database.Cursor;
import android.text.TextUtils;

import com.skplanet.ec2sdk.data.ChatData.Chat;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatItemSource {
    /**
     * Either store may be null; with neither, size is 0, getItem returns null and indexOfId
     * returns -1.
     */
    private List<Chat> chats = null;
    private Cursor cursor = null;

    private boolean complete = true;
    private boolean dirty = false;
    private String roomId = null;
    private String key = null;
    private String hash = null;

    public ChatItemSource(String _roomId, String _key, List<Chat> _chats) {
        // reset nulls roomId, key and hash, so it has to run before the assignments below rather
        // than after them.
        reset();
        this.chats = _chats;
        this.roomId = _roomId;
        this.key = _key;
        // In a seller room the identifier is joined to the key, identifier first when isSellerRoom
        // holds and key first otherwise; any other room hashes the key alone.
        if (ChatConfig.toRoomType(_roomId) == ChatConfig.RoomType.seller_room) {
            if (ChatConfig.isSellerRoom()) {
                String tempKey = ChatConfig.getIdentifier();
                this.hash = ImageUtil.getAppDirRoot(tempKey + key);
            }else {
                String tempKey = ChatConfig.getIdentifier();
                this.hash = ImageUtil.getAppDirRoot(key + tempKey);
            }
        }else {
            this.hash = ImageUtil.getAppDirRoot(_key);
        }
    }

    public int size() {
        if(this.cursor != null)
            return this.cursor.getCount();

        if(this.chats != null)
            return this.chats.size();

        return 0;
    }

    /**
     * Returns null for an out-of-range list index or a null list entry.
     */
    public MediaItem getItem(int index) {
        MediaItem mediaItem = null;

        if(this.chats != null)
        {
            Chat chat;

            try {
                chat = this.chats.get(index);

                if (chat == null) {
                    return mediaItem;
                }
            }catch(NumberFormatException | IndexOutOfBoundsException ignored) {
                return null;
            }

            try {
                // Width and height stay 0 when etc is not valid JSON and become -1 when their key
                // is absent; the thumbnail stays empty without a src.
                int width = 0;
                int height = 0;
                String thumbnail = "";

                try {
                    JSONObject jsonObject = new JSONObject(chat.etc);

                    if(jsonObject.has("src"))
                        thumbnail = jsonObject.getString("src");

                    if(jsonObject.has("width"))
                        width = jsonObject.getInt("width");
                    else
                        width = -1;

                    if(jsonObject.has("height"))
                        height = jsonObject.getInt("height");
                    else
                        height = -1;

                } catch (JSONException e) {
                }

                // TextUtils.isEmpty covers both null and empty, so the local file path wins
                // whenever set and the message content is the fallback.
                String entry = (TextUtils.isEmpty(chat.filePath)) ? chat.content : chat.filePath;
                mediaItem = new MediaItem(index, this.hash, thumbnail, entry, "", Long.valueOf(chat.createTime), 1, -1L, chat.uuid, width, height);
                mediaItem.setMimeType(chat.prodThumb);
                mediaItem.setDisplayName(chat.filePath);
            }catch(NumberFormatException | IndexOutOfBoundsException ignored){
                return null;
            }
        }
        else if(this.cursor != null)
        {
            // Positions the cursor on the row, then readChat maps that row; unlike the list
            // branch, the item is built without width and height.
            this.cursor.moveToPosition(index);

            ChatDatabase chatDatabse = ChatDatabase.getInstance(ChatConfig.getContext());
            Chat chat = chatDatabse.readChat(this.cursor);
            String entry = (TextUtils.isEmpty(chat.filePath)) ? chat.content : chat.filePath;
            if (chat != null) {
                String thumbnail = "";

                try {
                    JSONObject jsonObject = new JSONObject(chat.etc);

                    if(jsonObject.has("src"))
                        thumbnail = jsonObject.getString("src");
                } catch (JSONException e) {
                }

                mediaItem = new MediaItem(index, this.hash, thumbnail, entry, "", Long.valueOf(chat.createTime), 1, -1L, chat.uuid);
                mediaItem.setMimeType(chat.prodThumb);
                mediaItem.setDisplayName(chat.filePath);
            }
        }
        return mediaItem;
    }

    /**
     * Linear scan returning the zero-based position of the first record whose id matches, or -1;
     * with a cursor, column 0 of each row is compared and the cursor is left on the match or the
     * last row.
     */
    public int indexOfId(int _id) {
        if(this.cursor != null)
        {
            int count = 0;
            if (this.cursor.moveToFirst()) {
                while(true) {
                    int id = this.cursor.getInt(0);
                    if (id == _id) {
                        return count;
                    }
                    ++count;
                    if (!this.cursor.moveToNext()) {
                        break;
                    }
                }
            }
        }
        else if(this.chats != null)
        {
            for(int i = 0; i < chats.size(); i++){
                Chat tmp = chats.get(i);
                if(tmp.chatId == _id) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Clears flags and identifiers only; the list and cursor stay as they are.
     */
    public void reset() {
        this.dirty = false;
        this.complete = true;
        this.roomId = null;
        this.key = null;
        this.hash = null;
    }

    public boolean isDirty() {
        return this.dirty;
    }

    public boolean isComplete() {
        return this.complete;
    }

    /**
     * Queries image chats for the stored room id and key and hands the result back untyped.
     */
    public Object query(LoadCallback callback) {
        ChatDatabase chatDatabse = ChatDatabase.getInstance(ChatConfig.getContext());


        return (Object)chatDatabse.queryImageChats(this.roomId, this.key);
    }

    /**
     * Nulling the field makes size and indexOfId fall back to the list and makes a second close a
     * no-op.
     */
    public void close() {
        if(this.cursor != null) {
            this.cursor.close();
            this.cursor = null;
        }
    }

    /**
     * Passing null closes and drops the current cursor.
     */
    public void setCursor(Cursor cursor) {
        if(this.cursor != null) {
            this.cursor.close();
        }
        this.cursor = cursor;
    }
}
