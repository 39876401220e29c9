package clock;

public class WallClock implements Clock {

    @Override
    public long now() {
        // Milliseconds since the Unix epoch. The value can jump when the device time is changed.
        return System.currentTimeMillis();
    }
}
