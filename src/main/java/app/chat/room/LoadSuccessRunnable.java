/*
 * Applies a loaded message list to the chat room on the main thread, then runs the room's
 * automatic messages and reports the MESSAGE step as done through the callback's result callback.
 */
package app.chat.room;

import java.util.ArrayList;

import app.util.DebugLog;

class LoadSuccessRunnable implements Runnable {

	final ListLoadCallback callback;
	final ArrayList list;

	LoadSuccessRunnable(final ListLoadCallback callback, final ArrayList arrayList) {
		this.callback = callback;
		this.list = arrayList;
	}

	@Override
	public void run() {
		boolean showNotify = true;
		callback.fragment.chatAdapter.setChats(list);
		callback.fragment.sendRatingTemplate();
		callback.fragment.refreshConciergeMessage();
		// When sendWelcomeMessage returns true, the full adapter refresh below is skipped.
		if (callback.fragment.sendWelcomeMessage()) {
			showNotify = false;
		}
		callback.fragment.sendFaqMessage(false);
		callback.fragment.sendAutoMessage();
		if (showNotify) {
			callback.fragment.chatAdapter.notifyDataSetChanged();
		}
		DebugLog.log("[performAsyncLoad] onSuccess");
		// This passes true only when this is the first load and isBusy was already set, because
		// isBusy is forced to true right after.
		callback.fragment.onRoomInfoReady((callback.firstLoad && callback.fragment.isBusy));
		callback.fragment.isBusy = true;
		callback.resultCallback.onStepDone(ChatRoomFragment.RoomStep.MESSAGE, true);
	}
}
