/*
 * Shows a system notice as text in its own stub. init runs the delegate's setup, inflates the stub
 * and finds the text view. bind sets only the message content and does not call the delegate.
 */
package app.chat.holder.basic;

import app.chat.item.ChatItemListener;
import app.chat.item.stub.ChatBaseHolder;
import app.res.ViewIds;

import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import com.skplanet.ec2sdk.data.ChatData.Chat;

public class SystemViewHolder2 extends ChatBaseHolder {

    ChatItemListener delegate;
    private TextView textView;

    public SystemViewHolder2(ChatItemListener delegate) {
        this.delegate = delegate;
    }

    @Override
    public void bind(Chat chat, boolean receipted, int viewType) {
        // A null content shows as empty text, since TextView treats null as an empty string.
        textView.setText(chat.content);
    }

    @Override
    public void init(View parentView, Chat chat, int viewType) {
        delegate.init(parentView, chat, viewType);

        ViewStub viewStub = parentView.findViewById(ViewIds.system_viewstub);
        View selectView = viewStub.inflate();

        textView = selectView.findViewById(ViewIds.textview_system);

    }
}
