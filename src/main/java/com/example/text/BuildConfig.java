package com.example.text;

public final class BuildConfig {
  public final static boolean DEBUG = true;
}
