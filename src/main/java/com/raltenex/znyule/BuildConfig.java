package com.raltenex.znyule;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
