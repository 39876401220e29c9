/*
 * An ImageView that carries a list position and a social-photo flag set by its owner. On pre-ICS
 * devices it skips one layout request when a new drawable has the same intrinsic size as the old
 * one: setImageDrawable sets a flag and requestLayout consumes it.
 */
package com.skplanet.ec2sdk.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class PositionedImageView extends ImageView {

	int position = -1;
	boolean socialPhoto = false;
	
	public int getPosition() {
		return position;
	}

	public PositionedImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public PositionedImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		super.onWindowFocusChanged(hasWindowFocus);
		if (socialPhoto) {
			int width = getMeasuredWidth();
		}
	}

	@Override
	public void requestLayout() {
		// Only one request is swallowed, because the flag is cleared on every call whether or not
		// it skipped.
		if (!skipNextLayout) {
			super.requestLayout();
		}
		skipNextLayout = false;
	}
	
	private boolean skipNextLayout = false;

	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
	}

	@Override
	public void setImageDrawable(Drawable d) {
		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			Drawable old = getDrawable();
			// Sizes are compared only when both drawables exist and differ. The flag is set before
			// super.setImageDrawable so that the layout request that call may make is the one
			// checked.
			if (old != null && d != null && old != d) {
				int oldW = old.getIntrinsicWidth();
				int oldH = old.getIntrinsicHeight();
				int newW = d.getIntrinsicWidth();
				int newH = d.getIntrinsicHeight();
				// a same-sized replacement needs no new layout pass
				skipNextLayout = oldH == newH && oldW == newW;
			}
		}
		
		super.setImageDrawable(d);
	}
	
	public void setPosition(int position) {
		this.position = position;
	}

	public void setSocialPhoto(boolean socialPhoto) {
		this.socialPhoto = socialPhoto;
	}
}
