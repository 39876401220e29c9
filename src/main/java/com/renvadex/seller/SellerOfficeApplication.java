/*
 * Sets up the process at startup. It stores the application context and a large-screen flag in
 * statics, enables WebView cookies, installs a process-wide java.net cookie handler, and then
 * starts the SDK initializer. The cookie setup and the SDK start are in separate try blocks, so a
 * failure in the first is logged and does not stop the second.
 */
package com.renvadex.seller;

import sdk.startup.SdkInitializer;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.renvadex.seller.support.AppLogger;
import com.renvadex.seller.support.WebViewCookieManager;

import java.net.CookieHandler;
import java.net.CookiePolicy;

public class SellerOfficeApplication extends BaseToastApplication {
	
   /**
    * Null until onCreate runs.
    */
   private static Context appContext;
   
   public static boolean isLargeScreen = false;
	
   public static Context getAppContext() {
	   return appContext;
   }
   
   public static boolean computeLargeScreen(Context context) {
	   boolean result = false;
	   try {
		   int screenLayout = context.getResources().getConfiguration().screenLayout;
		   // Only the size bits are compared, so an XLARGE layout gives true and LARGE or smaller
		   // gives false. Any exception also leaves the result false.
		   if ((screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
			   result = true;
		   } else {
			   result = false;
		   }
	   } catch (Exception e) {
		   AppLogger.logException("SellerOfficeApplication", e);
	   }
	   return result;
   }
   
   @Override
   public void onCreate() {
	  super.onCreate();
      try {
    	  appContext = getApplicationContext();
    	  
    	  isLargeScreen = computeLargeScreen(this);
    	  
  		// API 9 이상에서만 CookieHandler를 설정한다.
  		CookieSyncManager mgr = CookieSyncManager.createInstance(this);
  		CookieManager.getInstance().setAcceptCookie(true);
  		mgr.getInstance().startSync();
  		
  		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
  			CookieHandler.setDefault(new WebViewCookieManager(null, CookiePolicy.ACCEPT_ALL));
		} catch (Exception e) {
			AppLogger.logException("SellerOfficeApplication", e);
		}
		try {
  		SdkInitializer.init(this);
		} catch (Exception e) {
			AppLogger.logException("SellerOfficeApplication", e);
		}
	}	
}
