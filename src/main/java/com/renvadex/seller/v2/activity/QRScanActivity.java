/*
 * Hosts a full-screen embedded barcode scanner driven by a CaptureManager. onCreate builds the
 * manager from the launching intent and starts decoding. Each lifecycle callback forwards to it so
 * the camera follows the screen's state. The close button just finishes, and the torch callbacks
 * do nothing.
 */
package com.renvadex.seller.v2.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.renvadex.seller.R;
import com.renvadex.seller.support.AppLogger;
import com.journeyapps.barcodescanner.CaptureManager;
import com.journeyapps.barcodescanner.CompoundBarcodeView;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

public class QRScanActivity extends Activity implements DecoratedBarcodeView.TorchListener, View.OnClickListener{

	private CompoundBarcodeView barcodeView;
	private CaptureManager capture;

	/**
	 * Static and shared across the app, and it starts empty. ViewPCVersionActivity reads it when a
	 * scan result arrives and sends it to the page along with the scanned text.
	 */
	public static String barcodeKey = "";


	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.btn_close) {
			this.finish();
		}
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		try {


			// Window features must be requested before setContentView, so these two lines have to
			// stay above it.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);


			setContentView(R.layout.layout_qr_code_scanner);
			overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);


			barcodeView = (CompoundBarcodeView) findViewById(R.id.zxing_barcode_scanner);
			barcodeView.setTorchListener(this);
			barcodeView.findViewById(R.id.btn_close).setOnClickListener(this);


			capture = new CaptureManager(this, barcodeView);
			// Reads scan options from the launching intent and restores state from
			// savedInstanceState when the screen is recreated.
			capture.initializeFromIntent(getIntent(), savedInstanceState);
			capture.decode();
		}catch (Exception e) {
			AppLogger.logException("QRScanActivity",e);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		capture.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		capture.onSaveInstanceState(outState);
	}

	@Override
	protected void onResume() {
		super.onResume();
		capture.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		capture.onPause();
	}

	@Override
	public void onTorchOn() {  }

	@Override
	public void onTorchOff() { }


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The scanner view gets first chance at each key; only keys it does not consume fall
		// through to default handling such as back.
		return barcodeView.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
	}


}
