package com.renvadex.seller.v2.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.renvadex.seller.R;

public class SettingLicenseActivity extends Activity implements View.OnClickListener {

	private WebView webView;
	
	public static void start(Context context){
		Intent intent = new Intent(context,SettingLicenseActivity.class);
		context.startActivity(intent);
	}
	
	@Override
	public void onClick(View view) {
		if(view.getId() == R.id.btn_setting_go_back){
			finish();
		};
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_license);
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

		webView = (WebView)findViewById(R.id.wv_setting_license);
		WebSettings webSettings = webView.getSettings();
		if(webSettings!=null){
			webSettings.setJavaScriptEnabled(false);
			webSettings.setAllowFileAccess(false);
			webSettings.setAllowFileAccessFromFileURLs(false);
			webSettings.setAllowUniversalAccessFromFileURLs(false);
		}

		webView.setWebViewClient(new LicenseWebViewClient());
		// android_asset URLs still load with file access disabled, because that setting does not
		// cover assets and resources.
		webView.loadUrl("file:///android_asset/soffice_copyright.txt");

		findViewById(R.id.btn_setting_go_back).setOnClickListener(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		
		if(this.isFinishing()){
			overridePendingTransition(R.anim.slide_in_left,R.anim.slide_out_right);
		}
		
	}

	

	/**
	 * Returning the superclass value, false, keeps any link the user follows inside this WebView
	 * instead of handing it to another app.
	 */
	private class LicenseWebViewClient extends WebViewClient {
		
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			return super.shouldOverrideUrlLoading(view, url);
		}
	}
}
