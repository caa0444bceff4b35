/*
 * Tests the database command queue with Step commands that write their results into one shared
 * list, then compares that list with the expected run order. The first test keeps a blocker
 * command on the worker, so the next five commands queue up together and must leave the queue in
 * schedule order. The second test checks that an exception in doInBackground still leads to
 * onPostExecute with null, and that the next command runs. Each test waits on a latch that
 * onPostExecute counts down, so the list is read only after every command has reported.
 */
package com.selteza.android.rmms.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.selteza.android.rmms.type.CommandScheduler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The database command queue: one worker runs the commands one at a time, highest schedule first
 * and in submission order within a schedule, and a failing command still reports.
 */
@RunWith(RobolectricTestRunner.class)
public class CommandQueueTest {

    /**
     * The Steps append to this list from their callbacks while the test thread reads it at the
     * end, so every access goes through the synchronized wrapper.
     */
    private final List<String> order = Collections.synchronizedList(new ArrayList<String>());

    /** Records its name when it runs; the first one can hold the worker until released. */
    private class Step extends DbCommand<Void, String> {
        final String name;
        /**
         * Counted down on entry to doInBackground, which tells the test the worker is now busy
         * with this command.
         */
        final CountDownLatch started = new CountDownLatch(1);
        /**
         * doInBackground waits on this latch. A latch created with count zero, like the tests'
         * "open", lets the command run straight through.
         */
        final CountDownLatch release;
        final CountDownLatch finished;

        Step(String name, CountDownLatch release, CountDownLatch finished) {
            this.name = name;
            this.release = release;
            this.finished = finished;
        }

        @Override
        public String doInBackground(Void... params) throws Exception {
            started.countDown();
            // The await result is ignored, so a command that is never released still goes on after
            // ten seconds.
            release.await(10, TimeUnit.SECONDS);
            if (name.startsWith("fail")) {
                throw new IllegalStateException(name);
            }
            return name;
        }

        @Override
        public void onPostExecute(String result) {
            // A null result, as after the exception below, is recorded as "name:null" so the
            // assertions can tell a failure from a normal return.
            order.add(result == null ? name + ":null" : result);
            finished.countDown();
        }
    }

    @Test
    public void waitingCommandsRunHighestScheduleFirstThenInSubmissionOrder() throws Exception {
        CountDownLatch release = new CountDownLatch(1);
        // Six is the blocker plus the five queued steps. Each onPostExecute counts down once.
        CountDownLatch finished = new CountDownLatch(6);
        Step blocker = new Step("blocker", release, finished);
        blocker.enqueue(CommandScheduler.BACKGROUND);
        // Waits until the blocker is running, so all five commands below are pending before the
        // worker picks its next one.
        assertTrue(blocker.started.await(10, TimeUnit.SECONDS));

        CountDownLatch open = new CountDownLatch(0);
        new Step("background1", open, finished).enqueue(CommandScheduler.BACKGROUND);
        new Step("normal", open, finished).enqueue(CommandScheduler.NORMAL);
        new Step("background2", open, finished).enqueue(CommandScheduler.BACKGROUND);
        new Step("ui", open, finished).enqueue(CommandScheduler.UI);
        new Step("uibackground", open, finished).enqueue(CommandScheduler.UIBACKGROUND);
        // The worker now chooses among five waiting commands: UI, then UIBACKGROUND, then NORMAL,
        // then both BACKGROUND commands in the order they were submitted.
        release.countDown();

        assertTrue(finished.await(10, TimeUnit.SECONDS));
        assertEquals(Arrays.asList("blocker", "ui", "uibackground", "normal", "background1", "background2"), order);
    }

    @Test
    public void failingCommandReportsNullAndTheQueueGoesOn() throws Exception {
        CountDownLatch open = new CountDownLatch(0);
        CountDownLatch finished = new CountDownLatch(2);
        // The name starts with "fail", so doInBackground throws. The expected list is therefore
        // "fail:null" followed by "next".
        new Step("fail", open, finished).enqueue(CommandScheduler.NORMAL);
        new Step("next", open, finished).enqueue(CommandScheduler.NORMAL);

        assertTrue(finished.await(10, TimeUnit.SECONDS));
        assertEquals(Arrays.asList("fail:null", "next"), order);
    }
}
