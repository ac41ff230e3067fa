/*
 * Creates and caches one instance per manager interface by reflection, so callers depend only on
 * the interfaces. getManager looks up the interface in a static table of class names. On first use
 * it loads that class and builds it with its no-argument constructor; later calls return the
 * cached object.
 */
package com.weltaria.common.managers;

import java.util.HashMap;
import java.util.Map;

/**
 * The registry of the SDK's managers: each manager interface has one implementation, found by
 * class name (the implementations are kept for it) and made once.
 */
public class DBTClient {

    /**
     * GDPRManager and NewGDPRManager map to the same class name but are cached under separate
     * keys, so each key gets its own instance.
     */
    private static final Map<Class<?>, String> IMPLEMENTATIONS = new HashMap<>();
    private static final Map<Class<?>, Object> managers = new HashMap<>();

    static {
        IMPLEMENTATIONS.put(PrivacyManager.class, "com.lorlatra.common.dbtprivacy.ui.PrivacyManagerImp");
        IMPLEMENTATIONS.put(UmengAnalyticManager.class, "com.weltaria.third.manager.UmengAnalyticManagerImp");
        IMPLEMENTATIONS.put(AppsFlyerManager.class, "com.weltaria.third.manager.AppsFlyerManagerImp");
        IMPLEMENTATIONS.put(FirebaseManager.class, "com.weltaria.third.manager.FirebaseManagerImp");
        IMPLEMENTATIONS.put(HWAnalyticManager.class, "com.weltaria.third.manager.HWAnalyticManagerImp");
        IMPLEMENTATIONS.put(ToutiaoAnalyticsManager.class, "com.weltaria.third.manager.ToutiaoAnalyticsManagerImp");
        IMPLEMENTATIONS.put(WifiAnalyticManager.class, "com.weltaria.third.manager.WifiAnalyticManagerImp");
        IMPLEMENTATIONS.put(GDPRManager.class, "com.weltaria.common.managers.GDPRManagerImp");
        IMPLEMENTATIONS.put(NewGDPRManager.class, "com.weltaria.common.managers.GDPRManagerImp");
    }

    /**
     * Synchronized so two threads asking at once cannot build two instances. An interface missing
     * from the table throws IllegalArgumentException. A class that cannot be loaded or built
     * throws IllegalStateException, and nothing is cached, so the next call tries again.
     */
    @SuppressWarnings("unchecked")
    public static synchronized <T> T getManager(Class<T> type) {
        Object manager = managers.get(type);
        if (manager == null) {
            String name = IMPLEMENTATIONS.get(type);
            if (name == null) {
                throw new IllegalArgumentException("no manager for " + type.getName());
            }
            try {
                manager = Class.forName(name).getDeclaredConstructor().newInstance();
            } catch (Exception e) {
                throw new IllegalStateException("cannot create " + name, e);
            }
            managers.put(type, manager);
        }
        // The unchecked cast holds as long as each class named in the table implements its key
        // interface.
        return (T) manager;
    }
}
