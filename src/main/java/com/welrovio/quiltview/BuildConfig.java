package com.welrovio.quiltview;

public final class BuildConfig {
  public static final boolean DEBUG = false;
}
