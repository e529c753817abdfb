package cz.dorvezo.libsoftphone.internal.process;

/**
 * What an elevation grants the process.
 */
public enum Privilege
{
	ForegroundService
}
