/*
 * Shows a shared location as an address line, an embedded map page and two buttons. bind parses
 * the message's etc JSON for the address and coordinates. It builds the map HTML only when the
 * pair is numeric and differs from the pair kept in longitude and latitude. The copy button puts
 * the shown address on the clipboard and shows a toast. The search button tags itself with a
 * MapLocation and sends a CLICK event to the adapter listener. init must run before bind, because
 * it inflates the stub, finds the views and configures the WebView.
 */
package app.chat.holder.basic;

import app.chat.adapter.ChatAdapter;
import app.chat.item.ChatItemListener;
import app.chat.item.stub.ChatBaseHolder;
import app.res.ResourceIds;
import app.res.ViewIds;
import app.util.CookieUtils;
import app.util.PermissionDialogs;
import app.util.TextHelper;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.skplanet.ec2sdk.data.ChatData.Chat;
import com.skplanet.ec2sdk.data.ChatData.MapLocation;

import org.json.JSONException;
import org.json.JSONObject;

public class MapViewHolder extends ChatBaseHolder implements View.OnClickListener{

    ChatItemListener delegate;
    private Button copyButton;
    private Button searchButton;
    private TextView addressView;
    private WebView mapWebView;
    /**
     * longitude and latitude hold the pair now loaded in the page, or null after clearMap. bind
     * compares against them and the search click sends them.
     */
    private String longitude;
    private String latitude;

    private ChatAdapter.ChatEventListener clickListener;

    public MapViewHolder(ChatItemListener delegate, ChatAdapter.ChatEventListener clickListener) {
        this.delegate = delegate;
        this.clickListener = clickListener;
    }
    @SuppressLint("SetJavaScriptEnabled")
    private void setupWebView() {
        mapWebView.getSettings().setJavaScriptEnabled(true);
        mapWebView.getSettings().setAllowFileAccess(false);
        mapWebView.getSettings().setAllowFileAccessFromFileURLs(false);
        mapWebView.getSettings().setAllowUniversalAccessFromFileURLs(false);

        mapWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
            }

        });

    }

    /**
     * Setting the stored pair to null means the next valid pair can never match it, so it will
     * load. Loading empty HTML blanks the page.
     */
    private void clearMap() {
        longitude = null;
        latitude = null;
        mapWebView.loadData("", "text/html", null);
    }

    // Only plain numbers are put into the map page, which runs JavaScript
    private static boolean isCoordinate(String value) {
        try {
            Double.parseDouble(value);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    @Override
    public void bind(Chat chat, boolean receipted, int viewType) {
        delegate.bind(chat, receipted, viewType);

        try{
            String newLongitude;
            String newLatitude;
            // A null or malformed etc lands in the catch below. The address and map are then
            // cleared.
            JSONObject etcObj = new JSONObject(chat.etc);
            JSONObject value;
            // A missing "value" object is treated as an empty one. Every field then falls back to
            // "" and the map is cleared instead of an exception being thrown.
            if(etcObj.has("value")){
                value = etcObj.getJSONObject("value");
            }else {
                value = new JSONObject();
            }
            addressView.setText(value.has("address") ? value.getString("address") : "");
            // getString turns a JSON number into text, so 127.0 becomes "127.0" and still passes
            // isCoordinate.
            newLongitude = value.has("longitude") ? value.getString("longitude") : "";
            newLatitude = value.has("latitude") ? value.getString("latitude") : "";

            // The page is reloaded only for two numeric values that differ from the last loaded
            // pair, and cleared otherwise. Rebinding the same location does not reload the WebView.
            if(!TextUtils.isEmpty(newLongitude) && !TextUtils.isEmpty(newLatitude)
                    && isCoordinate(newLongitude) && isCoordinate(newLatitude)
                    && (!newLongitude.equals(longitude) || !newLatitude.equals(latitude))){
                longitude = newLongitude;
                latitude = newLatitude;
                // The format receives longitude as its first argument and latitude as its second,
                // and the placeholders in MAP_HTML_FORMAT must follow that order.
                String mapCode = String.format(CookieUtils.MAP_HTML_FORMAT, longitude, latitude);
                mapWebView.loadData(mapCode,  "text/html", null);
            }else if(TextUtils.isEmpty(newLongitude) || TextUtils.isEmpty(newLatitude)
                    || !isCoordinate(newLongitude) || !isCoordinate(newLatitude)){
                clearMap();
            }

        }catch (JSONException | NullPointerException e){
            // Nothing is rethrown. The row still shows, with an empty address and a blank map.
            e.printStackTrace();
            addressView.setText("");
            clearMap();
        }

    }

    @Override
    public void init(View parentView, Chat chat, int viewType) {
        delegate.init(parentView, chat, viewType);

        View targetView = ((ViewStub) parentView.findViewById(ViewIds.map_viewstub)).inflate();

        mapWebView = targetView.findViewById(ViewIds.webview_map);
        addressView = targetView.findViewById(ViewIds.textview_address);
        copyButton = targetView.findViewById(ViewIds.button_copy);
        searchButton = targetView.findViewById(ViewIds.button_search_load);
        // Both buttons share this holder as their listener, and onClick tells them apart by view
        // id.
        copyButton.setOnClickListener(this);
        searchButton.setOnClickListener(this);
        setupWebView();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();

        if(id == ViewIds.button_copy){
            // The address is copied exactly as shown, so an empty address copies an empty string,
            // and the toast appears either way.
            TextHelper.copyToClipboard(addressView.getContext(), addressView.getText().toString());
            PermissionDialogs.showAppToast(TextHelper.getAppString(ResourceIds.tp_map_clipboard_toast));

        }else if(id == ViewIds.button_search_load){
            // The search click is dropped when no listener was given. The copy button works
            // without one.
            if(clickListener != null){
                // The pair comes from the stored fields, so after the map has been cleared the
                // MapLocation carries null coordinates.
                view.setTag(new MapLocation(addressView.getText().toString(),
                        longitude, latitude));
                clickListener.onEvent(ChatAdapter.ChatAction.CLICK, view);
            }
        }
    }


}
