/*
 * Process-wide set of string IDs, kept as Hashtable keys mapped to TRUE. Callers use the static
 * add, contains, remove and clear methods, each of which fetches the singleton and locks on it.
 */
package com.selteza.android.browse;

import java.util.Hashtable;

/**
 * Singleton registry of string IDs, guarded by the instance lock.
 *
 */
public class ProcessedIdRegistry {

    /**
     * volatile lets the double-checked creation in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile ProcessedIdRegistry instance = null;
    private Hashtable<String, Boolean> ids = new Hashtable<String, Boolean>();

    protected ProcessedIdRegistry() {

    }

    public static ProcessedIdRegistry getInstance() {
        if (instance == null) {
            synchronized (ProcessedIdRegistry.class) {
                if (instance == null) {
                    instance = new ProcessedIdRegistry();
                }
            }
        }
        return instance;
    }

    public static boolean contains(String id) {
        ProcessedIdRegistry registry = getInstance();
        synchronized (registry) {
            return registry.ids.containsKey(id);
        }
    }

    public static void clear() {
        ProcessedIdRegistry registry = getInstance();
        synchronized (registry) {
            registry.ids.clear();
        }
    }

    public static void add(String id) {
        ProcessedIdRegistry registry = getInstance();
        synchronized (registry) {
            registry.ids.put(id, Boolean.TRUE);
        }
    }

    public static void remove(String id) {
        ProcessedIdRegistry registry = getInstance();
        synchronized (registry) {
            // Only remove guards against null. contains and add pass null straight to the
            // Hashtable, which throws NullPointerException.
            if (id != null) {
                registry.ids.remove(id);
            }
        }
    }

}
