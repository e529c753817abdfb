/*
 * Tests ElevationStateManager, which binds PrivilegedService and keeps a state of Initialized,
 * Starting or Running. Tasks given to runWhenElevated wait until the state is Running. The tests
 * drive the main looper by hand: idle lets the binding connect, while idleFor advances the clock
 * to run or skip the delayed teardown that stop schedules. canStart decides whether start may bind
 * at all. It reads the process importance, the battery-optimization exemption and a time
 * allowance.
 */
package cz.dorvezo.libsoftphone.internal.service;

import static cz.dorvezo.TestApp.app;
import static cz.dorvezo.TestApp.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Looper;
import android.os.PowerManager;
import android.os.Process;

import cz.dorvezo.ali.AndroidUtil;
import cz.dorvezo.cloudsoftphone.LoginActivityBase;
import cz.dorvezo.libsoftphone.internal.process.PrivilegedManager;
import cz.dorvezo.libsoftphone.internal.process.PrivilegedService;
import cz.dorvezo.libsoftphone.internal.service.ElevationStateManager.State;
import cz.dorvezo.libsoftphone.support.lifecycle.LifecycleTracker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ElevationStateManagerTest {
    /**
     * Built on the main-thread handler and the shared PrivilegedManager and LifecycleTracker
     * instances, so looper control in the tests governs all of its scheduling.
     */
    private final ElevationStateManager manager =
            new ElevationStateManager(AndroidUtil.handler, PrivilegedManager.getInstance(), LifecycleTracker.getInstance());

    private static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Starts and lets the binding connect; callers expect Running as the result.
     */
    private State startAndConnect() {
        assertTrue(manager.start());
        idle();
        return manager.getState();
    }

    @Test
    public void startBindsTheServiceAndRunsPendingTasks() {
        List<String> ran = new ArrayList<>();
        // Queued because nothing is bound yet; it runs only once the state reaches Running.
        manager.runWhenElevated(() -> ran.add("queued"));
        assertTrue(manager.start());
        assertEquals(State.Starting, manager.getState());
        assertEquals(PrivilegedService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
        idle();
        assertEquals(State.Running, manager.getState());
        // Once Running, a new task runs at once, which is why the list already holds both entries
        // when checked with no further idle.
        manager.runWhenElevated(() -> ran.add("inline"));
        assertEquals(List.of("queued", "inline"), ran);
    }

    @Test
    public void failedElevationIsRetriedWhenTheProcessBecomesActive() {
        assertTrue(manager.start());
        ((ElevatedContext) shadowOf(app()).getBoundServiceConnections().get(0)).onNullBinding(null);
        assertEquals(State.Initialized, manager.getState());
        idle();
        assertEquals(State.Initialized, manager.getState());
        // Bringing an activity up makes the process active, and that triggers a new start that
        // reaches Running without an explicit idle.
        Robolectric.buildActivity(LoginActivityBase.class).setup();
        assertEquals(State.Running, manager.getState());
    }

    @Test
    public void stopTearsDownAfterTwoSecondsUnlessStartedAgain() {
        assertEquals(State.Running, startAndConnect());
        // Something is still scheduled on the looper after connecting; the end of this test checks
        // that the queue has drained.
        assertNotEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
        assertTrue(manager.stop());
        idleFor(1000);
        // Starting again within the two-second delay after stop cancels the teardown, so even
        // after three more seconds the state stays Running.
        assertTrue(manager.start());
        idleFor(3000);
        assertEquals(State.Running, manager.getState());

        manager.stop();
        // Left alone for two seconds, stop unbinds the single connection, stops the service and
        // returns to Initialized.
        idleFor(2000);
        assertEquals(State.Initialized, manager.getState());
        assertEquals(1, shadowOf(app()).getUnboundServiceConnections().size());
        assertEquals(PrivilegedService.class.getName(), shadowOf(app()).getNextStoppedService().getComponent().getClassName());
        idleFor(10000);
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());

        assertTrue(manager.start());
        // Stopping right after start, before the connection completes, still connects on idle and
        // only tears down two seconds later.
        manager.stop();
        idle();
        assertEquals(State.Running, manager.getState());
        idleFor(2000);
        assertEquals(State.Initialized, manager.getState());

        assertTrue(manager.start());
        manager.stop();
        assertTrue(manager.start());
        idleFor(3000);
        assertEquals(State.Running, manager.getState());
    }

    @Test
    public void startNeedsAnAllowance() {
        // A process marked cached has no allowance, so canStart is false and start refuses without
        // leaving Initialized.
        ActivityManager.RunningAppProcessInfo cached = new ActivityManager.RunningAppProcessInfo();
        cached.pid = Process.myPid();
        cached.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(List.of(cached));
        assertFalse(manager.canStart());
        assertFalse(manager.start());
        assertEquals(State.Initialized, manager.getState());

        // Any one allowance is enough: the battery-optimization exemption, or a time window from
        // allowFor.
        shadowOf((PowerManager) app().getSystemService(Context.POWER_SERVICE)).setIgnoringBatteryOptimizations(app().getPackageName(), true);
        assertTrue(manager.canStart());
        shadowOf((PowerManager) app().getSystemService(Context.POWER_SERVICE)).setIgnoringBatteryOptimizations(app().getPackageName(), false);
        manager.allowFor(Duration.ofMinutes(1));
        assertTrue(manager.canStart());
        // An end time of zero is already past, and it replaces the one-minute window set just
        // before, so starting is disallowed again.
        manager.allowUntilUTC(0);
        assertFalse(manager.canStart());
    }
}
