package cn.Evviro;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
