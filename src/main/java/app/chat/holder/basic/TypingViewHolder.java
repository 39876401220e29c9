/*
 * Shows a typing indicator bubble. Unlike the other holders, it implements ChatItemListener
 * directly. init passes setup to the delegate, inflates the typing stub and sets the bubble
 * background by side. bind only forwards to the delegate, because the bubble shows nothing taken
 * from the message.
 */
package app.chat.holder.basic;

import app.chat.adapter.ChatAdapter;
import app.chat.item.ChatItemListener;
import app.res.DrawableRes2;
import app.res.ViewIds;

import android.view.View;
import android.view.ViewStub;

import com.skplanet.ec2sdk.data.ChatData.Chat;
import com.skplanet.ec2sdk.data.ChatData.ChatType;

public class TypingViewHolder implements ChatItemListener {

    ChatItemListener delegate;

    public TypingViewHolder(ChatItemListener delegate, ChatAdapter.ChatEventListener clickListener) {
        this.delegate = delegate;
    }

    @Override
    public void bind(Chat chat, boolean receipted, int viewType) {
        // Nothing in the bubble depends on the chat, so binding is left entirely to the delegate.
        delegate.bind(chat, receipted, viewType);
    }

    @Override
    public void init(View parentView, Chat chat, int viewType) {

        delegate.init(parentView, chat, viewType);

        ViewStub viewStub = parentView.findViewById(ViewIds.typing_viewstup);
        // The background goes on the inflated stub root itself, since no inner view is looked up.
        View targetView = viewStub.inflate();

        boolean encode = ChatType.isEncoded(viewType);
        // When isInRange accepts the view type the send bubble is used, and the receive bubble
        // otherwise.
        boolean bRight = ChatType.isInRange(viewType);

        if(encode) {
            if (bRight) {
                targetView.setBackgroundResource(DrawableRes2.bg_bubble_in_send);
            } else {
                targetView.setBackgroundResource(DrawableRes2.bg_bubble_in_receive);
            }
        }else{
            if(bRight) {
                targetView.setBackgroundResource(DrawableRes2.bg_bubble_in_send);
            }else {
                targetView.setBackgroundResource(DrawableRes2.bg_bubble_in_receive);
            }
        }

    }
}
