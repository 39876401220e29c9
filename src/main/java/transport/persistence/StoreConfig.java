/*
 * Holds limits for the event store as an AutoValue type; the generated AutoValue_StoreConfig
 * supplies the fields and the builder. Code gets a config either through newBuilder, setting all
 * five values before build, or by using the shared defaults built once in the static block.
 */
package transport.persistence;

import com.google.auto.value.AutoValue;

@AutoValue
abstract class StoreConfig {
    static final StoreConfig defaults;

    @AutoValue.Builder
    abstract static class Builder {
        abstract StoreConfig build();

        abstract Builder setLockTimeoutMillis(int i);

        abstract Builder setMaxAgeMillis(long millis);

        abstract Builder setLoadBatchSize(int i);

        abstract Builder setMaxBlobBytes(int i);

        abstract Builder setMaxStorageBytes(long bytes);
    }

    abstract int lockTimeoutMillis();

    abstract long maxAgeMillis();

    abstract int loadBatchSize();

    abstract int maxBlobBytes();

    abstract long maxStorageBytes();

    static {
        // All five values are set because an AutoValue build throws when a property is missing.
        // The defaults are 10485760 bytes (10 MiB) of storage, batches of 200 events, a 10000 ms
        // lock timeout, a maximum age of 604800000 ms (7 days) and 81920-byte (80 KiB) blobs.
        Builder builder = newBuilder();
        builder.setMaxStorageBytes(10485760);
        builder.setLoadBatchSize(200);
        builder.setLockTimeoutMillis(10000);
        builder.setMaxAgeMillis(604800000);
        builder.setMaxBlobBytes(81920);
        defaults = builder.build();
    }

    static Builder newBuilder() {
        return new AutoValue_StoreConfig.Builder();
    }
}
