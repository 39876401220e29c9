/*
 * Task posted through runOnMainThread that reports warn() when a message page returns a state
 * other than 200.
 */
package app.net.api.shop;

class NotifyFailRunnable implements Runnable {

    final ParseAndStoreRunnable parser;

    NotifyFailRunnable(ParseAndStoreRunnable p) {
        this.parser = p;
    }

    @Override
    public void run() {
        parser.handler.callback.warn();
    }
}
