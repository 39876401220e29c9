/*
 * Runs on the main thread to start the cart API autocomplete for the task's keyword, with a
 * SuggestionCallback that leads back to the task's view.
 */
package com.skplanet.ec2sdk.view.chat;

import app.core.ModuleProvider;

class SuggestionRunnable implements Runnable {
	final SuggestionDelayTask task;

	SuggestionRunnable(SuggestionDelayTask task) {
		this.task = task;
	}

	@Override
	public void run() {
		new ModuleProvider().getCartApi().autoComplete(task.keyword, new SuggestionCallback(this));
	}
}
