/*
 * Declares the storage contract for transport events: persisting an event under its
 * TransportContext, loading and deleting events per context, listing contexts, recording failures,
 * and tracking each context's next call time. It extends Closeable, so owners release it with
 * close, and @WorkerThread marks its methods for background threads.
 */
package transport.persistence;

import com.google.android.datatransport.runtime.EventInternal;
import com.google.android.datatransport.runtime.TransportContext;
import com.google.android.datatransport.runtime.scheduling.persistence.PersistedEvent;

import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import java.io.Closeable;

@WorkerThread
public interface EventStore extends Closeable {
    int cleanUp();

    /**
     * May return null instead of a stored record.
     */
    @Nullable
    PersistedEvent persist(TransportContext transportContext, EventInternal event);

    void deleteEvents(Iterable<PersistedEvent> events);

    Iterable<PersistedEvent> loadEventsFor(TransportContext transportContext);

    Iterable<TransportContext> loadTransportContexts();

    long getNextCallTime(TransportContext transportContext);

    boolean hasPendingEvents(TransportContext transportContext);

    void recordFailure(Iterable<PersistedEvent> events);

    void setNextCallTime(TransportContext transportContext, long nextCallTime);
}
