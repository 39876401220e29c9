// Stand-in for Play services' task failure listener (Play services can't run here): called members only.
package com.google.android.gms.tasks;

public interface OnFailureListener {
    void onFailure(Exception e);
}
