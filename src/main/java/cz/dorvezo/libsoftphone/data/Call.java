package cz.dorvezo.libsoftphone.data;

public final class Call {
    private Call() {}

    /**
     * Media tracks enabled when a call starts.
     */
    public enum DesiredMedia {
        Audio, AudioVideo
    }
}
