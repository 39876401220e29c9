/*
 * Clock that reads milliseconds since boot, including deep sleep, via SystemClock.elapsedRealtime.
 */
package clock;

import android.os.SystemClock;

import com.google.android.datatransport.runtime.time.Clock;

public class UptimeClock implements Clock {

    @Override
    public long getTime() {
        return SystemClock.elapsedRealtime();
    }
}
