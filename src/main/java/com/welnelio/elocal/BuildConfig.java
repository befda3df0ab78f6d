package com.welnelio.elocal;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
