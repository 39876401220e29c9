/*
 * Shows a plain text chat message as one bubble inflated from a stub, with emoticon codes in the
 * text drawn as images. A delegate does the shared row setup, and init and bind each call it
 * before touching the bubble. init inflates the stub, picks the send or receive background from
 * the view type, and reports long presses to the adapter listener. bind then fills in the text, so
 * init must run first.
 */
package app.chat.holder.basic;

import app.chat.adapter.ChatAdapter;
import app.chat.item.ChatItemListener;
import app.chat.item.stub.ChatBaseHolder;
import app.emoticon.EmoticonHelper;
import app.res.ChatConfig;
import app.res.DrawableRes2;
import app.res.ViewIds;
import app.util.ViewUtils;

import android.text.SpannableString;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import com.skplanet.ec2sdk.data.ChatData.Chat;
import com.skplanet.ec2sdk.data.ChatData.ChatType;

public class LargeTextViewHolder extends ChatBaseHolder {

    ChatItemListener delegate;
    private ChatAdapter.ChatEventListener clickListener;
    private TextView textView;
    private int viewType;

    public LargeTextViewHolder(ChatItemListener delegate, ChatAdapter.ChatEventListener clickListener) {
        this.delegate = delegate;
        this.clickListener = clickListener;
    }

    @Override
    public void bind(Chat chat, boolean receipted, int viewType) {
        delegate.bind(chat, receipted, viewType);

        // The chat is stored as the view's tag, so a handler that gets only the long-pressed view
        // can still reach the message.
        textView.setTag(chat);

        boolean containsEmoticon = EmoticonHelper.getInstance(ChatConfig.getContext()).containsEmoticon(chat.content);

        if (containsEmoticon) {
            // The emoticon size is 25 dp in pixels. The int cast below drops any fraction, so 37.5
            // becomes 37.
            float pxSize = ViewUtils.dpToPx(ChatConfig.getContext(), 25.0F);
            // Image spans can only be attached to spannable text, so the content is copied into a
            // SpannableString. Text without emoticons is set directly instead.
            SpannableString strBuffer = new SpannableString(chat.content);
            EmoticonHelper.getInstance(ChatConfig.getContext()).applyEmoticons(strBuffer, (int) pxSize);
            textView.setText(strBuffer);
        } else {
            textView.setText(chat.content);
        }

    }

    @Override
    public void init(View parentView, Chat chat, int viewType) {
        delegate.init(parentView, chat, viewType);

        ViewStub viewStub = parentView.findViewById(ViewIds.text_viewstub);
        View selectView = viewStub.inflate();

        textView = selectView.findViewById(ViewIds.textview_title);

        // The view type is kept in a field, and only the side check below reads it.
        this.viewType = viewType;

        boolean encode = ChatType.isEncoded(viewType);
        // The send bubble is used when ChatType.isInRange accepts the view type, and the receive
        // bubble otherwise.
        boolean bRight = ChatType.isInRange(this.viewType);

        if(encode) {
            if (bRight) {
                textView.setBackgroundResource(DrawableRes2.bg_bubble_in_send);
            } else {
                textView.setBackgroundResource(DrawableRes2.bg_bubble_in_receive);
            }
        }else{
            if(bRight) {
                textView.setBackgroundResource(DrawableRes2.bg_bubble_in_send);
            }else {
                textView.setBackgroundResource(DrawableRes2.bg_bubble_in_receive);
            }
        }

        textView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                clickListener.onEvent(ChatAdapter.ChatAction.LONG_CLICK, view);

                // Returning false leaves the long press unconsumed, so Android still runs the
                // view's default long-click handling after the listener.
                return false;
            }
        });

    }

}
