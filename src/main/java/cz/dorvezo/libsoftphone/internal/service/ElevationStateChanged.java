/*
 * Callback for the outcome of an elevation: success, or the privileges that failed and the reason.
 */
package cz.dorvezo.libsoftphone.internal.service;

import cz.dorvezo.libsoftphone.internal.process.Privilege;

import java.util.EnumSet;

public interface ElevationStateChanged
{
	void onSuccess();

	void onFailure(EnumSet<Privilege> privileges, Throwable throwable);
}
