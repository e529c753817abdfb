/*
 * Tracks and drives process elevation through PrivilegedManager, moving between Initialized,
 * Starting, Running and Stopping. start asks for elevation and starts a heartbeat that calls
 * native code on each tick until the state is back to Initialized. The elevation callback moves
 * Starting to Running, then either runs a stop that arrived in the meantime or posts the queued
 * tasks to the handler. stop schedules a delayed teardown that a later start cancels, and failed
 * starts are retried when the lifecycle tracker reports the process active.
 */
package cz.dorvezo.libsoftphone.internal.service;

import android.app.ActivityManager;
import android.os.Build;
import android.os.Handler;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cz.dorvezo.ali.AndroidUtil;
import cz.dorvezo.ali.JNI;
import cz.dorvezo.ali.Log;
import cz.dorvezo.commons.Heartbeat;
import cz.dorvezo.commons.util.ThreadUtil;
import cz.dorvezo.libsoftphone.internal.BatteryOptimizationUtil;
import cz.dorvezo.libsoftphone.internal.process.Privilege;
import cz.dorvezo.libsoftphone.internal.process.PrivilegedManager;
import cz.dorvezo.libsoftphone.support.lifecycle.LifecycleTracker;
import cz.dorvezo.libsoftphone.support.lifecycle.listeners.LifecycleListeners;

import java.time.Duration;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

/**
 * This class manages the foreground service state, keeps itself alive with a
 * heartbeat, provides foreground service state callbacks and retries pending
 * starts when the process becomes active, as reported by
 * {@link LifecycleTracker}.
 */
public class ElevationStateManager
{
	private static final Log LOG = new Log(ElevationStateManager.class);
	/**
	 * Delay before a planned teardown runs; a start within this window cancels it and keeps the
	 * process Running.
	 */
	private static final long STOP_TIMEOUT_MS = 2000;

	private static volatile ElevationStateManager sInstance = null;
	private static final Object sInstanceMutex = new Object();

	private boolean mIsTeardownActive = false;
	/**
	 * Set when a start fails or elevation reports failure; the process-active listener clears it
	 * and retries.
	 */
	private boolean mStartIsPending = false;
	/**
	 * Set when stop arrives while Starting; onSuccess consumes it by scheduling the teardown right
	 * after reaching Running.
	 */
	private boolean mStopIsPending = false;

	private final Handler mHandler;
	private final PrivilegedManager mPrivilegedManager;
	private final Heartbeat mHeartbeat;

	private final List<Runnable> mPendingTasks = new ArrayList<>();

	@Nullable
	private ElevatedContext mElevatedContext = null;

	private State mState = State.Initialized;

	/**
	 * Instant.MIN means no temporary allowance, since it is never after now in canStart.
	 */
	private Instant mTemporarilyAllowedUntil = Instant.MIN;

	public ElevationStateManager(
		final Handler handler,
		final PrivilegedManager privilegedManager,
		final LifecycleTracker lifecycleTracker)
	{
		mHandler = handler;
		mPrivilegedManager = privilegedManager;
		mHeartbeat = new Heartbeat(handler, this::tickHeartbeat, Duration.of(1, ChronoUnit.SECONDS),
			Duration.of(5, ChronoUnit.SECONDS));

		// The flag is cleared before calling start, so a retry that fails again sets it again and
		// waits for the next activation.
		lifecycleTracker.registerLifecycleListener((LifecycleListeners.OnProcessBecomeActive) () ->
		{
			if (mStartIsPending)
			{
				mStartIsPending = false;
				LOG.info("Fulfilling pending request");
				this.start();
			}
		});
	}

	private ElevationStateManager()
	{
		this(AndroidUtil.handler
			, PrivilegedManager.getInstance()
			, LifecycleTracker.getInstance()
		);
	}

	@JNI
	public static ElevationStateManager getInstance()
	{
		// Double-checked locking; the volatile field makes the instance built inside the lock
		// visible to threads that skip the lock.
		if (sInstance == null)
		{
			synchronized (sInstanceMutex)
			{
				if (sInstance == null)
					sInstance = new ElevationStateManager();
			}
		}
		return sInstance;
	}

