/*
 * Measures two elapsed times with a Handler: a running time that can be started, paused, resumed,
 * reset or preset, and a total time that runs from the first init or start until stop. Two
 * runnables re-post themselves with no delay. On each pass they recompute updatedTime and
 * updatedTimeForTotal from SystemClock.uptimeMillis plus the time banked in the swap buffers. A
 * StopWatchStatus value decides which transitions act, and the getters format the two values as
 * clock strings, a percentage, and the start and end times of day.
 */
package icm.com.tw.util;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.SystemClock;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

@SuppressLint("NewApi")
public class IdleStopwatch {
    /**
     * The Handler is created with no looper argument, so it posts to the looper of the thread that
     * constructs the stopwatch, and both runnables run there.
     */
    private Handler customHandler = new Handler();
    String count, chec;
    Date startDate = null, endDate = null;
    private SimpleDateFormat dateFormat = new SimpleDateFormat(
            "HH:mm:ss");
    String startDateStr = "";
    String endDateStr = "";
    long startDateTime = 0;
    long endDateTime = 0;
    private long startTime = 0L;
    long timeInMilliseconds = 0L;
    long timeSwapBuff = 0L;
    long updatedTime = 0L;
    private long startTimeForTotal = 0L;
    long totalTimeInMilliseconds = 0L;
    long totaltimeSwapBuff = 0L;
    long updatedTimeForTotal = 0L;
    boolean isTotalTimerStart = false;
    boolean isAlreadyInit = false;
    String name = "Timer";

    StopWatchStatus status = StopWatchStatus.NONE;
    SimpleDateFormat pp;
    private Runnable updateTotalTimerThread = new Runnable() {

        public void run() {
            // Total time is the time since startTimeForTotal plus totaltimeSwapBuff; nothing shown
            // adds to that buffer, so it stays zero.
            totalTimeInMilliseconds = SystemClock.uptimeMillis()
                    - startTimeForTotal;
            updatedTimeForTotal = totaltimeSwapBuff
                    + totalTimeInMilliseconds;


            // A zero delay makes the runnable run again on every pass of the looper until
            // removeCallbacks stops it.
            customHandler.postDelayed(this, 0);
        }
    };

    private Runnable updateTimerThread = new Runnable() {

        public void run() {
            timeInMilliseconds = SystemClock.uptimeMillis()
                    - startTime;
            // This adds the time banked from earlier runs to the current run; for example, 5000 ms
            // banked and 2000 ms since startTime gives 7000.
            updatedTime = timeSwapBuff
                    + timeInMilliseconds;

            customHandler.postDelayed(this, 0);
        }
    };


    private enum StopWatchStatus {
        NONE, START, PAUSE, RESUME, STOP;

    }


    // Starts only the total timer and records the start time of day
    public void init() {
        if (status == StopWatchStatus.NONE || status == StopWatchStatus.STOP) {
            isAlreadyInit = true;
            if (!isTotalTimerStart) {
                startDate = new Date();

                // This is the time of day in seconds since midnight, so 08:15:30 gives 8*3600 +
                // 15*60 + 30 = 29730; stop later adds the elapsed total to it.
                startDateTime = startDate.getHours() * 3600 + startDate.getMinutes() * 60 + startDate.getSeconds();
                startDateStr = dateFormat.format(startDate);
                isTotalTimerStart = true;
                startTimeForTotal = SystemClock.uptimeMillis();
                customHandler.postDelayed(updateTotalTimerThread, 0);



                // Both shown times return to zero so that values left from a previous stop do not
                // show before the runnables first run.
                updatedTime = 0;
                updatedTimeForTotal = 0;

            }
        }
    }

    public void start() {
        // timeSwapBuff is kept here, so a value set by setTimeMillisecs becomes the starting point
        // of the new run.
        if (status == StopWatchStatus.NONE || status == StopWatchStatus.STOP) {
            status = StopWatchStatus.START;
            startTime = SystemClock.uptimeMillis();

            customHandler.postDelayed(updateTimerThread, 0);
            if (!isTotalTimerStart) {
                startDate = new Date();

                startDateTime = startDate.getHours() * 3600 + startDate.getMinutes() * 60 + startDate.getSeconds();
                startDateStr = dateFormat.format(startDate);
                isTotalTimerStart = true;
                startTimeForTotal = SystemClock.uptimeMillis();
                customHandler.postDelayed(updateTotalTimerThread, 0);
            }
        }
        // From PAUSE, start acts as resume; in START or RESUME it does nothing.
        if (status == StopWatchStatus.PAUSE) {
            this.resume();
        }
    }

    public void pause() {
        if (status == StopWatchStatus.START || status == StopWatchStatus.RESUME) {
            status = StopWatchStatus.PAUSE;
            timeInMilliseconds = SystemClock.uptimeMillis() - startTime;
            // The finished segment is banked so that resume can restart startTime from now, while
            // updatedTime keeps the last value the runnable wrote.
            timeSwapBuff += timeInMilliseconds;
            customHandler.removeCallbacks(updateTimerThread);
        }
    }

