/*
 * Factory methods that return a new wall-clock or uptime Clock on each call.
 */
package clock;

import com.google.android.datatransport.runtime.time.Clock;

public abstract class Clocks {

    static Clock wallClock() {
        return new WallClock();
    }

    static Clock uptimeClock() {
        return new UptimeClock();
    }
}
