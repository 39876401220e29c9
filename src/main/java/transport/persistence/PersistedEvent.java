package transport.persistence;

import app.lib.data.transport.runtime.Event;
import app.lib.data.transport.runtime.TransportContext;

/**
 * Immutable record of one stored event with its row id and context. equals accepts any
 * PersistedEventBase, so instances compare equal to other implementations with the same three
 * values.
 */
final class PersistedEvent extends PersistedEventBase {
    private final long id;

    private final TransportContext transportContext;

    private final Event event;

    /**
     * Both references are rejected when null here, so equals, hashCode and toString can use them
     * without null checks.
     */
    PersistedEvent(long id, TransportContext transportContext, Event event) {
        this.id = id;
        if (transportContext == null) {
            throw new NullPointerException("Null transportContext");
        }
        this.transportContext = transportContext;
        if (event == null) {
            throw new NullPointerException("Null event");
        }
        this.event = event;
    }

    @Override // transport.persistence.PersistedEventBase
    public Event getEvent() {
        return event;
    }

    @Override // transport.persistence.PersistedEventBase
    public long getId() {
        return id;
    }

    @Override // transport.persistence.PersistedEventBase
    public TransportContext getTransportContext() {
        return transportContext;
    }

    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if (other instanceof PersistedEventBase) {
            PersistedEventBase persistedEventBase = (PersistedEventBase) other;
            if (id != persistedEventBase.getId() || !transportContext.equals(persistedEventBase.getTransportContext()) || !event.equals(persistedEventBase.getEvent())) {
                return false;
            }
            return true;
        }
        return false;
    }

    public int hashCode() {
        long idValue = id;
        // Folds the 64-bit id into an int by xoring its halves, then mixes in each field with the
        // multiplier 1000003. It must stay consistent with equals, so any new field has to go in
        // both.
        return ((((((int) (idValue ^ (idValue >>> 32))) ^ 1000003) * 1000003) ^ transportContext.hashCode()) * 1000003) ^ event.hashCode();
    }

    public String toString() {
        return "PersistedEvent{id=" + id + ", transportContext=" + transportContext + ", event=" + event + "}";
    }
}
