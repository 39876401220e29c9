/*
 * Lets the seller choose the chat profile image, either the default or a custom picture, and edit
 * a profile message of at most 40 characters. onCreateView only requests storage permission. The
 * views are bound later by initViews, called from ProfilePermissionCallback or
 * ProfileDialogCallback, which then syncs the profile from UserProfile to fill in the image and
 * message. Picking a new picture runs ImageEditActivity, uploads its result through
 * UploadExecutor, and the save button sends selectedProfile to the server. selectedProfile and
 * customProfileUrl are shared by the click handler, the upload callback and the selection display,
 * while the "custom_profile" preference keeps the custom image between visits.
 */
package app.seller.servicetime;

import app.res.ChatConfig;
import app.res.DrawableRes2;
import app.res.LayoutRes2;
import app.res.ResourceIds;
import app.res.ViewIds;
import app.ui.base.SafeFragment;
import app.chat.room2.EventBus;
import app.chat.room2.UploadExecutor;
import app.chat.room2.UserProfile;
import app.permission.PermissionHelper;
import app.talk.util.PageTracker;
import app.util.AppUtil;
import app.util.PermissionDialogs;
import app.util.PreferenceStore;
import app.util.TextHelper;
import app.util.ViewUtils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.skplanet.ec2sdk.activity.ImageEditActivity;
import com.skplanet.ec2sdk.view.ViewHeader;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

/**
 * 프로필 설정 화면
 */
public class ProfileSettingFragment extends SafeFragment implements View.OnClickListener {
    /**
     * Request code matched in onActivityResult; it is separate from the passReqCode extra of 200
     * given to the editor.
     */
    private static final int REQ_CODE_IMAGE_EDIT = 202;

    ViewHeader header;
    ImageView defaultImage;
    ImageView customImage;
    ImageView cameraIcon;
    TextView defaultLabel;
    TextView customLabel;
    FrameLayout defaultCheck;
    FrameLayout customCheck;
    LinearLayout imageSection;
    EditText memoEdit;
    Button saveButton;
    Button saveMemoButton;
    /**
     * The current choice, compared with "1" and with customProfileUrl; saveProfileImage sends it
     * unchanged.
     */
    String selectedProfile;
    /**
     * Starts from the stored "custom_profile" value with "" as the fallback; while it is empty,
     * tapping the custom image opens the editor instead of selecting it.
     */
    String customProfileUrl;
    PreferenceStore prefs;
    /**
     * The message last loaded from the server; the memo save button is enabled only when the typed
     * text differs from it.
     */
    String lastMemo = "";
    ServiceTimeListener host;

    /**
     * Shared UserProfile instance, whose profileImage and profileMessage are read after
     * syncProfile reports success.
     */
    UserProfile profileService = UserProfile.getInstance();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The attaching context must implement ServiceTimeListener, or this cast throws
        // ClassCastException.
        host = (ServiceTimeListener) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(LayoutRes2.fragment_seller_setting_profile, container, false);

        prefs = new PreferenceStore(getContext());
        // 저장해둔 프로필 사진
        customProfileUrl = prefs.getString("custom_profile", "");
        if (savedInstanceState != null) {
            //페이지 다시 열렸을 때는 back 시켜버림.
            host.onBack();
            // On this path initViews never runs, so the returned layout has no listeners and the
            // view fields stay unset.
            return view;
        }

