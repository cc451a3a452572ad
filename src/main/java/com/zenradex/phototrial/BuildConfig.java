package com.zenradex.phototrial;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
