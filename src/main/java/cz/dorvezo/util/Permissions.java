/*
 * Holds the permission objects the app requests; PHONE covers placing direct calls.
 */
package cz.dorvezo.util;

import android.Manifest;

import cz.dorvezo.libsoftphone.permission.Permission;

public final class Permissions {
    private Permissions() {}

    public static final Permission PHONE = new Permission(Manifest.permission.CALL_PHONE);
}
