package app.chat.item;

import android.view.View;

import com.skplanet.ec2sdk.data.ChatData.Chat;

/**
 * Row contract: init finds and lays out views, and bind fills them for a message.
 */
public interface ChatItemListener {
    void bind(Chat chatData, boolean showTime, int position);

    void init(View view, Chat chatData, int position);
}
