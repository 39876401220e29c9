/*
 * Makes two ToggleButtons act as a left or right choice. Checking one unchecks the other,
 * re-enables it and disables the checked one, so the choice changes only by tapping the other
 * button. Both setChecked and user taps go through onCheckedChanged, which notifies the
 * OnSelectedListener.
 */
package com.skplanet.ec2sdk.view;

import app.res.LayoutRes2;
import app.res.ViewIds;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import androidx.annotation.Nullable;

/*
 * 좌, 우 ToggleButton 을 선택하는 뷰.
 */
public class TalkPlusSelectorView extends LinearLayout implements CompoundButton.OnCheckedChangeListener {

    public enum Side {
        left, right
    }

    OnSelectedListener selectionListener;
    ToggleButton leftToggle;
    ToggleButton rightToggle;

    public interface OnSelectedListener {
        void onSelected(Side where);
    }

    public TalkPlusSelectorView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(LayoutRes2.view_selector, this);

        leftToggle = (ToggleButton) findViewById(ViewIds.toggle_first);
        rightToggle = (ToggleButton) findViewById(ViewIds.toggle_second);

        leftToggle.setOnCheckedChangeListener(this);
        rightToggle.setOnCheckedChangeListener(this);
    }

    public Side getSelectValue() {
        // Returns left whenever right is not checked, including when neither toggle is checked
        // yet.
        if(rightToggle.isChecked()) {
            return Side.right;
        } else {
            return Side.left;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Unchecking the other toggle calls this method again with isChecked false, which does
        // nothing, so the two toggles do not loop.
        if(buttonView.getId() == ViewIds.toggle_first) {
            if( isChecked ){
                rightToggle.setChecked(false);
                rightToggle.setEnabled(true);

                if( selectionListener != null ) {
                    selectionListener.onSelected(Side.left);
                }

                // Disabled after the listener runs, so the checked button cannot be tapped off.
                leftToggle.setEnabled(false);
            }
        } else if(buttonView.getId() == ViewIds.toggle_second) {
            if( isChecked ) {
                leftToggle.setChecked(false);
                leftToggle.setEnabled(true);

                if( selectionListener != null ) {
                    selectionListener.onSelected(Side.right);
                }

                rightToggle.setEnabled(false);
            }
        }
    }

    /**
     * CompoundButton reports only real changes, so choosing the side that is already checked sends
     * no callback to the listener.
     */
    public void setChecked(Side which) {
        switch (which) {
            case left:
                leftToggle.setChecked(true);
                break;
            case right:
                rightToggle.setChecked(true);
                break;
        }
    }

    /**
     * May be null; onCheckedChanged skips the notification when no listener is set.
     */
    public void setOnSelectedListener(OnSelectedListener listener) {
        selectionListener = listener;
    }
}
