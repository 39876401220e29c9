/*
 * Gathers app and device facts (the version from the package manager, the device id, the stored
 * member number and WebView cookie values) and opens the store page for updates. Both version
 * lookups share getPackageInfo, so a failed lookup gives "" for the name and 0 for the code
 * instead of an exception.
 */
package com.renvadex.seller.support;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.webkit.CookieManager;

import com.renvadex.seller.SellerOfficeApplication;
import com.renvadex.seller.permission.AppPreferences;

public class AppVersionHelper {

	/**
	 * Queries this app's own package with no extra flags. Any exception is logged and turned into
	 * null for the callers below.
	 */
	private static PackageInfo getPackageInfo(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (Exception e) {
			AppLogger.logException("AppVersionHelper", e);
			return null;
		}
	}

	public static String getAppVersion(Context context) {
		return getVersionName(context);
	}

	public static String getVersionName(Context context) {
		PackageInfo info = getPackageInfo(context);
		return info == null ? "" : info.versionName;
	}

	public static int getCurrentVersionCode(Context context) {
		PackageInfo info = getPackageInfo(context);
		return info == null ? 0 : info.versionCode;
	}

	public static String getDeviceId(Context context) {
		return DeviceIdUtil.getDeviceId(context);
	}

	/**
	 * The member number stored at the last login check, as text; "" when none is stored.
	 */
	public static String getMemberNo() {
		Context context = SellerOfficeApplication.getAppContext();
		// Without an application context or a stored key, "" is returned rather than the text of a
		// number.
		if (context == null || !AppPreferences.contains("KEY_MEMBER_NUMBER")) {
			return "";
		}
		return String.valueOf(AppPreferences.getLong(context, "KEY_MEMBER_NUMBER"));
	}

	/**
	 * The value of one WebView cookie of the domain, or null when it is not set.
	 */
	public static String getCookieValue(String domain, String name) {
		String cookies = CookieManager.getInstance().getCookie(domain);
		if (cookies == null) {
			return null;
		}
		// Splitting "a=b; token=x" at ";" gives " token=x", whose trimmed name matches "token" and
		// gives "x". Only the first "=" splits, so "k=a=b" yields "a=b". Pieces with no "=" or
		// with an empty name are skipped.
		for (String cookie : cookies.split(";")) {
			int eq = cookie.indexOf('=');
			if (eq > 0 && cookie.substring(0, eq).trim().equals(name)) {
				return cookie.substring(eq + 1).trim();
			}
		}
		return null;
	}

	public static void openUpdatePage(Activity activity) {
		// If no app handles market: URIs, startActivity throws ActivityNotFoundException, and
		// nothing here catches it.
		activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName())));
	}

	public static void openUpdatePageFromContext(Context context) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
		// A context that is not an activity needs this flag to start an activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
