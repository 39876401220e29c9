/*
 * Runs on the main thread once a seller list has been stored, and starts preloading products for
 * that list from index 0 with the handler's callback.
 */
package app.net.api.shop;

import java.util.List;

class ListApplyTask implements Runnable {
    final ListParseTask parseTask;
    final List sellerInfoList;

    ListApplyTask(ListParseTask parseTask, List sellerInfoList) {
        this.parseTask = parseTask;
        this.sellerInfoList = sellerInfoList;
    }

    @Override
    public void run() {
        parseTask.handler.sellerApi.loadProductsFor(sellerInfoList, 0, parseTask.handler.callback);
    }
}
