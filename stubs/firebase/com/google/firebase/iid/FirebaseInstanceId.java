// Stand-in for Firebase instance ids (no Play services or Google servers here). The push token is
// made once per install and kept in private preferences, as a real token stays the same until it
// is rotated.
package com.google.firebase.iid;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;

import java.util.UUID;

public class FirebaseInstanceId {
    private static final String PREFS = "firebase_instance_id_stand_in";

    public static FirebaseInstanceId getInstance() {
        return new FirebaseInstanceId();
    }

    public Task<InstanceIdResult> getInstanceId() {
        return new Task<InstanceIdResult>() {
            @Override
            protected InstanceIdResult getResult(Context context) {
                SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
                String token = prefs.getString("token", null);
                if (token == null) {
                    token = "stand-in-" + UUID.randomUUID();
                    prefs.edit().putString("token", token).apply();
                }
                return new InstanceIdResult(token);
            }
        };
    }
}
