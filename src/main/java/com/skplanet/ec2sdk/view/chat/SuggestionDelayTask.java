/*
 * TimerTask holding the input view and the keyword captured when it was scheduled; when the delay
 * elapses it posts a SuggestionRunnable to the main thread, where the lookup starts.
 */
package com.skplanet.ec2sdk.view.chat;

import app.util.AppUtil;

import java.util.TimerTask;

class SuggestionDelayTask extends TimerTask {
	final MultiKeypadInputView view;
	final String keyword;

	SuggestionDelayTask(MultiKeypadInputView view, String string) {
		this.view = view;
		this.keyword = string;
	}

	@Override
	public void run() {
		AppUtil.runOnMainThread(new SuggestionRunnable(this));
	}
}