        // Any exception from the request is swallowed, which leaves the views unbound because only
        // the permission callbacks call initViews.
        try {
            String[] permissions = null;
            // From Android Q onward only READ_EXTERNAL_STORAGE is requested; earlier versions also
            // ask for WRITE_EXTERNAL_STORAGE.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                permissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE};
            } else {
                permissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
            }
            PermissionHelper.with(requireActivity())
                    .requestPermissions(permissions, new ProfilePermissionCallback(this, view));
        } catch (Exception e) {

        }

        return view;
    }

    /**
     * Package-private so the permission callbacks can call it; they disable both save buttons
     * after it returns, so the screen starts with nothing to save.
     */
    final void initViews(final View view) {
        header = view.findViewById(ViewIds.viewheader);
        header.setOnHeaderLeftClickListener(new ViewHeader.OnLeftClickListener() {
            @Override
            public void onLeftClick(View view) {
                PageTracker.logEvent("click", "profile_setting", "back");
                host.onBack();
            }
        });

        imageSection = view.findViewById(ViewIds.image1);

        LinearLayout memoSection = view.findViewById(ViewIds.image6);

        memoEdit = view.findViewById(ViewIds.profile_edit);

        defaultImage = view.findViewById(ViewIds.imageview_default);
        defaultCheck = view.findViewById(ViewIds.layout_check_default);
        customImage = view.findViewById(ViewIds.imageview_custom);
        customCheck = view.findViewById(ViewIds.layout_check_custom);
        saveButton = view.findViewById(ViewIds.btn_profile_save);
        customLabel = view.findViewById(ViewIds.textview_custom_image);
        defaultLabel = view.findViewById(ViewIds.textview_default_image);
        cameraIcon = view.findViewById(ViewIds.imageview_camera);

        defaultImage.setOnClickListener(this);
        customImage.setOnClickListener(this);

        saveButton.setOnClickListener(this);
        cameraIcon.setOnClickListener(this);

        saveMemoButton = (Button) view.findViewById(ViewIds.btn_save);
        imageSection.setOnClickListener(this);
        saveMemoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String updateMessage = memoEdit.getText().toString();
                if (TextUtils.isEmpty(updateMessage)) {
                    // 변경 할 메시지가 없는 경우
                    showToast(TextHelper.getAppString(ResourceIds.tp_setting_profile_message_empty));
                    return;
                }
                PageTracker.logEvent("click", "profile_setting", "memo_save");
                // lastMemo is not updated after a successful save, and the callback checks
                // isUnusable() before touching any views.
                UserProfile.getInstance().updateProfileMessage(updateMessage, new UserProfile.ProfileCallback() {
                    @Override
                    public void onResult(boolean success) {
                        if (isUnusable()) {
                            return;
                        }
                        if (success) {
                            // 메시지 변경 성공
                            showToast(TextHelper.getAppString(ResourceIds.tp_setting_profile_message_save));
                            memoEdit.clearFocus();
                            ViewUtils.hideKeyboard(memoEdit);
                        } else {
                            // 메시지 변경 실패
                            showToast(TextHelper.getAppString(ResourceIds.tp_setting_profile_message_fail));
                        }
                    }
                });
            }
        });

        // Runs while selectedProfile is still null, so the default tile shows as selected until
        // the profile sync sets the real value.
        updateSelection();

        // 저장된 프로필 정보 조회
        loadProfileInfo(view);

        memoEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                try {
                    String text = charSequence.toString();

                    // Once the text differs from lastMemo, the memo save button is enabled; this
                    // handler never disables it again.
                    if (!lastMemo.equals(text)) {
                        saveMemoButton.setEnabled(true);
                    }
                    // Pasting 45 characters keeps the first 40 and puts the cursor at position 40.
                    // The setText call re-enters this method with 40 characters, which fails the
                    // check, so the recursion stops there.
                    if (text.length() > 40) {
                        text = text.substring(0, 40);
                        memoEdit.setText(text);
                        memoEdit.setSelection(text.length());
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
    }

    /**
     * Skipped when the fragment is not added, because the drawable lookup needs getContext(). An
     * empty value or "1" marks the default tile; any other value marks the custom tile, shows the
     * camera icon and swaps the two label colors.
     */
    private void updateSelection() {
        if (!isAdded()) {
            return;
        }
        if (TextUtils.isEmpty(selectedProfile) || "1".equals(selectedProfile)) {
            defaultCheck.setForeground(ContextCompat.getDrawable(getContext(), DrawableRes2.tp_select_profile_default));
            customCheck.setForeground(null);
            cameraIcon.setVisibility(View.GONE);
            customLabel.setTextColor(0xff111111);
            defaultLabel.setTextColor(0xfff43142);
        } else {
            customCheck.setForeground(ContextCompat.getDrawable(getContext(), DrawableRes2.tp_select_profile_default));
            defaultCheck.setForeground(null);
            cameraIcon.setVisibility(View.VISIBLE);
            customLabel.setTextColor(0xfff43142);
            defaultLabel.setTextColor(0xff111111);
        }
    }

    private void applyProfileImage(View view, String url) {
        try {
            // 빈 값이나 "1"은 기본 이미지를 뜻함. 이 경우 이미지를 바꾸지 않음.
            if (!TextUtils.isEmpty(url) && !"1".equals(url)) {
                customProfileUrl = url;
                prefs.putString("custom_profile", customProfileUrl);
            }
            selectedProfile = url;
            // This always loads customProfileUrl, not url, so the custom tile keeps the last
            // custom picture even when the default is chosen. Picasso's load(String) throws
            // IllegalArgumentException for an empty path, so with no custom image stored the catch
            // is reached and updateSelection is skipped, although selectedProfile has already been
            // set.
            RequestCreator image = Picasso.with(ChatConfig.getContext()).load(customProfileUrl);
            image.placeholder(DrawableRes2.ic_so_profile_default);
            image.into(customImage);
            updateSelection();
        } catch (IllegalArgumentException ex) {
            ex.printStackTrace();
        }
    }

    private void loadProfileInfo(final View view) {
        // The sync is for ChatConfig.getIdentifier(); on success the results are read from the
        // shared profileService fields, not from the callback.
        profileService.syncProfile(ChatConfig.getIdentifier(), new UserProfile.ProfileCallback() {
            @Override
            public void onResult(boolean success) {
                if (isUnusable()) {
                    return;
                }
                if (!success) {
                    //프로필 조회 실패
                    String toastMsg = getResources().getString(ResourceIds.tp_sellersettingservicetime_search_seller_info_fail);
                    showToast(toastMsg);
                    return;
                }

                String url = profileService.profileImage;
                applyProfileImage(view, url);

                String profileMessage = profileService.profileMessage;
                if (!TextUtils.isEmpty(profileMessage)) {
                    // A 50-character server message is cut to its first 40 characters, the same
                    // limit the TextWatcher enforces.
                    if (profileMessage.length() > 40) {
                        profileMessage = profileMessage.substring(0, 40);
                    }
                    // lastMemo is set before setText, so when the TextWatcher fires it sees equal
                    // text and leaves the memo save button disabled.
                    lastMemo = profileMessage;
                    memoEdit.setText(lastMemo);
                }
            }
        });
    }

    /**
     * Sends the given value, either "1" or an image URL, to UserProfile.uploadProfileImage; on
     * success the toast and event 215 are posted to the main thread.
     */
    private void saveProfileImage(final String url) {
        profileService.uploadProfileImage(url, new UserProfile.ProfileCallback() {
            @Override
            public void onResult(boolean success) {
                if (isUnusable()) {
                    return;
                }
                if (success) {
                    AppUtil.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            PermissionDialogs.showToast(getContext(), TextHelper.getAppString(ResourceIds.tp_profile_change_complete));
                            EventBus.getInstance().fire(215);
                        }
                    });
                } else {
                    PermissionDialogs.showToast(getContext(), TextHelper.getAppString(ResourceIds.tp_profile_change_fail));
                }
                // selectedProfile takes the sent value whether or not the server accepted it.
                selectedProfile = url;
            }
        });
    }

    /**
     * Opens the editor with a forced square crop (ratio 1.0); the chosen file comes back in
     * onActivityResult under REQ_CODE_IMAGE_EDIT.
     */
    private void openImageEditor() {
        Intent intent = new Intent(getActivity(), ImageEditActivity.class);
        intent.putExtra("from", "profile");
        intent.putExtra("forcedCrop", true);
        intent.putExtra("uewRatio", true);
        intent.putExtra("ratio", 1.0f);
        intent.putExtra("passReqCode", 200);
        startActivityForResult(intent, REQ_CODE_IMAGE_EDIT);
    }

    private void uploadImage(final String imagePath) {
        // Progress and cancel are ignored; only completion changes the screen, and it is posted to
        // the main thread before any view is touched.
        UploadExecutor.getInstance().enqueueUpload("P", "image/jpeg", "jpg", imagePath, new UploadExecutor.UploadListener() {
            @Override
            public void onProgress(int progress) {

            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onComplete(String url, String thumb) {
                AppUtil.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isUnusable()) {
                            return;
                        }
                        // The local file is decoded downsampled for an immediate preview instead
                        // of loading the uploaded URL.
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inSampleSize = 6;
                        Bitmap bitmap = BitmapFactory.decodeFile(imagePath, options);
                        customImage.setImageBitmap(bitmap);
                        // The preference keeps the image URL, while the fields hold the returned
                        // thumbnail URL, which becomes the current selection.
                        prefs.putString("custom_profile", url);
                        customProfileUrl = thumb;
                        selectedProfile = thumb;
                        updateSelection();
                    }
                });
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any result other than RESULT_OK, such as a cancelled edit, leaves the screen unchanged.
        if (Activity.RESULT_OK != resultCode) {
            return;
        }

        switch (requestCode) {
            case (REQ_CODE_IMAGE_EDIT): {
                if (data != null) {
                    // Only the first returned path is uploaded.
                    String[] imagePaths = data.getStringArrayExtra("filePaths");
                    String imagePath = imagePaths[0];
                    uploadImage(imagePath);
                    // Save is enabled as soon as the editor returns, before the upload finishes;
                    // selectedProfile only changes when onComplete runs.
                    saveButton.setEnabled(true);
                }
                break;
            }
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == ViewIds.btn_profile_save) {
            // 저장 버튼 클릭
            PageTracker.logEvent("click", "profile_setting", "image_save");
            saveProfileImage(selectedProfile);
        } else if (id == ViewIds.imageview_default) {
            // 기본 프로필 사진 선택
            if (!"1".equals(selectedProfile)) {
                saveButton.setEnabled(true);
            }
            selectedProfile = "1";
            updateSelection();
        } else if (id == ViewIds.imageview_custom) {
            // 새로운 프로필 사진 선택
            if (!customProfileUrl.equals(selectedProfile)) {
                saveButton.setEnabled(true);
            }
            // With no custom image yet, this opens the editor and leaves selectedProfile for the
            // upload callback to set.
            if (TextUtils.isEmpty(customProfileUrl)) {
                openImageEditor();
            } else {
                selectedProfile = customProfileUrl;
                updateSelection();
            }
        } else if (id == ViewIds.imageview_camera) {
            openImageEditor();
        }
    }

    /**
     * Uses ChatConfig's context, so the toast does not depend on getContext().
     */
    public void showToast(String msg) {
        PermissionDialogs.showToast(ChatConfig.getContext(), msg);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Logged on every resume, not only when the view is first created.
        PageTracker.trackPage("/seller_office/11talk/profile_setting");
    }
}
