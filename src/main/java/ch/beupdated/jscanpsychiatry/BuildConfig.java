package ch.beupdated.jscanpsychiatry;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
