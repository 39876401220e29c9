package app.chat.item;

import app.res.ChatConfig;
import app.res.DrawableRes2;
import app.res.ViewIds;
import app.chat.adapter.ChatAdapter.ChatAction;
import app.chat.adapter.ChatAdapter.ChatEventListener;
import app.chat.room2.RoomManager;
import app.util.DateUtil;
import app.util.DimenUtils;

import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.skplanet.ec2sdk.data.ChatData.Chat;
import com.skplanet.ec2sdk.data.ChatData.ChatType;
import com.skplanet.ec2sdk.view.profile.ProfileImageView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Row for messages with a profile image. A tap on the image is sent to the event listener, with
 * the Chat as the image's tag.
 */
public class ChatItemHolder implements ChatItemListener, OnClickListener {
    private ChatEventListener listener;

    private TextView timeText;
    private TextView readStateText;
    private ProfileImageView profileImage;
    private TextView fnbText;

    public ChatItemHolder(ChatEventListener listener) {
        super();
        this.listener = listener;
    }

    // Returns the "Head" value of the JSON extra data, or an empty string
    private String extractHead(String etc) {
        String head = "";
        if (!TextUtils.isEmpty(etc)) {
            try {
                JSONObject json = new JSONObject(etc);
                if (json.has("Head")) {
                    head = json.getString("Head");
                }
            } catch (JSONException e) {
                // Malformed JSON is only logged, so it behaves like extra data without a Head.
                e.printStackTrace();
            }
        }
        return head;
    }

    @Override
    public void bind(Chat chatData, boolean showTime, int position) {
        String nickName = RoomManager.getInstance(ChatConfig.getContext()).getMemberName(chatData.room,
                chatData.writer);
        profileImage.loadProfile(chatData.partCode, chatData.writer, nickName,
                DrawableRes2.ic_buyer_profile_default, ProfileImageView.ImageShape.round);
        // The tag lets the click listener find the message behind the tapped image.
        profileImage.setTag(chatData);

        // Hidden types stop once the profile is loaded. The time, fnb and read-count views keep
        // whatever an earlier bind left in them.
        if (ChatType.isTransient(chatData.type)) {
            return;
        }

        // MAP messages and messages without createTime leave the time view untouched.
        if (!TextUtils.isEmpty(chatData.createTime) &&
                !ChatType.fromCode(chatData.type).equals(ChatType.MAP)) {
            String timeString = DateUtil.formatAmPm2(chatData.createTime);
            timeText.setText(timeString);
            timeText.setVisibility(showTime ? View.VISIBLE : View.GONE);
        }

        String head = extractHead(chatData.etc);
        // The fnb label shows only when the extra data has a non-empty Head.
        if (!TextUtils.isEmpty(head)) {
            fnbText.setVisibility(View.VISIBLE);
        } else {
            fnbText.setVisibility(View.GONE);
        }

        // Only group chats get a count, and failed sends always show none. A count of 0 hides the
        // view.
        int count = 0;
        if (chatData.isGroup()) {
            // createTime is read as a number here, and an empty value counts as 0. A non-numeric
            // value throws NumberFormatException.
            long chatCreateTime = TextUtils.isEmpty(chatData.createTime) ? 0 : Long.parseLong(chatData.createTime);
            count = RoomManager.getInstance(ChatConfig.getContext()).countUnreadMembers(chatData.room, chatCreateTime);
        }
        if (chatData.isSendFailed()) {
            count = 0;
        }
        readStateText.setText(String.valueOf(count));
        readStateText.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void init(View view, Chat chatData, int position) {
        profileImage = (ProfileImageView) view.findViewById(ViewIds.profile_imageview);
        timeText = (TextView) view.findViewById(ViewIds.time_textview);
        readStateText = (TextView) view.findViewById(ViewIds.read_state_textview);
        fnbText = (TextView) view.findViewById(ViewIds.fnb_textview);
        boolean isEncoding = ChatType.isEncoded(position);
        boolean isInRange = ChatType.isInRange(position);

        // Collapse the profile area when no profile is shown
        if (isEncoding) {
            FrameLayout frameLayout = (FrameLayout) view.findViewById(ViewIds.chat_profile_layout);
            RelativeLayout.LayoutParams fp = (RelativeLayout.LayoutParams) frameLayout.getLayoutParams();
            // A height of 0 keeps the frame in the layout but gives it no space. Only the other
            // branch attaches the profile click listener.
            fp.height = 0;
            frameLayout.setLayoutParams(fp);
        } else {
            profileImage.setOnClickListener(this);
        }

        // Without a message, only the collapse and the click wiring are applied. Margin and
        // profile visibility keep their layout values.
        if (chatData == null) {
            return;
        }

        if (isEncoding) {
            LinearLayout marginLayout = (LinearLayout) view.findViewById(ViewIds.layout_margin);
            // Encoded positions get the smaller margin and no profile image.
            DimenUtils.setLayoutMargin(marginLayout, 5);
            profileImage.setVisibility(View.GONE);
        } else {
            LinearLayout marginLayout = (LinearLayout) view.findViewById(ViewIds.layout_margin);
            DimenUtils.setLayoutMargin(marginLayout, 10);
            profileImage.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        listener.onEvent(ChatAction.CLICK, v);
    }
}
