package app.permission;

import androidx.annotation.NonNull;

/**
 * Receives the outcome of a PermissionHelper request.
 */
public interface PermissionCallback {
  void onPermissionsGranted(@NonNull String[] permissions);

  /**
   * shouldShowRationale is true only if a rationale should be shown for every denied permission. The pre-M
   * path always passes false.
   */
  void onPermissionsDenied(@NonNull String[] permissions, boolean shouldShowRationale);
}
