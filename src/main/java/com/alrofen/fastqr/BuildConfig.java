package com.alrofen.fastqr;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
}
