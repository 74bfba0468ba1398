package com.tallanix.sieweb;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
