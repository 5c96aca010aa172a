/*
 * Checks start, stop and setTask of RepeatingTask against the main looper's fake clock, with a 500
 * ms period.
 */
package app.dots.solver;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** The timer the level games tick with. */
@RunWith(RobolectricTestRunner.class)
public class RepeatingTaskTest {
    private int runs;
    private RepeatingTask timer;

    @Test
    public void aTaskThatStopsItselfRunsOnceAndStartsAgainOnce() {
        // The task stops its own timer, so two seconds bring only one run.
        timer = new RepeatingTask(500, () -> {
            runs++;
            timer.stop();
        });
        timer.start();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(1, runs);
        // After a new task and a fresh start, 1100 ms at a 500 ms period must give two more runs,
        // for 3 in all.
        timer.setTask(() -> runs++);
        timer.start();
        ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);
        assertEquals(3, runs);
    }

    @Test
    public void stopAfterANewTaskCancelsThePendingRun() {
        timer = new RepeatingTask(500, () -> runs++);
        timer.start();
        // Replacing the task after start must not stop stop from cancelling the pending run, so
        // neither task runs.
        timer.setTask(() -> runs += 10);
        timer.stop();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(0, runs);
    }
}
