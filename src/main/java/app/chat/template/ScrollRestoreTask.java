/*
 * Runs after a user scroll: adds 20dp, converted to pixels, to the offset stored for the
 * listener's view id, then fires EventBus event 12 with the binder's prefix.
 */
package app.chat.template;

import app.chat.room2.EventBus;
import app.util.DimenUtils;

class ScrollRestoreTask implements Runnable {

    HorizontalScrollListener listener;

    ScrollRestoreTask(HorizontalScrollListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.binder.putValue(listener.view.getId(),
        listener.binder.getValue(listener.view.getId(),
                Integer.class) + DimenUtils.dpToPx(20));

        EventBus.getInstance().fire(12, listener.binder.getPrefix());
    }
}
