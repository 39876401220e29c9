/*
 * Feeds CropFragment pages to a ViewPager, creating each fragment once per position and keeping it
 * in pageViews. Each fragment calls back into bindView, whose BitmapLoadTask decodes the image off
 * the UI thread, then fits, centres and rotates it into the page's ImageView and records scale,
 * bitmap and server path on the fragment. filePaths, serverPaths and sourcePaths are read by the
 * same position, so they must line up. loadPage separately decodes the source path into a small
 * thumbnail for OnBitmapReadyListener. pageCallback hears about every bind, successful or not,
 * while pagerCallbacks gets the one-shot onAllLoaded and errors.
 */
package com.skplanet.ec2sdk.view.imageedit;

import app.res.ChatConfig;
import app.res.ResourceIds;
import app.util.DimenUtils;
import app.util.PermissionDialogs;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.skplanet.ec2sdk.view.gallery.album.BitmapUtils;
import com.skplanet.ec2sdk.view.gallery.cache.ImageCacheManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 이미지 편집화면에서 슬라이드(Slide) 기능을 사용할때, 이미지 로딩 등의 기능을 위한  Adapter.
 */
public class PhotoPagerAdapter extends FragmentStatePagerAdapter implements CropFragment.ImageBinder  {
    private CropFragment.SaveCallback pageCallback;
    private ArrayList<String> filePaths;
    private ArrayList<String> serverPaths;
    private ArrayList<String> sourcePaths;
    /**
     * Fragments by position, reused by getItem and read by the load tasks; entries are never
     * removed here.
     */
    HashMap<Integer, CropFragment> pageViews;
    private Context context;
    /**
     * Thumbnail size in pixels used by loadPage, set from 52 dp and 53 dp in the constructor.
     */
    private int targetWidth;
    private int targetHeight;
    /**
     * Cached filePaths size, refreshed only by setFilePaths.
     */
    private int count;
    private OnBitmapReadyListener loadListener;
    /**
     * Weak references let the bitmaps be collected; each bind replaces the entry for its position.
     */
    private HashMap<Integer,WeakReference<Bitmap>> bitmapCache = new HashMap<Integer,WeakReference<Bitmap>>();
    private CropFragment.CropListener itemListener;
    private boolean zoomEnabled;
    private float initialScale;
    /**
     * One-shot flag: cleared after the first page that binds successfully fires onAllLoaded.
     */
    private boolean notifyReady;
    private PagerCallbacks pagerCallbacks;

    public interface PagerCallbacks {
        void onAllLoaded();
        void onBitmapLoaded(Bitmap bitmap, int position);
        void onError(String errMsg);
    }

    public interface OnBitmapReadyListener {
        void onBitmapReady(int position, Bitmap bitmap);
    }

    /**
     * filePaths must be non-null, as its size is read here, and context is needed for the dp
     * conversion.
     */
    public PhotoPagerAdapter(Context context, FragmentManager fm,
                             ArrayList<String> filePaths,
                             ArrayList<String> serverPaths,
                             ArrayList<String> sourcePaths,
                             boolean zoomEnabled, float initialScale,
                             boolean notifyReady,
                             CropFragment.SaveCallback pageCallback,
                             OnBitmapReadyListener loadListener,
                             CropFragment.CropListener itemListener,
                             PagerCallbacks pagerCallbacks
    ){
        super(fm);
        this.zoomEnabled = zoomEnabled;
        this.initialScale = initialScale;
        this.pageCallback = pageCallback;
        this.loadListener = loadListener;
        this.itemListener = itemListener;
        this.pagerCallbacks = pagerCallbacks;
        this.pageViews = new HashMap<Integer, CropFragment>();
        this.notifyReady = notifyReady;
        this.filePaths = filePaths;
        this.serverPaths = serverPaths;
        this.sourcePaths = sourcePaths;
        this.targetHeight = DimenUtils.dpToPx(context, 53);
        this.targetWidth = DimenUtils.dpToPx(context, 52);

        this.context = context;
        this.count = this.filePaths.size();
    }

