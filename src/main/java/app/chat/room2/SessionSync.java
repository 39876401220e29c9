/*
 * Keeps a login session fresh: sync() decides from the last-update time, the expiry and the stored
 * credentials whether a login is needed, calls the login request, and on each outcome either
 * reschedules or clears a single retry timer. Retries go through a TimerRegistry entry keyed
 * "#retry#". Its Timer thread posts message 1000 to retryHandler, so sync() runs on the handler's
 * thread. A static running flag stops overlapping logins, and a static started flag makes event
 * 201 fire once per reset or restart. init() must run before getInstance() returns non-null.
 */
package app.chat.room2;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Timer;
import java.util.TimerTask;

import app.core.ModuleProvider;
import app.net.api.shop.LoginRequest;
import app.res.ChatConfig;

public class SessionSync{
	public interface Callback {
		void onDone();
	}
	private Backoff backoff = new Backoff();
	/**
	 * Exponential delay with random jitter: call n gives about 100 * 2^n ms, moved up or down by
	 * up to half of itself and capped at 15000 ms. attempts counts the calls since the last reset.
	 */
	public class Backoff {
		private long baseDelay = 100;
		private long maxDelay = 15000;
		private int factor = 2;
		private double jitter = 0.5;
		private int attempts;

		public long nextDelay() {
			// attempts is read before it is incremented. The first call after reset therefore
			// starts from 100, the fourth from 800, and from the ninth on (25600) the cap applies
			// unless jitter subtracts enough to fall below it.
			BigInteger delayFactor = BigInteger.valueOf(baseDelay).multiply(BigInteger.valueOf(factor).pow(attempts++));
			if (jitter != 0) {
				double random = Math.random();
				// decide if it should be positive or negative
				int subtract = (int)Math.floor(random * 10) & 1;
				// 0 = even, 1 = odd
				// apply jitter
				BigInteger jitDelayFactor = BigDecimal.valueOf(random).multiply(BigDecimal.valueOf(jitter))
						.multiply(new BigDecimal(delayFactor)).toBigInteger();
				// One random value picks both the direction and the size. Example: random 0.37
				// gives floor(3.7) = 3, which is odd, so at a base of 100 it adds 0.37 * 0.5 * 100
				// = 18 and returns 118.
				if (subtract == 0) {
					delayFactor = delayFactor.subtract(jitDelayFactor);
				} else {
					delayFactor = delayFactor.add(jitDelayFactor);
				}
			}
			// The clamp comes after jitter, so a capped delay never exceeds 15000 but may fall
			// below it.
			return delayFactor.min(BigInteger.valueOf(maxDelay)).longValue();
		}

		public int getAttempts() {
			return attempts;
		}

		public void reset() {
			attempts = 0;
		}
	}

	private Long expiry = null;		// 만료 시간
	/**
	 * With no expiry set this returns one hour before its argument, so needsRefresh gets exactly
	 * one hour for delta - exp. That fails the strict under-one-hour test and forces a refresh.
	 */
	private Long resolveExpiry(long nowMs) {
		return expiry == null ? nowMs - 3600*1000 : expiry;
	}

	private long lastUpdate = 0;	// 마지막 업데이트한 시간
	private long getLastUpdate() { return lastUpdate; }

	private static String sessionKey;

	private static volatile boolean running = false;
	private static volatile boolean started = false;

