/*
 * Shows the current user's profile picture, name and id, and lets the user replace the picture or
 * reset it to the default. The photo button opens a menu. The album choice launches the image
 * editor, whose result is previewed, stored under MyProfileImage and uploaded through
 * UploadExecutor. The upload's URL is then passed to saveProfileSetting, which shows a toast and
 * fires an EventBus event on success. The default choice calls saveProfileSetting with an empty
 * path directly. Tapping the picture opens it full screen, and the host activity must implement
 * ServiceTimeListener.
 */
package app.seller.servicetime;

import app.chat.room2.EventBus;
import app.chat.room2.UserProfile;
import app.chat.room2.UploadExecutor;
import app.res.ChatConfig;
import app.res.ColorResources;
import app.res.LayoutRes2;
import app.res.ResourceIds;
import app.res.ViewIds;
import app.ui.base.SafeFragment;
import app.ui.dialog.MenuListDialogFragment;
import app.util.AppUtil;
import app.util.PermissionDialogs;
import app.util.PreferenceStore;
import app.util.TextHelper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.skplanet.ec2sdk.activity.ImageEditActivity;
import com.skplanet.ec2sdk.activity.ProfileActivity;
import com.skplanet.ec2sdk.data.TrackingEvent;
import com.skplanet.ec2sdk.view.ViewHeader;
import com.skplanet.ec2sdk.view.profile.ProfileImageView;

import java.util.ArrayList;

public class ProfileImageFragment extends SafeFragment implements View.OnClickListener {
    ServiceTimeListener listener;

    ViewHeader header;
    ProfileImageView profileImage;
    ImageButton photoButton;
    TextView nameView;
    TextView idView;

    private View rootView;

    /**
     * Loaded from the MyProfileImage preference in onCreateView and written back under that key
     * when request 1000 returns.
     */
    String savedImagePath = "";

    /**
     * Removes the cached profile_image preference, then reloads the view with an empty image path.
     */
    private void refreshProfileImage() {
        PreferenceStore preferenceStore = new PreferenceStore(this.getContext());
        preferenceStore.remove("profile_image");

        profileImage.loadImage("B", ChatConfig.getIdentifier(), "");
    }


    /**
     * Receives either the uploaded file's URL or an empty string from the default-image menu
     * choice. Only the empty case reloads the image view here, because the album flow already
     * previewed the chosen file.
     */
    private void saveProfileSetting(final String imagePath) {
        UserProfile userProfile = UserProfile.getInstance();

        userProfile.uploadProfileImage(imagePath, new UserProfile.ProfileCallback() {
            @Override
            public void onResult(boolean isSuccess) {
                // Stops before showing toasts when isUnusable reports the fragment cannot be used.
                if (isUnusable()) return;
                if (isSuccess) {
                    PermissionDialogs.showToast(getContext(), TextHelper.getAppString(ResourceIds.tp_profile_change_complete));

                    if (TextUtils.isEmpty(imagePath)) {
                        refreshProfileImage();
                    }

                    // Notifies EventBus subscribers with event code 215, but only when the save
                    // succeeded.
                    EventBus.getInstance().fire(215);
                } else {
                    PermissionDialogs.showToast(getContext(), TextHelper.getAppString(ResourceIds.tp_profile_change_fail));
                }
            }
        });
    }

    private void logClick(String action, String label) {
        TrackingEvent.Builder eventBuilder = new TrackingEvent.Builder();
        eventBuilder.setTag("/11talk/myprofile");
        eventBuilder.setCategory("click");
        eventBuilder.setAction(action);
        eventBuilder.setLabel(label);

        eventBuilder.build();
    }

