/*
 * Runs as a foreground service that shows a low-importance notification, and returns a plain
 * binder so that binding to it succeeds.
 */
package cz.dorvezo.libsoftphone.internal.process;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import cz.dorvezo.cloudsoftphone.R;

/**
 * The foreground service that keeps the process elevated while it is bound.
 */
public class PrivilegedService extends Service
{
	private static final String CHANNEL = "elevation";

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		// Notification channels exist from Android O on. Creating the same channel id again is
		// harmless, so each start command repeats it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
			getSystemService(NotificationManager.class).createNotificationChannel(
				new NotificationChannel(CHANNEL, getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
		startForeground(1, new NotificationCompat.Builder(this, CHANNEL)
			.setSmallIcon(R.drawable.ic_app)
			.setContentTitle(getString(R.string.app_name))
			.build());
		// With START_NOT_STICKY the system does not restart the service after killing it. A new
		// start has to come from PrivilegedManager.
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		// The Binder is empty but not null, so the client gets onServiceConnected rather than
		// onNullBinding.
		return new Binder();
	}
}
