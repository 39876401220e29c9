/*
 * Base activity whose creation tints the status bar with tp_status_bar on Lollipop or later, but
 * only when ChatConfig's room code is "01".
 */
package com.skplanet.ec2sdk.activity;

import app.res.ChatConfig;
import app.util.ViewUtils;
import app.res.ColorResources;

import android.os.Build;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.FragmentActivity;

public class TalkPlusActivity extends FragmentActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (ChatConfig.getRoomCode().equals("01") && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ViewUtils.setStatusBarColor(getWindow(), ResourcesCompat.getColor(getResources(), ColorResources.tp_status_bar, null));
        }
    }
}
