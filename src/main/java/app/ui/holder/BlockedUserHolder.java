package app.ui.holder;

import app.res.ViewIds;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.skplanet.ec2sdk.data.UserProfile;
import com.skplanet.ec2sdk.view.profile.ProfileImageView;

/**
 * One row of the blocked user list (block_user_list_item).
 */
public class BlockedUserHolder {
    public ProfileImageView profileImage;
    public TextView nameText;
    /**
     * The unblock button. bind puts the row's UserProfile in its tag for the click listener.
     */
    public Button button;

    public void init(View parent) {
        profileImage = (ProfileImageView) parent.findViewById(ViewIds.profile_image);
        nameText = (TextView) parent.findViewById(ViewIds.text_name);
        button = (Button) parent.findViewById(ViewIds.btn_clear_block);
    }

    public void bind(Context context, UserProfile userProfile) {
        // profileId holds the part the block list was requested for, e.g. "SB".
        profileImage.loadImage(userProfile.profileId, userProfile.usn, userProfile.profileImage);
        nameText.setText(userProfile.name);
        button.setTag(userProfile);
    }
}
