/*
 * Holds at most one TimerEntry per non-empty key, and each entry has its own Timer. schedule()
 * cancels and replaces any entry under the same key and returns the new one. The caller must then
 * schedule the entry's task on the entry's timer.
 */
package app.chat.room2;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class TimerRegistry {

	public class TimerEntry {
		Timer timer;
		TimerTask task;
		TimerEntry() {
			timer = new Timer();
		}

		/// 실내부에서 사용하는 용도로 외부에서는 건드리지 않는다.
		void cancel() {
			if(task != null) {
				task.cancel();
				task = null;
			}
			if(timer != null) {
				timer.cancel();
				timer.purge();
			}
		}

		public TimerTask getTask() {
			return task;
		}

		public Timer getTimer() {
			return timer;
		}
	}

	private HashMap<String, TimerEntry> tasks = new HashMap<>();

	/**
	 * Returns the live map, not a copy.
	 */
	public HashMap<String, TimerRegistry.TimerEntry> getTasks() {
		return tasks;
	}

	public void cancelAll() {
		for (Map.Entry<String, TimerEntry> e : tasks.entrySet()) {
			e.getValue().cancel();
		}
		tasks.clear();
	}

	public TimerEntry schedule(final String key, TimerTask task) {
		if (TextUtils.isEmpty(key)) {
			return null;
		}
		cancel(key);

		TimerEntry timerEntry = new TimerEntry();
		timerEntry.task = task;
		tasks.put(key, timerEntry);
		return timerEntry;
	}

	public void cancel(final String key) {
		if (TextUtils.isEmpty(key)) {
			return;
		}
		TimerEntry entry = tasks.get(key);
		if(entry != null) {
			entry.cancel();
			tasks.remove(key);
		}
	}
}