    @SuppressLint("NewApi")
    public void stop() {
        // A total timer started by init() after a stop is stopped as well.
        if (status != StopWatchStatus.STOP || isTotalTimerStart) {

            isAlreadyInit = false;
            timeSwapBuff = 0L;
            totaltimeSwapBuff = 0L;
            startTime = 0L;
            startTimeForTotal = 0L;
            status = StopWatchStatus.STOP;
            // updatedTime and updatedTimeForTotal are not cleared, so the getters keep reporting
            // the final times after stop.
            customHandler.removeCallbacks(updateTimerThread);
            isTotalTimerStart = false;
            customHandler.removeCallbacks(updateTotalTimerThread);

            // End time of day in seconds: start time plus elapsed total
            endDateTime = startDateTime + updatedTimeForTotal / 1000;

            // Hours wrap at 24. For example, a start of 23:30:00 (84600) plus 3600 s gives
            // "00:30:00".
            int hours = (int) (TimeUnit.SECONDS.toHours(endDateTime) % 24);
            int minutes = (int) (TimeUnit.SECONDS.toMinutes(endDateTime) % 60);
            int seconds = (int) (TimeUnit.SECONDS.toSeconds(endDateTime) % 60);

            // Each part is zero-padded to two digits, so 9 h 5 min 7 s gives "09:05:07".
            endDateStr = String.format("%02d", hours) + ":" + String.format("%02d", minutes) + ":" + String.format("%02d", seconds);
        }
    }

    public void resume() {
        if (status == StopWatchStatus.PAUSE) {
            status = StopWatchStatus.RESUME;
            startTime = SystemClock.uptimeMillis();
            customHandler.postDelayed(updateTimerThread, 0);

        }
    }

    public void reset() {
        // Only the running timer is cleared; the total timer keeps running and the start time is
        // kept.
        timeSwapBuff = 0L;
        updatedTime = 0L;
        status = StopWatchStatus.NONE;
        customHandler.removeCallbacks(updateTimerThread);
    }

    public void setTimeMillisecs(long remainTime) {
        // This sets the banked time that the next run adds to: 5000, then start and 2 s of
        // running, reads 7000 ms.
        timeSwapBuff = remainTime;
        updatedTime = timeSwapBuff;

    }

    public long getTimeMillisecs() {
        return updatedTime;
    }

    public long getTotalTimeMillisecs() {
        return updatedTimeForTotal;
    }

    public String getTimeStr() {

        // Hours are not wrapped. 3723456 ms gives 3723 s, 62 min and 1 h, which reads "01:02:03",
        // and 100 h shows as "100:00:00".
        int secs = (int) (updatedTime / 1000);
        int mins = secs / 60;
        int hours = mins / 60;

        mins = mins % 60;
        secs = secs % 60;
        return String.format("%02d", hours) + ":" + String.format("%02d", mins) + ":" + String.format("%02d", secs);


    }

    public String getTimeStrWithMillisecs() {

        int secs = (int) (updatedTime / 1000);
        int mins = secs / 60;
        int hours = mins / 60;
        mins = mins % 60;
        secs = secs % 60;
        // The millisecond part is the remainder, so 3723456 ms gives "01:02:03.456".
        int milliseconds = (int) (updatedTime % 1000);
        return String.format("%02d", hours) + ":" + String.format("%02d", mins) + ":" + String.format("%02d", secs) + "." + String.format("%03d", milliseconds);
    }

    public String getTotalTimeStr() {

        // This uses the same breakdown as getTimeStr, applied to the total time.
        int secs = (int) (updatedTimeForTotal / 1000);
        int mins = secs / 60;
        int hours = mins / 60;

        mins = mins % 60;
        secs = secs % 60;
        return String.format("%02d", hours) + ":" + String.format("%02d", mins) + ":" + String.format("%02d", secs);


    }

    public String getTotalTimeStrWithMillisecs() {

        int secs = (int) (updatedTimeForTotal / 1000);
        int mins = secs / 60;
        int hours = mins / 60;
        mins = mins % 60;
        secs = secs % 60;
        int milliseconds = (int) (updatedTimeForTotal % 1000);
        return String.format("%02d", hours) + ":" + String.format("%02d", mins) + ":" + String.format("%02d", secs) + "." + String.format("%03d", milliseconds);
    }

    // Share of the running time in the total time, truncated to a whole percent
    public double getPercent() {

        // Both times in whole seconds. For example, 61000 ms gives 61.
        double remainTime = TimeUnit.MILLISECONDS.toSeconds(updatedTime);
        double totalTime = TimeUnit.MILLISECONDS.toSeconds(updatedTimeForTotal);
        double percent = 0;
        // A total below one second gives 0 rather than a division by zero. For example, 30 s
        // running and 61 s total gives 49.18, which is returned as 49.0.
        if (totalTime != 0) {
            percent = (remainTime / totalTime) * 100;
        }

        return (int) percent;
    }

    public Date getStartDate() {
        return startDate;
    }

    public String getStartDateStr() {
        return startDateStr;
    }

    public String getEndDateStr() {
        return endDateStr;
    }

    public String getRemainTime() {
        // This returns the same text as getTimeStr.
        return getTimeStr();
    }
}
