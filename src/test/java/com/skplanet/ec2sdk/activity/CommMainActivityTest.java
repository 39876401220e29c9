package com.skplanet.ec2sdk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import app.chat.room.TalkMainFragment;
import app.res.ChatConfig;
import app.res.ViewIds;

import org.junit.Test;

public class CommMainActivityTest extends ChatHostTestBase {

    @Test
    public void openingChatShowsTheRoomAndSellerTabsAndSignsIn() {
        CommMainActivity activity = openChat();
        waitFor(() -> server.isConnected(SELLER));

        assertTrue(activity.getSupportFragmentManager().findFragmentById(ViewIds.fragment_container) instanceof TalkMainFragment);
        View tabs = activity.findViewById(ViewIds.hlv_tabslide);
        assertEquals(View.VISIBLE, tabs.getVisibility());
        assertEquals(SELLER, ChatConfig.getIdentifier());
        assertTrue(!ChatConfig.getUserAuth().isEmpty());
    }
}
