package com.skplanet.ec2sdk.activity;

import app.core.ModuleProvider;
import app.res.LayoutRes2;
import app.res.ResourceIds;
import app.res.ViewIds;
import app.ui.dialog.MemoDialogFragment;
import app.util.PermissionDialogs;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.skplanet.ec2sdk.data.Friend;
import com.skplanet.ec2sdk.view.profile.ProfileImageView;

/**
 * Shows the buyer given by the "buyer_usn" extra (profile image, name, friend badge) with the
 * seller's memo about that buyer. Tapping the memo opens the memo dialog; its OK text is written
 * to the server and shown once the server accepts it.
 */
public class BuyerProfileActivity extends TalkPlusActivity implements View.OnClickListener {

    String buyerUsn;
    Friend buyer;
    /**
     * Set in onDestroy so a response that arrives after the screen closed does not touch its views.
     */
    boolean destroyed;

    ProfileImageView profileImage;
    TextView buyerIdText;
    TextView badgeText;
    TextView memoText;
    ImageButton closeButton;

    MemoDialogFragment memoDialog;

    private void initViews() {
        profileImage = (ProfileImageView) findViewById(ViewIds.imageview_profile);
        buyerIdText = (TextView) findViewById(ViewIds.textview_buyer_id);
        badgeText = (TextView) findViewById(ViewIds.textview_buyer_badge);
        memoText = (TextView) findViewById(ViewIds.textview_buyer_memo);
        closeButton = (ImageButton) findViewById(ViewIds.button_close);

        memoText.setOnClickListener(this);
        closeButton.setOnClickListener(this);
    }

    private void loadBuyerInfo() {
        ModuleProvider moduleProvider = new ModuleProvider();
        moduleProvider.getShopApi().getBuyerInfo(buyerUsn, new ModuleProvider.LogCallback() {
            @Override
            public void info(Object... args) {
                if (destroyed) {
                    return;
                }
                buyer = (Friend) args[0];
                bindBuyer();
            }

            @Override
            public void warn(Object... args) {
                if (destroyed) {
                    return;
                }
                PermissionDialogs.showToastResId(BuyerProfileActivity.this, ResourceIds.tp_api_server_error);
            }
        });
    }

    private void bindBuyer() {
        profileImage.loadProfileImage("B", buyer.usn, buyer.profileImage, ProfileImageView.ImageShape.round);
        buyerIdText.setText(buyer.name);
        badgeText.setVisibility("Y".equals(buyer.isFriend) ? View.VISIBLE : View.GONE);
        memoText.setText(buyer.getMemoOrDefault());
    }

    private void showMemoDialog() {
        memoDialog = MemoDialogFragment.newInstance();
        memoDialog.setOnMemoActionListener(new MemoDialogFragment.OnMemoActionListener() {
            @Override
            public void onClick(View view) {
                // OK carries the typed memo as the view's tag; close and cancel only dismiss.
                if (view.getId() == ViewIds.button_ok) {
                    writeMemo((String) view.getTag());
                }
                memoDialog.dismiss();
            }
        });
        memoDialog.show(getSupportFragmentManager(), "memo");
    }

    private void writeMemo(final String memo) {
        ModuleProvider moduleProvider = new ModuleProvider();
        moduleProvider.getShopApi().writeMemo(buyer.usn, memo, new ModuleProvider.LogCallback() {
            @Override
            public void info(Object... args) {
                // The memo shown changes only after the server has stored it.
                buyer.memo = memo;
                if (!destroyed) {
                    memoText.setText(buyer.getMemoOrDefault());
                }
            }

            @Override
            public void warn(Object... args) {
                if (destroyed) {
                    return;
                }
                PermissionDialogs.showToastResId(BuyerProfileActivity.this, ResourceIds.tp_api_server_error);
            }
        });
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();

        if (id == ViewIds.textview_buyer_memo) {
            // The memo can be written only once the buyer has been loaded.
            if (buyer != null) {
                showMemoDialog();
            }
        } else if (id == ViewIds.button_close) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes2.activity_buyer_profile);

        buyerUsn = getIntent().getStringExtra("buyer_usn");
        initViews();
        loadBuyerInfo();
    }

    @Override
    protected void onDestroy() {
        destroyed = true;
        super.onDestroy();
    }
}
