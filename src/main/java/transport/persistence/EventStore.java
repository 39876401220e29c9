package transport.persistence;

import app.lib.data.transport.runtime.Event;
import app.lib.data.transport.runtime.TransportContext;

import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import java.io.Closeable;

/**
 * Every method is meant to run off the main thread. close() comes from Closeable, so a store can
 * be used in try-with-resources.
 */
@WorkerThread
public interface EventStore extends Closeable {
    int cleanUp();

    /**
     * May return null, so callers must check the result before using it.
     */
    @Nullable
    PersistedEventBase persist(TransportContext transportContext, Event event);

    void deleteEvents(Iterable<PersistedEventBase> events);

    Iterable<PersistedEventBase> loadEventsFor(TransportContext transportContext);

    Iterable<TransportContext> loadTransportContexts();

    long getNextCallTime(TransportContext transportContext);

    boolean hasPendingEvents(TransportContext transportContext);

    void recordFailure(Iterable<PersistedEventBase> events);

    void setNextCallTime(TransportContext transportContext, long nextCallTime);
}
