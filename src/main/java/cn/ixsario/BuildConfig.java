package cn.ixsario;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
