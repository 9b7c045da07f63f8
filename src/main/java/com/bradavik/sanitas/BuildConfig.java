package com.bradavik.sanitas;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
