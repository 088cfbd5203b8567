/*
 * Checks that DelayedAction merges repeated scheduleAction calls into a single execute, run about
 * a second after the last call on the flipboard-timer thread.
 */
package flipboard.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DelayedActionTest {

    @Test
    public void repeatedSchedulingRunsOnceASecondAfterTheLastCall() throws Exception {
        AtomicInteger runs = new AtomicInteger();
        CountDownLatch ran = new CountDownLatch(1);
        // A one-element array lets the anonymous class hand the thread name back to the test
        // thread.
        String[] thread = new String[1];
        DelayedAction action = new DelayedAction() {
            @Override
            public void execute() {
                runs.incrementAndGet();
                thread[0] = Thread.currentThread().getName();
                ran.countDown();
            }
        };
        action.scheduleAction();
        Thread.sleep(600);
        action.scheduleAction();
        long last = System.currentTimeMillis();
        action.scheduleAction();
        assertTrue(ran.await(5, TimeUnit.SECONDS));
        // The bound is measured from the last call. Had the first call's timer kept running,
        // execute would have come about 400 ms after this point.
        assertTrue(System.currentTimeMillis() - last >= 950);
        // The extra 1.5 s wait shows that none of the earlier calls runs execute a second time.
        Thread.sleep(1500);
        assertEquals(1, runs.get());
        assertEquals("flipboard-timer", thread[0]);
    }
}
