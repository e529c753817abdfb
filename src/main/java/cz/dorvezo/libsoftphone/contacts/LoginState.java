/*
 * Login state of a contact source, stored in preferences by its name.
 */
package cz.dorvezo.libsoftphone.contacts;

public enum LoginState {
    LoggedOut, LoggedIn
}
