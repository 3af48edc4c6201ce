/*
 * Measures two running times: a segment time that can be paused and resumed, and a total time that
 * runs from the first start or init until stop. Each timer is a Runnable that reposts itself on
 * one Handler with no delay and recomputes updatedTime or updatedTimeForTotal from
 * SystemClock.uptimeMillis. The getters only read those fields. The status enum decides which
 * calls act: init only from NONE or STOP, start from NONE, STOP or PAUSE (where it resumes), pause
 * only from START or RESUME, and resume only from PAUSE. stop also derives the wall-clock end time
 * from the start time of day and the total.
 */
package icm.com.tw.util;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.SystemClock;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

@SuppressLint("NewApi")
public class ChargeStopwatch {
    /**
     * Handler() binds to the Looper of the constructing thread, so the object must be built on a
     * thread that has a Looper, and both timers run on that thread.
     */
    private Handler customHandler = new Handler();
    Date startDate = null;
    Date endDate = null;
    private SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm:ss");
    String startDateStr = "";
    String endDateStr = "";
    /**
     * Seconds since local midnight at the start, which stop adds to the total to get endDateStr.
     */
    long startDateTime = 0L;
    long endDateTime = 0L;

    private long startTime = 0L;
    long timeInMilliseconds = 0L;
    /**
     * Holds the segment milliseconds banked by earlier pauses; updatedTime is this bank plus the
     * current run.
     */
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
    String count;
    String chec;

    private enum StopWatchStatus {
        NONE, START, PAUSE, RESUME, STOP;
    }

    /**
     * Starts only the total timer and zeroes both displayed times, leaving status unchanged, so a
     * later start() still begins the segment timer and finds the total already running. It does
     * nothing if the total is already running or status is START, PAUSE or RESUME.
     */
    public void init() {
        if((status == StopWatchStatus.NONE) || (status == StopWatchStatus.STOP)) {
            isAlreadyInit = true;
            if(!isTotalTimerStart) {
                startDate = new Date();
                startDateTime = (startDate.getHours() * 3600) + (startDate.getMinutes() * 60) + startDate.getSeconds();
                startDateStr = dateFormat.format(startDate);
                isTotalTimerStart = true;
                startTimeForTotal = SystemClock.uptimeMillis();
                customHandler.postDelayed(updateTotalTimerThread, 0);
                updatedTime = 0L;
                updatedTimeForTotal = 0L;
            }
        }
    }

    public void start() {
        // From NONE or STOP this begins a new segment run that keeps any time preset by
        // setTimeMillisecs; stop clears the bank to 0. In START or RESUME the call does nothing.
        if((status == StopWatchStatus.NONE) || (status == StopWatchStatus.STOP)) {
            status = StopWatchStatus.START;

            // A single timestamp for both timers makes the total and the segment begin at the same
            // instant.
            long now = SystemClock.uptimeMillis();

            if(!isTotalTimerStart) {
                startDate = new Date();
                startDateTime = (startDate.getHours() * 3600) + (startDate.getMinutes() * 60) + startDate.getSeconds();
                startDateStr = dateFormat.format(startDate);
                isTotalTimerStart = true;
                startTimeForTotal = now;
                customHandler.postDelayed(updateTotalTimerThread, 0);
            }

            startTime = now;

            customHandler.postDelayed(updateTimerThread, 0);
        }

        if(status == StopWatchStatus.PAUSE) {
            resume();
        }
    }

    private Runnable updateTotalTimerThread = new Runnable() {
        public void run() {
            totalTimeInMilliseconds = SystemClock.uptimeMillis() - startTimeForTotal;
            updatedTimeForTotal = totaltimeSwapBuff + totalTimeInMilliseconds;
            // Reposting with zero delay keeps the Runnable queued without pause, so the value
            // refreshes as often as the Looper allows until removeCallbacks removes it.
            customHandler.postDelayed(this, 0);
        }
    };

    private Runnable updateTimerThread = new Runnable() {
        public void run() {
            timeInMilliseconds = SystemClock.uptimeMillis() - startTime;
            updatedTime = timeSwapBuff + timeInMilliseconds;
            customHandler.postDelayed(this, 0);
        }
    };

    public void pause() {
        if((status == StopWatchStatus.START) || (status == StopWatchStatus.RESUME)) {
            status = StopWatchStatus.PAUSE;

            // Banks the elapsed run, so 40 s before a pause and 20 s after resume give 60000 ms.
            // updatedTime keeps the last value the Runnable computed.
            timeInMilliseconds = SystemClock.uptimeMillis() - startTime;
            timeSwapBuff += timeInMilliseconds;

            customHandler.removeCallbacks(updateTimerThread);
        }
    }

