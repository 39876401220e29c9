package app.chat.item;

import app.res.ChatConfig;
import app.res.ViewIds;
import app.chat.adapter.ChatAdapter.ChatAction;
import app.chat.adapter.ChatAdapter.ChatEventListener;
import app.chat.room2.RoomManager;
import app.util.DateUtil;
import app.util.DimenUtils;

import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.skplanet.ec2sdk.data.ChatData.Chat;
import com.skplanet.ec2sdk.data.ChatData.ChatType;

/**
 * Row for sent messages, showing a read count and a fail button.
 */
public class ChatFailHolder implements ChatItemListener {
    private ChatEventListener listener;

    private TextView timeText;
    private TextView readStateText;
    private ImageButton failButton;
    private LinearLayout infoLayout;

    private int position;

    public ChatFailHolder(ChatEventListener listener) {
        super();
        this.listener = listener;
    }

    @Override
    public void bind(Chat chatData, boolean showTime, int position) {

        // Hidden types skip every update, leaving the views as they were last bound.
        if (ChatType.isTransient(chatData.type)) {
            return;
        }

        if (!TextUtils.isEmpty(chatData.createTime) &&
                !ChatType.fromCode(chatData.type).equals(ChatType.MAP)) {
            String timeString = DateUtil.formatAmPm2(chatData.createTime);
            timeText.setText(timeString);
            timeText.setVisibility(showTime ? View.VISIBLE : View.GONE);
        }

        // Unlike ChatItemHolder, the count is fetched for every message, not only group chats. An
        // empty createTime counts as 0.
        long chatCreateTime = TextUtils.isEmpty(chatData.createTime) ? 0 : Long.parseLong(chatData.createTime);
        int count = RoomManager.getInstance(ChatConfig.getContext()).countUnreadMembers(chatData.room, chatCreateTime);

        // A failed send never shows a read count.
        if (Chat.SEND_FAILED.equals(chatData.sendState)) {
            count = 0;
        }
        readStateText.setText(String.valueOf(count));
        readStateText.setVisibility(count > 0 ? View.VISIBLE : View.GONE);

        // The tag carries the message to the listener when the fail button is clicked.
        failButton.setTag(chatData);
        // SEND_NONE shows the fail button and hides the info layout. Any other state does the
        // reverse, so exactly one of the two is visible.
        failButton.setVisibility(Chat.SEND_NONE.equals(chatData.sendState) ? View.VISIBLE : View.GONE);
        infoLayout.setVisibility(Chat.SEND_NONE.equals(chatData.sendState) ? View.GONE : View.VISIBLE);
    }

    @Override
    public void init(View view, Chat chatData, int position) {
        timeText = (TextView) view.findViewById(ViewIds.time_textview);
        readStateText = (TextView) view.findViewById(ViewIds.read_state_textview);
        infoLayout = (LinearLayout) view.findViewById(ViewIds.message_info_layout);
        failButton = (ImageButton) view.findViewById(ViewIds.message_fail_btn);
        // Clicks are forwarded as CLICK events with the button itself, which holds the message in
        // its tag.
        failButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onEvent(ChatAction.CLICK, v);
            }
        });

        if (ChatType.isEncoded(position)) {
            LinearLayout marginLayout = (LinearLayout) view.findViewById(ViewIds.layout_margin);
            DimenUtils.setLayoutMargin(marginLayout, 5);
        } else {
            LinearLayout marginLayout = (LinearLayout) view.findViewById(ViewIds.layout_margin);
            DimenUtils.setLayoutMargin(marginLayout, 10);
        }
    }

}
