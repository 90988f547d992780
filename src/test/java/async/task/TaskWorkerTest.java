/*
 * Robolectric tests of TaskWorker. doInBackground must run on a pool thread named "MyAsyncTask #…"
 * and onPostExecute on the main looper. A cancelled task must call onCancelled instead of
 * delivering a result. An exception in doInBackground must reach the default uncaught handler,
 * wrapped. Results arrive as main-looper messages that Robolectric runs only when idled, so each
 * test polls through deliver.
 */
package async.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TaskWorkerTest {

    /** Joins its params on the worker; a param "fail" throws, a latch makes it wait. */
    static class Joiner extends TaskWorker<String, String> {
        /**
         * started lets a test wait until doInBackground is running; gate, when set, holds it there
         * for up to 5 s.
         */
        final CountDownLatch started = new CountDownLatch(1);
        CountDownLatch gate;
        /**
         * Volatile because the worker thread writes it and the test thread reads it.
         */
        volatile String thread;
        String result;
        boolean mainThread;
        boolean cancelled;

        @Override
        public String doInBackground(String... params) {
            thread = Thread.currentThread().getName();
            started.countDown();
            try {
                if (gate != null) {
                    gate.await(5, TimeUnit.SECONDS);
                }
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            if (params[0].equals("fail")) {
                throw new IllegalStateException("fail");
            }
            // Params ("a", "b") give "a+b".
            return String.join("+", params);
        }

        @Override
        public void onPostExecute(String result) {
            this.result = result;
            // Records whether the result arrived on the main looper's thread.
            mainThread = Looper.myLooper() == Looper.getMainLooper();
        }

        @Override
        public void onCancelled() {
            cancelled = true;
        }
    }

    /** Waits up to 5 s for the worker, running the main looper's messages as they come. */
    private static void deliver(BooleanSupplier done) throws InterruptedException {
        // 500 rounds of 10 ms set the 5 s limit; each round idles the main looper so posted
        // callbacks run on the test thread.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void resultReachesMainThread() throws Exception {
        Joiner task = new Joiner();
        task.execute("a", "b");
        deliver(() -> task.result != null);
        assertTrue(task.thread, task.thread.startsWith("MyAsyncTask #"));
        assertEquals("a+b", task.result);
        assertTrue(task.mainThread);
        assertFalse(task.cancelled);
    }

    @Test
    public void cancelledTaskDeliversNoResult() throws Exception {
        Joiner task = new Joiner();
        task.gate = new CountDownLatch(1);
        task.execute("a");
        assertTrue(task.started.await(5, TimeUnit.SECONDS));
        // cancel(false) does not interrupt the worker. The gate opens afterwards so doInBackground
        // can finish, and onCancelled must then run in place of onPostExecute.
        assertTrue(task.cancel(false));
        task.gate.countDown();
        deliver(() -> task.cancelled);
        assertTrue(task.cancelled);
        assertNull(task.result);
    }

    @Test
    public void failureThrowsOnWorker() throws Exception {
        AtomicReference<Throwable> thrown = new AtomicReference<>();
        Thread.UncaughtExceptionHandler old = Thread.getDefaultUncaughtExceptionHandler();
        // Swaps in a handler that captures the worker's exception; finally restores the old one so
        // later tests are unaffected.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> thrown.set(e));
        try {
            Joiner task = new Joiner();
            task.execute("fail");
            deliver(() -> thrown.get() != null);
            // The worker's exception carries a fixed message and has the "fail" exception as its
            // cause; idling afterwards shows no result was posted.
            assertEquals("An error occured while executing doInBackground()", thrown.get().getMessage());
            assertEquals("fail", thrown.get().getCause().getMessage());
            shadowOf(Looper.getMainLooper()).idle();
            assertNull(task.result);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(old);
        }
    }
}
