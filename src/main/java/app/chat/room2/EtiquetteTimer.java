/*
 * Decides whether the current wall-clock time falls inside a quiet window whose HHmm start and end
 * are kept in preferences. init must be called with a context first; until then reads return an
 * empty string, writes are dropped and the check is always false.
 */
package app.chat.room2;

import android.content.Context;

import app.res.ChatConfig;
import app.util.PreferenceStore;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class EtiquetteTimer {
	private static volatile EtiquetteTimer instance = null;
	private PreferenceStore prefs = null;
	private final DateFormat timeformat = new SimpleDateFormat("HHmm");

	private EtiquetteTimer() {
	}

	public static EtiquetteTimer getInstance() {
		if (instance == null) {
			synchronized (EtiquetteTimer.class) {
				if (instance == null) {
					instance = new EtiquetteTimer();
				}
			}
		}
		return instance;
	}

	public String getPref(String name) {
		return (prefs == null)?"":prefs.getString(name, "");
	}

	public void init(Context context) {
		if (prefs == null) {
			prefs = new PreferenceStore(context, ChatConfig.getPreferenceName());
		}
	}

	public boolean isEtiquetteTime() {
		if ( prefs == null )
			return false;

		final String strfrom = getPref("ETIQUETTE_FROM_TIME");
		final String strto = getPref("ETIQUETTE_TO_TIME");
		final String strnow = timeformat.format(new Date(System.currentTimeMillis()));

		// Missing or malformed stored values fail to parse and land in the catch, which gives
		// false.
		try {
			Date now = timeformat.parse(strnow);
			Date from = timeformat.parse(strfrom);
			Date to = timeformat.parse(strto);

			if (now == null || from == null || to == null)
				return false;

			// A start after the end means the window wraps midnight: with 2200 to 0700, a time of
			// 2330 or 0630 is inside. In this branch the exact endpoints count as outside, while
			// the non-wrapping branch below counts them inside.
			if (from.after(to)) {
				if (now.before(to) || now.after(from))
					return true;
			}
			else {
				if (now.before(from))
					return false;
				else if (now.after(to))
					return false;
				else
					return true;
			}

		} catch (Exception e) {
		}

		return false;
	}

	public void setPref(String name, String value) {
		if (prefs == null) {
			return;
		}
		prefs.putString(name, value);
	}
}
