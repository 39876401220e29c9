// Stand-in for Firebase's RemoteMessage (no Firebase here): a data message, as the push tests
// deliver it to FirebaseMessagingService.onMessageReceived.
package com.google.firebase.messaging;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {
    private final Map<String, String> data;

    public RemoteMessage(Map<String, String> data) {
        this.data = new HashMap<>(data);
    }

    public Map<String, String> getData() {
        return data;
    }
}
