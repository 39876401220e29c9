/*
 * Single callback that Toc11Manager.notifyClosed calls on its registered listener.
 */
package com.renvadex.seller.toc;

public interface TocCloseListener {
    void onClosed();
}
