/*
 * Builds TocData launch payloads for the chat SDK's CommMainActivity and sends selected
 * toast-message links to it. An eagerly created singleton fills a map of action names to app URL
 * schemes and registers a LinkListener with UrlLauncher when the class loads. Both factory methods
 * map the stored INT_TOC11_SERVER_MODE preference to a server type, falling back to the live
 * server, and return null for a null room number or any exception. One close listener can be
 * registered and is called through notifyClosed.
 */
package com.renvadex.seller.toc;

import app.chat.room2.UrlLauncher;
import app.tracking.link.LinkAction;
import app.tracking.link.LinkEvent;
import app.tracking.link.LinkListener;
import app.tracking.link.LinkType;

import android.content.Context;
import android.content.Intent;

import com.renvadex.seller.permission.AppPreferences;
import com.renvadex.seller.support.AppLogger;
import com.renvadex.seller.support.AppVersionHelper;
import com.renvadex.seller.v2.activity.MainV2Activity;
import com.renvadex.seller.v2.activity.SettingActivity;
import com.skplanet.ec2sdk.activity.CommMainActivity;
import com.skplanet.ec2sdk.data.InteractionData.AppSchemeData;
import com.skplanet.ec2sdk.data.InteractionData.ServerType;
import com.skplanet.ec2sdk.data.InteractionData.TocData;

import java.util.HashMap;

public class Toc11Manager {

    private static Toc11Manager instance;
    /**
     * Set to 0 in the constructor and passed as the request type in createRoomTocData.
     */
    private int requestType;

    private TocCloseListener closeListener;
    private HashMap<String, String> schemeMap;
    
    private Toc11Manager() {
        requestType = 0x00000000;
        // Runs during the static initializer, so the link dispatcher is registered as soon as the
        // class is first loaded.
        init();
    }

    private void init() {
        schemeMap = new HashMap<String, String>();

        schemeMap.put("action_detail", "sowebview://");
        schemeMap.put("action_webview", "sowebview://");
        schemeMap.put("action_push_setting", "seller_office_setting://");
        schemeMap.put("action_load_url", "sowebview://");
        
        UrlLauncher.getInstance().setDispatcher(new LinkListener(){
            @Override
            public void onLinkEvent(LinkAction action, LinkEvent event) {
                try {
                    // Only this link type is handled; all other actions are ignored.
                    if (action != null && action.type == LinkType.TP_11st_Selected_TosatMessage) {
                        if (event != null) {
                            // Depends on MainV2Activity.instance: startActivity on a null instance
                            // throws, and the catch below only logs the exception.
                            long memberNumber = AppPreferences.getLong(MainV2Activity.instance, "KEY_MEMBER_NUMBER");
                            TocData obj = Toc11Manager.getInstance().createTocData(MainV2Activity.instance, event.value, Long.toString(memberNumber), Toc11Manager.SELLER_TYPE_SB);
                            Intent intent = new Intent(MainV2Activity.instance, CommMainActivity.class);
                            intent.putExtra("data", obj);
                            MainV2Activity.instance.startActivity(intent);
                        } else {
                            // A null event closes the settings screen instead of opening a chat.
                            SettingActivity.instance.finish();
                        }
                    }
                } catch (Exception e) {
                    AppLogger.logException("Toc11Manager", e);
                }
            }
        });
    }

    
    public static Toc11Manager getInstance() {
        return instance;
    }
    
    static {
        // getInstance just returns this field, which is built once when the class initializes.
        instance = new Toc11Manager();
    }
    
    public final static String SELLER_TYPE_SB        = "SB";
    
    private final static String TOC_MESSAGE_TYPE_CHAT_ROOM  = "chat";
    
    private final static String DEVICE_TYR_AND      = "04";
    
    /**
     * Mode 1, 2 and 3 select Alpha, Stage and Dev; any other value, such as 0 or 7, selects
     * TP_Server_Live. A null or empty sellerType becomes "SB", and the payload is sent with
     * message type "chat".
     */
    public TocData createTocData(Context context, String roomNo, String mbrNo, String sellerType) {

        TocData data = null;

        if (roomNo == null)
            return null;

        try {

            int mode = AppPreferences.getInt(context, "INT_TOC11_SERVER_MODE");
            ServerType serverType;
            switch(mode) {
                case 1:
                    serverType = ServerType.TP_Server_Alpha;
                    break;
                case 2:
                    serverType = ServerType.TP_Server_Stage;
                    break;
                case 3:
                    serverType = ServerType.TP_Server_Dev;
                    break;
                case 0:
                default:
                    serverType = ServerType.TP_Server_Live;
                    break;
            }

            if (sellerType == null || sellerType.length() == 0)
                sellerType = SELLER_TYPE_SB;
            
            data =  new AppSchemeData(sellerType, "", TOC_MESSAGE_TYPE_CHAT_ROOM, DEVICE_TYR_AND, mbrNo, roomNo, schemeMap, AppVersionHelper.getAppVersion(context), serverType);
        } catch (Exception e) {
            AppLogger.logException("Toc11Manager", e);
        }

        return data;
    }

    /**
     * Uses the same null rule and server mapping as createTocData, but passes the requestType field in
     * place of the seller type and member number.
     */
    public TocData createRoomTocData(Context context, String roomNo) {

        TocData data = null;
    
        if (roomNo == null)
            return null;

        try {

            int mode = AppPreferences.getInt(context, "INT_TOC11_SERVER_MODE");
            ServerType serverType;
            switch(mode) {
                case 3:
                    serverType = ServerType.TP_Server_Dev;
                    break;

                case 2:
                    serverType = ServerType.TP_Server_Stage;
                    break;

                case 1:
                    serverType = ServerType.TP_Server_Alpha;
                    break;

                case 0:
                default:
                    serverType = ServerType.TP_Server_Live;
                    break;
            }

            // Uses the shorter AppSchemeData constructor with message type "room", and no seller
            // type or member number.
            data =  new AppSchemeData("", "room", DEVICE_TYR_AND, roomNo, schemeMap, requestType, AppVersionHelper.getAppVersion(context), serverType);
        } catch (Exception e) {
            AppLogger.logException("Toc11Manager", e);
        }

        return data;
    }

    /**
     * Does nothing when no listener is set; only the most recently set listener is called.
     */
    public void notifyClosed() {
        if (closeListener != null) {
            closeListener.onClosed();
        }
    }
    
    /**
     * Replaces any earlier listener; passing null stops the notifications.
     */
    public void setCloseListener(TocCloseListener listener) {
        closeListener = listener;
    }
}