	@JNI
	public boolean start()
	{
		ThreadUtil.assertMainThread();

		try
		{
			// The teardown and a stop pending while Starting are cancelled first, so a start
			// during the delay leaves the state Running and returns true without a new request.
			this.stopTeardown();
			mStopIsPending = false;

			final State state = this.getState();
			// Any state but Initialized counts as success, including Stopping, so no second
			// elevation request is made.
			if (state != State.Initialized)
			{
				LOG.debug("Ignoring start, not initialized, state: %s", state.name());
				return true;
			}

			// Throwing routes into the catch block, which marks the start as pending for a retry
			// on process activation.
			if (!this.canStart())
				throw new RuntimeException("Not privileged enough");

			setState(State.Starting);

			if (!this.requestStart())
				throw new RuntimeException("Could not bind");

			mHeartbeat.start();
			return true;
		}
		catch (Throwable e)
		{
			// Rolls back the Starting state; the heartbeat is not started on this path.
			this.setState(State.Initialized);
			mStartIsPending = true;
			LOG.warning("Cannot start foreground service, reason: %s", e.toString());
		}
		return false;
	}

	@JNI
	public boolean stop()
	{
		ThreadUtil.assertMainThread();

		try
		{
			if (this.isTeardownActive())
				return true; // already stopping

			final State state = this.getState();

			// A stop during Starting only sets the flag and then returns true through the next
			// check.
			if (state == State.Starting)
				mStopIsPending = true; // Delay stop until running

			if (state != State.Running)
				return true; // There is nothing to stop

			LOG.info("Planning process degradation");
			this.startTeardown();
			return true;
		}
		catch (Throwable e)
		{
			LOG.warning("Cannot plan process degradation, reason: %s", e.toString());
			return false;
		}
	}

	public void allowFor(Duration duration)
	{
		ThreadUtil.assertMainThread();
		// For example, a 30 second duration at time T lets canStart pass until T plus 30 seconds.
		mTemporarilyAllowedUntil = Instant.now().plus(duration);
	}

	@JNI
	public void allowUntilUTC(long epochSeconds)
	{
		ThreadUtil.assertMainThread();
		mTemporarilyAllowedUntil = Instant.ofEpochSecond(epochSeconds);
	}

	public synchronized void runWhenElevated(@NonNull Runnable runnable)
	{
		// Otherwise the task waits until the next successful elevation, where dispatchPendingTasks
		// drains the queue.
		if (this.getState() == State.Running)
			runnable.run();
		else
			mPendingTasks.add(runnable);
	}

	public enum State
	{
		/**
		 * Ordinals are sent to native stateChanged, so the order is significant: Initialized 0,
		 * Stopping 1, Starting 2, Running 3.
		 */
		Initialized, Stopping, Starting, Running
	}

	public State getState()
	{
		return mState;
	}

	private void setState(State state)
	{
		// Repeated states are dropped, so native code is told only about real transitions.
		if (mState == state)
			return;

		LOG.debug("State switch from %s to %s", mState.name(), state.name());
		mState = state;
		postStateChange(state);
	}

	private boolean tickHeartbeat()
	{
		// Returning false here is passed back to the heartbeat once the manager is no longer
		// elevated or elevating.
		if (this.getState() == State.Initialized)
			return false;

		try { this.heartbeat(); } catch (UnsatisfiedLinkError ignored) { /* native part not loaded */ }
		return true;
	}

	@JNI
	private native void heartbeat();

	@JNI
	private native void stateChanged(int state);

	private void postStateChange(State state)
	{
		// The ordinal is captured now, so a later state change cannot alter what this posted call
		// reports.
		final int ordinal = state.ordinal();
		mHandler.post(() -> {
			try { this.stateChanged(ordinal); } catch (UnsatisfiedLinkError ignored) { /* native part not loaded */ }
		});
	}

