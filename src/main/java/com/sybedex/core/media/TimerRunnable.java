/*
 * Measures time from startTimer and calls a TimeIndicatorPublisher once secondToElapsed seconds
 * have passed. Set the publisher before startTimer, which calls it at once. The tick runs once on
 * a single-thread executor and then every 200 ms on the main thread. Each tick recomputes elapsed
 * time from the stored start.
 */
package com.sybedex.core.media;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import timber.log.Timber;

public class TimerRunnable
{
    /**
     * Set only in startTimer, so the time between stopTimer and resumeTimer still counts as
     * elapsed.
     */
    private long startHTime = 0L;
    /**
     * Used only to post and remove the tick.
     */
    private Handler customHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
        }
    };

    private TimeIndicatorPublisher timeIndicatorPublisher;

    ExecutorService threadPoolExecutor;
    Future longRunningTaskFuture;

    long timeInMilliseconds = 0L;
    // For debug
    int debugPrintHelper = 1;

    public TimerRunnable(int secondToElapsed) {
        this.secondToElapsed = secondToElapsed;
    }

    public TimerRunnable(int secondToElapsed, boolean killYourSelf) {
        this.killYourSelf = killYourSelf;
        this.secondToElapsed = secondToElapsed;
    }

    public TimerRunnable setTimeIndicatorPublisher(TimeIndicatorPublisher timeIndicatorPublisher) {
        this.timeIndicatorPublisher = timeIndicatorPublisher;
        return this;
    }

    public TimerRunnable startTimer(){
        Timber.d("startTimer");
        threadPoolExecutor = Executors.newSingleThreadExecutor();
        startHTime = SystemClock.uptimeMillis();
        // This run is on the executor thread, where the tick does not repost; it can report
        // elapsed only if secondToElapsed is 0.
        longRunningTaskFuture = threadPoolExecutor.submit(updateTimerThread);
        timeIndicatorPublisher.onTimeStarted();
        customHandler.postDelayed(updateTimerThread, 200);
        return this;
    }

    // kill your self
    public int stopAndGetTimer(){
        Timber.d("stopAndGetTimer");
        if (longRunningTaskFuture != null)
            longRunningTaskFuture.cancel(true);
        customHandler.removeCallbacks(updateTimerThread);
        // The cast binds before the division: 12345 ms gives 12. This is the value from the last
        // tick, not the current time.
        return (int)timeInMilliseconds/1000;
    }

    public void stopTimer(){
        Timber.d("stopTimer");
        customHandler.removeCallbacks(updateTimerThread);
    }

    public void resumeTimer(){
        customHandler.postDelayed(updateTimerThread, 200);
    }

    int secondToElapsed = 10;
    boolean killYourSelf = false;
    private Runnable updateTimerThread = new Runnable() {
        public void run() {

            timeInMilliseconds = SystemClock.uptimeMillis() - startHTime;

            // Here you should have your time in milliseconds
            int seconds = (int) (timeInMilliseconds / 1000);

            // Logs once per second, each time seconds reaches the next expected value.
            if (seconds == debugPrintHelper) {
                debugPrintHelper ++;
                Timber.d("seconds passed in timer : " + Integer.toString(seconds));
            }
            int minutes = seconds / 60;
            seconds = seconds % 60;

            // Reposts before the elapsed check so stopAndGetTimer below can remove it. Only the
            // main thread reposts: startTimer has posted the first main-thread tick itself.
            if (Looper.myLooper() == Looper.getMainLooper())
                customHandler.postDelayed(this, 200);

            // Without killYourSelf, onTimeElapsed repeats on every tick past the threshold. With
            // it, stopAndGetTimer removes the tick that was just reposted. With secondToElapsed
            // 10, the first call comes on the first tick at or after 10000 ms.
            if ((int) timeInMilliseconds/1000 >= secondToElapsed)
            {
                Timber.d("time in milli for timer stop : " + Long.toString(timeInMilliseconds/1000));
                timeIndicatorPublisher.onTimeElapsed();
                if ( killYourSelf)
                    stopAndGetTimer();

            }
        }
    };

    public interface TimeIndicatorPublisher {
        void onTimeStarted();
        void onTimeElapsed();
    }
}
