// Stand-in for Play services' task listener (Play services can't run here): called members only.
package com.google.android.gms.tasks;

public interface OnSuccessListener<T> {
    void onSuccess(T result);
}
