package com.nd.up91;

import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;

import java.lang.reflect.Field;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

/**
 * Runs the main looper until background work has posted what the condition waits for.
 */
public final class Wait {

    private Wait() {
    }

    public static void until(BooleanSupplier condition) {
        // A 15-second wall-clock limit, after which the wait fails with an AssertionError.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            // Run the main looper's pending work first, so results posted from background threads
            // are delivered before the condition is checked.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            try {
                // Gives background threads time to run between checks.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Lets the background tasks a test started finish and hand in their results, so that none
     * posts to the main looper once the next test has begun.
     */
    public static void settle() {
        ThreadPoolExecutor loaders;
        try {
            // The loaders' pool; its class is not public.
            Field pool = Class.forName("android.support.v4.content.ModernAsyncTask").getField("THREAD_POOL_EXECUTOR");
            pool.setAccessible(true);
            loaders = (ThreadPoolExecutor) pool.get(null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        // A pool is idle only when nothing is running and nothing is queued. The idle call that
        // follows delivers what the last tasks posted.
        until(() -> idle((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR) && idle(loaders));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean idle(ThreadPoolExecutor pool) {
        return pool.getActiveCount() == 0 && pool.getQueue().isEmpty();
    }
}
