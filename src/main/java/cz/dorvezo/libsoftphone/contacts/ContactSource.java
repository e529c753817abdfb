package cz.dorvezo.libsoftphone.contacts;

import java.util.Objects;

/**
 * A source of contacts, named by its key ("dav", "ws", …).
 */
public final class ContactSource {
    public final String key;

    private ContactSource(String key) {
        this.key = Objects.requireNonNull(key, "key is null");
    }

    public static ContactSource from(String key) {
        return new ContactSource(key);
    }
}
