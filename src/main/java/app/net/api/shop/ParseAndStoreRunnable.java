/*
 * Parses one page of message history off the main thread and writes it to ChatDatabase inside a
 * transaction. Each message is tagged with the room, part and a send flag before it is stored. The
 * result either goes back to the caller's callback through a posted task or triggers the next page
 * through RetryFetchRunnable.
 */
package app.net.api.shop;

import android.text.TextUtils;

import app.res.ChatConfig;
import app.chat.db.ChatDatabase;
import app.core.annotation.Cacheable;
import app.util.AppUtil;

import com.skplanet.ec2sdk.data.ChatData.Chat;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class ParseAndStoreRunnable implements Runnable {

    final MessageListHandler handler;
    final JSONObject response;

    ParseAndStoreRunnable(MessageListHandler h, JSONObject r) {
        this.handler = h;
        this.response = r;
    }

    @Override
    public void run() {
        try {
            if (response.getInt("state") != 200) {
                AppUtil.runOnMainThread(new NotifyFailRunnable(this));
                return;
            }

            JSONArray messages = (JSONArray) handler.chatApi.parseResponse(response, Cacheable.class);
            Chat lastChat = null;
            int count = messages.length();

            // An empty page ends paging with info() and opens no transaction.
            if (count == 0) {
                AppUtil.runOnMainThread(new NotifySuccessRunnable(this));
                return;
            }

            try {
                ChatDatabase.getInstance(handler.chatApi.context).beginTransaction();

                for (int i = 0; i < count; i++) {
                    JSONObject msg = messages.getJSONObject(i);
                    // The server's message objects are stamped with room, part and send=1 before
                    // receiveChat, so every stored row belongs to this request's room.
                    msg.put("room", handler.roomId);
                    msg.put("send", 1);
                    msg.put("part", handler.partCode);
                    lastChat = ChatDatabase.getInstance(handler.chatApi.context).receiveChat(msg, ChatConfig.getIdentifier(), false);

                    // Only the first message of the first page, where start converts to 0, records
                    // the room's request time.
                    if (handler.chatApi.toLongOrZero(handler.start) == 0 && i == 0) {
                        handler.chatApi.saveLastChat(handler.partCode, lastChat.createTime, handler.roomId);
                    }
                }

                // A receipt is added only for a positive createTime. For example, if the last
                // stored message has createTime 1700, the receipt gets 1699 and sorts just before
                // it.
                if (!TextUtils.isEmpty(handler.createTime) && Long.parseLong(handler.createTime) > 0) {
                    ChatDatabase.getInstance(handler.chatApi.context).replaceChat(handler.chatApi.createReadReceipt(lastChat));
                }

                ChatDatabase.getDefault().commitTransaction();
            } catch (Exception ex) {
                // reported as an error; the transaction is still ended below
                ex.printStackTrace();
                AppUtil.runOnMainThread(new NotifyErrorRunnable(this));
                return;
            } finally {
                // endTransaction runs whether the commit was reached or an exception was
                // reported.
                ChatDatabase.getDefault().endTransaction();
            }

            // A full page means more messages may follow: fetch the next page
            if (count == Long.parseLong(handler.rows)) {
                // The callback is passed on to the next request, so only the last page reports
                // info() or warn().
                AppUtil.runOnMainThread(new RetryFetchRunnable(this));
            } else {
                if (lastChat != null) {
                    AppUtil.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            handler.callback.info();
                        }
                    });
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            AppUtil.runOnMainThread(new NotifyErrorRunnable(this));
        }
    }
}
