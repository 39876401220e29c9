/*
 * Header view for a room list with one setting label that switches the list between
 * ListMode.normal and ListMode.check. A click on the label flips viewMode and reports the new mode
 * to the ViewModeListener, but it leaves the label text unchanged. The text changes only through
 * setViewMode, which picks one of two fixed labels, or through setSettingText.
 */
package com.skplanet.ec2sdk.view;

import app.chat.room.RoomListFragment.ListMode;
import app.res.LayoutRes2;
import app.res.ViewIds;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

public class RoomListHeaderView extends FrameLayout {

    /**
     * Current mode; it starts as normal, so the first click moves to check.
     */
    ListMode viewMode = ListMode.normal;

    TextView settingText;

    ViewModeListener listener;
    public interface ViewModeListener {
        void onViewModeChanged(ListMode mode);
    }

    public RoomListHeaderView(Context context) {
        this(context, null);
    }

    public RoomListHeaderView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        // Inflating with this as root attaches the layout's views directly under this FrameLayout,
        // so findViewById below can find the label.
        LayoutInflater.from(getContext()).inflate(LayoutRes2.view_roomlist_header, this);

        settingText = (TextView) findViewById(ViewIds.textview_setting);
        settingText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Two-state toggle: any mode other than normal goes back to normal.
                if( viewMode == ListMode.normal ) {
                    viewMode = ListMode.check;
                } else  {
                    viewMode = ListMode.normal;
                }

                // The listener is optional; without one the mode still flips, with no
                // notification.
                if( listener != null ) {
                    listener.onViewModeChanged(viewMode);
                }
            }
        });

    }

    public void setOnRoomListHeaderViewClickListener(ViewModeListener listener) {
        this.listener = listener;
    }

    public void setSettingText(String text) {
        settingText.setText(text);
    }

    public void setSettingTextVisivility(int visivility) {
        settingText.setVisibility(visivility);
    }

    /**
     * Sets the mode without calling the listener and rewrites the label: one text for normal, the
     * other for every other mode.
     */
    public void setViewMode(ListMode mode) {
        this.viewMode = mode;

        if( viewMode == ListMode.normal ) {
            settingText.setText("편집");
        } else {
            settingText.setText("취소");
        }
    }
}
