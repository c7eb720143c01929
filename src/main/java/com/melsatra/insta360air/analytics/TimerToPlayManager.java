package com.melsatra.insta360air.analytics;

import com.melsatra.insta360air.util.ThreadKit;

/**
 * A manager to calculate duration from any start operation to play start operation.
 * <br/> 计量从操作到播放前的时间(单位s)
 */

public class TimerToPlayManager {

    /**
     * Created lazily on the first getInstance call.
     */
    private static TimerToPlayManager instance;
    private TimerCounter timerCounter;
    /**
     * Whole seconds counted by the timer thread since the last startCount.
     */
    private int operationToPlayDuration = 0;
    private boolean isRecord;

    public static TimerToPlayManager getInstance() {
        if (instance == null) {
            instance = new TimerToPlayManager();
        }
        return instance;
    }

    /**
     * Return the duration during two time points
     * <br/> 返回结束之后的秒数
     *
     * @return
     */
    public int getOperationToPlayDuration() {
        // Reading the value also stops the counter, so later reads stay near this value. If no
        // count was ever started, the result is 0.
        if (timerCounter != null) {
            timerCounter.close();
        } else {
            return 0;
        }
        return operationToPlayDuration;
    }

    /**
     * The timer counter start operation.
     * <br/> 开始计时
     *
     * @param isRecord mark  if it's going to record operation otherwise it's going to playback operation.
     *                 <br/> 标记是否是录像模式，否则就是回放模式
     */
    public void startCount(boolean isRecord) {
        this.isRecord = isRecord;
        // Reset so that a restart does not carry over seconds from an earlier count.
        operationToPlayDuration = 0;
        // Stop any earlier counter so that only one thread adds to the shared duration.
        if (timerCounter != null) {
            timerCounter.close();
            timerCounter = null;
        }
        timerCounter = new TimerCounter();
        timerCounter.start();
    }

    /**
     * Indicate if it is operation of  record
     * <br/> 是否是录像操作
     *
     * @return
     */
    public boolean isRecord() {
        return this.isRecord;
    }

    /**
     * Timer counter, including some operations of counting
     * <br/> 计量器，包括计量的一些操作
     */
    private class TimerCounter extends Thread {
        private boolean running;

        @Override
        public void run() {
            running = true;
            while (running) {
                // The count goes up only after each full second, so an interval under one second
                // reads as 0.
                ThreadKit.sleepOneSecond();
                operationToPlayDuration++;
            }
        }

        /**
         * The loop ends only after the current sleep, so one more second may be added before the
         * thread exits.
         */
        public void close() {
            running = false;
        }
    }

    /**
     * Returns null until startCount has been called.
     */
    public TimerCounter getTimerCounter() {
        return timerCounter;
    }

}
