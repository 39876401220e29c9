package sdk.startup;

import android.app.Application;
import android.content.Context;

import app.chat.room2.EventBus;
import app.chat.room2.SellerManager;
import app.chat.room2.SessionSync;
import app.chat.room2.UserProfile;
import app.res.ChatConfig;

/**
 * Starts the chat SDK once per process: the shared context and main handler, the event bus, the
 * session sync, the seller cache and the user profile, which the chat screens expect to exist.
 */
public class SdkInitializer {

	public static void init(Application application) {
		Context context = application.getApplicationContext();
		ChatConfig.setContext(context);
		ChatConfig.initMainHandler(context);
		EventBus.init(context);
		SessionSync.init(context);
		SellerManager.getInstance(context).loadCaches();
		UserProfile.getInstance().init(context);
	}
}
