/*
 * Task posted through runOnMainThread that reports warn() when parsing or storing a message page
 * throws.
 */
package app.net.api.shop;

class NotifyErrorRunnable implements Runnable {

    final ParseAndStoreRunnable parser;

    NotifyErrorRunnable(ParseAndStoreRunnable p) {
        this.parser = p;
    }

    @Override
    public void run() {
        parser.handler.callback.warn();
    }
}
