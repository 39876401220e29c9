/*
 * Displays one photo page inside a PinchViewer that is the root of its inflated layout, configured
 * from arguments packed by newInstance. Loading starts either in onCreateView (album type 0,
 * non-preview) or in setMenuVisibility when the page becomes visible, and loadState 2 marks that a
 * load was already requested. Loaded results arrive through loadCallback and go to showBitmap,
 * which hops to the UI thread before touching the viewer. onDestroyView releases and nulls the
 * viewer, and every later step checks for that null so bitmaps arriving afterwards are recycled
 * unless the image cache holds them.
 */
package com.skplanet.ec2sdk.view.PhotoViewer;

import app.res.LayoutRes2;
import app.util.DimenUtils;
import app.util.TextHelper;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.skplanet.ec2sdk.activity.PhotoViewerActivity;
import com.skplanet.ec2sdk.view.gallery.cache.ImageCacheManager;

public class PhotoViewerFragment extends Fragment implements GestureDetector.OnGestureListener   {
	// Store instance variables
	private PinchViewer pinchViewer;
	/**
	 * Read from arguments in onCreateView; setMenuVisibility only starts a load for types 0, 3, 6
	 * and 7.
	 */
	int albumType = 0;
	/**
	 * -1 until a load is requested, then 2; setMenuVisibility checks it so a page that scrolls out
	 * and back is not loaded twice.
	 */
	int loadState = -1;

	/**
	 * Decode target size taken from the "width"/"height" arguments, 0 when they are absent.
	 */
	private int viewWidth;
	private int viewHeight;
	private GestureDetector gestureDetector;

	private boolean isPreview = false; // 미리보기로 원본등록 시
	private int mediaType = 1;
	// newInstance constructor for creating fragment with arguments
	public static PhotoViewerFragment newInstance(String rootPath, String fileName, String serverFileName, int albumType, String srcPath
													, boolean isPreview, int mediaType, int viewWidth, int viewHeight) {
		// Every value goes into the arguments bundle so it survives fragment recreation, and
		// onCreateView and setMenuVisibility read it back under these same keys.
		PhotoViewerFragment PhotoViewerFragment = new PhotoViewerFragment();
		Bundle args = new Bundle();
		args.putString("rootPath", rootPath);
		args.putString("fileName", fileName);
		args.putString("serverFileName", serverFileName);
        args.putInt("albumType", albumType);
        args.putString("srcPath", srcPath);
        args.putBoolean("isPreview", isPreview);
        args.putInt("mediaType", mediaType);
		args.putInt("width", viewWidth);
		args.putInt("height", viewHeight);
		PhotoViewerFragment.setArguments(args);
		return PhotoViewerFragment;
	}

