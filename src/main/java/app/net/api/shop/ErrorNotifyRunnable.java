package app.net.api.shop;

/**
 * Task posted through runOnMainThread that reports warn() when a message-list request fails with
 * an object body.
 */
class ErrorNotifyRunnable implements Runnable {

    final MessageListHandler handler;

    ErrorNotifyRunnable(MessageListHandler h) {
        this.handler = h;
    }

    @Override
    public void run() {
        handler.callback.warn();
    }
}
