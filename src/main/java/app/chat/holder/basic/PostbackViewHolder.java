/*
 * Shows a postback message as a text bubble with tappable links. init inflates the stub, sets the
 * bubble, text and link colors by side, and turns on link taps and long-press reporting. bind
 * builds spannable text from the content using the view's font metrics. It adds links unless
 * ChatConfig.isSellerBuddyOrNone accepts the message's part code. init must run before bind.
 */
package app.chat.holder.basic;

import app.chat.adapter.ChatAdapter;
import app.chat.item.ChatItemListener;
import app.chat.item.stub.ChatBaseHolder;
import app.chat.room.ChatRoomFragment;
import app.res.ChatConfig;
import app.res.DrawableRes2;
import app.res.ViewIds;
import app.util.LinkifyHelper;
import app.util.TextHelper;

import android.graphics.Color;
import android.graphics.Paint;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import com.skplanet.ec2sdk.data.ChatData.Chat;
import com.skplanet.ec2sdk.data.ChatData.ChatType;

public class PostbackViewHolder extends ChatBaseHolder {

    ChatItemListener delegate;
    private ChatAdapter.ChatEventListener clickListener;
    private TextView textView;

    public PostbackViewHolder(ChatItemListener delegate, ChatAdapter.ChatEventListener clickListener) {
        this.delegate = delegate;
        this.clickListener = clickListener;
    }

    @Override
    public void bind(Chat chat, boolean receipted, int viewType) {

        delegate.bind(chat, receipted, viewType);

        // Tagging the view with the chat lets the long-press handler, which gets only the view,
        // reach the message.
        textView.setTag(chat);

        final Paint.FontMetricsInt fm = textView.getPaint().getFontMetricsInt();

        Spannable stext = TextHelper.createSpannableDefault(chat.content, fm);

        // Links are added only when isSellerBuddyOrNone returns false for the part code.
        // LinkifyHelper.addLinks receives the argument 5.
        if(!ChatConfig.isSellerBuddyOrNone(chat.partCode)){
            LinkifyHelper.addLinks(stext, 5);
        }

        textView.setText(stext);
    }

    @Override
    public void init(View parentView, Chat chat, int viewType) {

        delegate.init(parentView, chat, viewType);

        ViewStub viewStub = parentView.findViewById(ViewIds.postback_viewstub);
        View selectView = viewStub.inflate();

        textView = selectView.findViewById(ViewIds.content_textview);

        // On the side isInRange accepts, links are white on the send bubble. On the other side
        // they use 0xFF0B76C8, an opaque ARGB color, on the receive bubble.
        if(ChatType.isInRange(viewType)){
            textView.setBackgroundResource(DrawableRes2.bg_bubble_in_send);
            textView.setTextColor(ChatRoomFragment.DEFAULT_COLOR_INDEX);
            textView.setLinkTextColor(Color.WHITE);
        }else{
            textView.setBackgroundResource(DrawableRes2.bg_bubble_in_receive);
            textView.setTextColor(ChatRoomFragment.DEFAULT_TEXT_COLOR);
            textView.setLinkTextColor(0xFF0B76C8);
        }

        textView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                clickListener.onEvent(ChatAdapter.ChatAction.LONG_CLICK, view);

                // Returning false leaves the long press unconsumed, so the view's default
                // long-click handling still runs.
                return false;
            }
        });

        textView.setLinksClickable(true);
        // LinkMovementMethod makes the link spans respond to taps. Without it, links added in bind
        // would be drawn but do nothing.
        textView.setMovementMethod(LinkMovementMethod.getInstance());

    }

}
