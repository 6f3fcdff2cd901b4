/*
 * Sleeps three seconds on the thread that runs it, ignoring any exception the sleep throws.
 */
package com.galvenia.dockclock;

class ToastDelayTask implements Runnable {
    final ToastHandler handler;

    ToastDelayTask(ToastHandler handler) {
        this.handler = handler;
    }

    public void run() {
        try {
            Thread.sleep(3000);
        }
        catch (Exception e) {
        }
    }
}
