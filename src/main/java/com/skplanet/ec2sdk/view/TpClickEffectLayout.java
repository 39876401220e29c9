/*
 * A LinearLayout that draws a CornerHighlight press effect over its children. Touches feed the
 * effect the touch event and the view size, pressed-state changes start or release it, and each
 * draw paints it after the children, asking for another frame while it reports animating. Bounds
 * and corner shape pass straight through to the effect, and setClickable mirrors clickability into
 * it.
 */
package com.skplanet.ec2sdk.view;

import app.chat.span.CornerHighlight;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

public class TpClickEffectLayout extends LinearLayout {

	public TpClickEffectLayout(Context context) {
		this(context, null);
	}

	public TpClickEffectLayout(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
	}

	CornerHighlight clickEffect = new CornerHighlight(this);

	public void setEffectBounds(int left, int top, int right, int bottom) {
		clickEffect.setPadding(left, top, right, bottom);
	}

	public void applyEffect(CornerHighlight.Corner corner, int cornerSize) {
		clickEffect.setCorner(corner, cornerSize);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {

		try {
			super.dispatchDraw(canvas);
			// Drawn after super.dispatchDraw so the effect is painted on top of the children.
			clickEffect.draw(canvas);
			if (clickEffect.animating) {
				// Another frame is requested only while animating is true, so the redraw loop
				// stops once the effect settles.
				invalidate();
			}

		} catch (StackOverflowError e) {
			// retry the redraw a little later
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
				// Posting is limited to API levels above JELLY_BEAN; on older ones the failed
				// frame is simply dropped.
				postDelayed(new Runnable() {
					@Override
					public void run() {
						invalidate();
					}
				}, 100);
			}
		}

	}

	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();

		int states[] = getDrawableState();
		boolean pressed = false;

		for (int i : states) {
			// The whole state array is scanned because the pressed flag can sit at any position in
			// it.
			if (i == android.R.attr.state_pressed) {
				pressed = true;
				break;
			}
		}

		if (pressed) {
			clickEffect.start(this);
			invalidate();
		} else {
			clickEffect.release();
			invalidate();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The touch data goes to the effect before super handles the event, so it is already set
		// when super changes the pressed state and drawableStateChanged starts the effect.
		clickEffect.setTouchEvent(event, getWidth(), getHeight());
		return super.onTouchEvent(event);
	}

	@Override
	public void setClickable(boolean clickable) {
		super.setClickable(clickable);
		clickEffect.enabled = clickable;
	}

}
