package com.callalin.arena;

public final class BuildConfig {
  public static final boolean DEBUG = false;
}
