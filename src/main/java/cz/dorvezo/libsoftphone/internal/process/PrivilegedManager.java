/*
 * Elevates the process by starting PrivilegedService in the foreground and binding it through an
 * ElevatedContext; stop undoes both steps. Each start is paired with a stop that passes back the
 * context start returned, or null when start returned null.
 */
package cz.dorvezo.libsoftphone.internal.process;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import cz.dorvezo.ali.AndroidUtil;
import cz.dorvezo.libsoftphone.internal.service.ElevatedContext;

import java.util.function.Supplier;

/**
 * Elevates the process by starting and binding the app's foreground service.
 */
public class PrivilegedManager
{
	private static final PrivilegedManager sInstance = new PrivilegedManager();

	public static PrivilegedManager getInstance()
	{
		return sInstance;
	}

	/**
	 * @return the context the service is bound with, or null when it cannot be bound
	 */
	@Nullable
	public ElevatedContext start(final Supplier<ElevatedContext> contextSupplier)
	{
		final Context context = AndroidUtil.getApplicationContext();
		final Intent intent = new Intent(context, PrivilegedService.class);
		// The supplier builds a new connection, whose listener hears the outcome of the bind.
		final ElevatedContext elevatedContext = contextSupplier.get();

		// The service is started before binding, so it runs as a started foreground service and
		// not only while bound.
		ContextCompat.startForegroundService(context, intent);
		if (!context.bindService(intent, elevatedContext, Context.BIND_AUTO_CREATE))
		{
			// When binding is refused, the service that was already started is stopped, so it does
			// not outlive the failed elevation.
			context.stopService(intent);
			return null;
		}
		return elevatedContext;
	}

	public void stop(@Nullable final ElevatedContext elevatedContext)
	{
		final Context context = AndroidUtil.getApplicationContext();
		// Unbinding is skipped for null because there is no connection to release. The service is
		// stopped either way.
		if (elevatedContext != null)
			context.unbindService(elevatedContext);
		context.stopService(new Intent(context, PrivilegedService.class));
	}
}
