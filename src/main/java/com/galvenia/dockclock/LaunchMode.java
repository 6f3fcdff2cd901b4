/*
 * Plain int constants, not an enum, so each value travels as an int Intent extra and compares with
 * ==.
 */
package com.galvenia.dockclock;

/**
 * How the clock was started; carried in EXTRA_LAUNCH_MODE. IDLE is 0, the value launchMode keeps
 * when the extra is absent.
 */
final class LaunchMode {
    /**
     * Zero is also the default an int extra reads as.
     */
    static final int IDLE = 0;
    static final int NONE = 1;
    static final int DOCKED = 2;
    static final int PREVIEW = 3;
    static final int DOCK = 4;
    static final int POWER_CONNECTED = 5;
}
