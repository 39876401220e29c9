package com.skplanet.ec2sdk.activity;

import android.os.Bundle;
import android.view.View;

import app.res.LayoutRes2;
import app.res.ViewIds;
import app.ui.adapter.TabPagerAdapter;

import com.skplanet.ec2sdk.view.PageSlidingTapStrip;
import com.skplanet.ec2sdk.view.TalkPlusViewPager;
import com.skplanet.ec2sdk.view.ViewHeader;

/**
 * Coupon screen for the chat room (request 103), with the extras "seller" and "buyer". Its one
 * tab, IssueCouponFragment, ends the screen with result 200 and the issued coupon as "couponData".
 */
public class CouponActivity extends TalkPlusActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes2.activity_coupon);

        ViewHeader header = (ViewHeader) findViewById(ViewIds.viewheader);
        header.setOnHeaderLeftClickListener(new ViewHeader.OnLeftClickListener() {
            @Override
            public void onLeftClick(View v) {
                finish();
            }
        });

        TalkPlusViewPager pager = (TalkPlusViewPager) findViewById(ViewIds.pager);
        pager.setAdapter(new TabPagerAdapter(getSupportFragmentManager(), getIntent().getStringExtra("seller"), getIntent().getStringExtra("buyer")));
        PageSlidingTapStrip tabStrip = (PageSlidingTapStrip) findViewById(ViewIds.hlv_tabslide);
        tabStrip.setViewPager(pager);
    }
}
