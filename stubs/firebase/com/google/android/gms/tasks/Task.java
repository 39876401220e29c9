// Stand-in for Play services' Task (Play services can't run here): its result is worked out
// from the caller's context when a listener is added, then handed over on the main thread.
package com.google.android.gms.tasks;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public abstract class Task<T> {

    protected abstract T getResult(Context context);

    public Task<T> addOnSuccessListener(final Activity activity, final OnSuccessListener<? super T> listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!activity.isFinishing()) {
                    listener.onSuccess(getResult(activity.getApplicationContext()));
                }
            }
        });
        return this;
    }

    // The stand-in's result never fails, so a failure listener is kept by no one and never called.
    public Task<T> addOnFailureListener(Activity activity, OnFailureListener listener) {
        return this;
    }
}
