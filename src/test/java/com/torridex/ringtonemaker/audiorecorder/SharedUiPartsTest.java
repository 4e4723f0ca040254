/*
 * Robolectric tests that drive shared UI pieces: MhmAsyncTask result delivery and cancellation,
 * ExpoInterpolator curve values, VisualizerView bar levels, MhmRoundProcessDialog listener calls
 * and AppWallListAdapter row binding. The main looper is drained by hand through its shadow, so a
 * result that a background thread posts is delivered only when the test calls idle(). Each test
 * builds its own objects on the activity field, which serves as their Context.
 */
package com.torridex.ringtonemaker.audiorecorder;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.evnoto.audio.mp3.cutter.ringtone.maker.R;
import com.evnoto.audio.mp3.cutter.ringtone.maker.globlib.asynctask.MhmAsyncTask;
import com.evnoto.audio.mp3.cutter.ringtone.maker.globlib.dialog.MhmRoundProcessDialog;
import com.evnoto.audio.mp3.cutter.ringtone.maker.globlib.ui.AppWallItem;
import com.evnoto.audio.mp3.cutter.ringtone.maker.globlib.ui.AppWallListAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SharedUiPartsTest {
    /**
     * JUnit makes a new instance for each test method, so every test gets its own freshly set-up
     * activity.
     */
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * The started latch tells the test that doInBackground is running; release holds it there
     * until the test lets go. postedOn stays null until onPostExecute runs, so null means the
     * result was never delivered.
     */
    static class Task extends MhmAsyncTask {
        final CountDownLatch started = new CountDownLatch(1);
        final CountDownLatch release = new CountDownLatch(1);
        Thread postedOn;

        protected void doInBackground() {
            started.countDown();
            try {
                // An interrupt ends the wait early, and the background step then returns as if
                // released.
                release.await();
            } catch (InterruptedException e) {
            }
        }

        protected void onPostExecute() {
            postedOn = Thread.currentThread();
        }
    }

    @Test
    public void asyncTaskPostsOnMainThreadAndCancelDropsIt() throws Exception {
        Task task = new Task();
        // Released before execute, so the background step returns at once.
        task.release.countDown();
        task.execute();
        long end = System.currentTimeMillis() + 10000;
        // Polls for up to 10 seconds; each pass sleeps to give the background thread time to post,
        // then drains the main looper so a posted onPostExecute can run.
        while (task.postedOn == null) {
            assertTrue("no result", System.currentTimeMillis() < end);
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertSame(Looper.getMainLooper().getThread(), task.postedOn);

        Task cancelled = new Task();
        cancelled.execute();
        cancelled.started.await();
        Thread main = Thread.currentThread();
        // The background step is still held on release here. This thread lets it go only once the
        // test thread is seen in WAITING inside MhmAsyncTask.cancel, so the release can never come
        // before cancel has started. The test therefore expects cancel to wait for the running
        // background step.
        new Thread(() -> {
            while (main.getState() != Thread.State.WAITING
                    || !Arrays.toString(main.getStackTrace()).contains("MhmAsyncTask.cancel")) {
                Thread.yield();
            }
            cancelled.release.countDown();
        }).start();
        cancelled.cancel();
        // The pause gives the background thread time to post any result before the looper is
        // drained, so a missing result is truly dropped and not just late.
        Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(cancelled.postedOn);

        // Finished and posted, but not yet delivered: a cancel still drops the result.
        end = System.currentTimeMillis() + 10000;
        Task posted = new Task();
        posted.execute();
        posted.release.countDown();
        // The main looper stops being idle only once the finished background step has queued its
        // result, so cancel lands after posting but before delivery.
        while (shadowOf(Looper.getMainLooper()).isIdle()) {
            assertTrue("not posted", System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
        posted.cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(posted.postedOn);
    }

    @Test
    public void asyncTaskThatFinishesAtOnceRunsAgain() throws Exception {
        // A one-element array, because the anonymous class can only capture an effectively final
        // local; it counts deliveries.
        int[] delivered = {0};
        MhmAsyncTask quick = new MhmAsyncTask() {
            protected void doInBackground() {
            }

            protected void onPostExecute() {
                delivered[0]++;
            }
        };
        // The same instance is executed 300 times, and each run must be delivered before the next
        // starts. The test thus expects a finished task to accept execute again, even when
        // doInBackground returns at once.
        for (int run = 1; run <= 300; run++) {
            // Called on another thread only so that a hanging execute() fails the test instead of it.
            Thread caller = new Thread(quick::execute);
            // As a daemon, a caller stuck in execute does not keep the JVM alive after the test
            // fails.
            caller.setDaemon(true);
            caller.start();
            caller.join(5000);
            assertFalse("execute " + run + " hangs", caller.isAlive());
            long end = System.currentTimeMillis() + 5000;
            // Waits for exactly this run's delivery; the count must reach run, not merely grow.
            while (delivered[0] < run) {
                assertTrue("run " + run + " not delivered", System.currentTimeMillis() < end);
                Thread.yield();
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
    }

    @Test
    public void expoCurves() {
        // Expected outputs at inputs 0, 0.5 and 1 for types 0, 1 and 2. Types 0 and 1 mirror each
        // other at the midpoint (0.03125 = 1/32 and 0.96875 = 1 - 1/32), and type 2 gives 0.5
        // there.
        float[][] curves = {{0, 0.03125f, 1}, {0, 0.96875f, 1}, {0, 0.5f, 1}};
        float[] at = {0, 0.5f, 1};
        for (int type = 0; type < 3; type++) {
            for (int i = 0; i < 3; i++) {
                assertEquals(curves[type][i], new ExpoInterpolator(type).getInterpolation(at[i]), 1e-6);
            }
        }
        // Type 3 is outside the three curves and must give exactly 0 at the midpoint (zero
        // tolerance).
        assertEquals(0, new ExpoInterpolator(3).getInterpolation(0.5f), 0);
    }

    @Test
    public void visualizerRisesAtOnceAndFallsOneStep() {
        VisualizerView v = new VisualizerView(activity);
        byte[] fft = new byte[64];
        fft[52] = 45; // bin 26, the first bar: level 5
        v.updateVisualizer(fft);
        assertEquals(5, v.mData[0]);
        fft[52] = 90;
        fft[50] = 117; // bin 25, the second bar: level 13
        v.updateVisualizer(fft);
        // Expected levels match the byte divided by 9 (45→5, 90→10, 117→13). The first bar jumps
        // straight from 5 to 10 in one frame.
        assertEquals(10, v.mData[0]);
        assertEquals(13, v.mData[1]);
        // Two all-zero frames lower each bar by one level per frame, 10→8 and 13→11, while the
        // third bar, never fed, stays at 0.
        v.updateVisualizer(new byte[64]);
        v.updateVisualizer(new byte[64]);
        assertEquals(8, v.mData[0]);
        assertEquals(11, v.mData[1]);
        assertEquals(0, v.mData[2]);
    }

    @Test
    public void roundProcessDialogReportsDismissAndCancel() {
        List<String> calls = new ArrayList<>();
        MhmRoundProcessDialog d = new MhmRoundProcessDialog(activity, "Loading", true);
        d.setDismissListenerInterface(new MhmRoundProcessDialog.DismissEventListenerInterface() {
            public void OnDismissListener() {
                calls.add("dismiss");
            }

            public void OnRespCancel() {
                calls.add("cancel");
            }
        });
        d.show();
        assertTrue(d.isShowing());
        // A plain dismiss reports only the dismiss callback.
        d.dismiss();
        assertFalse(d.isShowing());
        assertEquals(Arrays.asList("dismiss"), calls);
        d.show();
        // Cancel reports cancel and then dismiss, in that order. The list keeps the earlier call,
        // so it ends with three entries.
        d.cancel();
        assertFalse(d.isShowing());
        assertEquals(Arrays.asList("dismiss", "cancel", "dismiss"), calls);
    }

    @Test
    public void appWallListRowsShowNameAndDescription() {
        AppWallListAdapter adapter = new AppWallListAdapter(null, activity, Arrays.asList(
                new AppWallItem(R.drawable.logo_motionpicture, "Motion", "Moving pictures", "market://a"),
                new AppWallItem(R.drawable.logo_photovideoslideshow, "Slides", "Photo shows", "market://b")));
        // With a null convertView, the adapter inflates a new row.
        View row = adapter.getView(0, null, null);
        assertEquals("Motion", ((TextView) row.findViewById(R.id.app_name_text)).getText().toString());
        assertEquals("Moving pictures", ((TextView) row.findViewById(R.id.app_description)).getText().toString());
        // Passing the row back as convertView must return that same view, re-bound to item 1's
        // name and description.
        assertSame(row, adapter.getView(1, row, null));
        assertEquals("Slides", ((TextView) row.findViewById(R.id.app_name_text)).getText().toString());
        assertEquals("Photo shows", ((TextView) row.findViewById(R.id.app_description)).getText().toString());
    }
}
