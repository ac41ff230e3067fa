package com.weltaria.testing;

import com.weltaria.common.net.HostHelper;
import com.weltaria.stub.BackendStub;

import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.util.function.BooleanSupplier;

/**
 * The backend stand-in for tests and runs: started once, with the BackendHost setting pointing at
 * it. Call start() from @BeforeClass, before the app is created.
 */
public final class Backend {

    private static BackendStub stub;

    private Backend() {
    }

    public static synchronized BackendStub start() {
        if (stub == null) {
            try {
                stub = BackendStub.start(0);
            } catch (IOException e) {
                // Rethrown unchecked, so callers need no throws clause.
                throw new IllegalStateException(e);
            }
        }
        // Set on every call, not only the first, including when the stub is already running.
        System.setProperty(HostHelper.BACKEND_HOST_KEY, stub.url());
        return stub;
    }

    /** Runs the main looper until the condition holds; false after the timeout. */
    public static boolean waitFor(BooleanSupplier condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            // Runs the main-looper work that is due now. Delayed posts wait until the looper's
            // clock reaches them.
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                // The pause gives other threads, such as network calls, time to progress between
                // checks.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return false;
    }

    /** Whether a log line of the tag contains the text. */
    public static boolean logged(String tag, String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            // Lines with a null message are skipped. Any line that contains the text counts.
            if (item.msg != null && item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }

    /** Each Robolectric test has its own app folders; the FileProvider keeps the first ones it saw. */
    public static void forgetFileProviderPaths() throws ReflectiveOperationException {
        // Reflection on FileProvider's private static cache, so this breaks if the support library
        // renames sCache. Clearing it makes the next URI lookup read the current test's folders.
        java.lang.reflect.Field cache = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(null)).clear();
    }
}
