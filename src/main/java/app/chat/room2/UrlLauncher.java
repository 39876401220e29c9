/*
 * Turns product, store, seller-zone, web and push-settings requests into Android Intents, using
 * action strings from ChatConfig's extra params. When the room code is not "03", the target URL is
 * appended to the action string, percent-encoded when the room code is "01", and sent as
 * ACTION_VIEW. For "03", the action is set directly and the URL or product number travels as an
 * extra. A null context or missing params make the open methods return without launching, and a
 * missing activity is only logged. It also forwards count and list calls to a
 * MessageRequestThrottle, events to an optional JS bridge and link events to a dispatcher.
 */
package app.chat.room2;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONObject;

import app.res.ChatConfig;
import app.tracking.link.LinkAction;
import app.tracking.link.LinkEvent;
import app.tracking.link.LinkListener;
import app.util.TextHelper;
import app.util.UrlValidator;

//chat module 쪽에서 url 을 호출하는 날 ..
public class UrlLauncher {

	private UrlLauncher() {}
	private static UrlLauncher instance = null;
	private LinkListener dispatcher;
	public void setDispatcher(final LinkListener dispatcher) {
		this.dispatcher = dispatcher;
	}

	public interface CancelHandle {
		void cancel();
	}
	public interface ResultCallback {
		void onResult(final int value);
	}

