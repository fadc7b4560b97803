package dk.jaltator.adm;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
