/*
 * Runs a task repeatedly on the main looper every 500 ms: start posts one tick, and each tick runs
 * the task and posts itself again while running is true. stop clears the flag and removes any tick
 * still waiting.
 */
package com.mivorio.dev677982.app698301;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs a task every half second on the main thread between start and stop.
 */
final class Blinker {
    private static final long INTERVAL_MILLIS = 500L;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable task;
    private boolean running;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (running) {
                task.run();
                handler.postDelayed(this, INTERVAL_MILLIS);
            }
        }
    };

    Blinker(Runnable task) {
        this.task = task;
    }

    void start() {
        // A second start while running does nothing, so two tick chains never run at once.
        if (!running) {
            running = true;
            handler.post(tick);
        }
    }

    void stop() {
        running = false;
        handler.removeCallbacks(tick);
    }
}
