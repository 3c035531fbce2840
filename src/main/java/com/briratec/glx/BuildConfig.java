package com.briratec.glx;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
