/*
 * Empties the shared object cache and flag map, touching only maps that already exist; resetCaches
 * does the same.
 */
package com.skplanet.ec2sdk.cux;

public class ComponentCache extends ComponentBase {
    public static void clearCaches() {
        if (objectCache != null) {
            objectCache.clear();
        }
        if (enabledFlags != null) {
            enabledFlags.clear();
        }
    }

    public static void resetCaches() {
        clearCaches();
    }
}
