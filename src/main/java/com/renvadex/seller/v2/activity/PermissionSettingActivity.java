/*
 * Shows a settings screen with two on/off rows, camera and storage, each backed by a boolean
 * stored in AppPreferences. onCreate fills both rows from one shared row layout, reads the saved
 * flag into a field and the toggle, and attaches a listener. That listener flips the field, saves
 * it and pushes it back to the toggle. The flags are only stored values here; no system permission
 * is requested or changed. Opening and closing use mirrored slide animations, and the back button
 * just finishes.
 */
package com.renvadex.seller.v2.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.renvadex.seller.R;
import com.renvadex.seller.permission.AppPreferences;
import com.renvadex.seller.support.AppLogger;

public class PermissionSettingActivity extends Activity implements View.OnClickListener {
	
	private static final String TAG = PermissionSettingActivity.class.getSimpleName();
	/**
	 * Mirrors the saved preference flags. Each toggle listener treats these fields, not the
	 * toggle's own state, as the value to flip.
	 */
	private boolean cameraChecked;
	private boolean storageChecked;

	private ToggleButton cameraToggle;
	private ToggleButton storageToggle;
	/**
	 * Convenience launcher that adds no extras; the screen reads none.
	 */
	public static void start(Context context){
		Intent intent = new Intent(context,PermissionSettingActivity.class);
		context.startActivity(intent);
	}
	
	@Override
	public void onClick(View view) {
		try{
			if(view.getId() == R.id.btn_setting_go_back){
				AppLogger.logInfo(TAG, "go back button is clicked");
				finish();
			}
		}catch(Exception e){
			AppLogger.logException(TAG, e);
		}
	}

	/**
	 * Only logs; any orientation other than portrait is logged as landscape.
	 */
	@Override 
	public void onConfigurationChanged(Configuration newConfig) {
	    super.onConfigurationChanged(newConfig);
	    if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) { 
	    	AppLogger.logInfo(TAG, "onConfigurationChanged(Configuration newConfig) : PORTRAIT");
	    }else{
	    	AppLogger.logInfo(TAG, "onConfigurationChanged(Configuration newConfig) : LANDSCAPE");
	    }
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppLogger.logInfo(TAG, "onCreate()"); 
		setContentView(R.layout.activity_setting_permission);
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

		findViewById(R.id.btn_setting_go_back).setOnClickListener(this);

		{
			// Both rows include the same layout, so their child IDs repeat. Looking children up
			// inside each row's own view keeps the camera and storage widgets apart.
			View cameraView = findViewById(R.id.permission_camera);
			TextView tv_title = (TextView)cameraView.findViewById(R.id.tv_push_notification_setting_title);
			tv_title.setText("카메라");

			TextView tv_description = (TextView)cameraView.findViewById(R.id.tv_push_notification_setting_description);
			tv_description.setText(getResources().getString(R.string.setting_permission_camera_info_description));

			// This key must match the one written in the listener below, otherwise the row would
			// show one flag and save another.
			cameraChecked = AppPreferences.getBoolean(this, "SPF_BLOW_M_PERMISSION_CAMERA");
			cameraToggle = (ToggleButton)cameraView.findViewById(R.id.tb_push_notification_setting_checkbox);
			cameraToggle.setChecked(cameraChecked);
			cameraToggle.setEnabled(true);
			cameraToggle.setClickable(false);
			cameraToggle.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					try {
						// Flips, persists, then sets the toggle, so the stored value and the
						// visible state end up equal whatever the button did on its own click.
						cameraChecked = !cameraChecked;
						AppPreferences.setBoolean(PermissionSettingActivity.this, "SPF_BLOW_M_PERMISSION_CAMERA",cameraChecked);
						cameraToggle.setChecked(cameraChecked);
					}catch (Exception e) {
						AppLogger.logException(TAG, e);
					}
				}
			});
		}
		{
			View storageView = findViewById(R.id.permission_storage);
			TextView tv_title = (TextView)storageView.findViewById(R.id.tv_push_notification_setting_title);
			tv_title.setText("저장공간");

			TextView tv_description = (TextView)storageView.findViewById(R.id.tv_push_notification_setting_description);
			tv_description.setText(getResources().getString(R.string.setting_permission_storage_info_description));


			// Same pattern as the camera row, under the storage key.
			storageChecked = AppPreferences.getBoolean(this, "SPF_BLOW_M_PERMISSION_WRITE_EXTERNAL_STORAGE");
			storageToggle = (ToggleButton)storageView.findViewById(R.id.tb_push_notification_setting_checkbox);
			storageToggle.setChecked(storageChecked);
			storageToggle.setEnabled(true);
			storageToggle.setClickable(false);

			storageToggle.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					try {
						storageChecked = !storageChecked;
						AppPreferences.setBoolean(PermissionSettingActivity.this, "SPF_BLOW_M_PERMISSION_WRITE_EXTERNAL_STORAGE",storageChecked);
						storageToggle.setChecked(storageChecked);
					}catch (Exception e) {
						AppLogger.logException(TAG, e);
					}
				}
			});
		}
	}



	@Override
	protected void onPause() {
		super.onPause();

		// The reverse slide plays only when the screen is actually closing, so going to the
		// background keeps the default transition.
		if(this.isFinishing()){
			AppLogger.logInfo(TAG, "onPaused(), isFinishing() == true");
			overridePendingTransition(R.anim.slide_in_left,R.anim.slide_out_right);
		}else{
			AppLogger.logInfo(TAG, "onPaused(), isFinishing() == false");
		}

	}
}
