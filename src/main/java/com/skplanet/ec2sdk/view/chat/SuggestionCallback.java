/*
 * Receives the autocomplete answer and hands it to the input view on behalf of a
 * SuggestionRunnable. info ignores calls without arguments. If the field was emptied in the
 * meantime it shows recent searches instead; otherwise it hides them and passes the first
 * argument, with the requested keyword, to onSuggestionsLoaded.
 */
package com.skplanet.ec2sdk.view.chat;

import app.core.ModuleProvider;

import android.view.View;

class SuggestionCallback implements ModuleProvider.LogCallback {
	final SuggestionRunnable runnable;

	SuggestionCallback(SuggestionRunnable runnable) {
		this.runnable = runnable;
	}

	@Override public void info(Object... args) {
		if (args == null || args.length == 0) {
			return;
		}

		final MultiKeypadInputView view = runnable.task.view;

		if(view.searchEditText.isTextEmpty()) {
			view.setRecentSearchVisibility(View.VISIBLE);
			return;
		}

		view.setRecentSearchVisibility(View.GONE);
		runnable.task.view.onSuggestionsLoaded(runnable.task.keyword, args[0]);
	}

	@Override public void warn(Object... args) {}

}
