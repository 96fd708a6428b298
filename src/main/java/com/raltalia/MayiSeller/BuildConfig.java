package com.raltalia.MayiSeller;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