    /**
     * Note the height-before-width order. The matrix scales each axis separately, e.g. a 1040x1060
     * bitmap to width 104, height 106 scales by 0.1 on both axes, giving about 104x106 pixels.
     */
    private Bitmap scaleBitmap(Bitmap origin, int newHeight, int newWidth) {
        int width = origin.getWidth();
        int height = origin.getHeight();
        Matrix matrix = new Matrix();
        matrix.postScale((float) newWidth / width, (float) newHeight / height);

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 8;
        options.inJustDecodeBounds = false;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;

        Bitmap resize = Bitmap.createBitmap(origin, 0, 0, width, height, matrix, true);
        int width1 = resize.getWidth();
        int height1 = resize.getHeight();
        return resize;
    }

    @Override
    public void bindView(View v, Bitmap bmp, int position) {
        try {
            RelativeLayout root = (RelativeLayout) v;
            ImageView imageView1 = (ImageView) root.getChildAt(0);
            BitmapLoadTask task = new BitmapLoadTask(imageView1, bmp, filePaths.get(position), serverPaths.get(position), position);
            task.execute();
        }catch(Exception e){
            PermissionDialogs.showToast(ChatConfig.getContext(), this.context.getString(ResourceIds.tp_adaptereditimage_load_fail));
        }
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager rebuild every page on notifyDataSetChanged.
        return POSITION_NONE;
    }
    @Override
    public int getCount() {
        // A null list yields zero pages.
        if(filePaths == null){
            return 0;
        }else {
            return this.count;

        }
    }

    public CropFragment getPageView(int i){
        return this.pageViews.get(i);
    }

    @Override
    public CropFragment getItem(int position) {
        //page 떠있으면 그대로 전달
        if(!pageViews.containsKey(position) || pageViews.get(position) == null) {
            CropFragment myFragment = CropFragment.newInstance(position,
                    filePaths.get(position),
                    serverPaths.get(position),
                    sourcePaths.get(position),
                    this.zoomEnabled,
                    this.initialScale,
                    this.notifyReady);
            myFragment.setBinder(this);
            myFragment.setCallback(pageCallback);
            myFragment.setListener(itemListener);
            this.pageViews.put(position, myFragment);
            return myFragment;
        }

        return pageViews.get(position);
    }

    public void onPageChanged(int i){
    }

    public void loadPage(int position){
        // Thumbnails come from sourcePaths, not from the filePaths that bindView decodes.
        PageLoadTask task = new PageLoadTask(position, sourcePaths.get(position), serverPaths.get(position));
        task.execute();
    }

    public void setFilePaths(ArrayList<String> filePaths) {
        // The pager is refreshed only when the size changes; a same-size list swaps contents
        // without redrawing existing pages.
        boolean needNotify = filePaths.size() !=this.filePaths.size();
        this.filePaths = filePaths;
        this.count = this.filePaths.size();
        if(needNotify){
            this.notifyDataSetChanged();
        }
    }

    public void setServerPaths(ArrayList<String> serverPaths) {
        this.serverPaths = serverPaths;
    }

    /**
     * Decodes a page's source file off the UI thread and delivers a thumbnail; null, empty and
     * content: paths are skipped, so nothing is delivered for them or when decoding fails.
     */
    class PageLoadTask extends AsyncTask<Void, Void, Integer> {

        private int pageIndex;
        private String path;
        private Bitmap bitmap;

        public PageLoadTask(int pageIndex, String path, String serverPath) {
            this.pageIndex = pageIndex;
            this.path = path;
        }

        @Override
        protected Integer doInBackground(Void... params) {
            if (path != null && !path.equals("") && !path.startsWith("content:")) {
                bitmap = BitmapUtils.decodeFileSafe(path);

            }

            return null;
        }

