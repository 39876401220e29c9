/*
 * Handles the result of the camera permission request made with code 0, for any activity that
 * extends this class. When the user grants it, the barcode scanner opens at once. When it stays
 * denied and the platform shows no rationale, a dialog offers a shortcut to this app's system
 * settings page. Any exception on that path is logged rather than thrown.
 */
package com.renvadex.seller.v2.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;

import com.renvadex.seller.permission.UrlSchemeHandler;
import com.renvadex.seller.support.AppLogger;

public class BasePermissionActivity extends Activity {

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Only request code 0 is handled; results for any other code get nothing beyond the
		// superclass call.
		if (requestCode == 0) {
			try {
				// The branch runs only when the platform reports that no rationale is needed. If
				// it returns true, the result is ignored and no dialog appears.
				if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {// 다시 묻지 않음 클릭
					// Exactly one granted result opens the scanner. An empty array, any other
					// length or a denial goes to the settings dialog.
					if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
						// 스캔함수 시작
						UrlSchemeHandler.openBarcodeScanner(this);
					} else {
						AlertDialog.Builder builder = new AlertDialog.Builder(this);
						builder.setTitle("");
						builder.setPositiveButton("확인", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								Intent intent = new Intent();
								intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
								intent.addCategory(Intent.CATEGORY_DEFAULT);
								// The package: URI opens the details screen for this app itself
								// rather than a list of apps. NEW_TASK lets that screen start as
								// its own task.
								intent.setData(Uri.parse("package:" + getApplication().getPackageName()));
								intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								startActivity(intent);
								dialog.dismiss();
							}
						});
						builder.setNegativeButton("취소", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
						builder.setMessage("해당 기능을 사용하려면 권한이 필요합니다.");
						builder.show();
					}
				}
			} catch (Exception e) {
				AppLogger.logError("BasePermissionActivity", "onRequestPermissionsResult Exception", e);
			}
		}

	}

}
