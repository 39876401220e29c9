/*
 * Process-wide publish-subscribe hub: callers fire an untyped argument list whose first element is
 * by convention a numeric event code, and each registered listener receives it synchronously on
 * the calling thread. init creates the single instance, and getInstance returns null until then.
 */
package app.chat.room2;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class EventBus {
	public interface EventListener {
		void onEvent(Object... args);
	}

	private static EventBus instance = null;

	private final List<EventListener> listeners = new ArrayList<EventListener>();

	public static EventBus getInstance() {
		synchronized (EventBus.class) {
			synchronized (EventBus.class) {
				return instance;
			}
		}
	}

	public EventBus(Context context) {
	}

	public static void init(Context context) {
		synchronized (EventBus.class) {
			if (instance == null) {
				instance = new EventBus(context);
			}
		}
	}

	public void clearListeners() {
		synchronized (listeners) {
			listeners.clear();
		}
	}

	public String joinKey(String roomID, String writer) {
		return roomID + ":" + writer;
	}

	/**
	 * Expects JSON with a boolean "content". An absent "room" or "writer" becomes an empty string,
	 * so room r1 with no writer gives the key "r1:". Parse errors, including a missing or
	 * non-boolean content, are only printed.
	 */
	public void onMessage(Object message) {
		try {
			JSONObject o = new JSONObject(message.toString());
			String houseId = o.has("room")? o.getString("room"): "";
			String userId = o.has("writer")? o.getString("writer"): "";
			String updateTypes = o.has("etc")? o.getJSONObject("etc").toString(): "";
			String room = joinKey(houseId, userId);
			// event 4: message arrived
			EventBus.getInstance().fire(4, room, o.getBoolean("content"), updateTypes);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void addListener(EventListener listener) {
		synchronized (listeners) {
			listeners.add(listener);
		}
	}

	/**
	 * Listeners run in registration order while the list lock is held. A listener that adds or
	 * removes listeners during dispatch modifies the list being iterated, which throws
	 * ConcurrentModificationException.
	 */
	public void fire(Object... args) {
		synchronized (listeners) {
			for (EventListener listener : listeners) {
				listener.onEvent(args);
			}
		}
	}

	public void removeListener(EventListener listener) {
		synchronized (listeners) {
			listeners.remove(listener);
		}
	}

}