	/**
	 * The no-argument Handler constructor binds it to the looper of the thread that constructs the
	 * instance. Timer callbacks post here instead of calling sync() on the Timer thread.
	 */
	private Handler retryHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1000) {
				sync();
			}
		}
	};
	private TimerRegistry timers = new TimerRegistry();

	private static final Object lock = new Object();
	private static SessionSync instance;
	/**
	 * Returns null until init() has run.
	 */
	public static synchronized SessionSync getInstance() {
		synchronized (lock) {
			return instance;
		}
	}

	private SessionSync(Context context) {
		context.getApplicationContext();
		new Handler(Looper.getMainLooper());
	}

	/**
	 * Builds the instance only once, but every call clears the auth and the flags through reset().
	 */
	public static void init(final Context context) {
		if (instance == null) {
			instance = new SessionSync(context.getApplicationContext());
		}
		instance.reset();
	}

	/**
	 * Refresh is skipped only when delta - exp is under one hour and both the user auth and the
	 * identifier are non-empty. After reset() sets expiry to 0, this means the last update was
	 * under an hour ago. While lastUpdate is still 0, delta is the whole epoch time, so a refresh
	 * is always needed.
	 */
	private boolean needsRefresh() {
		long now = System.currentTimeMillis();
		long delta = now - getLastUpdate();
		Long exp = resolveExpiry(delta);
		return !((delta - exp) < 3600*1000 && !TextUtils.isEmpty(ChatConfig.getUserAuth()) && !TextUtils.isEmpty(ChatConfig.getIdentifier()));
	}

	private void reportStart() {
		if(!started) {
			// Fires event 201 only once, until reset() or restart() clears started.
			EventBus.getInstance().fire(201);
			started = true;
		}
	}
	// 갱신이 필요하면 로그인을 요청하고, 결과에 따라 재시도를 예약한다.
	private void sync() {
		// A login already in flight makes this a no-op. Every callback below clears running so
		// that the next timer tick can proceed.
		if (running)
			return;
		running = true;

		if (needsRefresh()) {
			ModuleProvider moduleProvider = new ModuleProvider();
			LoginRequest loginRequest = moduleProvider.getLoginRequest();
			loginRequest.login(new LoginRequest.LoginCallback() {
				@Override
				public void onSuccess() {
					running = false;
					backoff.reset();
					reportStart();

					TimerTask task = new TimerTask() {
						@Override
						public void run() {
							Message message = retryHandler.obtainMessage();
							message.what = 1000;	// 1시간 후 재요청
							retryHandler.sendMessage(message);
						}
					};

					// Scheduling under "#retry#" first cancels any earlier retry, so at most one
					// retry is pending. The returned entry's Timer still has to be scheduled here.
					TimerRegistry.TimerEntry timerEntry = timers.schedule("#retry#", task);
					Timer timer = timerEntry.getTimer();
					// After a success, sync() runs again in one hour.
					timer.schedule(timerEntry.getTask(), 3600 * 1000);
				}

				@Override
				public void onError() {
					running = false;
					ChatConfig.loadCookies();

					// Gives up once 30 delays have been taken since the last reset: the timer is
					// cancelled, attempts return to 0 and event 205 fires.
					if (backoff.getAttempts() >= 30) {	// 최대 30회
						resetRetry();
						EventBus.getInstance().fire(205);
						return;
					}
					long delay = backoff.nextDelay();

					TimerTask task = new TimerTask() {
						@Override
						public void run() {
							Message message = retryHandler.obtainMessage();
							message.what = 1000;	// 재요청
							retryHandler.sendMessage(message);
						}
					};

					TimerRegistry.TimerEntry timerEntry = timers.schedule("#retry#", task);
					Timer timer = timerEntry.getTimer();
					timer.schedule(timerEntry.getTask(), delay);
				}

				// Session expiry and finish both stop retrying without scheduling another attempt.
				@Override
				public void onSessionExpired() {
					running = false;
					resetRetry();
				}

				@Override
				public void onFinish() {
					running = false;
					resetRetry();
				}
			});

		} else {
			// No login needed, so the start is reported directly.
			running = false;
			reportStart();
		}
	}

	private void resetRetry() {
		backoff.reset();
		timers.cancel("#retry#");
	}
	/**
	 * Clears started so that a successful sync fires event 201 again.
	 */
	public void restart() {
		started = false;
		sync();
	}
	/**
	 * Empties the user auth and sets expiry to 0, so the next needsRefresh() sees an empty auth
	 * and returns true.
	 */
	public void reset() {
		ChatConfig.setUserAuth("");
		setExpiry(0L);	// always renew
		started = false;
		running = false;
	}

	// 시간간격
	public long getElapsed() {
		long now = System.currentTimeMillis();
		long lastUpdate = getLastUpdate();
		return now - lastUpdate;
	}
	// 세션키

	public byte[] getSessionKey() {
		// getBytes() uses the platform default charset. Returns null while no key is set.
		if( sessionKey == null){
			return null;
		}
		return sessionKey.getBytes();
	}

	public void setExpiry(Long timeStamp) {
		this.expiry = timeStamp;
	}

	public void setSessionKey(String sessionKey) {
		this.sessionKey = sessionKey;
	}

	public void setLastUpdate(long timeStamp) {
		this.lastUpdate = timeStamp;
	}

	/**
	 * Starts a fresh retry cycle: attempts go back to 0, any pending retry is replaced, and sync()
	 * runs in 100 ms.
	 */
	public void scheduleRetry() {
		backoff.reset();

		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				Message message = retryHandler.obtainMessage();
				message.what = 1000;	// 100ms 후 재요청
				retryHandler.sendMessage(message);
			}
		};

		TimerRegistry.TimerEntry timerEntry = timers.schedule("#retry#", task);
		Timer timer = timerEntry.getTimer();
		timer.schedule(timerEntry.getTask(), 100);
	}

	public void cancelRetry() {
		backoff.reset();
		timers.cancel("#retry#");
	}

	// 콜백을 호출해준다.
	public void checkAndRun(final Callback callback) {
		// The callback runs only when no login is in progress and no refresh is needed. Otherwise
		// it is not called, and when a refresh is needed a sync starts instead.
		if (running) {
			// do nothing
		} else if (needsRefresh()) {
			restart();
		} else {
			callback.onDone();
		}
	}
}
