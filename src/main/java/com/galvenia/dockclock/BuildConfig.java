package com.galvenia.dockclock;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
