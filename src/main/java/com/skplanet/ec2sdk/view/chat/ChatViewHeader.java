/*
 * Header bar for a chat screen: it inflates its layout and caches the back button, setting button,
 * title, memo and friend badge views. Clicks on the back button, the title area and the setting
 * button all go to one OnHeaderEventListener, which receives the clicked View and must tell the
 * sources apart, for example by id. Setters update the title, memo, setting-button visibility and
 * badge after construction.
 */
package com.skplanet.ec2sdk.view.chat;

import app.res.LayoutRes2;
import app.res.ViewIds;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

public class ChatViewHeader extends LinearLayout implements View.OnClickListener {
    ImageButton backButton;
    ImageButton settingButton;

    TextView titleView, friendBadge;
    TextView memoView;
    Context context;
    OnHeaderEventListener listener;
    RelativeLayout titleRoot;

    public ChatViewHeader(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    private void initView() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(LayoutRes2.layout_view_header_chat, this);

        backButton = (ImageButton) findViewById(ViewIds.button_back);
        settingButton = (ImageButton) findViewById(ViewIds.button_setting);
        titleView = (TextView) findViewById(ViewIds.textview_title);
        titleRoot = findViewById(ViewIds.layout_title_root);

        RelativeLayout titleLayout = (RelativeLayout) findViewById(ViewIds.layout_title);
        memoView = (TextView) findViewById(ViewIds.textview_memo);
        friendBadge = findViewById(ViewIds.textview_friend_badge);

        // All three click sources share this class as their listener, so onClick is the single
        // place they are forwarded from.
        backButton.setOnClickListener(this);
        titleRoot.setOnClickListener(this);
        settingButton.setOnClickListener(this);
    }

    /**
     * Only makes the badge visible; nothing in this class hides it again.
     */
    public void showFriendBadge() {
        friendBadge.setVisibility(VISIBLE);
    }

    @Override
    public void onClick(View v) {
        // Clicks before a listener is registered are dropped without effect.
        if (listener != null) {
            listener.onClick(v);
        }
    }

    public interface OnHeaderEventListener {
        public void onClick(View v);
    }

    public void setMemo(String memo) {
        // Empty input and the literal four-character text "null" leave the previous memo in place
        // rather than clearing it, so "null" is never displayed.
        if (!TextUtils.isEmpty(memo) && !"null".equals(memo)) {
            memoView.setText(memo);
        }
    }

    public void setOnHeaderEventListener(OnHeaderEventListener listener) {
        this.listener = listener;
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    /**
     * Takes a View visibility constant such as VISIBLE, INVISIBLE or GONE.
     */
    public void setVisibleSettingButton(int visibility) {
        settingButton.setVisibility(visibility);
    }
}
