package com.CyvaNex.robotronicsremote;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
