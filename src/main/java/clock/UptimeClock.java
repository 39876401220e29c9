package clock;

import android.os.SystemClock;

public class UptimeClock implements Clock {

    @Override
    public long now() {
        // Milliseconds since boot, including deep sleep. It does not move when the user changes
        // the wall time, so it suits measuring intervals.
        return SystemClock.elapsedRealtime();
    }
}
