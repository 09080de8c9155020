package com.vc.managephone;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