	/**
	 * A null bitmap only swaps in the default image; otherwise the viewer gets it on the UI
	 * thread. getActivity() must be non-null when a viewer exists, since both branches post
	 * through it.
	 */
	private void showBitmap(String path, Bitmap bitmap, int loadState) {
		if (bitmap == null) {
			if(pinchViewer != null){
				getActivity().runOnUiThread(
						new Runnable() {
							@Override
							public void run() {
								try {
									pinchViewer.showDefaultImage();
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
				);
			}
			return;
		}

		if(pinchViewer != null) {
			// The tag carries loadState into the posted runnable, which parses it back from
			// toString().
			pinchViewer.setTag(loadState);
			getActivity().runOnUiThread(
					new Runnable() {
						@Override
						public void run() {
							// Checked again because onDestroyView may null the field between
							// posting and running.
							if (pinchViewer != null) {
								// Large bitmaps exceed the hardware texture limit, so fall back to a software layer
								if (bitmap.getWidth() > 2048 || bitmap.getHeight() > 2048) {
									DimenUtils.setLayerType(pinchViewer, 1);
								} else {
									DimenUtils.setLayerType(pinchViewer, 2);
								}

								int loadState = Integer.parseInt(pinchViewer.getTag().toString());
								// The progress indicator is hidden with true for any state other
								// than 2.
								pinchViewer.hideProgress(loadState != 2);
								pinchViewer.setBitmap(path, bitmap, loadState);
							} else {
								try {
									if (!TextUtils.isEmpty(path)) {
										// Bitmaps held by ImageCacheManager are left alone; only
										// uncached ones are recycled once no viewer can show them.
										if (!ImageCacheManager.getCache().isCached(path)) {
											bitmap.recycle();
										}
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
					}
			);
		} else {
			// With no viewer at all, an uncached bitmap is recycled right away instead of being
			// posted.
			if(!ImageCacheManager.getCache().isCached(path)){
				if(bitmap != null) {
					bitmap.recycle();
				}
			}
		}
	}


	/**
	 * Hands the file name and the stored view size to the viewer, which does the actual loading.
	 */
	public void loadImage(String serverFileName, String fileName, LoadCallback callback){

		pinchViewer.loadPhoto(fileName, viewWidth, viewHeight);

	}

	/**
	 * A non-null bitmap forces state 2; a null bitmap with a non-empty path is forwarded so
	 * showBitmap shows the default image. path2 must be non-null or toString() throws.
	 */
	LoadCallback loadCallback = new LoadCallback() {
		@Override
		public void onLoaded(final int loadState, Object bitmap, Object path2) {
			String path = path2.toString();

			if(bitmap != null) {
				PhotoViewerFragment.this.loadState = 2;
				showBitmap(path, (Bitmap)bitmap, 2);
			} else {
				if(!TextHelper.isEmpty(path) ){
					showBitmap(path, (Bitmap)bitmap, PhotoViewerFragment.this.loadState);
				}
			}
		}
	};


	@Override
	public void onActivityCreated(Bundle savedInstanceState){
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View rootview = inflater.inflate(LayoutRes2.pinch_viewer, container, false);
		// Get data from the bundle
		Bundle args = getArguments();
		args.getInt("position");
        albumType = args.getInt("albumType");
        isPreview = args.getBoolean("isPreview", false);
        mediaType = args.getInt("mediaType", 1);
		viewWidth = args.getInt("width", 0);
		viewHeight = args.getInt("height", 0);
		// The fragment is its own listener, so the gesture callbacks below receive the detected
		// gestures.
		gestureDetector = new GestureDetector(this);
		pinchViewer = (PinchViewer)rootview;
		// The host activity must be a PhotoViewerActivity or this cast throws ClassCastException.
		pinchViewer.init((PhotoViewerActivity)getActivity());
		final String filePath = args.getString("fileName");
		pinchViewer.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				final int action = event.getActionMasked();

				if(gestureDetector != null) {
					gestureDetector.onTouchEvent(event);
				}
				// Returning false leaves the event unconsumed, so the viewer's own touch handling
				// still runs after the detector sees it.
				return false;
			}
		});

		// Preview pages load nothing here; both visibility branches load album type 0 the same
		// way, and this path leaves loadState at -1.
		if(!isPreview){
			if (this.getUserVisibleHint()) {
				if (albumType == 0) {
					pinchViewer.loadPhoto(filePath, viewWidth, viewHeight);
				}
			} else {
				if (albumType == 0) {
					pinchViewer.loadPhoto(filePath, viewWidth, viewHeight);
				}
			}
		}

		return rootview;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return true;
	}

	@Override
	public void onShowPress(MotionEvent e) {
		int action = e.getAction();
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		return false;
	}

	@Override
	public void onDestroyView() {
		// Nulling the field makes any pending showBitmap runnable take its recycle branch.
		if(pinchViewer != null) {
			pinchViewer.release();
			pinchViewer = null;
		}
		super.onDestroyView();
	}

	@Override
	public void onStop(){
		super.onStop();
	}

	// Starts loading the image once the page becomes visible
	@Override
	public void setMenuVisibility(boolean menuVisible) {
	    Bundle args = getArguments();
        String serverFileName = args.getString("serverFileName");
        String imagePath = args.getString("fileName");

		// Only a visible page with an existing view loads. Example: first shown with loadState -1,
		// state becomes 2 and loadImage runs; shown again later, the 2 check skips it. Other album
		// types never load here.
		if (menuVisible) {
			if(pinchViewer != null) {
				switch (albumType){
					case 3:
					case 6:
					case 7:
						if (loadState != 2) {
							loadState = 2;
							loadImage(serverFileName, imagePath, loadCallback);
						}
						break;
					case 0:
							if (loadState != 2) {
								loadState = 2;
								loadImage(serverFileName, imagePath, loadCallback);
							}
						break;
				}
			}
		}

		// Kept in step with menu visibility because onCreateView reads getUserVisibleHint().
		this.setUserVisibleHint(menuVisible);
		super.setMenuVisibility(menuVisible);
	}
}
