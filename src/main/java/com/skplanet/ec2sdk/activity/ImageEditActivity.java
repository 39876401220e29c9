/*
 * Collects images for cropping and returns the resulting file paths to the calling activity. After
 * storage permission is granted, initComponents reads the extras and, for request code 200 or 201,
 * starts a gallery pick or camera capture whose result onActivityResult turns into an ImageItem.
 * LoadImagesTask then decodes each item off the UI thread, writes it to a cached copy and a crop
 * output path, and fills the index-aligned lists imageNames, filePaths, savedPaths and tempPaths.
 * Those lists feed a PhotoPagerAdapter of CropFragment pages in the ViewPager, with this activity
 * as the adapter's and fragments' callbacks. The confirm button either saves at once or applies
 * the current crop first, and saveSelectedImages builds the result intent from the lists;
 * editMode, forcedCrop and needsConfirm decide how back, home and confirm behave.
 */
package com.skplanet.ec2sdk.activity;

import app.res.ChatConfig;
import app.res.LayoutRes2;
import app.res.ResourceIds;
import app.res.ViewIds;
import app.permission.PermissionCallback;
import app.permission.PermissionHelper;
import app.util.DimenUtils;
import app.util.ImageUtil;
import app.util.PermissionDialogs;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.skplanet.ec2sdk.view.PhotoViewer.ElapsedClock;
import com.skplanet.ec2sdk.view.PhotoViewer.LoadCallback;
import com.skplanet.ec2sdk.view.gallery.cache.ImageCacheManager;
import com.skplanet.ec2sdk.view.gallery.cache.ImageInfo;
import com.skplanet.ec2sdk.view.gallery.album.AlbumManager;
import com.skplanet.ec2sdk.view.gallery.album.BitmapUtils;
import com.skplanet.ec2sdk.view.gallery.album.MediaItem;
import com.skplanet.ec2sdk.view.imageedit.CropFragment;
import com.skplanet.ec2sdk.view.imageedit.PagerHelper;
import com.skplanet.ec2sdk.view.imageedit.PhotoPagerAdapter;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class ImageEditActivity extends FragmentActivity implements View.OnClickListener, View.OnTouchListener, CropFragment.SaveCallback, PhotoPagerAdapter.OnBitmapReadyListener, PhotoPagerAdapter.PagerCallbacks, CropFragment.CropListener {
	private Button reselectButton, confirmButton;
	/**
	 * Parallel arrays from the "paths", "servername" and "originalname" extras, read together by
	 * index in buildImageItems; after a pick or capture, paths and originalNames are replaced by
	 * one-element arrays.
	 */
	private String[] serverNames, originalNames, paths;
	
	private ViewPager viewPager;
	private PhotoPagerAdapter adapter;
	private PagerHelper progressHelper;
	
	private String imageFileName;
	private Uri sourceUri;   
	
	/**
	 * Value of the "from" extra; onActivityResult compares it with "install" to choose how the
	 * temporary server name is formed.
	 */
	private String fromSource; 
	/**
	 * Filled by LoadImagesTask with one entry per decoded image, so the same index refers to the
	 * same page in all three lists; onSaved overwrites the current page's entry.
	 */
	private ArrayList<String> filePaths, imageNames, savedPaths;
	
	/**
	 * With needsConfirm, back and home open dialog 101 instead of closing, and onError only
	 * removes the progress dialog. With forcedCrop, confirm always goes through applyCrop, and
	 * leaving edit mode cancels the activity.
	 */
	private boolean needsConfirm, forcedCrop; 
	/**
	 * requestCode comes from "passReqCode": 200 starts the gallery, 201 the camera, and -1 marks
	 * an item built from their result. destroyStage becomes 1 in onDestroy so a late
	 * LoadImagesTask does not build the adapter.
	 */
	private int requestCode, destroyStage = 0;
	/**
	 * Read from the "ratio" extra (default 1.0) only when useCustomRatio is set, then passed to
	 * the adapter.
	 */
	float ratio;
	boolean useCustomRatio = false;
	/**
	 * Once set in onDestroy, getCurrentEditor returns null, so callers that check for a null
	 * editor stop touching pages.
	 */
	boolean isDestroyed = false;
	private View selectedView;
	
	/**
	 * Items waiting to be decoded by LoadImagesTask, built from the extras or from a gallery or
	 * camera result.
	 */
	private ArrayList<ImageItem> imageItems;
	
	private Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			if(msg.obj instanceof ImageEditActivity) {
				ImageEditActivity activity = (ImageEditActivity) msg.obj;
			}
		}; 
	};
	
	/**
	 * Weak references keyed by page index, so this map does not keep page bitmaps from being
	 * collected.
	 */
	private HashMap<Integer, WeakReference<Bitmap>> bitmapCache = new HashMap<Integer, WeakReference<Bitmap>>();
	/**
	 * Page index to a code that getImagePathAt maps to a path: 1 is the crop temp path and 2 is a
	 * copy path; an empty map or a missing key falls back to the crop temp path.
	 */
	private HashMap<Integer, Integer> cacheIndexMap = new HashMap<Integer, Integer>();
	
	/**
	 * Server names of the loaded images in page order, sent back as "fileNames"; onActivityResult
	 * clears it before adding the new pick's name.
	 */
	ArrayList<String> tempPaths = new ArrayList<String>();
	
	// editMode is 1 while the crop editor is active
	private int editMode = 0, menuFlags = 0x101c;
	
	private PermissionHelper permissionHelper;
	
	/**
	 * Held while the camera output file name is set and the capture intent is sent, and again
	 * while onActivityResult reads that file.
	 */
	private final Lock fileLock = new ReentrantLock();
	
	/**
	 * Resolves imageFileName, set in readIntentExtras for request 201, inside the public Pictures
	 * directory; the camera writes there and onActivityResult reads the same path back.
	 */
	private File getPictureFile() {
		File pFile = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		return new File(pFile, imageFileName);
	}
	
	/**
	 * Clears the shared image cache and creates empty lists. This runs from initComponents, before
	 * any gallery or camera result can arrive and add an item, so onActivityResult and
	 * LoadImagesTask find the lists in place.
	 */
	private void initManager() {
		progressHelper = new PagerHelper(this);

		// Creates the cache if none exists, so the clear on the next line has an instance to act
		// on.
		if(ImageCacheManager.getCache() == null)
			ImageCacheManager.initialize();
		ImageCacheManager.getCache().clear();
		imageItems 		= new ArrayList<ImageItem>();
		savedPaths 		= new ArrayList<String>(); 
		
		filePaths 		= new ArrayList<String>();
		imageNames 		= new ArrayList<String>();
	} 

	/**
	 * Runs once storage access is granted, either by the system or by the pre-Marshmallow dialog.
	 * It locks portrait, builds the screen and sets RESULT_OK as the default result.
	 */
	private void onPermissionGranted() {
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		       
		initComponents();
		setResult(RESULT_OK);
	}
	
	/**
	 * Both buttons route to onClick, which tells them apart by view id.
	 */
	private void setListeners() {
		
		confirmButton.setOnClickListener(this);
		reselectButton.setOnClickListener(this); 
 
		if(ChatConfig.honeycombOrLater) {
			 
		} else {
			
		}
	}
	 
	private void initViews() {
		setTitle(getString(ResourceIds.tp_edit_picture_title));
		
		confirmButton = (Button) findViewById(ViewIds.confirm);
		reselectButton = (Button) findViewById(ViewIds.reselect);
		
		viewPager = (ViewPager) findViewById(ViewIds.pager);
		// Each page change waits 500 ms before it shows progress dialog 100 and loads the page the
		// listener reported.
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() { 
			@Override
			public void onPageSelected(final int position) {
				
				// The selected page is loaded 500 ms later, behind progress dialog 100. That
				// dialog is removed in onPageLoadFinished or on load failure.
				Handler delayHanlder = new Handler();
				
				// load the selected page a little later
				delayHanlder.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						showDialog(100);
						adapter.getPageView(viewPager.getCurrentItem());
						
						adapter.onPageChanged(position);
						adapter.loadPage(position);
					}
				}, 500);			
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

			@Override
			public void onPageScrollStateChanged(int state) {}
		}); 
		// Keeps one page on each side of the current page alive, so neighbouring CropFragments are
		// not destroyed while the user swipes.
		viewPager.setOffscreenPageLimit(1); 
	}

	/**
	 * readIntentExtras runs first and may start the gallery or camera; the rest of the setup
	 * finishes before their result returns to onActivityResult.
	 */
	private void initComponents() {
		readIntentExtras();
		initManager();
		initViews();
		setListeners();
	}
  
	/**
	 * Reads the caller's extras. For request code 200 or 201 it also starts the picker or camera;
	 * for other codes no activity is started here.
	 */
	private void readIntentExtras() {
		Intent intent = getIntent();
		fromSource = intent.getStringExtra("from");
 
		paths = intent.getStringArrayExtra("paths");
		serverNames = intent.getStringArrayExtra("servername");
		originalNames = intent.getStringArrayExtra("originalname");
		
		forcedCrop = intent.getBooleanExtra("forcedCrop", false);
		
		// The flag is read under the key "uewRatio"; without it, ratio stays 0 and the adapter
		// receives useCustomRatio false.
		useCustomRatio = intent.getBooleanExtra("uewRatio", false);
		if(useCustomRatio)
			ratio = intent.getFloatExtra("ratio", 1.0f);
		
		requestCode = intent.getIntExtra("passReqCode", 0); 
		  
		switch(requestCode) {
		case 200:
			Intent dIntent = new Intent(getApplicationContext(), com.skplanet.ec2sdk.activity.GalleryActivity.class);
			dIntent.putExtra("mode", GalleryActivity.MODE_SINGLE);
			startActivityForResult(dIntent, 200); 			
			
			break;
		case 201:
			fileLock.tryLock();
			// Output name is ChatConfig.getIdentifier() plus ".jpg"; getPictureFile places it
			// under Pictures.
			this.imageFileName = ChatConfig.getIdentifier() + ".jpg";
			
			try {
				Intent cameraIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
				// The camera app writes the photo through the app's FileProvider; a file:// URI
				// handed to another app is refused from Android 7.
				cameraIntent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", getPictureFile())); 
				// Lets the camera app write to the content URI created just above.
				cameraIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
				
				startActivityForResult(cameraIntent, 201);
			} finally {
				fileLock.unlock();
			}
			break;
		}
	}
	
	/**
	 * Only the confirm button reaches here, because onClick finishes on reselect first.
	 */
	private void onConfirmClicked(View v) {
		if(v.getId() == ViewIds.confirm) {
			// Outside edit mode and without forcedCrop, the images are saved as they are.
			// Otherwise the crop is applied first, and the save then starts from the callback only
			// when forcedCrop is set.
			if(editMode != 1 && !forcedCrop) {
				try {
					saveSelectedImages();
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				final CropFragment editor = getCurrentEditor();
				
				// Edit mode is cleared and the selection dropped before the crop runs, so back and
				// home no longer treat the page as being edited.
				setEditMode(0);
				if(selectedView != null) selectedView.setSelected(false);
				
				editor.applyCrop(this, new LoadCallback() {
					
					@Override
					public void onLoaded(int index, Object oldBitmap, Object newBitmap) {
						if(forcedCrop){
							try {
								saveSelectedImages();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}, forcedCrop);
			}
		}
	}
 
	/**
	 * Builds the result on a separate thread: the caller's extras plus "send" true, "filePaths",
	 * "fileNames" from tempPaths and "ofn" from imageNames. When imageNames is empty, no result is
	 * set here and the activity stays open.
	 */
	private void saveSelectedImages() {
		dismissProgressHelper();
		
		Thread imageSaveThread = new Thread(new Runnable() {
			@Override
			public void run() {
				for(String imageName : imageNames) {
					Bundle args = getIntent().getExtras();
					args.putBoolean("send", true);

					final Intent data = new Intent(); 
					data.putExtras(args);
					
					final CropFragment editor = getCurrentEditor();
					// With no current page (no adapter, or after onDestroy), the thread ends
					// without setting a result.
					if(editor == null) return;
					
					String[] fileNames = tempPaths.toArray(new String[tempPaths.size()]);
					String[] originalNames = imageNames.toArray(new String[imageNames.size()]);

					ArrayList<String> sFilePaths = new ArrayList<String>();
					
					for(int i=0; i<filePaths.size(); i++) {
						sFilePaths.add(filePaths.get(i));

						// Only the page on screen is written through saveCrop, and only without
						// forcedCrop, because a forced crop was already applied by applyCrop; a
						// failed write cancels and closes.
						if(!forcedCrop && i == viewPager.getCurrentItem() && getCurrentEditor() != null && !editor.saveCrop(filePaths.get(i))) {
							setResult(RESULT_CANCELED);
							finish();
							return;
						}
					}
					
					data.putExtra("filePaths", sFilePaths.toArray(new String[sFilePaths.size()]));
					data.putExtra("fileNames", fileNames);
					data.putExtra("ofn", originalNames);

					setResult(RESULT_OK, data);
					
					Message msg = Message.obtain();
					msg.obj = ImageEditActivity.this;
					ImageEditActivity.this.handler.sendMessage(msg);
					finish();
				}
			}
		}, "samplingCapturedImage");
		imageSaveThread.start();
	}
	
	/**
	 * Turns the extras into items by index. For example, fileName "a.jpg" gives cachedPath
	 * getCopyPath()+"a.jpg" and outputPath getCropTempPath()+"a.jpg". The first outputPath
	 * assignment only serves to fill cachedPath before it is replaced; serverNames and
	 * originalNames must be at least as long as paths.
	 */
	private void buildImageItems() {
		for(int i = 0; i < paths.length; i++) {
			ImageItem item = new ImageItem();
			item.sourcePath = paths[i];
			item.fileName = originalNames[i] != null ? originalNames[i] : ImageUtil.getPhotoTempPath();
			item.outputPath = ImageUtil.getCopyPath() + item.fileName;
			item.cachedPath = item.outputPath;
			item.outputPath = ImageUtil.getCropTempPath() + item.fileName;
			item.serverName = serverNames[i] != null ? serverNames[i] : ImageUtil.getPhotoTempPath(); 
			item.sourceType = 1;

			imageItems.add(item);
		} 
	}
	
	/**
	 * 200 and 201 return without loading; a picked or captured image has set -1 before this call.
	 * Any other code builds items from the "paths" extras before loading.
	 */
	private void startImageLoading() {
		if(this.requestCode == 201 || this.requestCode == 200)
			return;
		else if(this.requestCode == -1)
			this.requestCode = 0;
		else 
			buildImageItems();
		
		new LoadImagesTask().execute();
	} 
	
	/**
	 * Invalidating makes the framework rebuild the options menu after the flags change.
	 */
	private void updateMenuState(int flags) {
		this.menuFlags = flags;
		ActivityCompat.invalidateOptionsMenu(this);
	}
	
	private void setEditMode(int mode) {
		this.editMode = mode;
	}
	
	/**
	 * Null until LoadImagesTask has created the adapter, and after onDestroy.
	 */
	public CropFragment getCurrentEditor() {
		return adapter != null && viewPager != null && !isDestroyed ? adapter.getPageView(viewPager.getCurrentItem()) : null;
	}
 
	/**
	 * pageIndex only selects the cacheIndexMap entry; the file name always comes from the page on
	 * screen. Code 2 picks the Copy2 path when copy is true and the Copy3 path otherwise, and a
	 * code other than 1 or 2 returns an empty string.
	 */
	public String getImagePathAt(int pageIndex, boolean copy) {
		String retPath = "";
		if(cacheIndexMap.size() < 1 || cacheIndexMap.get(pageIndex) == null)
			retPath = ImageUtil.getCropTempPath() + imageNames.get(viewPager.getCurrentItem());
		else {
			int idx = cacheIndexMap.get(pageIndex);
			
			switch(idx) {
			case 1:
				retPath = ImageUtil.getCropTempPath() + imageNames.get(viewPager.getCurrentItem());
				break;
			case 2:
				retPath = copy ? ImageUtil.getCopy2Path() + imageNames.get(viewPager.getCurrentItem()) : ImageUtil.getCopy3Path() + imageNames.get(viewPager.getCurrentItem());
				break;
			}
		}
		return retPath;
	}
	
	/**
	 * Does nothing before initManager has created the helper, so finish can call it at any time.
	 */
	public void dismissProgressHelper() {
		if(progressHelper != null) progressHelper.onPageSelected(9);
	}
	
	/**
	 * Safe to call repeatedly: a second call returns at once. Otherwise it reloads the current
	 * page from getImagePathAt with copy true and switches the menu flags to 4572.
	 */
	public void enterEditMode() {
		if(editMode == 1) 
			return;
	  
		this.editMode = 1;
		
		CropFragment editor = getCurrentEditor();
		
		if(editor != null)
			editor.reloadImage(this, getImagePathAt(viewPager.getCurrentItem(), true), null);
		
		updateMenuState(4572);
	} 
	
	void requestStoragePermissions(PermissionCallback callback) {
		
		// From API 29 only read access is requested; earlier versions also ask for write access to
		// external storage.
		String[] permissions = Build.VERSION.SDK_INT >= 29
				? new String[] { Manifest.permission.READ_EXTERNAL_STORAGE }
                : new String[] { Manifest.permission.READ_EXTERNAL_STORAGE, 
                		Manifest.permission.WRITE_EXTERNAL_STORAGE };
		
		// Kept in a field because onRequestPermissionsResult forwards the system's answer to this
		// same helper.
		permissionHelper = PermissionHelper.with(this);
		permissionHelper.requestPermissions(permissions, callback);
	}
	
	@Override
	public void onBitmapReady(int index, Bitmap bitmap) { 
		// The old entry is removed and replaced, so each page keeps only a weak reference to its
		// latest bitmap.
		bitmapCache.remove(index);
		WeakReference<Bitmap> reference = new WeakReference<Bitmap>(bitmap);
		bitmapCache.put(index, reference);
		
		Handler handler = new Handler(); 
		handler.post(new Runnable() {
			@Override
			public void run() {
			}
		});
	}
	 
	@Override
	public void finish() {
		// Progress is dismissed before every finish, including the ones called from callbacks and
		// the save thread.
		dismissProgressHelper();
		super.finish();
	}  
	
	/**
	 * After a crop is saved, the current page's path and name are replaced and pushed back to the
	 * adapter, so a later save returns the cropped file.
	 */
	@Override
	public void onSaved(String path, String originalName) {
		int current = viewPager.getCurrentItem();
		this.filePaths.set(current, path);
		this.imageNames.set(current, originalName);
		
		adapter.setFilePaths(filePaths);
		adapter.setServerPaths(imageNames);
	}
	
	/**
	 * Dialog 100 is the progress shown while pages load; onPageLoadFinished and load failures remove it.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		if(id == 100) {
			ProgressDialog dialog = new ProgressDialog(this);
			// Not cancelable, so the user cannot dismiss it while pages are still loading.
			dialog.setTitle(ResourceIds.tp_edit_picture_title);
			dialog.setCancelable(false);
			return dialog;
		}
		return super.onCreateDialog(id);
	}

	@Override
	public void onPageLoadFinished(int index, Bitmap bitmap) {
		removeDialog(100);
	}    		   
 
	/**
	 * Decodes each item in the background and writes the bitmap to both cachedPath and outputPath.
	 * An item that fails to decode is skipped, while an OutOfMemoryError clears the cache and
	 * aborts the whole load with false.
	 */
	class LoadImagesTask extends AsyncTask<Void, Void, Boolean> {
		 
		@Override
		protected Boolean doInBackground(Void... params) {
			 
			int count = 0;
			Bitmap bitmap = null; 
			for(int i = 0; i < imageItems.size(); i++) {
				ImageItem imageItem = imageItems.get(i);
				
				// Decodes from sourceUri when the item has no source path or has sourceType 4, and
				// from the file path otherwise.
				if(sourceUri != null && (TextUtils.isEmpty(imageItem.sourcePath) || imageItem.sourceType == 4)) {
					try {
						 bitmap = BitmapUtils.decodeOriented(sourceUri, ImageEditActivity.this);
					} catch (Exception e) {
						e.printStackTrace();
						continue;
					} catch(OutOfMemoryError e) {
						e.printStackTrace();
						ImageCacheManager.clearCache();
						System.gc();
						return false;
					}
					// A URI-sourced item gets its cached copy under the copy directory, named
					// after its file name.
					imageItem.cachedPath = ImageUtil.getCopyPath() + imageItem.fileName;	
					
					BitmapUtils.saveBitmap(bitmap, imageItem.cachedPath);
					BitmapUtils.saveBitmap(bitmap, imageItem.outputPath);
				} else {   		 
					try {
						bitmap = BitmapUtils.decodeOriented(imageItem.sourcePath, ImageEditActivity.this);
					} catch (Exception e) {
						e.getMessage();
						e.printStackTrace();
						continue;
					} catch(OutOfMemoryError e) {
						e.printStackTrace();
						ImageCacheManager.clearCache();
						System.gc();
						return false;
					}
					
					BitmapUtils.saveBitmap(bitmap, imageItem.cachedPath);
					BitmapUtils.saveBitmap(bitmap, imageItem.outputPath);
				}
				// Entries are appended only after a successful decode and save, so the four lists
				// keep one aligned entry per page and a skipped item leaves none.
				imageNames.add(imageItem.fileName);
				
				filePaths.add(imageItem.outputPath);
				savedPaths.add(imageItem.cachedPath);
				tempPaths.add(imageItem.serverName); 
				 
				count++;
			}    
			
			// With nothing decoded, onPostExecute cancels and closes the activity.
			if(count < 1)
				return false;
			
			if(useCustomRatio)   		
				ratio = getIntent().getFloatExtra("ratio", 1.0f);

			return true;
		}
		 
		@Override
		protected void onPostExecute(Boolean result) {
			if(!result) { 
				setResult(RESULT_CANCELED);
				finish();
			} else { 
				if(destroyStage == 1) 
					return;
				adapter = new PhotoPagerAdapter(ImageEditActivity.this, getSupportFragmentManager(), filePaths, imageNames, savedPaths, useCustomRatio, ratio, forcedCrop, ImageEditActivity.this, ImageEditActivity.this, ImageEditActivity.this, ImageEditActivity.this);
				
				// With forcedCrop, the first page is not loaded here before the adapter is
				// attached.
				if(!forcedCrop)
					adapter.loadPage(0);
				try {
					viewPager.setAdapter(adapter);
				} catch (IllegalStateException e) {
					e.printStackTrace();
					
					removeDialog(100);
					setResult(RESULT_CANCELED);
					finish();
				}
				
			}
			super.onPostExecute(result);
		}
		
		@Override
		protected void onPreExecute() {
			// Shown on the UI thread before decoding starts; onPageLoadFinished or onError removes
			// it.
			showDialog(100);
			super.onPreExecute();
		}
	}
	
    @Override  
	public void onBackPressed() {
		// In edit mode, back leaves edit mode: with forcedCrop it cancels the activity, without a
		// page it cancels too, and otherwise it hides the crop overlay and restores menu flags
		// 4124.
		if(editMode == 1) {
			
			if(forcedCrop) {
				setResult(RESULT_CANCELED);
				finish();
				return;
			}
			
			editMode = 0;

			CropFragment editor = getCurrentEditor();
			
			if(editor == null) {
				setResult(RESULT_CANCELED);
				finish();
				return;
			} else {
				editor.hideOverlay();
			}
			
			updateMenuState(4124);
			if(selectedView != null) selectedView.setSelected(false);
		} else if(needsConfirm) {
			showDialog(101);
		} else {  
			CropFragment editor = getCurrentEditor();
			if(editor != null)
				editor.disableCrop();
			
			setResult(RESULT_CANCELED);
			super.onBackPressed();
		}
	}
  
	@Override
	public void onClick(View v) {
		// Reselect finishes with whatever result was set last, which after startup or a pick is
		// RESULT_OK without data.
		if(v.getId() == ViewIds.reselect)
			finish();
		else 
			try {
				onConfirmClicked(v);
			} catch (Exception e) {
				e.printStackTrace();
			}
	}
	 
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	} 
	 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Only the layout is set here; everything else waits until the permission callback grants
		// access.
		super.onCreate(savedInstanceState); 
		setContentView(LayoutRes2.activity_image_edit);

		requestStoragePermissions(new PermissionCallback() {
			
			@Override
			public void onPermissionsGranted(@NonNull String[] permissions) {
				onPermissionGranted();
			}
			
			@Override
			public void onPermissionsDenied(@NonNull String[] permissions, boolean shouldShowRationale) {
				// shouldShowRationale cancels at once. Before Marshmallow the app's own dialog asks again.
				// Otherwise the user is sent to the settings dialog.
				if(shouldShowRationale) {
					setResult(RESULT_CANCELED);
					finish();
				} else if(!ChatConfig.marshmallowOrLater) {
					PermissionDialogs.requestPermissions(ImageEditActivity.this, permissions, new PermissionDialogs.PermissionCallback() {
						
						@Override
						public void onConfirm() {
							onPermissionGranted();
						} 
						
						@Override 
						public void onCancel() {
							setResult(RESULT_CANCELED);
							finish();
						}
					});
				} else {
					// The activity stays open while the settings dialog is shown.
					PermissionDialogs.showSettingsDialog(ImageEditActivity.this, true);
				} 
			}
		}); 
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Both flags stop later work: destroyStage stops LoadImagesTask from building the adapter,
		// and isDestroyed makes getCurrentEditor return null.
		destroyStage = 1;
		
		isDestroyed = true;
		
		DimenUtils.release(findViewById(ViewIds.image_cut_layout));
		
		// Recycles each page's bitmaps, skipping any already recycled. When a preview exists, both
		// bitmaps are recycled while holding the preview's monitor.
		if(adapter != null) {
			for(int i=0; i<adapter.getCount(); i++) {
				CropFragment editor = adapter.getItem(i);
				if(editor == null) continue;
				Bitmap bitmap = editor.getBitmap();
				Bitmap previewBitmap = editor.getPreviewBitmap();
				
				if(previewBitmap != null) {
					synchronized(previewBitmap) {
						if(bitmap != null && !bitmap.isRecycled())
							bitmap.recycle();
						if(previewBitmap != null && !previewBitmap.isRecycled())
							previewBitmap.recycle();
					}
				} else {
					try {
						if(bitmap != null && !bitmap.isRecycled())
							bitmap.recycle();
					} catch(Exception e) {
					} catch(Error ae) {
					}
				}
			}
		}
 
		System.gc();   
	}   
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning false leaves the touch to the view's own handling.
		return false;
	}

	@Override
	public void onError(String message) {
		// Without needsConfirm, a load or crop error shows the message, if any, and cancels. With
		// it, only the progress dialog is removed and the user stays on the screen.
		if(!needsConfirm) {
			if(!TextUtils.isEmpty(message))
				Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		removeDialog(100);
	}

	@Override
	public void onAllLoaded() {
		// When the adapter reports that all pages have loaded, the crop editor opens on the
		// current page.
		enterEditMode();
	}

	@Override
	public void onBitmapLoaded(Bitmap bitmap, int index) {}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		CropFragment editor = getCurrentEditor();
		// Before the adapter exists, every menu item is consumed without action.
		if(editor == null) return true;
		 
		switch(item.getItemId()) {
		case android.R.id.home:
			// Home outside edit mode asks for confirmation when needsConfirm is set, and otherwise
			// cancels.
			if(editMode != 1) {
				if(needsConfirm) {
					showDialog(101);
					return true;
				} else {
					setResult(RESULT_CANCELED);
					finish();
					return true;
				}
			}
			
			// Home in edit mode leaves edit mode; with forcedCrop this cancels, and otherwise it
			// hides the overlay and then falls through to the default handling.
			setEditMode(0);
			
			if(forcedCrop) {
				setResult(RESULT_CANCELED);
				finish();
				return true;
			}
			
			editor.hideOverlay();
			updateMenuState(4124);
			
			if(selectedView != null) selectedView.setSelected(false);
			break;
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu_) {
		return super.onPrepareOptionsMenu(menu_);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		// permissionHelper is created in onCreate before the request, so it exists when the answer
		// arrives.
		permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Either branch below fills item. Every other request code leaves it null, and loading
		// still starts at the end.
		ImageInfo info = new ImageInfo();
		MediaItem item = null;
 
		switch (requestCode) { 
		case 200: try {
			switch(resultCode) {
			// Request 200 reports success with its own result code 200, not RESULT_OK.
			case 200:
				// Gallery result 200 takes the first checked album item. 400 (back) and any other
				// result, such as a cancel, close the activity.
				item = AlbumManager.getCheckedItems().get(0);
				break;
			case 400:
			default:
				finish();
				return;
			}
			setResult(RESULT_OK);
		} catch (Exception e) {
			e.printStackTrace();
			finish();
			return;
		}
			break;
		case 201:
			// A cancelled capture closes the activity, as a cancelled pick does; the file may
			// still hold an earlier photo.
			if (resultCode != RESULT_OK) {
				finish();
				return;
			}
			try {
				fileLock.tryLock();
				getPictureFile();

				// Reads the captured file's date and orientation into info, which feeds the
				// MediaItem below.
				BitmapUtils.readFileInfo(this, Uri.fromFile(getPictureFile()), info); 
				info.title = imageFileName;
				// The captured file goes through the same item path as a gallery pick.
				item = new MediaItem(0, getPictureFile().getParent() + File.separator, imageFileName, info.title, "image/jpeg", info.dateAdded, info.orientation, getPictureFile().length());
				setResult(RESULT_OK);
			} finally {
				fileLock.unlock();
			}
			break;
		} 
		
		// With fromSource "install", the name is the current time plus "_tempPicasa"; otherwise
		// ImageUtil supplies a temp path.
		String tempName = !fromSource.equals("install") ? ImageUtil.getPhotoTempPath() : ElapsedClock.getCurrentTime() + "_" + "tempPicasa"; 
		
		tempPaths.clear();

		if(item != null) {  
			paths = new String[] { item.getPath() };
			originalNames = new String[] { item.getFileName() };
			
			tempPaths.add(tempName);
			
			ImageItem imageItem = new ImageItem();
			// The item's orientation is stored as sourceType, and cachedPath and outputPath both
			// use the picked file's name.
			imageItem.sourceType = item.getOrientation();
			imageItem.sourcePath = item.getPath() + item.getFileName();
			imageItem.cachedPath = ImageUtil.getCopyPath() + item.getFileName();
			imageItem.fileName = item.getFileName() != null ? item.getFileName() : tempName;
			imageItem.outputPath = ImageUtil.getCropTempPath() + imageItem.fileName;
			imageItem.serverName = tempName;
			   
			imageItems.add(imageItem);
			// The assignment targets the parameter, and the next line copies it into the field.
			// The field becomes -1, so startImageLoading loads this single item instead of
			// rebuilding from the paths extras.
			requestCode = -1;
			this.requestCode = requestCode;
		} 
		startImageLoading();
	}

	/**
	 * One image to load: sourceType is 1 for extras, the orientation for a pick or capture, and 4
	 * to read from sourceUri. cachedPath and outputPath receive the decoded copy, and fileName and
	 * serverName are returned as "ofn" and "fileNames".
	 */
	class ImageItem {
		private int sourceType;
		private String sourcePath, cachedPath, outputPath, fileName, serverName;
	}
}
