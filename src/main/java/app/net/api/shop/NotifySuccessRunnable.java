/*
 * Task posted through runOnMainThread that reports info() when a message page contains no
 * messages.
 */
package app.net.api.shop;

class NotifySuccessRunnable implements Runnable {

    final ParseAndStoreRunnable parser;

    NotifySuccessRunnable(ParseAndStoreRunnable p) {
        this.parser = p;
    }

    @Override
    public void run() {
        parser.handler.callback.info();
    }
}
