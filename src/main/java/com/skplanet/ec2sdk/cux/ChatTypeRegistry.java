/*
 * Keeps a process-wide table of entries keyed by chat type code, offers lookups that return a name
 * or a flag test, and converts raw type codes to a zero-based form by stripping fixed offsets.
 */
package com.skplanet.ec2sdk.cux;

import java.util.LinkedHashMap;

public class ChatTypeRegistry {
    /**
     * Static and shared by all callers; getEntry reads it while holding a lock on the map object
     * itself.
     */
    private static final LinkedHashMap<Integer, RegistryEntry> entries = new LinkedHashMap();

    private static class RegistryEntry {
        String name;
        int flags;

        public String getName() {
            return name == null ? "" : this.name;
        }
    }

    public static int normalizeTypeCode(int typeCode) {
        int normalized = typeCode;
        if (com.skplanet.ec2sdk.data.ChatData.ChatType.isEncoded(typeCode)) {
            normalized -= 100000;
        }
        // the range check uses the original code, not the adjusted one
        if (com.skplanet.ec2sdk.data.ChatData.ChatType.isInRange(typeCode)) {
            normalized -= 10000;
        }
        // Example: when neither check above matches, 10005 becomes 5 minus the STRUCTURED_TEMPLATE
        // ordinal.
        return (normalized - 10000) - com.skplanet.ec2sdk.data.ChatData.ChatType.STRUCTURED_TEMPLATE.ordinal();
    }

    public static RegistryEntry getEntry(int typeCode) {
        RegistryEntry registryEntry;
        synchronized (entries) {
            registryEntry = entries.get(typeCode);
        }
        return registryEntry;
    }

    static String getName(int typeCode) {
        RegistryEntry e = getEntry(typeCode);
        // A missing entry and an entry with a null name both give an empty string.
        return e != null ? e.getName() : "";
    }

    public static Boolean hasFlag(int typeCode) {
        RegistryEntry e = getEntry(typeCode);
        // True only when, among the bits of 1536, exactly the 512 bit is set; a missing entry
        // gives false.
        return Boolean.valueOf((e == null || (e.flags & 1536) != 512) ? false : true);
    }
}
