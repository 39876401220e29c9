/*
 * Handles the storage permission result for ProfileSettingFragment, keeping the fragment and its
 * root view until the answer arrives. A grant binds the views through initViews and disables both
 * save buttons until something changes. A denial either asks again through a permission dialog
 * wrapped in ProfileDialogCallback, or shows the settings dialog and leaves the screen.
 */
package app.seller.servicetime;

import android.view.View;

import androidx.annotation.NonNull;

import app.res.ChatConfig;
import app.permission.PermissionCallback;
import app.util.PermissionDialogs;

class ProfilePermissionCallback implements PermissionCallback {

    final ProfileSettingFragment fragment;
    final View view;

    ProfilePermissionCallback(ProfileSettingFragment fragment, View view) {
        this.fragment = fragment;
        this.view = view;
    }

    @Override
    public void onPermissionsGranted(@NonNull String[] permissions) {
        fragment.initViews(view);
        fragment.saveMemoButton.setEnabled(false);
        fragment.saveButton.setEnabled(false);
    }

    @Override
    public void onPermissionsDenied(@NonNull String[] permissions, boolean shouldShowRationale) {
        // When a rationale should be shown, point to settings and leave the screen.
        if (!shouldShowRationale) {
            // Without a rationale, the dialog is offered again only when
            // ChatConfig.marshmallowOrLater is false; otherwise this branch also goes to settings
            // and leaves.
            if (!ChatConfig.marshmallowOrLater) {
                PermissionDialogs.requestPermissions(fragment.getActivity(), permissions,
                        new ProfileDialogCallback(this));
            } else {
                PermissionDialogs.showSettingsDialog(fragment.getActivity(), false);
                fragment.host.onBack();
            }
        } else {
            PermissionDialogs.showSettingsDialog(fragment.getActivity(), false);
            fragment.host.onBack();
        }
    }
}
