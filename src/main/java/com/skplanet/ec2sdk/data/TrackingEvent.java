package com.skplanet.ec2sdk.data;

import app.chat.room2.UrlLauncher;
import app.res.ChatConfig;

import android.text.TextUtils;

import org.json.JSONObject;

/**
 * Sends a tracking event through UrlLauncher as a side effect of Builder.build. The built object
 * itself carries no further behavior.
 */
public class TrackingEvent {
	private String tag;
	private String category;
	private String action;
	private String label;
	private JSONObject payload;

	private void sendEvent() {
		// Nothing is dispatched when category, action and label are all empty.
		if (TextUtils.isEmpty(category) && TextUtils.isEmpty(action) && TextUtils.isEmpty(label))
			return;

		UrlLauncher.getInstance().dispatchJsEvent(category, action, label, payload);
	}

	private void clearTag() {
		if (TextUtils.isEmpty(tag))
			return;
		UrlLauncher.getInstance().dispatchJsMessage(tag);
	}

	private TrackingEvent(Builder builder) {
 		// In a seller room the constructor returns early, so no fields are copied and neither the
 		// message nor the event is sent.
 		if (ChatConfig.isSellerRoom())
 			return;

		tag = builder.tag;
		category = builder.category;
		action = builder.action;
		label = builder.label;
		payload = builder.payload;

		// The tag message is dispatched before the event.
		clearTag();
		sendEvent();
	}

	public final static class Builder {
		private String category;
		private String action;
		private String label;
		private String tag;
		private JSONObject payload;

		public Builder setAction(String action) {
			this.action = action;
			return this;
		}

		public Builder setCategory(String category) {
			this.category = category;
			return this;
		}

		public Builder setLabel(String label) {
			this.label = label;
			return this;
		}

		public Builder setTag(String tag) {
			this.tag = tag;
			return this;
		}

		public TrackingEvent build() {
			return new TrackingEvent(this);
		}
	}
}
