package com.CytaNo.toddlerpolice;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
