/*
 * Asks for the next message page by reissuing loadMessages with offset start plus rows. For
 * example, start "40" and rows "20" give "60", and an empty start counts as 0.
 */
package app.net.api.shop;

class RetryFetchRunnable implements Runnable {

    final ParseAndStoreRunnable parser;

    RetryFetchRunnable(ParseAndStoreRunnable p) {
        this.parser = p;
    }

    @Override
    public void run() {
        long nextOffset = (parser.handler.start.isEmpty() ? 0L : Long.parseLong(parser.handler.start)) + Long.parseLong(parser.handler.rows);
        parser.handler.chatApi.loadMessages(
            parser.handler.partCode, parser.handler.roomId, parser.handler.createTime,
            String.valueOf(nextOffset), parser.handler.rows, parser.handler.extra, parser.handler.callback
        );
    }
}
