/*
 * Bridges an adapter list-load callback to the UI: it keeps the fragment, the first-load flag and
 * the step callback, and hands each loaded list to LoadSuccessRunnable.
 */
package app.chat.room;

import androidx.annotation.NonNull;

import java.util.ArrayList;

import app.chat.adapter.ChatAdapter;
import app.util.AppUtil;

class ListLoadCallback implements ChatAdapter.ChatListCallback {

	final ChatRoomFragment fragment;
	final Boolean firstLoad;
	final ChatRoomFragment.ResultCallback2 resultCallback;

	ListLoadCallback(final ChatRoomFragment chatRoomFragment, final Boolean firstLoad, final ChatRoomFragment.ResultCallback2 resultCallback) {
		fragment = chatRoomFragment;
		this.firstLoad = firstLoad;
		this.resultCallback = resultCallback;
	}

	@Override
	public void onLoaded(@NonNull final ArrayList arrayList) {
		// The fragment and adapter work happens in LoadSuccessRunnable, which is posted to the
		// main thread rather than run on the thread that delivered the list.
		AppUtil.runOnMainThread(new LoadSuccessRunnable(this, arrayList));
	}
}
