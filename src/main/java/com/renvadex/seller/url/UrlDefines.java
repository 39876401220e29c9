/*
 * Builds the query URLs the app sends to its mobile API. Each URL is made from the mutable apiUrl,
 * fixed OS fields, the device id and app version from AppVersionHelper, and a method-specific
 * tail. Each builder logs the finished URL before returning it. Parameter values are concatenated
 * exactly as given.
 */
package com.renvadex.seller.url;

import android.content.Context;
import android.os.Build;

import com.renvadex.seller.permission.AppPreferences;
import com.renvadex.seller.support.AppLogger;
import com.renvadex.seller.support.AppVersionHelper;

public class UrlDefines {
    /**
     * Not final and read on every call, so changing it redirects every builder except
     * getServerCheckUrl, which reads serverCheckUrl.
     */
    public static String apiUrl = "https://seller.shop.example/mobile/appApi.tmall";

    public static String serverCheckUrl = "https://seller.shop.example/MW/notice.json";

    public static String getLoginCheckUrl(Context context, String operator) {

        String url = apiUrl + "?method=loginInfo&osName=Android&osTypCd=02&appId=04&osVersion="
                + Integer.toString(Build.VERSION.SDK_INT)
                +  "&deviceId="+ AppVersionHelper.getDeviceId(context)
                + "&mode="+operator+ "&appVCA=" + AppVersionHelper.getAppVersion(context);

        // The operator is compared case-insensitively. "select" adds a service version and
        // "update" adds a force flag; any other value, including null, adds nothing beyond mode.
        if ("select".equalsIgnoreCase(operator)) {
            url += "&serviceVersion=1";
        } else if ("update".equalsIgnoreCase(operator)) {
            url += "&isForce=true";
        }

        AppLogger.logInfo("URLDefines", "getLoginCheckParameter(Context, mode: "+operator+"), url: " + url);
        return url;
    }


    // FCM
    public static String getGcmRegistrationUrl(Context context, String regKey) {
        String url = null;
        try {
            // Spaces become underscores in the model name; for example, brand "google" with model
            // "Pixel 7" gives "google_Pixel_7".
            String deviceModel = Build.BRAND + " " + Build.MODEL;
            url =   apiUrl + "?method=key&osName=Android&osTypCd=02&appId=04&osVersion="
                    +  Integer.toString(Build.VERSION.SDK_INT)
                    +  "&deviceId="+ AppVersionHelper.getDeviceId(context)
                    + "&mode=update&deviceType=02&modelNm="+deviceModel.replaceAll(" ", "_")
                    + "&fcmPushKey=" +  regKey + "&appVersion="+ AppVersionHelper.getAppVersion(context);

            AppLogger.logInfo("URLDefines", "getURLSendGCMRegistrationKey(Context, regKey: "+regKey+"), url: " + url);
        } catch (Exception e) {
            AppLogger.logException("URLDefines", e);
            // Any failure while assembling the URL returns null, so callers must handle a null
            // URL.
            return null;
        }
        return url;
    }


    public static String getAppVersionAndSideMenuUrl(Context context) {
        String url = apiUrl + "?method=appMenuBarAndVersion&appType=office_a&appVCA="+AppVersionHelper.getAppVersion(context);

        AppLogger.logInfo("URLDefines", "getAppVersionAndSideMenu(Context), url: " + url);
        return url;
    }


    public static String getServerCheckUrl() {
        String url = serverCheckUrl;
        AppLogger.logInfo("URLDefines", "getURLServerCheck(), url: " + url);
        return url;
    }


    public static String getPushSettingUrl(Context context, String methodType, String changedValue, String  alldata){
        String url = null;
        try {
            String mPushKey = AppPreferences.getString(context, "KEY_FCM_PUSH_KEY_VALUE");
            // A missing stored push key becomes an empty fcmPushKey value rather than the text
            // "null".
            if(mPushKey == null) {
                mPushKey = "";
            }

            url =   apiUrl + "?method=set&osName=Android&osTypCd=02&appId=04&osVersion="
                    +  Integer.toString(Build.VERSION.SDK_INT)
                    +  "&deviceId="+ AppVersionHelper.getDeviceId(context)
                    + "&appVersion="+ AppVersionHelper.getAppVersion(context)+"&fcmPushKey="+mPushKey;


            // The group change applies only when updating with a changed value and no all-options
            // value. Any non-null alldata instead sets both changeAllOptionSO and isAgree to it,
            // whatever methodType is. Otherwise the base URL is returned as is.
            if("update".equalsIgnoreCase(methodType)&&changedValue!=null&&alldata==null){
                url= url+"&groups=" + changedValue+"&mode="+methodType;
            }else if(alldata!=null) {
                url= url+"&changeAllOptionSO=" + alldata+"&isAgree="+alldata;
            }
        } catch (Exception e) {
            AppLogger.logException("URLDefines", e);
        }
        // This is null only when an exception was caught before url was assigned.
        return url;
    }
}
