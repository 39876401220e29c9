/*
 * Forwards the outcome of a permission dialog to a ProfilePermissionCallback's fragment.
 * Confirming binds the profile views with both save buttons disabled, as a grant does, and
 * cancelling leaves through host.onBack().
 */
package app.seller.servicetime;

import app.util.PermissionDialogs;

class ProfileDialogCallback implements PermissionDialogs.PermissionCallback {

    final ProfilePermissionCallback permissionCallback;

    ProfileDialogCallback(ProfilePermissionCallback permissionCallback) {
        this.permissionCallback = permissionCallback;
    }

    @Override
    public void onConfirm() {
        permissionCallback.fragment.initViews(permissionCallback.view);
        permissionCallback.fragment.saveMemoButton.setEnabled(false);
        permissionCallback.fragment.saveButton.setEnabled(false);
    }

    @Override
    public void onCancel() {
        permissionCallback.fragment.host.onBack();
    }
}
