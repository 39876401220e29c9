/*
 * Renders template-driven messages through StyleRegistry. init finds the message layout in a stub
 * and sets its gravity and width from the view type. It then renders the template chosen by the
 * view type's offset index, adding an unknown-message view when that fails. bind fills the same
 * layout from the etc JSON with the stored pageId, the uuid and the checked flag. bind then clears
 * checked, so a set flag affects one bind.
 */
package app.chat.holder.basic;

import app.chat.item.ChatItemListener;
import app.chat.item.stub.ChatBaseHolder;
import app.res.ViewIds;
import app.chat.template.StyleRegistry;
import app.chat.template.TemplateRegistry;

import android.annotation.SuppressLint;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewStub;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.skplanet.ec2sdk.data.ChatData.Chat;
import com.skplanet.ec2sdk.data.ChatData.ChatType;

public class StructuredMessageViewHolder extends ChatBaseHolder {

    ChatItemListener delegate;
    private LinearLayout messageLayout;
    private LinearLayout contentLayout;
    private int pageId;

    public StructuredMessageViewHolder(ChatItemListener delegate) {
        this.delegate = delegate;
    }

    private void renderTemplate(int viewType, boolean bEdited) {
        // pageId is set here, during init, and bind later passes it to renderJson. init must
        // therefore run before bind.
        pageId = TemplateRegistry.toOffsetIndex(viewType);

        // renderById returns false when it could not render that page id, and a placeholder for an
        // unknown message is added in its place.
        boolean bParsed = StyleRegistry.renderById(messageLayout, pageId, bEdited);
        if (!bParsed)
            StyleRegistry.addUnknownMessage(messageLayout);
    }

    /**
     * The cast assumes the message layout sits in a LinearLayout. For flagged offset indexes, the
     * layout spans the full width. The content layout's RIGHT_OF and END_OF rules are also reset
     * to 0, which drops those anchors.
     */
    private void applyLayoutParams(int align, int viewType) {
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) messageLayout.getLayoutParams();
        layoutParams.gravity = align;

        if (TemplateRegistry.isSettingFlagged(TemplateRegistry.toOffsetIndex(viewType))) {
            layoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
            messageLayout.setLayoutParams(layoutParams);

            // When the parent row has no content_layout, only the message width changes.
            if (null == contentLayout)
                return;

            RelativeLayout.LayoutParams contentLayoutParams = (RelativeLayout.LayoutParams) contentLayout.getLayoutParams();
            contentLayoutParams.addRule(RelativeLayout.RIGHT_OF, 0);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
                contentLayoutParams.addRule(RelativeLayout.END_OF, 0);

            contentLayout.setLayoutParams(contentLayoutParams);
        } else
            messageLayout.setLayoutParams(layoutParams);
    }

    @Override
    public void bind(Chat chat, boolean receipted, int viewType) {

        delegate.bind(chat, receipted, viewType);

        messageLayout.setTag(chat);

        StyleRegistry.renderJson(messageLayout, chat.etc, chat.uuid, pageId, chat.checked);

        // After clearing, a later rebind of the same Chat passes false to renderJson.
        if (chat.checked)
            chat.checked = false;
    }

    @SuppressLint("RtlHardcoded")
    @Override
    public void init(View parentView, Chat chat, int viewType) {

        delegate.init(parentView, chat, viewType);

        contentLayout = parentView.findViewById(ViewIds.content_layout);

        ViewStub viewStub = parentView.findViewById(ViewIds.structured_msg_viewstup);
        messageLayout = viewStub.inflate().findViewById(ViewIds.layout_message);

        // Gravity follows the view type's side: right for types isInRange accepts, left for the
        // others. The lint suppression above allows these absolute gravities.
        applyLayoutParams(ChatType.isInRange(viewType) ? Gravity.RIGHT : Gravity.LEFT, viewType);
        // The checked flag of the chat seen at init is passed as bEdited.
        renderTemplate(viewType, chat.checked);
    }

}
