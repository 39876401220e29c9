/*
 * A lazily created shared instance forwards each CuxMessage to the single listener last set.
 * Calling dispatch before setListener throws NullPointerException.
 */
package com.skplanet.ec2sdk.cux;

public class CuxDispatcher {
    public interface MessageListener {
        void onMessage(CuxMessage message);
    }
    private static CuxDispatcher instance;

    private MessageListener listener;

    public static CuxDispatcher getInstance() {
        if(instance == null)
            instance = new CuxDispatcher();
        return instance;
    }

    public void dispatch(CuxMessage message) {
        listener.onMessage(message);
    }

    public void setListener(MessageListener listener) {
        this.listener = listener;
    }
}
