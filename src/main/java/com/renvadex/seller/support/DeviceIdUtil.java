/*
 * Produces a device identifier string. Below Android M it first asks TelephonyManager and returns
 * that id unchanged. Otherwise it falls back to ANDROID_ID, then the build serial, then an id kept
 * in the private device_id_pref preferences, generating and saving a random UUID when none is
 * stored. The chosen fallback source is always turned into a name-based UUID, so the fallback
 * result has a fixed UUID format.
 */
package com.renvadex.seller.support;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.io.UnsupportedEncodingException;
import java.util.UUID;

public class DeviceIdUtil {
		public static String getDeviceId(Context pContext) {
			String deviceId = null;
			try {
				// On M and later this branch is skipped, deviceId stays null, and the result
				// always comes from getFallbackDeviceId.
				if ( Build.VERSION.SDK_INT < Build.VERSION_CODES.M ) {
					TelephonyManager tm = (TelephonyManager) pContext.getSystemService(Context.TELEPHONY_SERVICE);	
					deviceId = tm.getDeviceId();
				}
			}
			catch(Exception pE) {
				AppLogger.logError("DeviceIdUtil", "getDeviceId Exception", pE);
			}
			
			if ( deviceId == null || deviceId.length() <= 0 ) {
				return getFallbackDeviceId(pContext);
			}

			return deviceId;
		}

		@SuppressLint("NewApi")
		private static String getDeviceSerialNumber() {
		    try {
		        // Reads Build.SERIAL through reflection; any failure is logged and yields null,
		        // which moves the caller on to the stored id.
		        return (String) Build.class.getField("SERIAL").get(null);
		    } catch (Exception pE) {
		        AppLogger.logError("DeviceIdUtil", "getDeviceSerialNumber Exception", pE);
		    }
		    return null;
		}

		public static String getFallbackDeviceId(Context pContext) {
			String androidId = Settings.Secure.getString(pContext.getContentResolver(), Settings.Secure.ANDROID_ID);
			try {
				// without a usable ANDROID_ID, try the serial number, then a stored or newly generated id
				if (androidId == null || "9774d56d682e549c".equals(androidId)) {
					androidId = getDeviceSerialNumber();
					if (androidId == null) {
						androidId = readStoredDeviceId(pContext);
						if (androidId == null) {
							androidId = generateAndStoreDeviceId(pContext);
						}
					}
				}
				
				// nameUUIDFromBytes gives the same UUID for the same source string, so a stable
				// ANDROID_ID, serial or stored id yields the same result on every call; an
				// unsupported charset is rethrown unchecked.
				return UUID.nameUUIDFromBytes(androidId.getBytes("utf8")).toString();
			}
			catch (UnsupportedEncodingException e) {
				throw new RuntimeException(e);
			}
		}
		
		private static String readStoredDeviceId(Context pContext) {
			String deviceId = null;
			SharedPreferences pref = pContext.getSharedPreferences("device_id_pref", Context.MODE_PRIVATE);
			try {
				// Returns null when no id has been saved yet, which makes the caller generate one.
				deviceId = pref.getString("device_id_key", null);
			}
			catch(Exception pE) {
				AppLogger.logError("DeviceIdUtil", "readDeviceId Exception", pE);
			}
			
			return deviceId;
		}
		
		@SuppressLint("NewApi")
		private static String generateAndStoreDeviceId(Context pContext) {
			String deviceId = UUID.randomUUID().toString();
			SharedPreferences pref = pContext.getSharedPreferences("device_id_pref", Context.MODE_PRIVATE);
			SharedPreferences.Editor edit = pref.edit();
			edit.putString("device_id_key", deviceId);
			// apply, which writes in the background, exists only from Gingerbread, so older
			// versions use the synchronous commit.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
			    edit.commit();
			} else {
			    edit.apply();
			}
			
			return deviceId;
		}
		

}
