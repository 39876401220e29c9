package app.chat.room2;

import android.content.Context;

import app.res.ChatConfig;
import app.util.NotificationHelper;
import com.skplanet.ec2sdk.data.ChatData.Chat;
import com.skplanet.ec2sdk.data.RoomData.ChatRoom;
import com.skplanet.ec2sdk.data.RoomData.Member;

/**
 * Lazily created singleton using double-checked locking on a volatile field.
 */
public class MessageNotifier {
    private static volatile MessageNotifier instance;
    public static MessageNotifier getInstance() {
        if(instance == null) {
            synchronized (MessageNotifier.class) {
                if(instance == null) {
                    instance = new MessageNotifier();
                }
            }
        }
        return instance;
    }
    /**
     * The room loads asynchronously. Nothing is shown when the room is missing, notifications are
     * off, the partner is an operator bot, or the writer is not a room member.
     */
    public void notifyNewMessage(final Context context, final Chat chat, boolean toastMessage) {
        RoomManager.getInstance(context).getRoomAsync(chat.room, new RoomManager.RoomCallback() {
                @Override
                public void onRoomLoaded(ChatRoom room) {
                    if (room == null) {
                        return;
                    }

                    if (room.isNotifyEnabled() == false) {
                        return;
                    }

                    // 채팅방의 상대가 Operator 이면.
                    if (ChatConfig.isOperatorBot(room.part)) {
                        return;
                    }

                    Member member = room.findMember(chat.writer);
                    if (member == null) {
                        return;
                    }

                    String name = member.name;

                    // 토스트를 이용할 경우.
                    if (toastMessage) {
                        // The toast path returns before any system notification is built.
                        ToastNotifier.getInstance().showToast(context, room.part,
                                chat.room, name, chat.writer,
                                ChatConfig.getIdentifier(),
                                chat.getTitle());
                        return;
                    }

                    // The room code picks the notification style. Codes other than "01", "03" and
                    // "04" show nothing. The shop notification's id string joins partId and the
                    // room id.
                    if (ChatConfig.getRoomCode().equals("01")) {
                        NotificationHelper.showRenvadexNotification(
                                context, room.part + chat.room, name,
                                chat.getTitleText());
                    } else if (ChatConfig.getRoomCode().equals("03")) {
                        NotificationHelper.showDealNotification(
                                context, chat.room, "40", name,
                                chat.getTitleText(), room.part);
                    } else if (ChatConfig.getRoomCode().equals("04")) {
                        NotificationHelper.showSellerNotification(
                                context, chat.room, "40", name,
                                chat.getTitleText(), room.part);
                    }
                }
            });
    }
}
