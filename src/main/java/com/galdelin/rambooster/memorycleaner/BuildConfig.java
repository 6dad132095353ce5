package com.galdelin.rambooster.memorycleaner;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
