/*
 * Shows the explanation dialogs, alerts and toasts used around runtime permissions and messages.
 * requestPermissionsWithOptions builds the title, the permission names and the sub-message from
 * string resources and the room configuration, then passes them to either the plain dialog or the
 * fragment dialog. On OK, both dialogs store a true flag in the preference store for each
 * requested permission that has a key in the PermissionHelper message map, then call onConfirm. On
 * any other button they call onCancel, or with no callback they may finish the activity. The
 * settings dialog sends the user to the app's system details screen.
 */
package app.util;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.StringRes;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import app.res.ChatConfig;
import app.res.LayoutRes2;
import app.res.ResourceIds;
import app.res.ViewIds;
import app.permission.PermissionHelper;
import app.ui.dialog.MessageDialog;
import app.ui.dialog.PermissionDialog;
import app.ui.dialog.PermissionDialogFragment;

import java.util.ArrayList;
import java.util.Map;

public class PermissionDialogs {

    /**
     * Room codes "04" and "03" select their own app-name resources, and every other code falls
     * back to the default one; a null activity yields an empty string.
     */
    private static String getAppName(final Activity activity) {
        if (activity == null) {
            return "";
        }
        switch (ChatConfig.getRoomCode()) {
            case "04":
                return activity.getString(ResourceIds.tp_app_name_seller_office);
            case "03":
                return activity.getString(ResourceIds.tp_app_name_shockingdeal);
            default:
                return activity.getString(ResourceIds.tp_app_name_11st);
        }
    }

    private static String getPermissionName(final Activity activity, final String permission) {
        if (activity == null) {
            return "";
        }
        // Both storage permissions map to the same label, so the caller's duplicate check lists it
        // only once; any permission not listed here yields an empty name.
        switch (permission) {
            case Manifest.permission.READ_EXTERNAL_STORAGE:
            case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                return activity.getString(ResourceIds.tp_permission_storage);
            case Manifest.permission.CAMERA:
                return activity.getString(ResourceIds.tp_camera);
            default:
                return "";
        }
    }

    private static void showPermissionDialog(
            final Activity activity,
            final String[] permissions,
            final PermissionCallback callback,
            final boolean finishOnCancel,
            final String title,
            final String permissionText,
            final String subMessage
    ) {

        final PermissionDialog dialog = new PermissionDialog(activity, title, permissionText, subMessage);
        dialog.setOnButtonClickListener(new PermissionDialog.OnButtonClickListener() {
            @Override
            public void onClick(View view) {
                if (view.getId() == ViewIds.ok) {
                    // For each requested permission that has an entry in the helper's message map,
                    // a true flag is stored under that entry's key; permissions without an entry
                    // are skipped.
                    PreferenceStore preferenceStore = new PreferenceStore(activity.getApplicationContext(), ChatConfig.getPreferenceName());
                    final Map<String, String> messages = PermissionHelper.with(activity).getMessages();

                    for (String s : permissions) {
                        final String key = messages.get(s);
                        if (key != null) {
                            preferenceStore.putBoolean(key, true);
                        }
                    }

                    if (callback != null) {
                        callback.onConfirm();
                    }
                    dialog.dismiss();

                } else {
                    // finishOnCancel applies only when there is no callback; with a callback,
                    // onCancel decides what happens and the activity stays open.
                    dialog.dismiss();
                    if (callback == null) {
                        if (finishOnCancel) {
                            activity.finish();
                        }
                    } else {
                        callback.onCancel();
                    }
                }
            }
        });
        dialog.show();
    }

    private static void showFragmentPermissionDialog(
            final Activity activity,
            final String[] permissions,
            final PermissionCallback callback,
            final boolean finishOnCancel,
            final String title,
            final String permissionText,
            final String subMessage
    ) {

        // Same button handling as showPermissionDialog, but the dialog is hosted as a
        // DialogFragment and managed by the fragment manager.
        final PermissionDialogFragment dialog = PermissionDialogFragment.newInstance(title, permissionText, subMessage);
        dialog.setOnButtonClickListener(new PermissionDialogFragment.OnButtonClickListener() {
            @Override
            public void onClick(View view) {
                if (view.getId() == ViewIds.ok) {
                    PreferenceStore preferenceStore = new PreferenceStore(activity.getApplicationContext(), ChatConfig.getPreferenceName());
                    final Map<String, String> messages = PermissionHelper.with(activity).getMessages();

                    for (String s : permissions) {
                        final String key = messages.get(s);
                        if (key != null) {
                            preferenceStore.putBoolean(key, true);
                        }
                    }

                    if (callback != null) {
                        callback.onConfirm();
                    }
                    dialog.dismiss();

                } else {
                    dialog.dismiss();
                    if (callback == null) {
                        if (finishOnCancel) {
                            activity.finish();
                        }
                    } else {
                        callback.onCancel();
                    }
                }
            }
        });
        // The cast requires the activity to be a FragmentActivity; any other Activity throws
        // ClassCastException here.
        dialog.show(((FragmentActivity) activity).getSupportFragmentManager(), "permission");
    }

