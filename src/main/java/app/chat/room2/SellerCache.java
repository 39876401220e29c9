package app.chat.room2;

import com.skplanet.ec2sdk.data.seller.ThemeInfo;

import org.json.JSONObject;

import app.chat.db.ChatDatabase;
import app.core.ModuleProvider;
import app.net.api.shop.SellerApi;

public class SellerCache {
	private static final SellerCache INSTANCE = new SellerCache();
	private SellerCache() {}
	public static SellerCache getInstance() {
		return INSTANCE;
	}
	ThemeInfo getTheme(String owner) {
		return ChatDatabase.getDefault().getTheme(owner);
	}
	public void removeTheme(String owner) {
		ChatDatabase.getDefault().deleteThemeBySeller(owner);
	}

	public interface SellerListener {
		void onTheme(ThemeInfo theme);
	}

	/**
	 * A cached theme with a positive update time is delivered synchronously. Otherwise the theme
	 * is requested, and the listener is called only if the response's first argument parses. On
	 * warn or a parse failure it is never called.
	 */
	public void fetchTheme(final String owner, final SellerListener sellerListener) {
		ThemeInfo theme = getTheme(owner);
		// 저장된 정보가 없거나 갱신 시간이 없으면 서버에서 받아온다.
		if (theme == null || theme.getUpdateTime() <= 0) {
			SellerApi sellerApi = new ModuleProvider().getSellerApi();

			ModuleProvider.LogCallback logCallback = new ModuleProvider.LogCallback() {
				@Override
				public void info(Object... args) {
					if (args.length > 0) {
						JSONObject data = (JSONObject)args[0];
						ThemeInfo theme = new ThemeInfo();
						if (theme.parseJson(data)) {
							// Saved before notifying, so a later fetch is served from the
							// database.
							ChatDatabase.getDefault().saveTheme(owner,theme);
							sellerListener.onTheme(theme);
						}
					}
				}

				@Override
				public void warn(Object... args) {}
			};

			sellerApi.fetchTheme(owner, logCallback);
		} else {
			sellerListener.onTheme(theme);
		}
	}
}
