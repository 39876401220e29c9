/*
 * Requests runtime permissions for an activity or fragment and reports the outcome to a
 * PermissionCallback. On API 23 and later only the missing permissions are requested, with request
 * code 0. The callback sits in a static field so whichever helper receives
 * onRequestPermissionsResult can answer it, and it fires only when the host passes its permission
 * result on to a helper. Before API 23 no dialog is shown, and grants are read from boolean
 * preferences whose keys come from permissionMessages.
 */
package app.permission;

import app.res.ChatConfig;
import app.util.PreferenceStore;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PermissionHelper implements ActivityCompat.OnRequestPermissionsResultCallback {

  /**
   * Static so the callback outlives the helper instance that made the request; a newer request
   * replaces it.
   */
  private static PermissionCallback pendingCallback;
  private Activity activity;
  /**
   * Permission name to preference key, in insertion order; permissions not listed count as granted
   * on the pre-23 path.
   */
  Map<String, String> permissionMessages = new LinkedHashMap<>();

  private PermissionHelper(@NonNull Activity activity) {
    this.activity = activity;
    initMessages();
  }

  /**
   * Returns the permissions not currently granted, in input order, or an empty array when all are
   * granted.
   */
  public static String[] filterDenied(@NonNull Context context, @NonNull String[] permissions) {

    List<String> denied = new ArrayList<>();
    for (String permission : permissions) {
      if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
        denied.add(permission);
      }
    }
    return denied.toArray(new String[denied.size()]);
  }

  public static PermissionHelper with(@NonNull Activity activity) {
    return new PermissionHelper(activity);
  }

  private void initMessages() {
    permissionMessages.put("android.permission.WRITE_EXTERNAL_STORAGE", "SPF_BLOW_M_PERMISSION_WRITE_EXTERNAL_STORAGE");
    // READ_EXTERNAL_STORAGE shares the write key, so one stored flag covers both.
    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
      permissionMessages.put("android.permission.READ_EXTERNAL_STORAGE", "SPF_BLOW_M_PERMISSION_WRITE_EXTERNAL_STORAGE");
    }
    permissionMessages.put("android.permission.CAMERA", "SPF_BLOW_M_PERMISSION_CAMERA");
  }

  private boolean isDenied(@NonNull String permission) {
    return ContextCompat.checkSelfPermission(activity, permission)
            != PackageManager.PERMISSION_GRANTED;
  }

  /**
   * An empty array returns false rather than true.
   */
  public static boolean hasPermissions(@NonNull Context context, @NonNull String[] permissions) {

    if (permissions.length < 1) {
      return false;
    }

    for (String permission : permissions) {
      if (ContextCompat.checkSelfPermission(context, permission)
              != PackageManager.PERMISSION_GRANTED) {
        return false;
      }
    }
    return true;
  }

  /**
   * Empty results count as not granted.
   */
  private boolean allGranted(int[] grantResults) {
    if (grantResults.length < 1) {
      return false;
    }

    for (int result : grantResults) {
      if (result != PackageManager.PERMISSION_GRANTED) {
        return false;
      }
    }
    return true;
  }

  public Map<String, String> getMessages() {
    return permissionMessages;
  }

  public boolean isMarshmallowOrLater() {
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
  }

  public void requestPermissions(Fragment fragment, @NonNull String[] permissions, @NonNull PermissionCallback callback) {

    if (!isMarshmallowOrLater()) {

      PreferenceStore pref = new PreferenceStore(activity, ChatConfig.getPreferenceName());

      Boolean granted = true;
      // Stops at the first listed permission whose stored flag is false or absent: for {CAMERA}
      // with nothing stored, the callback gets onPermissionsDenied.
      for (int i = 0; i < permissions.length; ++i) {

        String permission = permissionMessages.get(permissions[i]);

        if (TextUtils.isEmpty(permission)) {
          granted = true;
        } else {
          granted = pref.getBoolean(permission, false);
        }
        if (!granted) {
          break;
        }
      }
      if (granted) {
        callback.onPermissionsGranted(permissions);
      } else {
        callback.onPermissionsDenied(permissions ,false);
      }
      return;
    }

    pendingCallback = callback;

    ArrayList<String> deniedPermissions = new ArrayList<>();

    for (String permission : permissions) {
      if (isDenied(permission)) {
        deniedPermissions.add(permission);
      }
    }

    // With nothing missing, the grant is reported at once with the full array and no dialog.
    if (deniedPermissions.isEmpty()) {
      if (pendingCallback != null) {
        pendingCallback.onPermissionsGranted(permissions);
      }
      return;
    }

    String[] denied = deniedPermissions.toArray(new String[deniedPermissions.size()]);

    // When a fragment is given, the system result goes to that fragment; otherwise it goes to the
    // activity.
    if (fragment != null) {
      fragment.requestPermissions(denied, 0);
    } else {
      ActivityCompat.requestPermissions(activity, denied, 0);
    }
  }

  public void requestPermissions(@NonNull String[] permissions, @NonNull PermissionCallback callback) {

    requestPermissions(null, permissions, callback);
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

    if (pendingCallback == null) {
      return;
    }

    // ignore if not requested
    if (requestCode != 0) {
      return;
    }

    // grantResults covers only the permissions asked for, which on this path are the denied
    // subset.
    if (allGranted(grantResults)) {
      pendingCallback.onPermissionsGranted(permissions);
    } else {

      // Re-checks the actual state; if nothing is still denied, no callback is made.
      String[] deniedPermissions = filterDenied(activity, permissions);

      if (deniedPermissions.length <= 0) {
        return;
      }

      boolean shouldShowRationale = true;

      // Rationale stays true only if every denied permission wants one; the first false ends the
      // loop.
      for (String need : deniedPermissions) {
        shouldShowRationale = ActivityCompat.shouldShowRequestPermissionRationale(activity, need);
        if (!shouldShowRationale) {
          break;
        }
      }
      pendingCallback.onPermissionsDenied(deniedPermissions, shouldShowRationale);
    }
  }
}
