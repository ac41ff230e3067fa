package com.weltaria.common.utils;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Threads named after their pool, so logs and dumps tell them apart.
 */
public class NamedThreadFactory implements ThreadFactory {

    private final String name;
    private final AtomicInteger count = new AtomicInteger();

    public NamedThreadFactory(String name) {
        this.name = name;
    }

    @Override
    public Thread newThread(Runnable r) {
        // Numbers start at 1 per factory, giving names like "net-1" and "net-2".
        Thread t = new Thread(r, name + "-" + count.incrementAndGet());
        // These are daemon threads, so they never hold back JVM shutdown.
        t.setDaemon(true);
        return t;
    }
}
