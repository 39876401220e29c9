/*
 * Task posted through runOnMainThread that reports warn() when a message-list request fails with a
 * string body.
 */
package app.net.api.shop;

class StringFailRunnable implements Runnable {

    final MessageListHandler handler;

    StringFailRunnable(MessageListHandler h) {
        this.handler = h;
    }

    @Override
    public void run() {
        handler.callback.warn();
    }
}
