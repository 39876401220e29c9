/*
 * Hosts the settings screens, swapping one fragment at a time into
 * fragment_seller_setting_container according to a SettingPage. Each page shown is tagged and
 * pushed onto the back stack under the name tagOf gives. This lets onBackPressed recover the page
 * it returns to from the previous entry's name, keeping settingPage in step with the screen. The
 * starting page comes from the intent extras or saved state and is shown in onPostCreate, after
 * state restoration. A receiver registered in onCreate and removed in onDestroy ends the screen
 * with result 500 when the toast-click broadcast arrives; leaving from the last page returns 200.
 */
package com.skplanet.ec2sdk.activity;

import app.util.TextHelper;
import app.res.ViewIds;
import app.res.LayoutRes2;
import app.seller.servicetime.BlockedSellerFragment;
import app.seller.servicetime.ProfileImageFragment;
import app.seller.servicetime.FaqSettingFragment;
import app.seller.servicetime.ProfileSettingFragment;
import app.seller.servicetime.ServiceTimeFragment;
import app.seller.servicetime.ServiceTimeListener;
import app.seller.servicetime.DefaultSettingFragment;
import app.chat.room2.UrlLauncher;
import app.permission.PermissionHelper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

public class TalkPlusSettingActivity extends TalkPlusActivity implements ServiceTimeListener {

    /**
     * Settings pages keyed by an int value that only feeds tagOf. NONE (-1) opens
     * DefaultSettingFragment through the switch's default branch.
     */
    public enum SettingPage {
        SET_SERVICE_TIME(0),
        SET_SELLER_PROFILE(1),
        @Deprecated DELETE_CHAT_MSG(2),
        SET_ALARM(3),
        SHOW_BLOCK_SELLER(4),
        SET_BUYER_PROFILE(5),
        SET_BUYER_FRIEND(6),
        SHOW_BLOCK_FRIEND(7),
        REGIST_FAQ(8),
        NONE(-1);

        private int value;

        SettingPage(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Builds the fragment tag and back-stack name; for example, REGIST_FAQ gives "SETTING_8"
         * and NONE gives "SETTING_-1".
         */
        public static String tagOf(SettingPage settingPage) {
            return "SETTING_" + settingPage.getValue();
        }

        /**
         * Reverses tagOf by linear search; an unknown or null tag yields NONE.
         */
        public static SettingPage fromTag(String tag) {
            for (SettingPage settingPage : values()) {
                if (tagOf(settingPage).equals(tag)) {
                    return settingPage;
                }
            }
            return NONE;
        }
    }

    /**
     * Holds the page last handed to onSettingChanged or recovered on back. It is saved under
     * "setting_page" and read again in onPostCreate.
     */
    private SettingPage settingPage = SettingPage.NONE;
    /**
     * Set from the back-stack depth on each back press and carried through saved state alongside
     * the page.
     */
    private boolean allowBackStack = true;
    private BroadcastReceiver receiver;

    /**
     * The result data is the broadcast's own intent, so the caller receives its action and extras.
     */
    private void finishWithResult(Intent receivedIntent) {
        setResult(500, receivedIntent);
        finish();
    }


    /**
     * True when the manager finds a fragment under that tag, including fragments held on the back
     * stack.
     */
    public static boolean hasFragment(FragmentManager fragmentManager, String tag) {
        Fragment fragment = fragmentManager.findFragmentByTag(tag);
        return fragment != null;
    }

    /**
     * ServiceTimeListener callback that lets a fragment ask to go back, handled like the system
     * back key.
     */
    @Override
    public void onBack() {
        onBackPressed();
    }