	private void dispatchPendingTasks()
	{
		final List<Runnable> runnables;
		synchronized (this)
		{
			// Copy and clear under the lock, then run outside it; tasks added meanwhile stay
			// queued for the next elevation.
			runnables = new ArrayList<>(mPendingTasks);
			mPendingTasks.clear();
		}
		if (runnables.isEmpty())
			return;

		LOG.info("Dispatching pending requests");
		// Tasks run later on the handler, in the order they were queued.
		mHandler.post(() -> runnables.stream().forEach(Runnable::run));
	}

	private final Runnable teardown = () ->
	{
		synchronized (this)
		{
			// Guards against a teardown firing after the state has already left Running.
			if (this.getState() != State.Running)
			{
				LOG.warning("Trying to degrade degraded process");
				return;
			}

			this.setState(State.Stopping);
			// Both the Stopping and the final Initialized transitions are posted to native code,
			// in that order.
			this.requestStop();

			mIsTeardownActive = false;
			LOG.info("Process degraded");

			this.setState(State.Initialized);
		}
	};

	private void startTeardown()
	{
		if (this.isTeardownActive())
			this.stopTeardown();

		// postDelayed returns false when the message cannot be queued; teardown then runs at once.
		if (!mHandler.postDelayed(teardown, STOP_TIMEOUT_MS))
		{
			// Tear down immediately rather than stay elevated
			LOG.warning("Failed to delay teardown");
			teardown.run();
			return;
		}

		mIsTeardownActive = true;
		LOG.info("Degrading process in %d ms", STOP_TIMEOUT_MS);
	}

	private boolean isTeardownActive()
	{
		return mIsTeardownActive;
	}

	private void stopTeardown()
	{
		if (!this.isTeardownActive())
			return;

		mHandler.removeCallbacks(teardown);

		mIsTeardownActive = false;
		LOG.info("Planned process degradation aborted");
	}

	private boolean requestStart()
	{
		LOG.info("Requesting process elevation");

		// PrivilegedManager receives a factory for the context; a null result means the request
		// failed and start throws.
		mElevatedContext = mPrivilegedManager.start(() -> new ElevatedContext(new ElevationStateChanged()
		{
			@Override
			public void onSuccess()
			{
				final State state = ElevationStateManager.this.getState();

				// Callbacks arriving after the state left Starting are logged and ignored.
				if (state != State.Starting)
				{
					LOG.error("Unexpected state %s", state.name());
					return;
				}

				ElevationStateManager.this.setState(State.Running);

				if (mStopIsPending)
				{
					mStopIsPending = false;
					ElevationStateManager.this.startTeardown();
					return;
				}

				LOG.info("Process elevated");
				ElevationStateManager.this.dispatchPendingTasks();
			}

			@Override
			public void onFailure(EnumSet<Privilege> privileges, Throwable throwable)
			{
				final State state = ElevationStateManager.this.getState();

				if (state != State.Starting)
				{
					LOG.error("Unexpected state %s", state.name());
					return;
				}

				// Marking pending lets the process-active listener retry elevation later.
				mStartIsPending = true;
				ElevationStateManager.this.setState(State.Initialized);
				LOG.warning("Failed to initialize context");
			}
		}));

		return mElevatedContext != null;
	}

	private void requestStop()
	{
		LOG.info("Requesting process degradation");
		// Passes the stored context back to PrivilegedManager and drops it, so the next start
		// builds a new one.
		mPrivilegedManager.stop(mElevatedContext);
		mElevatedContext = null;
	}

	@JNI
	public boolean canStart()
	{
		// Background restrictions are a thing from SDK 31 up
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S)
			return true;

		// Checks run in order: old SDK, already Running, temporary allowance, battery optimization
		// ignored, then process importance.
		if (this.getState() == State.Running)
			return true;

		if (mTemporarilyAllowedUntil.isAfter(Instant.now()))
			return true;

		if (BatteryOptimizationUtil.isIgnoring())
			return true;

		ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
		ActivityManager.getMyMemoryState(info);
		// Lower importance values mean more important, so foreground and foreground-service
		// processes pass.
		return info.importance <= ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND_SERVICE;
	}
}