    @SuppressLint("NewApi")
    public void stop() {
        // Ends both timers and clears their banked times. updatedTime and updatedTimeForTotal keep
        // their last values for the getters. A total timer started by init() after a stop is
        // stopped as well.
        if((status != StopWatchStatus.STOP) || isTotalTimerStart) {
            isAlreadyInit = false;
            status = StopWatchStatus.STOP;
            customHandler.removeCallbacks(updateTimerThread);

            isTotalTimerStart = false;
            customHandler.removeCallbacks(updateTotalTimerThread);

            timeSwapBuff = 0L;
            totaltimeSwapBuff = 0L;

            startTime = 0L;
            startTimeForTotal = 0L;

            // The start time of day plus the elapsed total in whole seconds. For example, 23:59:00
            // plus 120 s gives 86460 s, printed as 00:01:00.
            endDateTime = startDateTime + (updatedTimeForTotal / 1000);
            int hours = (int) (TimeUnit.SECONDS.toHours(endDateTime) % 24);
            int minutes = (int) (TimeUnit.SECONDS.toMinutes(endDateTime) % 60);
            int seconds = (int) (TimeUnit.SECONDS.toSeconds(endDateTime) % 60);
            endDateStr = String.format("%02d", hours) + ":" + String.format("%02d", minutes) + ":" + String.format("%02d", seconds);
        }
    }

    public void resume() {
        if(status == StopWatchStatus.PAUSE) {
            status = StopWatchStatus.RESUME;
            // Only the run clock restarts; the time from before the pause carries over in
            // timeSwapBuff.
            startTime = SystemClock.uptimeMillis();
            customHandler.postDelayed(updateTimerThread, 0);
        }
    }

    public void reset() {
        // Clears only the segment timer and sets status to NONE. The total timer keeps running and
        // isTotalTimerStart stays set, so the next start() reuses the running total.
        timeSwapBuff = 0L;
        updatedTime = 0L;
        status = StopWatchStatus.NONE;
        customHandler.removeCallbacks(updateTimerThread);
    }

    public void setTimeMillisecs(long time) {
        // Presets the bank, so the next start or resume counts on from this value; a timer that is
        // running adds its current run to the new bank on its next tick.
        timeSwapBuff = time;
        updatedTime = timeSwapBuff;
    }

    public long getTimeMillisecs() {
        return updatedTime;
    }

    public long getTotalTimeMillisecs() {
        return updatedTimeForTotal;
    }

    public String getTimeStr() {
        // Hours do not wrap at 24: 3725000 ms gives 01:02:05 and 90000000 ms gives 25:00:00.
        int secs = (int) (updatedTime / 1000);
        int mins = (secs / 60) % 60;
        int hour = secs / 3600;
        secs = secs % 60;
        return String.format("%02d", hour) + ":" + String.format("%02d", mins) + ":" + String.format("%02d", secs);
    }

    public String getTimeStrWithMillisecs() {
        int secs = (int) (updatedTime / 1000);
        int mins = (secs / 60) % 60;
        int hour = secs / 3600;
        secs = secs % 60;
        // The remainder below one second, padded to three digits, so 1234 ms gives 00:00:01.234.
        int milliseconds = (int) (updatedTime % 1000);
        return String.format("%02d", hour) + ":" + String.format("%02d", mins) + ":" + String.format("%02d", secs) + "." + String.format("%03d", milliseconds);
    }

    public String getTotalTimeStr() {
        int secs = (int) (updatedTimeForTotal / 1000);
        int mins = (secs / 60) % 60;
        int hour = secs / 3600;
        secs = secs % 60;
        return String.format("%02d", hour) + ":" + String.format("%02d", mins) + ":" + String.format("%02d", secs);
    }

    public String getTotalTimeStrWithMillisecs() {
        int secs = (int) (updatedTimeForTotal / 1000);
        int mins = (secs / 60) % 60;
        int hour = secs / 3600;
        secs = secs % 60;
        int milliseconds = (int) (updatedTimeForTotal % 1000);
        return String.format("%02d", hour) + ":" + String.format("%02d", mins) + ":" + String.format("%02d", secs) + "." + String.format("%03d", milliseconds);
    }

    public double getPercent() {
        double percent = 0;
        // Returns the segment time as a whole percentage of the total, truncated: 30 s of 120 s
        // gives 25.0, and 59.9% gives 59.0. If the total is 0 but the segment is not, the division
        // gives Infinity, which the int cast turns into Integer.MAX_VALUE.
        if (updatedTime != 0 || updatedTimeForTotal != 0) {
            percent = (updatedTime / 1000.0 / (updatedTimeForTotal / 1000.0));
            percent *= 100;
        }
        return (int)percent;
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

    public String getRemainTime(){
        // Returns the segment time, formatted exactly as by getTimeStr.
        return getTimeStr();
    }

}
