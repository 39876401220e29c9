package com.skplanet.ec2sdk.view.profile;

import app.util.CookieUtils;
import app.util.ViewUtils;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.DrawableRes;

import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;

/**
 * Profile picture of a member or seller. An http(s) address is loaded with Picasso. Anything else
 * (empty, "1" for the default picture, or a name) shows the default picture: the one the caller
 * gives, else the custom_profile set for the shape picked by the user id. round and chat are drawn
 * as a circle, none as is.
 */
public class ProfileImageView extends RoundedImageView {
    public enum ImageShape {round, chat, none}

    public ProfileImageView(Context context) {
        super(context);
    }

    public ProfileImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private static int getDefaultRes(String usn, ImageShape shape) {
        switch (shape) {
            case round:
                return ViewUtils.getCustomProfileRoundRes(usn);
            case chat:
                return ViewUtils.getCustomProfileChatRes(usn);
            default:
                return ViewUtils.getCustomProfileRes(usn);
        }
    }

    public void loadProfile(String part, String usn, String url, @DrawableRes int defaultRes, ImageShape shape) {
        setOval(shape != ImageShape.none);
        // Without a path Picasso cancels the pending request of this view and sets the placeholder.
        Picasso.with(getContext())
                .load(CookieUtils.isUrl(url) ? url : null)
                .placeholder(defaultRes)
                .error(defaultRes)
                .into(this);
    }

    public void loadProfile(String part, String usn, String url, ImageShape shape) {
        loadProfile(part, usn, url, getDefaultRes(usn, shape), shape);
    }

    public void load(String part, String usn, String url, ImageShape shape) {
        loadProfile(part, usn, url, shape);
    }

    public void loadImage(String part, String usn, String url, ImageShape shape) {
        loadProfile(part, usn, url, shape);
    }

    public void loadImage(String part, String usn, String url) {
        loadProfile(part, usn, url, ImageShape.round);
    }

    public void loadProfileImage(String part, String usn, String url, ImageShape shape) {
        loadProfile(part, usn, url, shape);
    }

    public void loadProfileImage(String part, String usn, String url) {
        loadProfile(part, usn, url, ImageShape.round);
    }

    public void setProfile(String part, String usn, String url, @DrawableRes int defaultRes, ImageShape shape) {
        loadProfile(part, usn, url, defaultRes, shape);
    }

    public void setProfile(String part, String usn, String url, ImageShape shape) {
        loadProfile(part, usn, url, shape);
    }

    public void setProfile(String part, String usn, String url) {
        loadProfile(part, usn, url, ImageShape.round);
    }

    public void setProfileImage(String part, String usn, String url, ImageShape shape) {
        loadProfile(part, usn, url, shape);
    }

    /**
     * Drops Picasso's cached copy first, so a picture changed under the same address is fetched again.
     */
    public void refreshImage(String part, String usn, String url) {
        if (CookieUtils.isUrl(url)) {
            Picasso.with(getContext()).invalidate(url);
        }
        loadProfile(part, usn, url, ImageShape.round);
    }
}
