/*
 * Hosts a photo grid backed by AlbumManager in which the user picks images in single or multiple
 * mode, and reports the outcome with result code 200 from the right header button or 400 from
 * back. onCreate reads the mode from saved state or intent extras, starts the storage permission
 * request, then builds the views and the selected-count display. A granted permission resets and
 * reloads AlbumManager and refreshes the adapter. Grid taps toggle a selection in the adapter and
 * update the count label and the header's right button. The mode survives recreation through the
 * "mode" bundle key, and permission results are forwarded to the PermissionHelper created during
 * the request.
 */
package com.skplanet.ec2sdk.activity;

import app.res.ChatConfig;
import app.res.ColorResources;
import app.res.LayoutRes2;
import app.res.ResourceIds;
import app.res.ViewIds;
import app.permission.PermissionCallback;
import app.permission.PermissionHelper;
import app.util.PermissionDialogs;

import android.Manifest;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.skplanet.ec2sdk.view.ViewHeader;
import com.skplanet.ec2sdk.view.gallery.GalleryAdapter;
import com.skplanet.ec2sdk.view.gallery.album.AlbumManager;

public class GalleryActivity extends FragmentActivity implements AdapterView.OnItemClickListener
{
	/**
	 * Boxed Integer constants; comparing them with the int mode field unboxes them, so the checks
	 * are numeric.
	 */
	public static final Integer MODE_MULTIPLE = 1000;
	public static final Integer MODE_SINGLE = 1001;
	/** 모드 변수 */
	private int mode;
	/** 헤더 */
	private ViewHeader header;
	
	/** 갤러리 그리드뷰 */
	private GridView albumGrid;
	/** 그리드 관련 어댑터 */
	private GalleryAdapter albumAdapter;
	/** 선택된 개수 표시 */
	private TextView selectedCountView;
	
	/**
	 * Kept as a field so onRequestPermissionsResult can route the system's answer back to the
	 * helper that issued the request.
	 */
	private PermissionHelper permissionRequester;
	
	private void readMode(Bundle savedInstance)
	{
		// With a null bundle the mode keeps its field default of 0, which matches neither
		// constant; a bundle lacking "mode" falls back to MODE_MULTIPLE.
		if (savedInstance != null)
		{
			if (savedInstance.containsKey("mode"))
			{
				mode = savedInstance.getInt("mode");
			}else
			{
				mode = MODE_MULTIPLE;
			}
		}
	}
	
	private void setupViews()
	{
		header = (ViewHeader)findViewById(ViewIds.actionBar);
		header.setOnHeaderLeftClickListener(new ViewHeader.OnLeftClickListener()
		{
			@Override
			public void onLeftClick(View v)
			{
				onBackPressed();
			}
		});
		header.setOnHeaderRightClickListener(new ViewHeader.OnRightClickListener()
		{
			@Override
			public void onRightClick(View v)
			{
				// The right button finishes with 200, while back finishes with 400 through
				// onBackPressed.
				setResult(200);
				finish();
			}
		});
		
		header.setRightTextColor(ContextCompat.getColor(this, ColorResources.gallery_send_button_enabled));
		
		albumGrid = (GridView)findViewById(ViewIds.album_grid);
		selectedCountView = (TextView)findViewById(ViewIds.text_selected_count);
		
		// The adapter receives the mode chosen by readMode, so readMode has to run before
		// setupViews.
		albumAdapter = new GalleryAdapter(this, this.mode);
		albumGrid.setAdapter(albumAdapter);
		albumGrid.setOnItemClickListener(this);
		
		// Single mode relabels the right button as confirmation and hides the count label for
		// good, since updateSelectedCount only reveals it outside single mode.
		if (mode == MODE_SINGLE)
		{
			header.setRightButtonText(ResourceIds.tp_ok);
			selectedCountView.setVisibility(View.GONE);
		}
	}
	
	private void resetSelection()
	{
		// Clears earlier album state before loading every media type, so a repeated grant does not
		// keep stale selections.
		AlbumManager.reset();
		AlbumManager.load(AlbumManager.MediaFilter.All);
	}
	
	private void requestStoragePermission(PermissionCallback cb)
	{
		String[] permissions;
		// From API 29 only read access is requested; older versions also request write access.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)  //29
		{
			permissions = new String[]{ Manifest.permission.READ_EXTERNAL_STORAGE };
		}
		else
		{
			permissions = new String[]{ Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE };
		}
		
		permissionRequester = PermissionHelper.with(this);
		permissionRequester.requestPermissions(permissions, cb);
	}
	
	private void updateSelectedCount()
	{
		int count = AlbumManager.getCheckedCount();
		
		// The label is only switched on here: while it is hidden outside single mode it becomes
		// visible once count is above zero, and this method never hides it again, so unchecking
		// everything afterwards shows "0/10".
		if (selectedCountView.getVisibility() == View.GONE && mode != MODE_SINGLE)
		{
			selectedCountView.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
		}
		
		if (selectedCountView.getVisibility() == View.VISIBLE)
		{
			// The limit text is fixed; three checked images display "3/10".
			String str = count + "/10";
			selectedCountView.setText(str);
		}
		
		// The right button appears and turns bold only while at least one image is checked.
		header.setRightTextbuttonVisibility(count != 0 ? View.VISIBLE : View.GONE);
		header.setRightTextBold(count != 0);
	}
	
	@Override
	public void onBackPressed()
	{
		setResult(400);
		super.onBackPressed();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(LayoutRes2.activity_gallery);
		
		Bundle args = savedInstanceState;
		if (args == null)
		{
			args = getIntent().getExtras();
		}
		
		readMode(args);
		
		// The request starts before setupViews, so the callbacks check albumAdapter for null in
		// case they fire before the grid exists.
		requestStoragePermission(new PermissionCallback()
		{
			@Override
			public void onPermissionsGranted(@NonNull String[] permissions)
			{
				resetSelection();
				
				if (albumAdapter == null)
					return;
				
				albumAdapter.notifyDataSetChanged();
			}
			
			@Override
			public void onPermissionsDenied(@NonNull String[] permissions, boolean shouldShowRationale)
			{
				// When a rationale should be shown the screen simply closes; otherwise older
				// configurations get a custom prompt whose confirm reloads like a grant, and newer
				// ones get a settings dialog.
				if (shouldShowRationale)
				{
					finish();
				}
				else
				{
					if (!ChatConfig.marshmallowOrLater)
					{
						PermissionDialogs.requestPermissions(GalleryActivity.this, permissions, new PermissionDialogs.PermissionCallback()
						{
							@Override
							public void onConfirm()
							{
								resetSelection();
								
								if (albumAdapter == null)
									return;
								
								albumAdapter.notifyDataSetChanged();
							}
							
							@Override
							public void onCancel()
							{
								finish();
							}
						});
					}
					else
					{
						PermissionDialogs.showSettingsDialog(GalleryActivity.this, true);
					}
				}
			}
		});
		
		setupViews();
		updateSelectedCount();
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		albumAdapter.toggleSelection(view, position, id);
		updateSelectedCount();
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
	{
		// permissionRequester is assigned during onCreate's request, so it exists before any
		// result is delivered here.
		permissionRequester.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
		
		// Runs after onCreate has built the views, so this reassignment does not reach the
		// adapter, which already holds the mode read from the same bundle.
		mode = savedInstanceState.getInt("mode");
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		// Stored under the same key that readMode and onRestoreInstanceState read back.
		outState.putInt("mode", mode);
		super.onSaveInstanceState(outState);
	}

}
