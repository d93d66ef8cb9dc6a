package com.obbera;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