    public static void showSettingsDialog(final Activity activity, final boolean finishOnClose) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("");
        builder.setPositiveButton(ResourceIds.tp_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Opens this app's details page in system settings, identified by a package: URI
                // built from the application's package name; FLAG_ACTIVITY_NEW_TASK lets it start
                // as a separate task.
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.setData(Uri.parse("package:" + activity.getApplication().getPackageName()));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(intent);
                dialog.dismiss();

                // Both buttons finish the activity when finishOnClose is set, whether or not the
                // user went to settings.
                if (finishOnClose) {
                    activity.finish();
                }
            }
        });
        builder.setNegativeButton(ResourceIds.tp_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (finishOnClose) {
                    activity.finish();
                }
            }
        });
        builder.setMessage(ResourceIds.tp_permission_text);
        // Not cancelable, so back presses and outside touches do not close it and the user must
        // pick one of the two buttons.
        builder.setCancelable(false);
        builder.show();
    }

    public static void requestPermissions(Activity activity, String[] permissions, PermissionCallback callback) {
        // Defaults to the fragment dialog, so the activity must be a FragmentActivity, and to
        // finishing the activity on cancel when no callback is given.
        requestPermissionsWithOptions(activity, permissions, true, true, callback);
    }

    public static void requestPermissionsWithOptions(Activity activity, String[] permissions, boolean finishOnCancel, boolean useFragment, final PermissionCallback callback) {

        // A null activity returns without showing anything and without calling the callback.
        if (activity == null) {
            return;
        }

        // 권한 내용
        String title = String.format(activity.getString(ResourceIds.tp_permission_title), getAppName(activity));
        // Builds a space-separated list of distinct permission names. The contains check skips a
        // name already present, and an empty name is always contained, so unknown permissions add
        // nothing. Example: READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE and CAMERA give the
        // storage label, a space, the camera label and a trailing space.
        StringBuilder nameBuilder = new StringBuilder();
        for (String permission : permissions) {
            String name = getPermissionName(activity, permission);
            if (!nameBuilder.toString().contains(name)) {
                nameBuilder.append(name);
                nameBuilder.append(" ");
            }
        }
        String subMessage = String.format(activity.getString(ResourceIds.tp_permission_sub_message), getAppName(activity));
        // Seller rooms replace the default sub-message with the seller wording, still formatted
        // with the app name.
        if (ChatConfig.isSellerRoom()) {
            subMessage = String.format(activity.getString(ResourceIds.tp_permission_sub_message_seller), getAppName(activity));
        }

        // show 권한 다이얼로그
        if (useFragment) {
            showFragmentPermissionDialog(activity, permissions, callback, finishOnCancel, title, nameBuilder.toString(), subMessage);
        } else {
            showPermissionDialog(activity, permissions, callback, finishOnCancel, title, nameBuilder.toString(), subMessage);
        }
    }


    /**
     * Receives the user's choice from the permission dialogs: onConfirm after OK once the
     * preference flags are stored, and onCancel for any other button.
     */
    public interface PermissionCallback {
        void onConfirm();
        void onCancel();
    }

    public static void showAlert(String text, FragmentManager fragmentManager) {
        showAlertWithListener(text, fragmentManager, null);
    }

    public static void showAlertWithListener(String text, FragmentManager fragmentManager, final MessageDialog.ResultListener listener) {
        // Nothing is shown when the fragment manager is null or destroyed, or when the text is
        // empty.
        if (fragmentManager == null || fragmentManager.isDestroyed() || TextUtils.isEmpty(text)) return;
        try {
            ArrayList<String> list = new ArrayList<>();
            list.add(text);
            final MessageDialog dialog = MessageDialog.newInstanceWithItems(-1, list, MessageDialog.ContentType.e_third, MessageDialog.DialogType.e_ok, false);
            // Wraps the caller's listener so the dialog is dismissed after the result is
            // forwarded, including when no listener was given.
            dialog.setResultListener(new MessageDialog.ResultListener() {
                @Override
                public void onResult(MessageDialog.ClickAction action, MessageDialog.CheckState checkState) {
                    if (listener != null) {
                        listener.onResult(action, checkState);
                    }
                    dialog.dismiss();
                }
            });
            // Showing a DialogFragment can throw IllegalStateException, for example after the host
            // has saved its state; the alert is then dropped.
            dialog.show(fragmentManager, "alert");
        } catch (IllegalStateException e) {
            // the dialog could not be shown; ignored
        }
    }

    public static void showViewToast(Context context, String message) {
        if (message == null) {
            return;
        }

        if (context != null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            // Inflated without a parent because the toast itself hosts the view; the message goes
            // into the layout's toast text view.
            final View layout = inflater.inflate(LayoutRes2.layout_setting_toast, null);
            ((TextView) layout.findViewById(ViewIds.textview_toast)).setText(message);

            final Toast toast = new Toast(context);
            // Stretches across the screen width at the bottom, raised by 16 dp converted to
            // pixels.
            toast.setGravity(Gravity.FILL_HORIZONTAL | Gravity.BOTTOM, 0, DimenUtils.dpToPx(16));
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.setView(layout);
            toast.show();
        }
    }

    public static void showAppToastResId(@StringRes int id) {
        // Uses the global context from ChatConfig, so no caller context is needed; the string is
        // resolved against it before showing.
        Context context = ChatConfig.getContext();
        final String message = context.getString(id);
        showToast(context, message);
    }

    public static void showToastResId(Context context, @StringRes int id) {
        if (context == null) {
            return;
        }
        final String message = context.getString(id);
        showToast(context, message);
    }

    public static void showToast(Context context, String message) {
        if (message == null) {
            return;
        }

        if (context != null) {
            Toast toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
            toast.setText(message);
            toast.show();
        }
    }

    public static void showAppToast(String message) {
        Context context = ChatConfig.getContext();
        PermissionDialogs.showToast(context, message);
    }
}
