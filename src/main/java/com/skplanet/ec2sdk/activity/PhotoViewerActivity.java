/*
 * Shows a chat room's image messages in a swipeable pager with save, delete and close actions.
 * onCreate requests storage permission and runs initPager only once it is granted. initPager reads
 * the room, recipient, album type and selected message from the intent, builds a ChatItemSource
 * over the database's image chats, attaches the pager adapter and starts PhotoLoadTask through
 * loadChats. Each page selection and finished load calls loadCurrentImage, which downloads a
 * missing full image into the cache behind a progress dialog. Close, back and delete return the
 * deleted ids under "deleteList" with result code 200.
 */
package com.skplanet.ec2sdk.activity;

import app.res.ChatConfig;
import app.res.LayoutRes2;
import app.res.ResourceIds;
import app.res.ViewIds;
import app.ui.adapter.PhotoPagerAdapter;
import app.chat.room2.SessionSync;
import app.permission.PermissionCallback;
import app.permission.PermissionHelper;
import app.chat.db.ChatDatabase;
import app.util.ImageUtil;
import app.util.PermissionDialogs;
import app.util.TextHelper;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.skplanet.ec2sdk.data.ChatData.Chat;
import com.skplanet.ec2sdk.view.PhotoViewer.ChatItemSource;
import com.skplanet.ec2sdk.view.PhotoViewer.PhotoDownloader;
import com.skplanet.ec2sdk.view.gallery.album.MediaItem;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class PhotoViewerActivity extends FragmentActivity implements View.OnClickListener {

    private ViewPager viewPager;
    private PhotoPagerAdapter pagerAdapter;

    /**
     * Loaded by createDataSource and, when albumType is 0, handed to the ChatItemSource.
     * removeChat and updateChatImage edit it in place.
     */
    private List<Chat> chats;

    private ProgressDialog progressDialog;

    /**
     * 0 selects chat images; for any other value createDataSource returns null.
     */
    private int albumType;
    private long selectedMessageId;
    private ChatItemSource dataSource;
    private PermissionHelper permissionHelper;
    /**
     * -1 means no page to restore; loadChats stores the current page here when it starts a load.
     */
    private int pendingPosition = -1;

    PhotoLoadTask loadTask = null;

    private String recipient = null;
    private String partId = null;
    /**
     * Thumbnail paths of items deleted in this session, reported back to the caller on exit.
     */
    ArrayList<String> deletedIds = new ArrayList<>();

    ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

        @Override
        public void onPageSelected(int position) {
            loadCurrentImage();
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // Once a swipe settles, non-zero album types ask loadChats for more; loadChats itself
            // checks whether the page is near the end.
            if (state == ViewPager.SCROLL_STATE_IDLE && albumType != 0) {
                loadChats(false);
            }
        }
    };

    /**
     * Queries the data source off the UI thread. Only a full reload (reloadAll) restores the
     * selection afterwards.
     */
    private class PhotoLoadTask extends AsyncTask<Void, Void, Boolean> {
        private Object cursor;
        private boolean reloadAll = false;
        public PhotoLoadTask(boolean reloadAll) {
            this.reloadAll = reloadAll;
        }

        @Override
        protected void onPreExecute(){
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                if (albumType == 0) {
                    // The cursor is queried only when chats is null. With a loaded list it stays
                    // null, and setCursor then receives null.
                    if(chats == null) {
                        cursor = dataSource.query(null);
                    }
                    if(pagerAdapter != null){
                        // notifyDataSetChanged must run on the UI thread, so it is posted from
                        // this worker thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                pagerAdapter.notifyDataSetChanged();
                            }
                        });
                    }
                } else {
                    dataSource.query(null);
                }
                // A cancelled task returns false, which keeps onPostExecute from restoring the
                // selection.
                if(isCancelled()){
                    return false;
                }
            }
            catch (Exception e){
                // Errors are only logged and the task still returns true, so the pending selection
                // is applied anyway.
                e.printStackTrace();
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            if (albumType == 0) {
                // Assumes query returned a Cursor or null.
                dataSource.setCursor((Cursor) cursor);
            }
            pagerAdapter.notifyDataSetChanged();
            if (aBoolean && reloadAll) {
                applyPendingSelection();
            }
            // onPostExecute already runs on the UI thread, so this executes loadCurrentImage right
            // away.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loadCurrentImage();
                }
            });
        }
    }

    /**
     * A requested message id takes priority. The pager jumps to its index, or shows a toast when
     * it is absent. Otherwise the saved pendingPosition is restored.
     */
    private void applyPendingSelection() {
        if (dataSource == null) {
            return;
        }

        if (selectedMessageId > 0 && dataSource != null) {
            int index = dataSource.indexOfId((int) selectedMessageId);
            if (-1 != index) {
                viewPager.setCurrentItem(index, false);
            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(PhotoViewerActivity.this, "error not exist", Toast.LENGTH_SHORT).show();
                    }
                });
            }
            // Cleared so later loads do not jump back to the same message.
            selectedMessageId = 0;
        } else if (dataSource != null && dataSource.size() > 0 && pendingPosition != -1) {
            viewPager.setCurrentItem(pendingPosition, false);
        }

        // check whether close it
        closeIfEmpty();
    }

    private void removeChat(String uuid) {
        for(Chat chat : chats){
            if(uuid.equals(chat.uuid)){
                // The break right after remove is what stops the for-each iterator from throwing
                // ConcurrentModificationException.
                chats.remove(chat);
                // The pager must hear of it before its next layout, or it throws.
                if(pagerAdapter != null){
                    pagerAdapter.notifyDataSetChanged();
                }
                break;
            }
        }
        // The worker re-queries the source and posts back to the UI thread. There it closes the
        // cursor and the source, returns deleteList and finishes, so each delete also closes the
        // viewer.
        Thread t = new Thread(new Runnable(){
            @Override
            public void run() {
                final Cursor cursor = (Cursor) dataSource.query(null);
                runOnUiThread(new Runnable(){
                    @Override
                    public void run() {
                        if (cursor != null) {
                            cursor.close();
                        }
                        try{
                            // Without an adapter the viewer stays open.
                            if(pagerAdapter == null){
                                return;
                            }
                            dataSource.close();
                            Intent intent = new Intent();
                            intent.putStringArrayListExtra("deleteList", deletedIds);
                            setResult( 200, intent );
                            PhotoViewerActivity.this.finish();
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
        t.start();
    }

    private void initViews() {
        viewPager = (ViewPager) findViewById(ViewIds.viewPager);


        View bottomLayout = findViewById(ViewIds.gallery_viewer_bottom_layout);
        // The bottom bar itself takes no clicks or focus; only its buttons respond.
        bottomLayout.setClickable(false);
        bottomLayout.setFocusable(false);


        ImageButton btClose = (ImageButton) findViewById(ViewIds.gallery_viewer_close);
        btClose.setOnClickListener(this);

        ImageButton imageBtn1 = (ImageButton) findViewById(ViewIds.gallery_viewer_menu_left_button);

        ImageButton imageBtn2 = (ImageButton) findViewById(ViewIds.gallery_viewer_menu_right_button);

        // Left saves the image and right deletes it; both go to onClick.
        imageBtn1.setOnClickListener(this);
        imageBtn2.setOnClickListener(this);
    }

    private ChatItemSource createDataSource() {
        chats = ChatDatabase.getInstance(ChatConfig.getContext()).getImageChats(partId, recipient);

        // Chats are read for both album types, but only type 0 gets a data source.
        if (albumType == 0) {
            return new ChatItemSource(partId, recipient, chats);
        } else {
            return null;
        }

    }

    private void loadCurrentImage() {
        // A visible dialog means a download is in flight; it is cancelled before the new page's
        // image is checked.
        if (progressDialog.isShowing()) {
            PhotoDownloader.getInstance().cancel();
            progressDialog.dismiss();
        }

        final MediaItem item = dataSource.getItem(viewPager.getCurrentItem());
        if (item == null) {
            return;
        }

        String title = item.getTitle();

        // Slashes in the title become underscores to form the cache file name, e.g. "a/b" becomes
        // "a_b".
        String path = ImageUtil.getImageCachePath(title.replace("/","_"));
        if (!ImageUtil.fileExists(path)) {
            PhotoDownloader.getInstance().download(item.getThumbnailPath(), item.getFileName(), item.getTitle());
            progressDialog.show();
            // The downloader is a single shared instance, so only the most recently set listener
            // receives the result.
            PhotoDownloader.getInstance().setListener(new PhotoDownloader.DownloadListener() {
                @Override
                public void onResult(boolean result, String path) {
                    // Results that arrive after finish() are ignored so no dialog or adapter is
                    // touched.
                    if (isFinishing()) return;
                    if (result) {
                        // The thumbnail path identifies the chat, because updateChatImage matches
                        // it against chat.uuid.
                        updateChatImage(item.getThumbnailPath(), path);
                        pagerAdapter.notifyDataSetChanged();

                    }
                    progressDialog.dismiss();
                }
            });
        }
    }

    /**
     * Copies the cached full image into the device gallery. From Android Q on it writes through a
     * new MediaStore entry's file descriptor. Earlier versions write a .jpg named after the title
     * into the app's external dir. Nothing happens if the image is not cached yet.
     */
    private void saveImage() {
        final MediaItem item = dataSource.getItem(viewPager.getCurrentItem());

        if (item == null) {
            return;
        }

        String title = item.getTitle();
        String path = ImageUtil.getImageCachePath(title.replace("/","_"));

        if (!ImageUtil.fileExists(path)) {
            return;
        }

        FileInputStream is = null;
        OutputStream os = null;
        ParcelFileDescriptor pfd = null;
        try {
            is = new FileInputStream(path);
            Uri uriFile = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                String orgTitle = item.getTitle();
                String newTitle = orgTitle.replace("/","_");

                uriFile = ImageUtil.insertImageToMediaStore(getContentResolver(), "", newTitle, "image/jpeg");

                pfd = ChatConfig.getContext().getContentResolver().openFileDescriptor(uriFile, "w");
                os = new FileOutputStream(pfd.getFileDescriptor());

            } else {
                String externalDir = ImageUtil.getExternalAppDirPath();

                String save = item.getTitle().replace("/","_");
                String savePath = externalDir + save + ".jpg";

                File reqFile = new File(savePath);
                if (!reqFile.exists()) {
                    reqFile.createNewFile();
                } else {
                    // An existing file of the same name is replaced, not appended to.
                    reqFile.delete();
                    reqFile.createNewFile();
                }

                os = new FileOutputStream(reqFile);
                uriFile = Uri.fromFile(reqFile);
            }

            // Copies in 1024-byte chunks until read returns -1 at end of file.
            byte[] buffer = new byte[1024];
            int read = 0;

            while((read = is.read(buffer, 0, buffer.length)) != -1) {
                os.write(buffer, 0, read);
            }

            os.flush();
            // Closed before the scan broadcast so the scanner sees the complete file; the finally
            // block's second close does nothing more for these streams.
            os.close();
            is.close();

            // scan file
            if (Build.VERSION.SDK_INT >= 19) {
                //스캔할 파일의 위치를 미디어 스캐너에 알려준다.
                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                intent.setData(uriFile);
                ChatConfig.getContext().sendBroadcast(intent);
            } else {
                // Before API 19 the whole external storage is announced as mounted, which makes
                // the scanner rescan it.
                ChatConfig.getContext().sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory())));
            }

            Toast.makeText(getApplicationContext(), TextHelper.getAppString(ResourceIds.tp_image_save_complete), Toast.LENGTH_LONG).show();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeQuietly(os);
            closeQuietly(is);
            closeQuietly(pfd);
        }

    }

    /**
     * Closes and only logs an IOException, so cleanup in finally never throws.
     */
    private static void closeQuietly(Closeable c) {
        if (c == null) {
            return;
        }
        try {
            c.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * progressDialog is created after loadChats starts the task. This works because onPostExecute,
     * which uses it, runs on a later turn of this same UI thread.
     */
    private void initPager() {

        albumType = getIntent().getIntExtra("albumType", 0);
        partId = getIntent().getStringExtra("part");
        recipient = getIntent().getStringExtra("to");
        selectedMessageId = getIntent().getLongExtra("selectedMessageId", 0);

        initViews();

        dataSource = createDataSource();

        pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager(), dataSource, albumType);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(pageChangeListener);

        loadChats(true);

        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("");
        progressDialog.setMessage(getResources().getString(ResourceIds.tp_photo_viewer_image_downloding));
        progressDialog.setCancelable(true);

    }

    private void loadChats(boolean reloadAll) {
        if (!reloadAll) {
            // A partial load runs only for non-zero album types near the end. With 20 pages, page
            // 16 passes (16 > 15) and page 15 returns.
            if (!(viewPager.getCurrentItem() > (pagerAdapter.getCount()-5) && albumType != 0)) {
                return;
            }
        }

        // While the source is missing, dirty or incomplete, no reload starts and the saved
        // position is dropped.
        if (dataSource == null || dataSource.isDirty() || !dataSource.isComplete()) {
            pendingPosition = -1;
            return;
        }

        // cancel(false) does not interrupt the worker, but a cancelled AsyncTask skips
        // onPostExecute, so only the newest task's result applies.
        if (loadTask != null) {
            loadTask.cancel(false);
            loadTask = null;
        }
        pendingPosition = viewPager.getCurrentItem();
        loadTask = (PhotoLoadTask) new PhotoLoadTask(reloadAll).execute();
    }

    /**
     * An empty source closes the viewer. With "deleteMain" set, 200 is also reported to the parent
     * activity when one exists. The final result always carries deleteList.
     */
    private void closeIfEmpty() {
        if (dataSource == null) {
            return;
        }
        if ( dataSource.size() == 0 ) {
            //let's finish it
            if (getIntent().getBooleanExtra("deleteMain", false)) {
                if (getParent() == null) {
                    setResult(200);
                } else {
                    getParent().setResult(200);
                }
            }

            Intent intent = new Intent();
            intent.putStringArrayListExtra("deleteList", deletedIds);
            setResult( 200, intent );
            finish();
        } else {
            MediaItem item = dataSource.getItem(viewPager.getCurrentItem());
            if (item == null) {
            }
        }
    }

    /**
     * Only the first chat whose uuid equals thumbPath gets the downloaded file path.
     */
    private void updateChatImage(String thumbPath, String path) {
        for(Chat chat : chats) {
            if (chat.uuid.equals(thumbPath)) {
                chat.filePath = path;
                break;
            }
        }
    }

    @Override
    public void onClick(View view) {

        int id = view.getId();

        if (id == ViewIds.gallery_viewer_menu_left_button) {
            saveImage();
        } else if (id == ViewIds.gallery_viewer_menu_right_button) {
            // Deletes the current image. It removes the cached file and the gallery copy, marks
            // the chat deleted, records the room's delete time and then removes it from the list.
            final MediaItem item = dataSource.getItem(viewPager.getCurrentItem());
            if (item == null) {
                return;
            }
            String filePath = item.getThumbnailPath();
            String path = ImageUtil.getImageCachePath(item.getTitle().replace("/","_"));
            File f = new File(path);
            String orgTitle = item.getTitle();
            String newTitle = orgTitle.replace("/","_");
            String pathForSAF = ImageUtil.getExternalAppDirPath() + newTitle + ".jpg";

            try {
                // An item with no thumbnail path cannot be matched in the database, so it only
                // gets the failure toast.
                if (!TextUtils.isEmpty(filePath)) {
                    f.delete();
                    // From Q on the gallery copy is found by title; before that, by the .jpg path
                    // that saveImage writes.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
                        ImageUtil.deleteMediaMatching(getContentResolver(), newTitle, true);
                    } else {
                        deleteMediaEntry(getContentResolver(), new File(pathForSAF));
                    }
                    
                    ChatDatabase.getInstance(ChatConfig.getContext()).markChatDeleted(filePath);

                    long deleteTime = SessionSync.getInstance().getElapsed();
                    // Seller rooms pass the seller-side id before the buyer-side id. In the
                    // seller's own room that is identifier then recipient, otherwise recipient
                    // then identifier.
                    if (ChatConfig.toRoomType(partId) == ChatConfig.RoomType.seller_room) {
                        ChatDatabase.getInstance(ChatConfig.getContext()).updateRoomDeleteTime(partId, String.valueOf(deleteTime),
                                    ChatConfig.isSellerRoom() ? ChatConfig.getIdentifier() : recipient,
                                    ChatConfig.isNotSellerRoom() ? ChatConfig.getIdentifier() : recipient );
                    } else {
                        ChatDatabase.getInstance(ChatConfig.getContext()).updateRoomDeleteTime(partId, String.valueOf(deleteTime), recipient);
                    }
                    
                    // deletedIds is filled before removeChat's posted result is built, because
                    // that runnable runs only after this click handler returns.
                    removeChat(filePath);
                    deletedIds.add(filePath);
                    Toast.makeText(getApplicationContext(), getResources().getString(ResourceIds.tp_photo_viewer_image_delete_complete), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(getApplicationContext(), getResources().getString(ResourceIds.tp_photo_viewer_image_delete_fail), Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                // The toast is chosen by whether the cached file is still there after the failure.
                if (!f.exists()) {
                    Toast.makeText(getApplicationContext(), getResources().getString(ResourceIds.tp_photo_viewer_image_not_found), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(getApplicationContext(), getResources().getString(ResourceIds.tp_photo_viewer_image_delete_fail), Toast.LENGTH_LONG).show();
                }
            }

        } else if (ViewIds.gallery_viewer_close == id) {
            Intent intent = new Intent();
            intent.putStringArrayListExtra("deleteList", deletedIds);
            setResult( 200, intent );
            finish();
        }
    }

    /**
     * Removes the MediaStore row whose DATA column equals the file's canonical path. If no row
     * matched and the absolute path differs, e.g. through a symbolic link, it retries with the
     * absolute path.
     */
    public void deleteMediaEntry(ContentResolver resolver, File file)
    {
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) return;

        String path;
        try
        {
            path = file.getCanonicalPath();
        }
        catch(IOException e)
        {
            path = file.getAbsolutePath();
        }
        Uri uri = MediaStore.Files.getContentUri("external");
        if(resolver.delete(uri, MediaStore.Files.FileColumns.DATA + "=?", new String[] { path }) == 0)
        {
            final String absolutePath = file.getAbsolutePath();
            if(!absolutePath.equals(path))
            {
                resolver.delete(uri, MediaStore.Files.FileColumns.DATA + "=?", new String[] { absolutePath });
            }
        }
    }

    void requestStoragePermission(PermissionCallback callback) {
        String[] permissions;
        // 버전 별 파일 접근 권한
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            permissions = new String[] {
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
            };
        } else {
            permissions = new String[] {
                    Manifest.permission.READ_EXTERNAL_STORAGE,
            };
        }

        // Kept so onRequestPermissionsResult can forward the system's answer to it.
        permissionHelper = PermissionHelper.with(this);
        permissionHelper.requestPermissions(permissions, callback);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(LayoutRes2.activity_photo_viewer);

        // The pager is built only after permission is granted. Until then no data source exists.
        requestStoragePermission(new PermissionCallback() {
            @Override
            public void onPermissionsGranted(@NonNull String[] grantedPermissions) {
                initPager();
            }


            @Override
            public void onPermissionsDenied(@NonNull String[] deniedPermissions, boolean shouldShowRationale) {
                // With a rationale available the viewer simply closes. Otherwise a re-request or
                // settings dialog is offered depending on marshmallowOrLater.
                if (shouldShowRationale) {
                    finish();
                } else {
                    if (!ChatConfig.marshmallowOrLater) {
                        PermissionDialogs.requestPermissions(PhotoViewerActivity.this, deniedPermissions, null);
                    } else {
                        PermissionDialogs.showSettingsDialog(PhotoViewerActivity.this, true);
                    }
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling here means the load task's onPostExecute never touches this destroyed
        // activity.
        if (loadTask != null) {
            loadTask.cancel(false);
            loadTask = null;
        }
        try {
            // The downloader is shared beyond this activity, so its current download is stopped on
            // the way out.
            PhotoDownloader.getInstance().cancel();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Back returns the same deleteList result as the close button.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.putStringArrayListExtra("deleteList", deletedIds);
        setResult( 200, intent );
        super.onBackPressed();
    }

}
