/*
 * Task posted through runOnMainThread that reports warn() when a message-list request fails with
 * an array body.
 */
package app.net.api.shop;

class ArrayFailRunnable implements Runnable {

    final MessageListHandler handler;

    ArrayFailRunnable(MessageListHandler h) {
        this.handler = h;
    }

    @Override
    public void run() {
        handler.callback.warn();
    }
}
