/*
 * Returns baseTime plus the 10 ms ticks elapsed since baseElapsed, as a string; with baseTime
 * 1000, baseElapsed 500 and elapsedRealtime 7000 ms, it returns 1200.
 */
package com.skplanet.ec2sdk.view.PhotoViewer;

import android.os.SystemClock;

public class ElapsedClock
{
    public static String getCurrentTime()
    {
        synchronized (ElapsedClock.class)
        {
            long newBase = baseTime + ((SystemClock.elapsedRealtime() / TIME_FACTOR) - baseElapsed);
            if ((flags & FLAG_CAPPING) != 0)
            {
                // capping is not applied
            }
            return Long.toString(newBase);
        }
    }

    public static long baseTime, baseElapsed;
    public static int flags;
    final static int TIME_FACTOR = 10;  // units of 10 millis
    final static int FLAG_CAPPING = 0x02;
}
