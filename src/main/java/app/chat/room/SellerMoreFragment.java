/*
 * Shows the signed-in seller's own profile summary above a menu of settings links. Each onResume
 * calls refresh, which starts two independent requests. The seller record feeds bindSeller, which
 * fills in the name, profile, recent sales and response statistics. The seller's settings set the
 * online or away label by comparing the current time of day with today's service window. Menu rows
 * open the settings activity on a given page, open push settings, or show a help dialog. An
 * EventBus code 201 also refreshes while the view exists.
 */
package app.chat.room;

import app.res.ChatConfig;
import app.res.ColorResources;
import app.res.DrawableRes2;
import app.res.LayoutRes2;
import app.res.ResourceIds;
import app.res.ViewIds;
import app.ui.dialog.MessageDialog;
import app.chat.room2.EventBus;
import app.chat.room2.SellerManager;
import app.chat.room2.SessionSync;
import app.chat.room2.UrlLauncher;
import app.core.ModuleProvider;
import app.talk.util.PageTracker;
import app.ui.base.SafeFragment;
import app.util.DateUtil;
import app.util.TextHelper;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.skplanet.ec2sdk.activity.TalkPlusSettingActivity;
import com.skplanet.ec2sdk.data.seller.SellerInfo;
import com.skplanet.ec2sdk.data.seller.SellerSettings;
import com.skplanet.ec2sdk.view.profile.ProfileImageView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SellerMoreFragment extends SafeFragment implements EventBus.EventListener, View.OnClickListener {
    private View rootView;
    private ProfileImageView profileImage;
    private TextView nameText, profileText, recentSellText, responseTimeText,
            responseRateText, stateText;
    private ImageButton helpButton;
    private RelativeLayout profileLayout, timeSettingLayout;
    private LinearLayout infoLayout;
    private RelativeLayout faqLayout, alarmLayout;
    private View responseDivider;
    /**
     * Null until the first fetch succeeds. onClick logs clicks only once it is set.
     */
    private SellerInfo seller;

    public static SellerMoreFragment newInstance() {
        return new SellerMoreFragment();
    }

    /**
     * A null result, or a fragment that is no longer usable, leaves the current views unchanged.
     */
    private void loadSeller() {
        SellerManager.peekInstance().fetchSeller(ChatConfig.getIdentifier(), "", new SellerManager.SellerCallback() {
            @Override
            public void onResult(SellerInfo seller) {
                if (seller == null || isUnusable()) return;
                SellerMoreFragment.this.seller = seller;
                bindSeller();
            }
        });
    }

    /**
     * The settings arrive through the callback's info method, with objects[0] expected to be a
     * SellerSettings. warn is empty, so a warning leaves the state label as it was. When talk use
     * is off, the not-in-use label wins regardless of the settings.
     */
    private void observeState() {
        SellerManager.peekInstance().fetchSellerByKey(ChatConfig.getIdentifier(), new ModuleProvider.LogCallback() {
            @Override
            public void warn(Object... objects) {
            }

            @Override
            public void info(Object... objects) {
                if (isUnusable() || (objects.length == 0)) return;
                // 톡 사용 안함
                if (!ChatConfig.isUse11Talk()) {
                    stateText.setTextColor(getResources().getColor(ColorResources.tp_seller_state_not_use));
                    stateText.setText(TextHelper.getAppString(ResourceIds.tp_seller_state_not_use));
                    stateText.setBackgroundResource(ColorResources.tp_transparent);
                    return;
                }
                SellerSettings settings = (SellerSettings) objects[0];
                if (isOnline(settings)) {
                    stateText.setTextColor(getResources().getColor(ColorResources.tp_seller_state_online));
                    stateText.setText(TextHelper.getAppString(ResourceIds.tp_seller_state_online));
                    stateText.setBackgroundResource(DrawableRes2.tp_bg_seller_state_online);

                } else {
                    stateText.setTextColor(getResources().getColor(ColorResources.tp_seller_state_leave));
                    stateText.setText(TextHelper.getAppString(ResourceIds.tp_seller_state_leave));
                    stateText.setBackgroundResource(DrawableRes2.tp_bg_seller_state_offline);

                }
            }

        });
    }


    /**
     * Each request updates its own views, so neither depends on the other.
     */
    private void refresh(){
        loadSeller();
        observeState();
    }

    /**
     * Needs seller to be set. The info and profile layouts become visible only after the first
     * successful fetch.
     */
    private void bindSeller() {
        infoLayout.setVisibility(View.VISIBLE);
        profileLayout.setVisibility(View.VISIBLE);
        profileImage.setProfileImage("SB", ChatConfig.getIdentifier(), seller.profileImage, ProfileImageView.ImageShape.round);
        nameText.setText(seller.name);
        profileText.setText(seller.profileMessage);

        String recentSells = parseRecentSell();
        // Both "" and null from parseRecentSell hide the line.
        if (!TextUtils.isEmpty(recentSells)) {
            recentSellText.setText(String.format(TextHelper.getAppString(ResourceIds.tp_seller_more_recent_sell_format), recentSells));
            recentSellText.setVisibility(View.VISIBLE);
        } else {
            recentSellText.setVisibility(View.GONE);
        }

        String formattedWaitTime = DateUtil.formatResponseTime(seller.waitMinute);
        // A wait of "0" hides the line even when formatting produced text.
        if (TextUtils.isEmpty(formattedWaitTime) || "0".equals(seller.waitMinute)) {
            responseTimeText.setVisibility(View.GONE);
        } else {
            responseTimeText.setText(String.format(TextHelper.getAppString(ResourceIds.tp_seller_more_avg_response_format), formattedWaitTime));
            responseTimeText.setVisibility(View.VISIBLE);
        }

        // The "0" check must come before the empty check, because "0" is not empty. "0" shows the
        // no-response text without the divider. Null or empty hides both. Any other value is
        // formatted and shows the divider.
        if ("0".equals(seller.avgResponseRate)) {
            responseRateText.setText(TextHelper.getAppString(ResourceIds.tp_no_response));
            responseRateText.setVisibility(View.VISIBLE);
            responseRateText.setTextColor(-773822);
            responseDivider.setVisibility(View.GONE);
        } else if (TextUtils.isEmpty(seller.avgResponseRate)) {
            responseRateText.setVisibility(View.GONE);
            responseDivider.setVisibility(View.GONE);
        } else {
            responseRateText.setText(String.format(TextHelper.getAppString(ResourceIds.tp_seller_more_response_rate_format), seller.avgResponseRate));
            responseRateText.setVisibility(View.VISIBLE);
            responseDivider.setVisibility(View.VISIBLE);
            responseRateText.setTextColor(-6710887);
        }
    }

    /**
     * Returns the "value" string when the JSON has that key, "" when it lacks it, and null when
     * parsing throws.
     */
    private String parseRecentSell() {
        String recentSellStr = "";
        try {
            JSONObject json = new JSONObject(seller.recentSell);
            if (json.has("value"))
                recentSellStr = json.getString("value");
        } catch (JSONException e) {
            e.printStackTrace();
            recentSellStr = null;
        }
        return recentSellStr;
    }

    /**
     * An empty schedule counts as always online. Otherwise today's entry is split on "-" into
     * start and end, and the seller is online when start <= now < end. An entry without "-", a
     * missing day (which throws a NullPointerException here) or a time outside the window gives
     * false.
     */
    private boolean isOnline(SellerSettings settings) {
        try {
            HashMap<Integer, String> serviceTimes = settings.timeByWeekday;
            if (serviceTimes.size() == 0) return true;
            String day = serviceTimes.get(DateUtil.getDayOfWeek());
            String[] split = day.split("-");
            if (split.length > 1) {
                long start = DateUtil.parseTimeOfDay(split[0]);
                long end = DateUtil.parseTimeOfDay(split[1]);
                // The current time of day comes from SessionSync's elapsed value, not the device
                // clock.
                long now = DateUtil.timeOfDayMillis(SessionSync.getInstance().getElapsed());
                if ((now >= start) && (now < end)) return true;
            }
        } catch (NullPointerException npe) {
            return false;
        } catch (ArrayIndexOutOfBoundsException ae) {
            return false;
        }
        return false;
    }

    //LifeCycle
    @Override
    public void onEvent(Object... args) {
        // Only code 201 is handled; other codes are ignored.
        int event = (Integer) args[0];
        switch (event) {
            case 201:
                refresh();
                break;
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ViewIds.layout_profile) {
            if (seller != null) {
                PageTracker.logEventWithParams("click", "management", "profile_setting",
                        PageTracker.toMap("btn_name", seller.name));
            }
            Intent i = new Intent(getContext(), TalkPlusSettingActivity.class);
            i.putExtra("setting_page", TalkPlusSettingActivity.SettingPage.SET_SELLER_PROFILE);
            i.putExtra("allowBackStack", false);
            // The profile and service-time pages use request code 1000, the FAQ page 9999.
            // allowBackStack false is passed to every settings page launched here.
            startActivityForResult(i, 1000);
        } else if (id == ViewIds.layout_time_setting) {
            if (seller != null) {
                PageTracker.logEventWithParams("click", "management", "seller_talk_setting",
                        PageTracker.toMap("btn_name", seller.name));
            }
            Intent i = new Intent(getContext(), TalkPlusSettingActivity.class);
            i.putExtra("setting_page", TalkPlusSettingActivity.SettingPage.SET_SERVICE_TIME);
            i.putExtra("allowBackStack", false);
            startActivityForResult(i, 1000);
        } else if (id == ViewIds.layout_faq) {
            if (seller != null) {
                PageTracker.logEventWithParams("click", "management", "qna_setting",
                        PageTracker.toMap("btn_name", seller.name));
            }
            Intent i = new Intent(getContext(), TalkPlusSettingActivity.class);
            i.putExtra("setting_page", TalkPlusSettingActivity.SettingPage.REGIST_FAQ);
            i.putExtra("allowBackStack", false);
            startActivityForResult(i, 9999);
        } else if (id == ViewIds.layout_alarm) {
            if (seller != null) {
                PageTracker.logEventWithParams("click", "management", "alimi_setting",
                        PageTracker.toMap("btn_name", seller.name));
            }
            // Push settings open through UrlLauncher, not the settings activity.
            UrlLauncher.getInstance().openPushSettings(getActivity());
        } else if (id == ViewIds.button_help) {
            ArrayList<String> list = new ArrayList<>();
            list.add(getString(ResourceIds.tp_seller_response_help));
            final MessageDialog dialog = MessageDialog.newInstanceWithItems(0, list, MessageDialog.ContentType.e_six, MessageDialog.DialogType.e_ok, true);
            dialog.setResultListener(new MessageDialog.ResultListener() {
                @Override
                public void onResult(MessageDialog.ClickAction action, MessageDialog.CheckState state) {
                    // Any button closes the help dialog.
                    dialog.dismiss();
                }
            });
            // The dialog is built first but shown only while the fragment is usable.
            if (isUnusable()) return;
            dialog.show(getFragmentManager(), "seller_help");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The root view is cached, so the lookups and click bindings run once per fragment
        // instance.
        if (rootView == null) {
            rootView = inflater.inflate(LayoutRes2.fragment_seller_more, container, false);

            profileImage = (ProfileImageView) rootView.findViewById(ViewIds.imageview_profile);
            nameText = (TextView) rootView.findViewById(ViewIds.textview_seller_name);
            profileText = (TextView) rootView.findViewById(ViewIds.textview_seller_profile);
            recentSellText = (TextView) rootView.findViewById(ViewIds.textview_recent_sell);
            responseTimeText = (TextView) rootView.findViewById(ViewIds.textview_response_time);
            responseRateText = (TextView) rootView.findViewById(ViewIds.textview_response_rate);
            stateText = (TextView) rootView.findViewById(ViewIds.textview_service_state);
            helpButton = (ImageButton) rootView.findViewById(ViewIds.button_help);
            profileLayout = (RelativeLayout) rootView.findViewById(ViewIds.layout_profile);
            infoLayout = (LinearLayout) rootView.findViewById(ViewIds.layout_info);
            timeSettingLayout = (RelativeLayout) rootView.findViewById(ViewIds.layout_time_setting);
            faqLayout = (RelativeLayout) rootView.findViewById(ViewIds.layout_faq);
            alarmLayout = (RelativeLayout) rootView.findViewById(ViewIds.layout_alarm);
            TextView version = (TextView) rootView.findViewById(ViewIds.textview_version);
            responseDivider = rootView.findViewById(ViewIds.response_divider);

            helpButton.setOnClickListener(this);
            profileLayout.setOnClickListener(this);
            timeSettingLayout.setOnClickListener(this);
            faqLayout.setOnClickListener(this);
            alarmLayout.setOnClickListener(this);
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        EventBus.getInstance().addListener(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in onViewCreated, so code 201 refreshes only while the view
        // exists.
        EventBus.getInstance().removeListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshing on every resume shows changes made in the settings screens when the user
        // comes back.
        refresh();
    }
}
