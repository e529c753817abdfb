/*
 * A ServiceConnection that turns bind results into ElevationStateChanged calls. Connecting reports
 * success, while a null binding or a dead binding reports that the ForegroundService privilege
 * failed.
 */
package cz.dorvezo.libsoftphone.internal.service;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import cz.dorvezo.libsoftphone.internal.process.Privilege;

import java.util.EnumSet;

/**
 * The connection to the elevating service: a connection is a success, a refusal a failure.
 */
public class ElevatedContext implements ServiceConnection
{
	private final ElevationStateChanged mListener;

	public ElevatedContext(final ElevationStateChanged listener)
	{
		mListener = listener;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service)
	{
		mListener.onSuccess();
	}

	/**
	 * Disconnection is not reported; the listener hears only of a connection, a refusal or a
	 * binding's death.
	 */
	@Override
	public void onServiceDisconnected(ComponentName name)
	{
	}

	@Override
	public void onNullBinding(ComponentName name)
	{
		// Called when the service's onBind returns null.
		mListener.onFailure(EnumSet.of(Privilege.ForegroundService), new IllegalStateException("Binding refused by " + name));
	}

	@Override
	public void onBindingDied(ComponentName name)
	{
		mListener.onFailure(EnumSet.of(Privilege.ForegroundService), new IllegalStateException("Binding died: " + name));
	}
}
