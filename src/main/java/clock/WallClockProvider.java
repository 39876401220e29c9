/*
 * Supplies wall-time Clock instances for dependency injection. The provider itself is a singleton,
 * created lazily through the holder class on the first getInstance call. Each get or
 * provideWallClock call returns a fresh clock from Clocks. The null check throws with a fixed
 * message if the factory returns null.
 */
package clock;

import com.google.android.datatransport.runtime.dagger.internal.Preconditions;
import com.google.android.datatransport.runtime.time.Clock;

import javax.inject.Provider;

public final class WallClockProvider implements Provider<Clock> {


    private static final class InstanceHolder {
        private static final WallClockProvider INSTANCE = new WallClockProvider();
    }

    public static WallClockProvider getInstance() {
        return WallClockProvider.InstanceHolder.INSTANCE;
    }

    public static Clock provideWallClock() {
        Clock clock = Clocks.wallClock();
        Preconditions.checkNotNull(clock, "Cannot return null from a non-@Nullable @Provides method");
        return clock;
    }

    @Override
    public Clock get() {
        return provideWallClock();
    }
}
