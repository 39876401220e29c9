package com.renvadex.seller.permission;

import app.util.UrlValidator;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.Toast;
import android.widget.ZoomButtonsController;

import androidx.core.app.ActivityCompat;
import androidx.core.content.PermissionChecker;

import com.renvadex.seller.R;
import com.renvadex.seller.support.AppLogger;
import com.renvadex.seller.v2.activity.QRScanActivity;
import com.renvadex.seller.v2.activity.SettingActivity;
import com.renvadex.seller.v2.activity.ViewPCVersionActivity;

import java.lang.reflect.Field;
import java.net.URISyntaxException;
import java.util.List;

public class UrlSchemeHandler {
    private final static String TAG = "g";

    /**
     * Holds the last barcode-scanner URL so its "key" parameter survives the permission round
     * trip; it is overwritten on each such URL and never cleared.
     */
    private static String pendingUrl;

    /**
     * Returns true only when every listed permission is granted, stopping at the first one that is
     * not; with no permissions passed the loop is skipped and the result is true.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        for ( String permission : permissions ) {
            if ( PermissionChecker.checkSelfPermission( context, permission ) != PermissionChecker.PERMISSION_GRANTED )
                return false;
        }

        return true;
    }

    /**
     * Uses reflection to swap the WebView's private zoom controller for a new one whose controls
     * are GONE; if the field does not exist or cannot be set, the exception is logged and the
     * WebView is left unchanged.
     */
    public static void hideZoomControl(WebView wvWebView) {
        AppLogger.logInfo( TAG, "hideZoomControl(WebView)" );

        try {
            // Replace the WebView's private zoom controller with one whose controls are hidden
            Field fdZoomButton = WebView.class.getDeclaredField( "mZoomButtonsController" );
            fdZoomButton.setAccessible( true );

            ZoomButtonsController zoom = new ZoomButtonsController( wvWebView );
            zoom.getZoomControls().setVisibility( View.GONE );

            try {
                fdZoomButton.set( wvWebView, zoom );
            }
            catch ( IllegalArgumentException e ) {
                AppLogger.logError( TAG, "hideZoomControl IllegalArgumentException", e );
            }
            catch ( IllegalAccessException e ) {
                AppLogger.logError( TAG, "hideZoomControl IllegalAccessException", e );
            }
        }
        catch ( SecurityException e ) {
            AppLogger.logError( TAG, "hideZoomControl SecurityException", e );
        }
        catch ( NoSuchFieldException e ) {
            AppLogger.logError( TAG, "hideZoomControl NoSuchFieldException", e );
        }
    }

    /**
     * Processes custom url schemes such as "mselleroffice://", "tel:", "intent:" and "market://".
     * @param act			The Activity that uses the webview
     * @param url			The url that is to be processed
     * @return 			TRUE if url is as expected and being processed, otherwise FALSE
     */
    public static boolean shouldOverrideUrl(Activity act, String url) {
        AppLogger.logInfo( TAG, "isThisURLShouldBeOverridden(Activity act, url: " + url + ")" );

        // Checked first, before the other schemes; any barcode URL is consumed even when the
        // scanner does not open.
        if ( url.startsWith( "mselleroffice://barcodeScanner/open" ) ) {
            pendingUrl = url;
            // From Android M the real runtime permission is checked; older versions only show an
            // in-app consent dialog whose answer is stored in preferences.
            if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ) {
                if ( hasPermissions( act, Manifest.permission.CAMERA ) ) {
                    openBarcodeScanner( act );
                }
                else {
                    ActivityCompat.shouldShowRequestPermissionRationale( act, Manifest.permission.CAMERA );
                    // Request code 0 is used, so the grant result reaches the activity's
                    // permission callback, not this class; pendingUrl stays set for a later
                    // openBarcodeScanner call.
                    ActivityCompat.requestPermissions( act, new String[]{ Manifest.permission.CAMERA }, 0 );
                }
            }
            else
                requestPermissionsWithDialog( act, new String[]{ Manifest.permission.CAMERA }, "카메라", "샘플채팅 사진 공유 및 바코드 스캐너로 송장번호 입력시 필요합니다.\n\n샘플마켓 셀러App > 설정 > 권한관리 메뉴에서 동의를 철회하실 수 있습니다.", new String[]{"SPF_BLOW_M_PERMISSION_CAMERA"}, new PermissionCallback() {
                    @Override
                    public void onPermissionResult(boolean granted) {
                        try {
                            if ( granted )
                                openBarcodeScanner( act );
                            else {
                                InfoDialog infoDialog = new InfoDialog( act );

                                infoDialog.setCancelable( true );
                                infoDialog.setMessage( "해당 기능을 사용하려면 권한이 필요합니다." );

                                infoDialog.setPositiveButton( "확인", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                } );

                                infoDialog.show();
                            }
                        }
                        catch ( Exception e ) {
                            AppLogger.logException( TAG, e );
                        }
                    }
                } );

