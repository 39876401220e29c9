package app.seller.servicetime;

import com.skplanet.ec2sdk.activity.TalkPlusSettingActivity;

/**
 * Implemented by the activity that hosts the settings pages. The pages cast their context to it
 * in onAttach.
 */
public interface ServiceTimeListener {
    void onBack();

    void onSettingChanged(TalkPlusSettingActivity.SettingPage page);
}