    /**
     * Queues a JPEG upload of the local file. Both the completion and cancel callbacks are posted
     * through AppUtil.runOnMainThread before they touch the fragment.
     */
    private void uploadProfileImage(String filePath) {
        UploadExecutor uploadExecutor = UploadExecutor.getInstance();
        uploadExecutor.enqueueUpload("P", "image/jpeg", "jpg", filePath, new UploadExecutor.UploadListener() {
            @Override
            public void onProgress(int i) {

            }

            @Override
            public void onComplete(final String url, String thumb) {
                AppUtil.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isUnusable()) return;
                        saveProfileSetting(url);
                    }
                });
            }

            @Override
            public void onCancel() {
                AppUtil.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isUnusable()) return;
                        PermissionDialogs.showToast(getContext(), TextHelper.getAppString(ResourceIds.tp_sellerprofileImagefragment_upload_fail));
                    }
                });
            }
        });
    }

    /**
     * Asks ImageEditActivity for a forced crop at ratio 1.0. Its result returns to
     * onActivityResult under request code 1001.
     */
    private void launchImageEditor() {
        Intent intent = new Intent(getActivity(), ImageEditActivity.class);
        intent.putExtra("from", "profile");
        intent.putExtra("forcedCrop", true);
        intent.putExtra("uewRatio", true);
        intent.putExtra("ratio", 1.0f);
        intent.putExtra("passReqCode", 200);
        startActivityForResult(intent, 1001);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request 1000 stores savedImagePath under MyProfileImage and then opens the editor, which
        // chains into the 1001 branch. A cancelled result changes nothing.
        if (requestCode == 1000) {
            if (resultCode == Activity.RESULT_CANCELED) return;
            new PreferenceStore(this.getContext()).putString("MyProfileImage", savedImagePath);
            launchImageEditor();
        } else if (requestCode == 1001) {
            if (resultCode == Activity.RESULT_CANCELED) return;

            // A result without data leaves the preview, the preference and the server unchanged.
            if (data != null) {
                // Only the first entry is used, so the editor's result must carry at least one
                // path under filePaths.
                String[] filePaths = data.getStringArrayExtra("filePaths");

                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = 6;
                // The local path is saved and shown before the upload starts. The view therefore
                // reflects the choice even if the upload later fails or is cancelled.
                new PreferenceStore(this.getContext()).putString("MyProfileImage", filePaths[0]);

                profileImage.setImageURI(Uri.parse(filePaths[0]));

                uploadProfileImage(filePaths[0]);
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host does not implement ServiceTimeListener.
        listener = (ServiceTimeListener) context;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == ViewIds.btn_regist_photo) {
            logClick("edit_photo", "");

            ArrayList<String> list = new ArrayList<>();

            final String albumLabel = TextHelper.getAppString(ResourceIds.tp_select_album);
            final String defaultLabel = TextHelper.getAppString(ResourceIds.tp_select_default_image);

            list.add(albumLabel);
            list.add(defaultLabel);

            final MenuListDialogFragment menuDialog = MenuListDialogFragment.newInstance("", list);
            menuDialog.setOnMenuItemListener(new MenuListDialogFragment.OnMenuItemListener() {
                @Override
                public void onItemSelected(String clickLabel) {

                    // The choice is matched by label text, so the two labels must differ for the
                    // default option to be reachable.
                    if (clickLabel.equals(albumLabel)) {
                        launchImageEditor();
                    } else if (clickLabel.equals(defaultLabel)) {
                        saveProfileSetting("");
                    }
                    // The menu closes after any selection, including a label that matches neither
                    // choice.
                    menuDialog.dismiss();
                }
            });


            menuDialog.show(getFragmentManager(), "alert");
        } else if (v.getId() == ViewIds.profile_imageview) {
            // The picture full screen.
            Intent intent = new Intent(getActivity(), ProfileActivity.class);
            // The full-screen view receives the user's identifier and the current profile image
            // value from UserProfile.
            intent.putExtra("usn", ChatConfig.getIdentifier());
            intent.putExtra("profile_url", UserProfile.getInstance().profileImage);
            startActivity(intent);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Logs every time the view is requested, even when the cached rootView is returned.
        logClick(null, null);

        // rootView is built only once. Later calls return the same view without re-reading the
        // name, id or stored image path.
        if (rootView == null) {
            rootView = inflater.inflate(LayoutRes2.fragment_buyer_profile, container, false);

            header = rootView.findViewById(ViewIds.viewheader);
            header.setTitleTextColor(ContextCompat.getColor(getContext(), ColorResources.tp_white));
            header.setOnHeaderLeftClickListener(new ViewHeader.OnLeftClickListener() {
                @Override
                public void onLeftClick(View v) {
                    listener.onBack();
                }
            });


            // Read here so that a later request-1000 result writes this value back under
            // MyProfileImage.
            savedImagePath = new PreferenceStore(getContext()).getString("MyProfileImage", "");

            profileImage = rootView.findViewById(ViewIds.profile_imageview);
            String profileImagePath = UserProfile.getInstance().profileImage;

            profileImage.loadImage("B", ChatConfig.getIdentifier(), profileImagePath);
            profileImage.setOnClickListener(this);
            photoButton = rootView.findViewById(ViewIds.btn_regist_photo);
            photoButton.setOnClickListener(this);
            nameView = rootView.findViewById(ViewIds.profile_name_textview);
            idView = rootView.findViewById(ViewIds.profile_id_textview);

            nameView.setText(UserProfile.getInstance().getName());
            idView.setText(UserProfile.getInstance().getUserId());
        }

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
    }

}
