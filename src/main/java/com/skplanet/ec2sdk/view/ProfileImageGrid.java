/*
 * Lays out one to four profile images as a tiled square inside a given FrameLayout, with thin
 * white dividers drawn between the tiles. setCount rebuilds the tiles only when the clamped count
 * changes, placing each image by its top and left margins. bind then fills those tiles with room
 * members in order. The views list and currentCount are the state shared by the two methods: bind
 * relies on setCount having left one image view per member shown.
 */
package com.skplanet.ec2sdk.view;

import app.res.ChatConfig;
import app.res.ColorResources;
import app.res.DrawableRes2;
import app.util.ViewUtils;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.skplanet.ec2sdk.data.RoomData.Member;
import com.skplanet.ec2sdk.view.profile.ProfileImageView;

import java.util.ArrayList;
import java.util.List;

public class ProfileImageGrid {
    private FrameLayout container;
    private Context context;
    /**
     * Image views in tile order, top-left first; bind pairs entry i with members.get(i).
     */
    private List<ProfileImageView> views;

    /**
     * Starts at 0, so calling setCount(0) on a fresh grid returns without touching the container.
     */
    private int currentCount = 0;
    private final int dividerSize = (int) ViewUtils.dpToPx(ChatConfig.getContext(), 1.0F);
    /**
     * Side length of the whole square grid, not of one tile; each tile uses this size or half of
     * it.
     */
    private final int itemSize = (int) ViewUtils.dpToPx(ChatConfig.getContext(), 44.0F);

    public ProfileImageGrid(Context context, FrameLayout frameLayout) {
        this.context = context;
        this.container = frameLayout;
        this.views = new ArrayList<>();
    }

    /**
     * Every caller passes zero right and bottom margins, so only margin.left and margin.top
     * position the divider.
     */
    private View createDivider(Rect margin, int width, int height) {
        View divider = new View(context);
        divider.setBackgroundColor(ViewUtils.getColorCompat(context, ColorResources.tp_white));
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width, height);
        layoutParams.setMargins(margin.left, margin.top, margin.right, margin.bottom);
        divider.setLayoutParams(layoutParams);
        return divider;
    }

    private ProfileImageView createImageView(int width, int height){
        ProfileImageView userImage = new ProfileImageView(context);
        FrameLayout.LayoutParams imageLayoutParams = createLayoutParams(new Rect(0,0,0,0), width,height);
        userImage.setLayoutParams(imageLayoutParams);
        userImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return userImage;
    }

    private ProfileImageView createPositionedImageView(Rect margin, int width, int height){
        ProfileImageView userImage = new ProfileImageView(context);
        userImage.setLayoutParams(createLayoutParams(margin, width, height));
        userImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return userImage;
    }

    private FrameLayout.LayoutParams createLayoutParams(Rect imageMargin, int width, int height){
        FrameLayout.LayoutParams imageLayoutParams = new FrameLayout.LayoutParams(width, height);
        imageLayoutParams.setMargins(imageMargin.left, imageMargin.top, imageMargin.right, imageMargin.bottom);
        return imageLayoutParams;
    }

    /**
     * Called after the image views are added, so each divider is a later child of the FrameLayout
     * and draws over the tile edges. If itemSize were 44 px, half is 22. For 2 there is a vertical
     * line at x=22. For 4 there is a horizontal line at y=22 plus a vertical line at x=22. For 3
     * the vertical line starts at y=22 and is only 22 tall, so it splits just the bottom row.
     * Other counts get no dividers.
     */
    private void addDividers(int count) {
        final int half = itemSize /2;
        switch (count){
            case 2 : {
                container.addView(createDivider(new Rect(half, 0, 0, 0), dividerSize, itemSize));
            }break;
            case 4 : {
                container.addView(createDivider(new Rect(0, half, 0, 0), itemSize, dividerSize));
                container.addView(createDivider(new Rect(half, 0, 0, 0), dividerSize, itemSize));
            }break;
            case 3 : {
                container.addView(createDivider(new Rect(0, half, 0, 0), itemSize, dividerSize));
                container.addView(createDivider(new Rect(half, half,0, 0), dividerSize, itemSize / 2));
            }break;
        }
    }

    public void setCount(int count) {
        // With more than four members the grid still shows four tiles, and bind fills them from
        // the first four members.
        if(count > 4){
            count = 4;
        }

        // The same count keeps the existing views, so bind only rebinds them.
        if(currentCount == count){
            return;
        }

        // A count of zero or less matches no case below, so it leaves an empty container with no
        // dividers.
        views.clear();
        container.removeAllViews();

        final int containerSize = itemSize;
        final int halfContainerSize = containerSize / 2;

        // With half = 22 for a 44 px grid, count 2 gives two 22x44 columns. Count 3 gives a 44x22
        // top strip over two 22x22 squares. Count 4 gives a 2x2 block of 22x22 squares.
        switch (count) {
            case 1:
                views.add(createImageView(containerSize, containerSize));
                break;
            case 2:
                views.add(createImageView(halfContainerSize, containerSize));
                views.add(createPositionedImageView(new Rect(halfContainerSize,0,0,0), halfContainerSize, itemSize));
                break;
            case 3:
                views.add(createImageView(containerSize, halfContainerSize));
                views.add(createPositionedImageView(new Rect(0, halfContainerSize, 0, 0), halfContainerSize, halfContainerSize));
                views.add(createPositionedImageView(new Rect(halfContainerSize, halfContainerSize, 0, 0), halfContainerSize, halfContainerSize));
                break;
            case 4:
                views.add(createImageView(halfContainerSize, halfContainerSize));
                views.add(createPositionedImageView(new Rect(halfContainerSize, 0, 0, 0), halfContainerSize, halfContainerSize));
                views.add(createPositionedImageView(new Rect(0, halfContainerSize, 0, 0), halfContainerSize, halfContainerSize));
                views.add(createPositionedImageView(new Rect(halfContainerSize, halfContainerSize, 0, 0), halfContainerSize, halfContainerSize));
                break;
        }

        for (ProfileImageView imageView : views){
            container.addView(imageView);
        }

        addDividers(count);

        // Set only after the rebuild, so the early return compares against what is actually on
        // screen.
        currentCount = count;
    }

    public void bind(String roomID, ArrayList<Member> members){
        // Because setCount caps the count at four, views.size() never exceeds members.size(), and
        // members.get(i) stays in range.
        setCount(members.size());

        for(int i = 0 ; i < views.size() ; i++){
            Member member = members.get(i);
            views.get(i).setProfile(roomID, member.usn, member.profileImage, DrawableRes2.ic_buyer_profile_default, ProfileImageView.ImageShape.none);
        }
    }
}
