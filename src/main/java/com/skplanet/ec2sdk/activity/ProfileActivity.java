/*
 * Shows one user's profile image, built from the "usn" and "profile_url" extras, with a close
 * button that finishes the activity.
 */
package com.skplanet.ec2sdk.activity;

import app.res.LayoutRes2;
import app.res.ViewIds;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.skplanet.ec2sdk.view.profile.ProfileImageView;

public class ProfileActivity extends Activity {
    ProfileImageView profileImage;
    Button closeButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(LayoutRes2.activity_profile);

        profileImage = (ProfileImageView) findViewById(ViewIds.profile_imageview);
        closeButton = (Button) findViewById(ViewIds.close_btn);

        Intent intent = getIntent();

        String userId = intent.getStringExtra("usn");
        String profileUrl = intent.getStringExtra("profile_url");

        // The first argument is passed as the fixed value "B". Either extra may be null when the
        // caller omits it.
        profileImage.setProfile("B", userId, profileUrl);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ProfileActivity.this.finish();
            }
        });
    }
}
