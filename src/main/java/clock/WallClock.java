/*
 * Clock that reads the system wall time in epoch milliseconds.
 */
package clock;

import com.google.android.datatransport.runtime.time.Clock;

public class WallClock implements Clock {

    @Override
    public long getTime() {
        return System.currentTimeMillis();
    }
}