        @Override
        protected void onPostExecute(Integer ret){
            try {
                if (bitmap != null) {
                    // Scaling runs on the UI thread, and any exception, including a null listener,
                    // is only printed.
                    loadListener.onBitmapReady(pageIndex, scaleBitmap(bitmap, targetHeight, targetWidth));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }
    private class BitmapLoadTask extends AsyncTask<Void, Void, Bitmap>{

        private Bitmap bitmap;
        private ImageView imageView = null;
        private String path = null;
        private String serverPath = null;
        private int position = -1;
        private int pageIndex = -1;
        private PagerCallbacks callback;
        private String errorMessage;

        public BitmapLoadTask(ImageView imageView, Bitmap bitmap, String path, String serverPath, int position){
            this.imageView = imageView;
            this.path = path;
            this.position = position;
            this.serverPath = serverPath;
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            // Plain file paths are decoded with orientation applied; empty or content: paths reuse
            // the bitmap the page fragment already holds. On OutOfMemoryError the image cache is
            // cleared and a GC requested before the error text is set.
            if(path != null && !path.equals("") && !path.startsWith("content:")){
                if(path != null) {
                    try {
                        bitmap = BitmapUtils.decodeOriented(path, context);
                    } catch (Exception e) {
                        e.printStackTrace();
                        errorMessage = context.getString(ResourceIds.tp_adaptereditimage_load_fail);
                    } catch (OutOfMemoryError e){
                        ImageCacheManager.clearCache();
                        System.gc();
                        e.printStackTrace();
                        errorMessage = context.getString(ResourceIds.tp_out_of_memory);
                    }
                }
            }else{
                bitmap = getPageView(position).getBitmap();

            }

            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap ret){
            try {
                if (bitmap != null) {
                    if (imageView == null) {
                        try {
                            Bitmap copy = bitmap.copy(Bitmap.Config.ARGB_8888, true);
                            callback.onBitmapLoaded(copy, pageIndex);
                        } catch (OutOfMemoryError e){
                            ImageCacheManager.clearCache();
                            System.gc();
                            errorMessage = context.getString(ResourceIds.tp_out_of_memory);
                            callback.onError(errorMessage);
                            e.printStackTrace();
                        }
                        return;
                    } else {
                        // The bitmap is shown first; the matrix below then fits and positions it.
                        bitmapCache.remove(position);
                        bitmapCache.put(position, new WeakReference<Bitmap>(bitmap));
                        imageView.setImageBitmap(bitmap);
                        Matrix matrix = new Matrix();
                        RelativeLayout layout = (RelativeLayout) imageView.getParent();
                        int bitmapWidth = bitmap.getWidth();
                        int bitmapHeight = bitmap.getHeight();
                        int viewWidth = imageView.getWidth();
                        int viewHeight = imageView.getHeight();
                        RectF viewRect = new RectF(0, 0, viewWidth, viewHeight);
                        // Swap the bitmap bounds when the page is rotated by a quarter turn
                        matrix.setRectToRect(getPageView(position).getTransform().getRotation() != 90
                                        && getPageView(position).getTransform().getRotation() != 270
                                        ? new RectF(0, 0, bitmapWidth, bitmapHeight)
                                        : new RectF(0, 0, bitmapHeight, bitmapWidth),
                                viewRect, Matrix.ScaleToFit.START);
                        // Scale is read before translation and rotation, so values[0] and
                        // values[4] are the pure x and y scale factors.
                        float[] values = new float[9];
                        matrix.getValues(values);
                        // Centres the image: for the example, x = 500 - 4000*0.25/2 = 0 and y =
                        // 500 - 3000*0.25/2 = 125.
                        matrix.postTranslate(imageView.getWidth() / 2 - (bitmap.getWidth() * values[0] / 2),
                                imageView.getHeight() / 2 - (bitmap.getHeight() * values[4] / 2));

                        float rotate = getPageView(position).getTransform().getRotation();
                        // Rotation pivots on the view centre, so the centred image stays centred.
                        matrix.postRotate(rotate,
                                imageView.getWidth() / 2,
                                imageView.getHeight() / 2);
                        imageView.setImageMatrix(matrix);
                        // The page fragment keeps the fit scale, bitmap and server path for its
                        // own use.
                        pageViews.get(position).setScale(values[0], values[4]);
                        pageViews.get(position).setBitmap(bitmap);
                        pageViews.get(position).setFilePath(serverPath);
                        // Only the first page to bind successfully triggers onAllLoaded.
                        if (notifyReady) {
                            if (pagerCallbacks != null) {
                                pagerCallbacks.onAllLoaded();
                            }
                            notifyReady = false;
                        }
                    }
                }else{
                    if(!TextUtils.isEmpty(errorMessage)){
                    }
                    // Runs for every null result; pagerCallbacks must be non-null here, otherwise
                    // the exception is only printed.
                    pagerCallbacks.onError(errorMessage);
                }
            }catch (Exception e){
                e.printStackTrace();
            }

            // Called outside the try, after success or failure, so pageCallback gets every
            // position, with a null bitmap when loading failed.
            pageCallback.onPageLoadFinished(position, bitmap);

        }

    }
}