            return true;
        }

        if ( url.startsWith( "mselleroffice://pcViewer/open/" ) ) {
            final String strURL = url.substring( 30 );

            AppLogger.logInfo( TAG, "CUSTOM SCHEME to open PC webview, url: " + strURL );

            if ( UrlValidator.isAllowedUrl( strURL ) )
                openPCVersion( act, strURL );

            return true;
        }
        else if (url.startsWith("mselleroffice://inAppLayer/open/")) {
            final String strURL = url.substring( 32 );

            AppLogger.logInfo( TAG, "CUSTOM SCHEME to open webview in app, url: " + strURL );

            // Product-detail URLs are diverted to an external viewer by
            // openTmallProductInPcVersion; only when that returns false does the page open in
            // ViewPCVersionActivity.
            if (UrlValidator.isAllowedUrl( strURL ) && !openTmallProductInPcVersion(act, strURL))
                openWebViewInAppLayer( act, strURL);

            return true;
        }
        else if ( url.startsWith( "tel:" ) ) {
            // The number is only logged; the dial intent below parses the full original "tel:"
            // URL.
            final String strPhoneNumber = url.substring( 4 ).trim();

            AppLogger.logInfo( TAG, "CUSTOM SCHEME to dial, phone: " + strPhoneNumber );
            TelephonyManager tm = (TelephonyManager)act.getSystemService(Context.TELEPHONY_SERVICE);
            // Devices without telephony, such as tablets without a radio, get the unsupported-call
            // toast instead of a dial attempt.
            if ( tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE ) {
                try {
                    Intent phoneIntent = new Intent(Intent.ACTION_DIAL, Uri.parse(url) );
                    act.startActivity(phoneIntent);
                } catch (ActivityNotFoundException e) {
                    AppLogger.logError( TAG, "isThisURLShouldBeOverridden ActivityNotFoundException", e );
                    Toast.makeText( act, R.string.phone_not_support_call, Toast.LENGTH_SHORT ).show();
                }
            } else {
                Toast.makeText( act, R.string.phone_not_support_call, Toast.LENGTH_SHORT ).show();
            }

            return true;
        }
        else if ( url.startsWith( "mselleroffice://alrimiSetup/open" ) ) {
            openSettingNotification( act );

            return true;
        }
        else if ( url.startsWith( "intent:" ) ) {
            AppLogger.logInfo( TAG, "open intent: "+ url );
            try {
                // The intent parsed from the URL is narrowed to browsable targets before
                // resolving, so only activities matching with MATCH_DEFAULT_ONLY are launched
                // directly.
                Intent vIntent = Intent.parseUri( url, 0 );
                restrictToBrowsable( vIntent );
                List<ResolveInfo> list = act.getPackageManager().queryIntentActivities( vIntent, PackageManager.MATCH_DEFAULT_ONLY );
                if ( list != null && list.size() > 0 ) {
                    act.startActivity( vIntent );
                }
                else if ( vIntent != null ) {
                    String packageName = vIntent.getPackage();
                    AppLogger.logInfo( TAG, "Going to open market because package not found: "+ packageName );
                    Intent marketIntent = new Intent( Intent.ACTION_VIEW, Uri.parse( "market://details?id=" + packageName ) );
                    act.startActivity( marketIntent );
                }
            }
            catch ( URISyntaxException e ) {
                AppLogger.logError( TAG, "Fail to load uri: "+ url, e );
            }
            catch ( ActivityNotFoundException e ) {
                AppLogger.logError( TAG, "Fail to load uri: "+ url, e );
            }

            return true;
        }
        else if ( url.startsWith( "market://" ) ) {
            openMarketLink( act, url );
            return true;
        }

        // Any other URL, including plain http(s), is left for the WebView to load.
        return false;
    }

    /**
     * Returns true only when the URL passes UrlValidator and contains the product-detail path and
     * was handed to openPCVersion; any exception is logged and yields false.
     */
    public static boolean openTmallProductInPcVersion( Context context, String url ) {
        try {
            if ( UrlValidator.isAllowedUrl( url ) && url.contains( "/MW/Product/productBasicInfo.tmall" ) ) {
                openPCVersion( context, url );

                return true;
            }
        }
        catch ( Exception e ) {
            AppLogger.logException( TAG, e );
        }

        return false;
    }

    /**
     * Opens the URL with a generic ACTION_VIEW intent, so the system picks the handling app;
     * failures, including no handler, are logged and swallowed.
     */
    public static void openPCVersion( Context context, String url ) {
        try {
            AppLogger.logInfo( TAG, "openPCVersion("+ url +")" );

            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData( Uri.parse( url ));
            context.startActivity(intent);
        }
        catch ( Exception e ) {
            AppLogger.logException( TAG, e );
        }
    }

    private static void openSettingNotification( Context context) {
        try {
            AppLogger.logInfo( TAG, "openSettingNotificationActivity()" );

            Intent i = new Intent( context, SettingActivity.class );

            context.startActivity( i );
        }
        catch ( Exception e ) {
            AppLogger.logException( TAG, e );
        }
    }

    /**
     * Opens the URL inside ViewPCVersionActivity, passing it under the "URL_TO_OPEN" extra that
     * the activity must read.
     */
    public static void openWebViewInAppLayer( Context context, String url ) {
        try {
            AppLogger.logInfo( TAG, "openWebViewInAppLayer("+ url +")" );

            Intent intent = new Intent(context, ViewPCVersionActivity.class);

            intent.putExtra( "URL_TO_OPEN", url );
            context.startActivity(intent);
        }
        catch ( Exception e ) {
            AppLogger.logException( TAG, e );
        }
    }

    /**
     * Shows a consent dialog unless every preference key is already true, and always reports
     * through callback exactly once, either immediately, from a button, or from the exception
     * handler; permissions is not read here.
     */
    private static void requestPermissionsWithDialog( final Activity act, final String[] permissions, String title, String message, final String[] strPrefKeys, final PermissionCallback callback ) {
        try {
            // Ask only if any of the preference flags has not been granted yet
            int flag = 1;

            for ( int i = 0 ; i < strPrefKeys.length ; ++i ) {
                if ( !AppPreferences.getBoolean( act, strPrefKeys[i] ) )
                    flag = 0;
            }

            if ( flag != 0 )
                callback.onPermissionResult( true );
            else {
                InfoDialog _dialog = new InfoDialog( act );

                _dialog.setTitleText( "샘플마켓 셀러에서는 다음 권한들을 사용하오니, 허용해 주시기 바랍니다." );
                // Non-cancelable so the user must pick one of the two buttons and the callback is
                // never skipped by a back press.
                _dialog.setCancelable( false );
                _dialog.setMessageGravity( Gravity.LEFT );
                _dialog.setSubMessageGravity( Gravity.LEFT );
                _dialog.setMessage( title );
                _dialog.setSubMessage( message );
                _dialog.setOkBold( true );

                _dialog.setPositiveButton( "권한허용", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                        // Remembers consent so later calls pass the flag check and skip the
                        // dialog; refusal stores nothing, so the dialog reappears next time.
                        for ( int i = 0 ; i < strPrefKeys.length ; ++i )
                            AppPreferences.setBoolean( act, strPrefKeys[i], true );

                        callback.onPermissionResult( true );
                    }
                } );

                _dialog.setNegativeButton( "허용안함", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                        callback.onPermissionResult( false );
                    }
                } );

                _dialog.show();
            }
        }
        catch ( Exception e ) {
            // A failure while building or showing the dialog is treated as a refusal.
            AppLogger.logException( TAG, e );
            callback.onPermissionResult( false );
        }
    }

    /**
     * Sets {@link WebView}'s content "remote inspection" enable mode for Chrome Dev Tools.
     * @param enable  [true] : enable / [false] : disable
     */
    public static void setWebViewDebugging( WebView webView, boolean enable ) {
        AppLogger.logInfo( TAG, "setWebViewDebugging("+ enable +")" );

        // WebView debugging is a static setting and applies to every WebView in the process, not
        // only the one passed in.
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT )
            WebView.setWebContentsDebuggingEnabled( enable );
    }

    /**
     * Launches a market URL when an activity resolves it; otherwise a store fallback is tried only
     * for "intent:" URLs. Returns true once parsing succeeded, false if parsing or the direct
     * launch threw.
     */
    private static boolean openMarketLink( Activity act, String url ) {
        try {
            Intent intent = Intent.parseUri( url, 0 );
            restrictToBrowsable( intent );
            List< ResolveInfo > infos = act.getPackageManager().queryIntentActivities( intent, PackageManager.MATCH_DEFAULT_ONLY );

            if ( infos != null && !infos.isEmpty() )
                act.startActivity( intent );
            else {
                try {
                    if ( intent != null && url.startsWith( "intent:" ) ) {
                        String packageName = intent.getPackage();
                        try {
                            Intent marketIntent = new Intent( Intent.ACTION_VIEW, Uri.parse( "market://details?id=" + packageName ) );
                            act.startActivity( marketIntent );

                        }
                        catch ( ActivityNotFoundException e ) {
                            Intent playstoreIntent = new Intent( Intent.ACTION_VIEW, Uri.parse( "http://play.google.com/store/apps/details?id=" + packageName ) );
                            act.startActivity( playstoreIntent );
                        }
                    }
                }
                catch ( Exception e ) {
                    AppLogger.logException( TAG, e );
                }
            }

            return true;
        }
        catch ( Exception e ) {
            AppLogger.logException( TAG, e );
        }

        return false;
    }

    /**
     * Adds the BROWSABLE category and removes any explicit component and selector, so a URL cannot
     * name its target activity directly and only activities declaring themselves browsable can
     * match.
     */
    private static void restrictToBrowsable( Intent intent ) {
        if ( intent == null )
            return;

        intent.addCategory( Intent.CATEGORY_BROWSABLE );
        intent.setComponent( null );
        // Intent selectors exist only from API 15, so clearing is skipped below that.
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1 )
            intent.setSelector( null );
    }

    public static void openBarcodeScanner( Activity act ) {
        // Parse the "key" parameter from the pending url
        String barcodeKey = null;
        String[] parms = pendingUrl.split( "\\?" );
        if ( parms != null && parms.length == 2 ) {
            String queryString = parms[ 1 ];
            parms = queryString.split( "&" );

            int parmsLen = parms == null ? 0 : parms.length;
            for ( int i = 0 ; i < parmsLen ; i++ ) {
                String[] keyValue = parms[ i ].split( "=" );
                if ( keyValue != null && keyValue.length == 2 && "key".equalsIgnoreCase( keyValue[ 0 ] ) ) {
                    barcodeKey = keyValue[ 1 ].trim();
                    break;
                }
            }
        }

        AppLogger.logInfo( TAG, "CUSTOM SCHEME to open barcode scanner, key: "+ barcodeKey );

        // The key is handed to QRScanActivity through a static field rather than the intent, so it
        // must be set before the scan starts.
        QRScanActivity.barcodeKey = barcodeKey;

        // The ZXing integrator launches QRScanActivity as the capture screen; the scan result
        // returns to act's onActivityResult.
        com.google.zxing.integration.android.IntentIntegrator integrator = new com.google.zxing.integration.android.IntentIntegrator( act );
        integrator.setCaptureActivity( QRScanActivity.class );
        integrator.initiateScan();
    }

    /**
     * Receives the outcome of requestPermissionsWithDialog: true when consent was given or already
     * stored, false on refusal or error.
     */
    public interface PermissionCallback {
        void onPermissionResult(boolean result );
    }
}
