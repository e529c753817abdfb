package cz.dorvezo.libsoftphone.internal;

import android.content.Context;
import android.content.ContextWrapper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;

import cz.dorvezo.ali.Log;
import cz.dorvezo.commons.Disposable;

import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

/**
 * Service registry manager. Offers services specified in
 * {@link Service}.
 * <p>
 * Services can be declared using {@link RuntimeService} - an abstract class
 * derived from {@link ContextWrapper} intended to mirror Android service.
 * <p>
 * Global services can be registered using
 * {@link #addGlobalServiceInitializer}. Services can receive application
 * lifecycle notifications from the manager itself or through their Android
 * {@link Lifecycle} (depending on whether they use the parent
 * {@code onService*} methods or the android equivalents).
 * <p>
 * Global services must be started and stopped explicitly by
 * {@link #registerGlobalServices} and {@link #terminateGlobalServices}
 * methods before and after the application lifecycle starts.
 * <p>
 * Local services (not related to the main application flow) can use their own
 * custom service manager instance.
 */
public class ServiceManager
{
	/**
	 * Describes the state of the service manager.
	 *
	 * @see #getState()
	 */
	public enum State
	{
		/**
		 * Registration is open, services can be registered.
		 */
		Initialized,

		/**
		 * Registration has concluded, services are being created and started.
		 */
		Registered,

		/**
		 * Service manager is started.
		 */
		Started;

		public boolean isAtLeast(final State state)
		{
			// The checks depend on declaration order, Initialized < Registered < Started.
			// Reordering the constants changes every isAtLeast call.
			return this.compareTo(state) >= 0;
		}
	}

	/**
	 * Base interface for all service objects.
	 */
	public interface Service
	{
		/**
		 * <p>Callback invoked on all services after {@link
		 * #onServiceStarted()} is invoked on all services.
		 * <p>The default implementation of this method is empty.
		 */
		default void onApplicationStarted()
		{
		}

		/**
		 * <p>Callback invoked on all services after registration concludes.
		 * Service objects are guaranteed to be 'alive' until {@link
		 * #onServiceStopped} is invoked.
		 * See also {@link #onApplicationStarted()}.
		 */
		void onServiceCreated();

		/**
		 * <p>Callback invoked on all services after registration concludes and
		 * {@link #onServiceCreated()} is invoked on all services.
		 * <p>The default implementation of this method is empty.
		 * See also {@link #onApplicationStarted()}.
		 */
		default void onServiceStarted()
		{
		}

		/**
		 * <p>Callback invoked on all services before they are destroyed.
		 * <p>The default implementation of this method is empty.
		 * See also {@link #onServiceCreated()}.
		 */
		default void onServiceStopped()
		{
		}
	}

	/**
	 * Service manager's runtime support. Resembles Android {@code Service}
	 * object - every service object <strong>must</strong> extend this class
	 * to be registered in the service manager.
	 */
	public static abstract class RuntimeService extends ContextWrapper implements Service, LifecycleOwner
	{
		private final LifecycleRegistry mLifecycleRegistry = new LifecycleRegistry(this);

		public RuntimeService()
		{
			// The base context stays null until concludeRegistrationAndStart attaches one. Context
			// calls made before that have nothing to delegate to.
			super(null);
		}

		void setBaseContext(final Context context)
		{
			// ContextWrapper allows attachBaseContext only once, so a service keeps its first
			// context when the manager is released and started again.
			if (this.getBaseContext() == null)
				this.attachBaseContext(context);
		}

		private ServiceManager mServiceManager;

		/**
		 * Looks up a service in the owning service manager; available once
		 * registration has concluded.
		 */
		@SuppressWarnings("RedundantThrows")
		protected final <T extends Service> T getService(final @NonNull Class<T> clazz)
			throws RuntimeException
		{
			// This uses getInternal rather than get, so services can look each other up inside
			// onServiceCreated and onServiceStarted, before the state reaches Started.
			return mServiceManager.getInternal(clazz);
		}

		@NonNull
		@Override
		public Lifecycle getLifecycle()
		{
			return mLifecycleRegistry;
		}
	}

	private static final Log LOG = new Log(ServiceManager.class);

	private static final ServiceManager sGlobalServiceManager = new ServiceManager();

	private static final List<Consumer<ServiceManager>> sGlobalServiceInitializers = new ArrayList<>();

	/**
	 * Registered service instances keyed by their service class.
	 */
	private final Map<Class<?>, RuntimeService> mInstances = new ConcurrentHashMap<>();

	private State mState = State.Initialized;

	@NonNull
	public static <T extends Service> T getService(@NonNull Class<T> clazz)
		throws RuntimeException
	{
		return sGlobalServiceManager.get(clazz);
	}

	public static void registerGlobalServices(final Context context)
	{
		// Once registration has concluded, later calls do nothing and the initializers do not run
		// again.
		if (sGlobalServiceManager.mState.isAtLeast(State.Registered))
			return;

		// Initializers run in the order they were added. Each one may call register on the global
		// manager.
		sGlobalServiceInitializers.stream()
			.forEach(s -> s.accept(sGlobalServiceManager));

		sGlobalServiceManager.concludeRegistrationAndStart(context);
	}

