/*
 * Holds the signed-in user's cached name, user id, profile image and profile message, and
 * refreshes them from the member or seller APIs. init must run first: it sets the context that
 * fetchMyProfile uses, restores the name from encrypted preferences and resets the other fields.
 * Each remote call updates the fields, mirrors some of them into preferences and reports only a
 * boolean through ProfileCallback.
 */
package app.chat.room2;

import android.content.Context;
import android.text.TextUtils;

import app.core.ModuleProvider;
import app.res.ChatConfig;
import app.util.CryptoUtil;
import app.util.PreferenceStore;
import com.skplanet.ec2sdk.data.seller.SellerInfo;

import java.util.Map;

public class UserProfile {
	private static volatile UserProfile instance = null;

	/**
	 * Set only by init. fetchMyProfile writes preferences through it, while the other methods use
	 * ChatConfig.getContext().
	 */
	private Context appContext;
	private boolean loaded = false;
	private String name = "";
	private String userId = "";
	public String profileImage = "";
	public String profileMessage = "";

	public static UserProfile getInstance() {
		if (instance == null) {
			synchronized (UserProfile.class) {
				if (instance == null) {
					instance = new UserProfile();
				}
			}
		}
		return instance;
	}

	/**
	 * Deletes these three keys whenever they are present, so after init the name survives only in
	 * its encrypted tp_my_name form.
	 */
	private void clearSavedKeys(PreferenceStore prefs) {
		if (prefs.contains("my_name")) {
			prefs.remove("my_name");
		}
		if (prefs.contains("auth_mdn")) {
			prefs.remove("auth_mdn");
		}
		if (prefs.contains("userid")) {
			prefs.remove("userid");
		}
	}

	public void refreshProfile(String roomId, final ProfileCallback callback) {
		// Seller rooms sync from the seller info for the room; otherwise the member profile is
		// loaded, at most once per init.
		if (ChatConfig.isSellerRoom()) {
			syncProfile(roomId, callback);
		} else {
			fetchMyProfile(callback);
		}
	}

	public String getName() {
		return this.name;
	}

	public String getUserId() {
		return this.userId;
	}

	public void fetchMyProfile(final ProfileCallback callback) {
		// After one successful load, calls answer true at once from the cached fields without a
		// request; a failure clears the flag so the next call retries.
		if (loaded == false) {
			ModuleProvider moduleProvider = new ModuleProvider();
			moduleProvider.getMemberApi().loadMemberInfo(new ModuleProvider.LogCallback() {
				@Override
				public void info(Object... args) {
					Map<String, String> map = (Map<String, String>)args[0];
					// Keys absent from the response become empty strings, not null.
					name = (map.containsKey("name")) ? map.get("name") : "";
					profileImage = (map.containsKey("profile_image")) ? map.get("profile_image") : "";
					userId = (map.containsKey("userid")) ? map.get("userid") : "";
					loaded = true;

					// profile name 은 storage 에 저장
					PreferenceStore prefs = new PreferenceStore(appContext);
					prefs.putString("tp_my_name", CryptoUtil.encryptWithStoredKey(name));
					callback.onResult(true);
				}

				@Override
				public void warn(Object... args) {
					callback.onResult(false);
					loaded = false;
				}
			});

		} else {
			callback.onResult(true);
		}

	}

	public interface ProfileCallback {
		public void onResult(boolean status);
	}

	public void init(Context context) {
		appContext = context;

		PreferenceStore prefs = new PreferenceStore(appContext);
		// The stored name is decrypted here; userId, image and message stay empty until a fetch or
		// sync succeeds.
		name = CryptoUtil.decryptWithStoredKey(prefs.getString("tp_my_name", ""));
		userId = "";
		profileImage = "";
		profileMessage = "";
		loaded = false;

		clearSavedKeys(prefs);
	}

	public void uploadProfileImage(final String path, final ProfileCallback callback) {
		ModuleProvider moduleProvider = new ModuleProvider();
		moduleProvider.getMemberApi().saveProfile(path, new ModuleProvider.LogCallback() {

			@Override
			public void info(Object... args) {
				PreferenceStore prefs = new PreferenceStore(ChatConfig.getContext());
				prefs.putString("profile_image", path);
				profileImage = path;
				// The path is always saved as profile_image, but only a path longer than one
				// character is also saved as local_profile; an empty path clears the cached image
				// and leaves local_profile as it was.
				if (!TextUtils.isEmpty(profileImage) && profileImage.length() > 1) {
					prefs.putString("local_profile", path);
				}
				callback.onResult(true);
			}

			@Override
			public void warn(Object... arg0) {
				callback.onResult(false);
			}

		});
	}

	public void updateProfileMessage(final String message, final ProfileCallback callback) {
		ModuleProvider moduleProvider = new ModuleProvider();
		moduleProvider.getSellerApi().saveOption("profile_message", message, new ModuleProvider.LogCallback() {

			@Override
			public void info(Object... args) {
				profileMessage = message;

				PreferenceStore prefs = new PreferenceStore(ChatConfig.getContext());
				prefs.putString("profile_message", message);

				callback.onResult(true);
			}

			@Override
			public void warn(Object... arg0) {
				callback.onResult(false);
			}

		});
	}

	public void syncProfile(final String roomId, final ProfileCallback callback) {
		ModuleProvider moduleProvider = new ModuleProvider();
		moduleProvider.getSellerApi().fetchSellerInfo(roomId, "",
				null, null, null, new ModuleProvider.LogCallback() {

					@Override
					public void info(Object... args) {
						// An empty success response still reports true and leaves every field
						// unchanged. The seller name updates the field but, unlike the image and
						// message, is not written to preferences.
						if (args.length > 0) {
							SellerInfo si = (SellerInfo) args[0];
							name = si.name;
							profileImage = si.profileImage;
							profileMessage = si.profileMessage;

							PreferenceStore prefs = new PreferenceStore(ChatConfig.getContext());
							prefs.putString("profile_image", profileImage);
							prefs.putString("profile_message", profileMessage);
						}
						callback.onResult(true);
					}

					@Override
					public void warn(Object... arg0) {
						callback.onResult(false);
					}

				});

	}
}
