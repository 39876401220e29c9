package app.chat.item;

import android.view.View;

import com.skplanet.ec2sdk.data.ChatData.Chat;

/**
 * No-op holder. Rows using it show only their inflated layout.
 */
public class EmptyChatItemHolder implements ChatItemListener {
    @Override
    public void bind(Chat chatData, boolean showTime, int position) {
    }

    @Override
    public void init(View view, Chat chatData, int position) {
    }
}