	/**
	 * Created lazily and once. The second null check inside the lock stops two racing callers from
	 * both constructing an instance.
	 */
	public static UrlLauncher getInstance() {
		if (instance == null) {
			synchronized (UrlLauncher.class) {
				if (instance == null) {
					instance = new UrlLauncher();
				}
			}
		}
		return instance;
	}
	private String encodeUrl(String url) {
		try {
			if (ChatConfig.getRoomCode().equals("01")) {
				url = URLEncoder.encode(url,"UTF-8");
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return url;
	}

	public void openProduct(Context context, String prdNo) {
		// The empty trTypeCode means no trTypeCd parameter or extra is added.
		openProductDetail(context, prdNo, "");
	}

	//쇼핑홈 이동(product detail)
	public void openProductDetail(Context context, String prdNo, final String trTypeCode) {
		if (context == null) {
			return;
		}
		HashMap<String, String> params = ChatConfig.getExtraParams();
		if (params == null) {
			return;
		}

		try {
			Intent intent;
			if(!ChatConfig.getRoomCode().equals("03")) {
				final String action = params.get("action_detail");
				String detail = buildProductUrl(prdNo, trTypeCode, true);
				Uri uri = Uri.parse(action + detail);
				intent = new Intent(Intent.ACTION_VIEW, uri);
			}
			else
			{
				String action = params.get("action_detail");
				intent = new Intent();
				intent.setAction(action);
				intent.putExtra("prdNo", prdNo);
				if (!TextUtils.isEmpty(trTypeCode)) {
					intent.putExtra("trtypecd", trTypeCode);
				}
			}
			// NEW_TASK lets startActivity work from a non-Activity context such as the application
			// context.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		} catch (ActivityNotFoundException anfe) {
			anfe.printStackTrace();
		}
	}

	/**
	 * Example: prdNo "123" and trTypeCode "A" give a URL ending in "?prdNo=123&trTypeCd=A", and an
	 * empty trTypeCode drops the second parameter. The whole string is encoded only when the room
	 * code is "01" and bEncoding is true.
	 */
	public String buildProductUrl(String prdNo, String trTypeCode, boolean bEncoding) {
		StringBuilder detail = new StringBuilder();

		try {
			final String host = "https://m.11st.co.kr/MW/Product/productBasicInfo.tmall?prdNo=";
			detail.append(host);
			detail.append(prdNo);

			if (!TextUtils.isEmpty(trTypeCode)) {
				detail.append("&trTypeCd=");
				detail.append(trTypeCode);
			}

			if (ChatConfig.getRoomCode().equals("01")&& bEncoding) {
				final String encoding = "UTF-8";
				String urlenc = detail.toString();
				detail.setLength(0);	// clear
				detail.append(URLEncoder.encode(urlenc, encoding));
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return detail.toString();
	}

	/**
	 * A special selMemNo replaces the zone URL with a fixed store URL. The single-argument
	 * URLEncoder.encode uses the platform default charset.
	 */
	private String buildZoneUrl(String sellerHmpgUrl, String selMemNo, String prdNo) {
		String detail = "https://m.11st.co.kr/MW/Product/productSellerZone.tmall?sellerHmpgUrl=" +
				sellerHmpgUrl + "&" + "selMemNo=" + TextHelper.absoluteNumberString(selMemNo) + "&" + "prdNo=" + prdNo;
		if (ChatConfig.isSpecialCode(selMemNo)) {
			detail = "https://m.11st.co.kr/MW/Store/storeMain.tmall?storeHmpgUrl=ExampleShop";
		}
		if (ChatConfig.getRoomCode().equals("01")) {
			detail = URLEncoder.encode(detail);
		}
		return detail;
	}

	public void openStoreMain(Context context, String sellerHmpgUrl, String selMemNo, String shpNo) {
		if (context == null) {
			return;
		}
		HashMap<String, String> params = ChatConfig.getExtraParams();
		if (params == null) {
			return;
		}
		final String detail = buildStoreUrl(sellerHmpgUrl, selMemNo, shpNo);
		// The allow-list check sees the built URL, which is already encoded for room code "01".
		if(!UrlValidator.isAllowedUrl(detail)) {
			return;
		}

		Intent intent;
		if(!ChatConfig.getRoomCode().equals("03")) {
			final String action = params.get("action_webview");
			Uri uri = Uri.parse(action + detail);
			intent = new Intent(Intent.ACTION_VIEW, uri);
		}
		else
		{
			String action = params.get("action_webview");
			intent = new Intent();
			intent.setAction(action);
			intent.putExtra("url_to_go", detail);
		}
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException anfe) {
			anfe.printStackTrace();
		}
	}

	private String buildStoreUrl(final String sellerHmpgUrl, final String selMemNo, final String shpNo) {
		final String host = "https://m.11st.co.kr/MW/Product/productSellerCouponList.tmall?sellerHmpgUrl=";
		// The pos value is already percent-encoded. For room code "01" it is encoded again, so
		// each "%3A" becomes "%253A".
		String path = host + sellerHmpgUrl + "&selMemNo=" + TextHelper.absoluteNumberString(selMemNo) +
				"&sellerShpNo=" + shpNo +
				"&pos=http%3A%2F%2Fm.11st.co.kr%2FMW%2FMyPage%2FmyFavoriteStore.tmall";
		try {
			if (ChatConfig.isSpecialCode(selMemNo)) {
				path = "https://m.11st.co.kr/MW/Store/storeMain.tmall?storeHmpgUrl=ExampleShop";
			}
			if (ChatConfig.getRoomCode().equals("01")) {
				path = URLEncoder.encode(path, "UTF-8");
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return path;
	}

	public void openSellerCoupon(Context context, String sellerHmpgUrl, String selMemNo) {
		helper.configure(context, sellerHmpgUrl, selMemNo);
	}

	public void openSellerZone(Context context, String sellerHmpgUrl, String selMemNo, String prdNo) {
		if (context == null) {
			return;
		}
		HashMap<String, String> params = ChatConfig.getExtraParams();
		if (params == null) {
			return;
		}
		try {
			Intent intent;
			if(!ChatConfig.getRoomCode().equals("03")) {
				final String action = params.get("action_webview");
				String detail = buildZoneUrl(sellerHmpgUrl, selMemNo, prdNo);
				Uri uri = Uri.parse(action + detail);
				intent = new Intent(Intent.ACTION_VIEW, uri);
			} else {
				String action = params.get("action_webview");
				intent = new Intent();
				intent.setAction(action);
				intent.putExtra("url_to_go", buildZoneUrl(sellerHmpgUrl, selMemNo, prdNo));
			}
			context.startActivity(intent);
		} catch (ActivityNotFoundException e)  {
			e.printStackTrace();
		}
	}

	/**
	 * Shared throttle behind openSellerCoupon, clear, reload, setTabIndex and loadList, each of
	 * which only delegates to it.
	 */
	private MessageRequestThrottle helper = new MessageRequestThrottle();
	public void clear() {
		helper.release();
	}

	public void reload() {
		helper.resetAllEntries();
	}

	public void setTabIndex(int index) {
		helper.updateCount(index);
	}

	public void loadList(ResultCallback callback) {
		helper.requestMsgCount(callback, false);
	}

	public void openPushSettings(Activity activity) {
		HashMap<String, String> params = ChatConfig.getExtraParams();
		if(params == null) {
			return;
		}
		String action = params.get("action_push_setting");
		// Returns without launching when the push-setting action is absent or empty. Outside room
		// "03" the action itself is parsed as the URI.
		if (TextUtils.isEmpty(action)) {
			return;
		}
		try {
			Intent intent;
			if(!ChatConfig.getRoomCode().equals("03")) {
				Uri uri = Uri.parse(action);
				intent = new Intent(Intent.ACTION_VIEW, uri);;
			} else {
				intent = new Intent();
				intent.setAction(action);
			}
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			activity.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}

	public void openWebUrl(Context context, String url) {
		if (context == null) {
			return;
		}
		HashMap<String, String> params = ChatConfig.getExtraParams();
		if (params == null) {
			return;
		}
		// The URL is stored as the owner id before the allow-list check, so it stays set even when
		// the URL is then rejected.
		ChatConfig.setOwnerId(url);

		try {
			Intent intent;
			// For room code "01" the allow-list check sees the encoded form.
			String detail = encodeUrl(url);
			if(!UrlValidator.isAllowedUrl(detail)) {
				return;
			}

			if(!ChatConfig.getRoomCode().equals("03")) {
				final String action = params.get("action_webview");
				Uri uri = Uri.parse(action + detail);
				intent = new Intent(Intent.ACTION_VIEW, uri);
			} else {
				String action = params.get("action_webview");
				intent = new Intent();
				intent.setAction(action);
				intent.putExtra("url_to_go", detail);
			}
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		} catch (ActivityNotFoundException anfe) {
			anfe.printStackTrace();
		}
	}

	public interface JsBridge {
		void sendEvent(final String path);
		void sendEventWithData(final String form, final String key, final String value, final JSONObject json);
	}

	private UrlLauncher.JsBridge bridge = null;

	/**
	 * Does nothing without a bridge, and any exception thrown by the bridge is swallowed.
	 */
	public void dispatchJsEvent(final String form, final String key, final String value, final JSONObject json) {
		if (bridge == null) {
			return;
		}
		try {
			bridge.sendEventWithData(form, key, value, json);
		} catch (Exception e) {}
	}

	public void dispatchJsMessage(final String obj) {
		if (bridge == null) {
			return;
		}
		try {
			bridge.sendEvent(obj);
		} catch (Exception ignored) {}
	}

	private UrlLauncher.CancelHandle cancelHandle = null;

	//취소 처리를 한다.
	public void cancelPending() {
		// Does nothing while no handle is set.
		if (cancelHandle != null) {
			cancelHandle.cancel();
		}
	}

	/**
	 * Forwards the event with the TosatMessage link type and an empty value, and sends nothing
	 * without a dispatcher.
	 */
	public void sendTosatMessage(final LinkEvent event) {
		if(dispatcher != null) {
			LinkAction action = new LinkAction(app.tracking.link.LinkType.TP_11st_Selected_TosatMessage, "");
			dispatcher.onLinkEvent(action, event);
		}
	}

	/**
	 * Sends the same link type and empty value as sendTosatMessage.
	 */
	public void sendSelectedMessage(final LinkEvent event) {
		if(dispatcher != null) {
			LinkAction action = new LinkAction(app.tracking.link.LinkType.TP_11st_Selected_TosatMessage, "");
			dispatcher.onLinkEvent(action, event);
		}
	}
}
