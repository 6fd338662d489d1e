package com.weltarix.android;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
