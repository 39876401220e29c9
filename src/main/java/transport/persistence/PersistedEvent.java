/*
 * Carries one stored event, pairing its row id with its TransportContext and EventInternal. The
 * three values are fixed at construction, and equality, hashing and toString are all derived from
 * them, so instances can serve as keys in hash-based collections.
 */
package transport.persistence;

import com.google.android.datatransport.runtime.EventInternal;
import com.google.android.datatransport.runtime.TransportContext;

/**
 * Immutable record of one stored event with its row id and context. equals accepts any
 * library PersistedEvent, so instances compare equal to other implementations with the same three
 * values.
 */
final class PersistedEvent extends com.google.android.datatransport.runtime.scheduling.persistence.PersistedEvent {
    private final long id;

    private final TransportContext transportContext;

    private final EventInternal event;

    /**
     * id may be any long. A null context or event throws NullPointerException naming the field, so
     * the getters never return null.
     */
    PersistedEvent(long id, TransportContext transportContext, EventInternal event) {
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

    @Override // com.google.android.datatransport.runtime.scheduling.persistence.PersistedEvent
    public EventInternal getEvent() {
        return event;
    }

    @Override // com.google.android.datatransport.runtime.scheduling.persistence.PersistedEvent
    public long getId() {
        return id;
    }

    @Override // com.google.android.datatransport.runtime.scheduling.persistence.PersistedEvent
    public TransportContext getTransportContext() {
        return transportContext;
    }

    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if (other instanceof com.google.android.datatransport.runtime.scheduling.persistence.PersistedEvent) {
            com.google.android.datatransport.runtime.scheduling.persistence.PersistedEvent persistedEventBase = (com.google.android.datatransport.runtime.scheduling.persistence.PersistedEvent) other;
            // Compares the three values in turn, and the first mismatch returns false.
            if (id != persistedEventBase.getId() || !transportContext.equals(persistedEventBase.getTransportContext()) || !event.equals(persistedEventBase.getEvent())) {
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * Folds the 64-bit id to 32 bits by XORing its halves, then mixes in the hashes of the two
     * objects using the multiplier 1000003. E.g. id 4294967297 folds to 0, the same as id 0, so
     * those two ids differ only through the other fields.
     */
    public int hashCode() {
        long idValue = id;
        return ((((((int) (idValue ^ (idValue >>> 32))) ^ 1000003) * 1000003) ^ transportContext.hashCode()) * 1000003) ^ event.hashCode();
    }

    public String toString() {
        return "PersistedEvent{id=" + id + ", transportContext=" + transportContext + ", event=" + event + "}";
    }
}