	public static void terminateGlobalServices()
	{
		sGlobalServiceManager.release();
	}

	public static Disposable addGlobalServiceInitializer(final Consumer<ServiceManager> initializer)
	{
		sGlobalServiceInitializers.add(initializer);
		// Disposing removes only the initializer. Services it already registered stay registered.
		return Disposable.fromRunnable(() -> sGlobalServiceInitializers.remove(initializer));
	}

	public static void applicationStarted(final Context context)
	{
		// This path starts the manager without running the global initializers, so only services
		// registered directly are started.
		if (!sGlobalServiceManager.getState().isAtLeast(State.Started))
			sGlobalServiceManager.concludeRegistrationAndStart(context);

		sGlobalServiceManager.onApplicationStarted();
	}

	@NonNull
	public <T extends Service> T get(@NonNull Class<T> clazz)
		throws RuntimeException
	{
		if (!mState.isAtLeast(State.Started))
			throw new RuntimeException("Cannot get service before services are started");

		return getInternal(clazz);
	}

	@NonNull
	private <T extends Service> T getInternal(@NonNull Class<T> clazz)
		throws RuntimeException
	{
		if (!mState.isAtLeast(State.Registered))
			throw new RuntimeException("Cannot get service before registration is concluded");

		@Nullable RuntimeService service = mInstances.get(clazz);

		try
		{
			// A missing entry casts to null and ends at the same exception as a type mismatch.
			final T t = clazz.cast(service);

			if (t != null)
				return t;
		}
		catch (ClassCastException ignored)
		{
		}

		throw new RuntimeException("Failed to find service " + clazz.getName());
	}

	public <T extends Service> void register(@NonNull Class<T> clazz,
		@NonNull RuntimeService service)
		throws RuntimeException
	{
		if (mState.isAtLeast(State.Registered))
			throw new RuntimeException("Cannot register service after registration has concluded");

		// Duplicates are detected by class key only. One instance registered under two classes is
		// accepted.
		if (mInstances.containsKey(clazz))
			throw new RuntimeException("Service already registered");

		if (!clazz.isInstance(service))
			throw new RuntimeException("Service has invalid instance");

		// RuntimeService.getService needs this back-reference.
		service.mServiceManager = this;
		mInstances.put(clazz, service);
		LOG.debug("Registered service %s", clazz.getSimpleName());
	}

	public <T extends Service> void unregister(@NonNull Class<T> clazz)
		throws RuntimeException
	{
		if (mState.isAtLeast(State.Registered))
			throw new RuntimeException("Cannot unregister service after registration has concluded");

		if (!mInstances.containsKey(clazz))
			throw new RuntimeException("Service not found");

		mInstances.remove(clazz);
		LOG.debug("Unregistered service %s", clazz.getSimpleName());
	}

	public void concludeRegistrationAndStart(final Context context)
		throws RuntimeException
	{
		if (mState.isAtLeast(State.Registered))
			throw new RuntimeException("Registration already concluded");

		// Registered is set before any callback. From here getInternal works and register and
		// unregister throw.
		mState = State.Registered;

		// Every context is attached before any callback runs, so a service may use another
		// service's context in onServiceCreated.
		mInstances.values()
			.stream()
			.forEach(service -> service.setBaseContext(context));

		final Instant startTime = Instant.now();

		// Each phase finishes for all services before the next phase begins. ConcurrentHashMap
		// gives no iteration order, so services must not depend on order among themselves.
		mInstances.values()
			.stream()
			.forEach(s -> {
				s.onServiceCreated();
				s.mLifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_CREATE);
			});

		mInstances.values()
			.stream()
			.forEach(s -> {
				s.onServiceStarted();
				s.mLifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_START);
			});

		final Instant endTime = Instant.now();
		// If a callback throws, the state stays Registered. After that, get and another
		// concludeRegistrationAndStart both throw until release resets the manager.
		mState = State.Started;
		LOG.debug("Service initialization took %s ms", Duration.between(startTime, endTime).toMillis());
	}

	public void onApplicationStarted()
	{
		if (!mState.isAtLeast(State.Started))
			throw new RuntimeException("Services have not yet been started");

		mInstances.values()
			.stream()
			.forEach(s -> {
				s.onApplicationStarted();
				// This moves each lifecycle to RESUMED. A second call repeats the callbacks.
				s.mLifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_RESUME);
			});
	}

	public State getState()
	{
		return mState;
	}

	public void release()
	{
		if (mState.isAtLeast(State.Registered))
			mInstances.values()
				.stream()
				.forEach(s -> {
					// ON_PAUSE is sent only when onApplicationStarted reached this service.
					if (s.mLifecycleRegistry.getCurrentState() == Lifecycle.State.RESUMED)
						s.mLifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE);
					s.mLifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
					s.onServiceStopped();
					s.mLifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY);
				});

		// This clears even in Initialized, which drops services that were registered but never
		// started. The manager becomes reusable, and global initializers remain for the next
		// registerGlobalServices.
		mInstances.clear();
		mState = State.Initialized;
		LOG.debug("Released");
	}
}