    /**
     * Opens the page for the given setting by replacing the container's fragment and recording the
     * step on the back stack under the page's tag.
     */
    @Override
    public void onSettingChanged(SettingPage page) {
        // A page whose fragment already exists is not added again, for example when onPostCreate
        // replays the restored page after recreation. In that case settingPage is left unchanged.
        if (hasFragment(getSupportFragmentManager(), SettingPage.tagOf(page))) {
            return;
        }
        String tagName = SettingPage.tagOf(page);
        switch (page) {
            case SET_SERVICE_TIME:
                ServiceTimeFragment serviceTimeFragment = new ServiceTimeFragment();
                FragmentTransaction transferTransaction = getSupportFragmentManager().beginTransaction();
                transferTransaction.replace(ViewIds.fragment_seller_setting_container,
                    serviceTimeFragment, tagName);
                transferTransaction.addToBackStack(tagName);
                transferTransaction.commit();
                break;
            case SET_SELLER_PROFILE:
                ProfileSettingFragment profileSettingFragment = new ProfileSettingFragment();
                FragmentTransaction sellerTransaction = getSupportFragmentManager().beginTransaction();
                sellerTransaction.replace(ViewIds.fragment_seller_setting_container,
                    profileSettingFragment, tagName);
                sellerTransaction.addToBackStack(tagName);
                sellerTransaction.commit();
                break;
            // DELETE_CHAT_MSG, SET_BUYER_FRIEND and SHOW_BLOCK_FRIEND add no fragment, yet the
            // page is still recorded below.
            case DELETE_CHAT_MSG:
                break;
            case SET_ALARM:
                // Opens push settings through UrlLauncher instead of adding a fragment, so the
                // back stack is unchanged.
                UrlLauncher.getInstance().openPushSettings(TalkPlusSettingActivity.this);
                break;
            case SHOW_BLOCK_SELLER:
                BlockedSellerFragment blockedUserFragment = BlockedSellerFragment.newInstance("SB");
                FragmentTransaction oneToOneStartFragment = getSupportFragmentManager().beginTransaction();
                oneToOneStartFragment.replace(ViewIds.fragment_seller_setting_container,
                    blockedUserFragment, tagName);
                oneToOneStartFragment.addToBackStack(tagName);
                oneToOneStartFragment.commit();
                break;
            case SET_BUYER_PROFILE:
                ProfileImageFragment profileImageFragment = new ProfileImageFragment();
                FragmentTransaction buyerTransaction = getSupportFragmentManager().beginTransaction();
                buyerTransaction.replace(ViewIds.fragment_seller_setting_container,
                    profileImageFragment, tagName);
                buyerTransaction.addToBackStack(tagName);
                buyerTransaction.commit();
                break;
            case SET_BUYER_FRIEND:
                break;
            case SHOW_BLOCK_FRIEND:
                break;
            case REGIST_FAQ:
                FaqSettingFragment faqSettingFragment = new FaqSettingFragment();
                FragmentTransaction faqTransaction = getSupportFragmentManager().beginTransaction();
                faqTransaction.replace(ViewIds.fragment_seller_setting_container,
                    faqSettingFragment, tagName);
                faqTransaction.addToBackStack(tagName);
                faqTransaction.commit();
                break;
            default:
                // The default page receives the intent extras as its arguments.
                Fragment fragment = new DefaultSettingFragment();
                fragment.setArguments(getIntent().getExtras());
                FragmentTransaction defaultSellerTransaction = getSupportFragmentManager().beginTransaction();
                defaultSellerTransaction.replace(ViewIds.fragment_seller_setting_container,
                    fragment, tagName);
                defaultSellerTransaction.addToBackStack(tagName);
                defaultSellerTransaction.commit();
                break;
        }
        this.settingPage = page;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // ProfileSettingFragment asks through PermissionHelper, whose pending callback builds the page.
        PermissionHelper.with(this).onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onBackPressed() {
        // For example, with entries SETTING_-1 then SETTING_0 the count is 2, so entry 0 gives
        // NONE as the page being returned to before the pop.
        int counts = getSupportFragmentManager().getBackStackEntryCount();
        if (counts > 1) {
            FragmentManager.BackStackEntry backStackEntry = getSupportFragmentManager().getBackStackEntryAt(counts - 2);
            this.settingPage = SettingPage.fromTag(backStackEntry.getName());
        }

        // With one entry or none, the activity finishes with result 200 instead of popping, so
        // popping never empties the container of its first page.
        this.allowBackStack = counts > 1;
        if (this.allowBackStack) {
            super.onBackPressed();
        } else {
            setResult(200, new Intent());
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes2.tp_activity_setting);

        // Intent extras take precedence over the saved state
        Bundle intentExtra = getIntent().getExtras();
        if (intentExtra != null) {
            savedInstanceState = intentExtra;
        }

        // On recreation, onRestoreInstanceState runs after this and before onPostCreate, so the
        // saved page finally replaces the one taken from the intent.
        if (savedInstanceState != null) {
            this.settingPage = (SettingPage) TextHelper.getSerializableOr(
                savedInstanceState,
                "setting_page",
                SettingPage.NONE);
            this.allowBackStack = savedInstanceState.getBoolean("allowBackStack", true);
        }

        // The receiver stays registered until onDestroy, so the toast broadcast can close the
        // screen even while it is in the background.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.skplanet.ec2sdk.MESSAGE_TOAST_CLICK");
        this.receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                finishWithResult(intent);
            }
        };
        registerReceiver(this.receiver, filter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(this.receiver);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Runs after onRestoreInstanceState, so the page shown is the restored one, or the
        // intent's page on first launch; NONE gives the default page.
        onSettingChanged(this.settingPage);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            this.settingPage = (SettingPage) TextHelper.getSerializableOr(savedInstanceState, "setting_page", SettingPage.NONE);
            this.allowBackStack = savedInstanceState.getBoolean("allowBackStack", true);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // SettingPage is an enum, so it is stored as a Serializable and cast back when read.
        outState.putSerializable("setting_page", this.settingPage);
        outState.putBoolean("allowBackStack", this.allowBackStack);
    }
}
