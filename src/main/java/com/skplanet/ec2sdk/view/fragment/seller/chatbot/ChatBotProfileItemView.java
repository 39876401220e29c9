/*
 * Inflates one seller row (profile image, name and status message) into itself and fills it from a
 * SellerInfo through setData. The three child views are looked up once at construction, so setData
 * can be called again to rebind the same row.
 */
package com.skplanet.ec2sdk.view.fragment.seller.chatbot;

import app.res.LayoutRes2;
import app.res.ViewIds;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.skplanet.ec2sdk.data.seller.SellerInfo;
import com.skplanet.ec2sdk.view.profile.ProfileImageView;

public class ChatBotProfileItemView extends LinearLayout {
    Context context;
    ProfileImageView profileImage;
    TextView nameText;
    TextView messageText;


    public ChatBotProfileItemView(Context context) {
        this(context, null);
    }


    public ChatBotProfileItemView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        initViews();
    }

    private void initViews() {
        // Inflating with this view as root attaches the layout's children directly under this
        // LinearLayout, which the findViewById calls below rely on.
        LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(LayoutRes2.seller_list_item_chat_bot, this);

        profileImage = findViewById(ViewIds.imageview_profile);
        nameText = findViewById(ViewIds.textview_profile);
        messageText = findViewById(ViewIds.textview_profile_message);
    }

    public void setData(SellerInfo info) {
        // Fields are read from info without null checks, so info must not be null; usn and
        // profileImage are passed to loadImage with a round shape.
        profileImage.loadImage("SB", info.usn, info.profileImage, ProfileImageView.ImageShape.round);
        nameText.setText(info.name);
        messageText.setText(info.profileMessage);
    }
}
