/*
 * Overlay holding a menu layout that slides in and out. Tapping the overlay background, or any
 * view that uses this as its click listener, runs hide, which plays the slide-down animation; taps
 * on the latter first report the MenuItem2 stored in the view's tag. The MenuListener hears
 * VISIBLE when a slide-up starts and GONE when a slide-down ends. The overlay's own visibility is
 * not changed here.
 */
package com.skplanet.ec2sdk.view.chat;

import app.res.AnimationIds;
import app.res.LayoutRes2;
import app.res.ViewIds;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

public class OverlapMenuView extends FrameLayout implements View.OnClickListener {
	LayoutInflater inflater;
	LinearLayout menuLayout;

	MenuListener listener;

	public OverlapMenuView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setupViews();
	}

	private void setupViews() {
		inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(LayoutRes2.view_chat_overlap, this);
		menuLayout = (LinearLayout) findViewById(ViewIds.layout_menu);

		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				hide();
			}
		});
	}

	/**
	 * Plays anim once on the menu layout and does nothing without it; other animation ids play
	 * without notifying.
	 */
	private void animateMenu(final int anim) {
		if (menuLayout != null) {
			Animation animation = AnimationUtils.loadAnimation(getContext().getApplicationContext(), anim);
			animation.setRepeatCount(0);
			animation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
					// VISIBLE is sent at the start so the listener can show the overlay before the
					// slide-up plays.
					if (AnimationIds.slide_up == anim)
						notifyVisibilityChanged(VISIBLE);
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					// GONE is sent only after the slide-down finishes, so the menu stays visible
					// while it slides away.
					if (AnimationIds.slide_down == anim)
						notifyVisibilityChanged(GONE);
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}
			});
			menuLayout.startAnimation(animation);
		}
	}

	//@formatter:off
	public void hide() { animateMenu(AnimationIds.slide_down); }

	/**
	 * Notifications are dropped while no listener is set.
	 */
	public void notifyItemSelected(MenuItem2 which) {
		if (listener != null) listener.onItemSelected(which); }

	public void notifyVisibilityChanged(int value) {
		if (listener != null) listener.onVisibilityChanged(value); }

	@Override public void onClick(View v) {
		// The tapped view's tag must hold a MenuItem2 or null; the selection is reported before
		// hiding.
		notifyItemSelected((MenuItem2)v.getTag());
		hide(); }

	public void setListener(MenuListener listener) {
		this.listener = listener; } //@formatter:on

	public interface MenuListener {
		void onItemSelected(MenuItem2 which);

		void onVisibilityChanged(int visibility);
	}

	public enum MenuRole {
		seller, buyer, operator, buddy, bot
	}

	public enum MenuItem2 {
		picture, camera, regist_message, ask_other_product, check_order_buyer, recomm_product, check_order_seller,
		issue_coupon, share_product, new_concierge, counselor, new_bot, show_like, help, none
	}
}
