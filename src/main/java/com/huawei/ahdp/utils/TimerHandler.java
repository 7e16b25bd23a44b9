/*
 * Runs a one-shot or repeating timeout for one caller-given id and delivers it to the listener on
 * the thread that built the object. The daemon Timer thread only posts a message with what 1. The
 * Handler logs it, calls onTimeOut(id), and clears inTimer for one-shot runs. startTimer replaces
 * any running schedule, and stopTimer cancels it and drops a timeout that is queued but not yet
 * handled.
 */
package com.huawei.ahdp.utils;

import android.os.Handler;
import android.os.Message;

import java.util.Timer;
import java.util.TimerTask;

import common.util.text.builder.ErrorLogUtil;

public class TimerHandler {

    private Handler handler;
    private Timer timer;

    private OnTimerListener mListener = null;
    /**
     * Delay in milliseconds before the first timeout and, in loop mode, the period between later
     * ones.
     */
    private long outTime = -1;
    private boolean inTimer = false;
    private boolean bLoop = false;
    private int id = 0;

    public TimerHandler(OnTimerListener l, long time, int id) {
        mListener = l;
        outTime = time;
        this.id = id;
        initHandler();
    }

    private void initHandler() {
        // The no-argument Handler binds to the current thread's Looper, so the constructor must
        // run on a thread that has one, such as the main thread.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1) {
                    if (mListener != null) {
                        Log.e("HDPTimer",ErrorLogUtil.newBuilder("TimeOut[")
                                .append(id)
                                .append("]")
                                .toString());
                        mListener.onTimeOut(id);
                    }
                    // A repeating schedule keeps firing, so only stopTimer clears inTimer in loop
                    // mode.
                    if (!bLoop) {
                        inTimer = false;
                    }
                }
                super.handleMessage(msg);
            }
        };
    }

    public boolean isInTimer() {
        return inTimer;
    }

    public void startTimer(boolean bloop) {
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                Message message = new Message();
                message.what = 1;
                handler.sendMessage(message);
            }
        };
        // Cancelling first means a second start replaces the old schedule instead of running two
        // timers side by side.
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer(true);
        // With outTime 5000, one-shot fires once after 5 s, while loop fires at 5 s, 10 s, 15 s
        // and so on.
        if (!bloop) {
            timer.schedule(task, outTime);
            bLoop = false;
        } else {
            timer.schedule(task, outTime, outTime);
            bLoop = true;
        }

        inTimer = true;
        Log.i("HDPTimer", ErrorLogUtil.newBuilder("startTimer[")
                .append(id)
                .append("]")
                .toString());
    }

    public void stopTimer() {
        if (inTimer) {
            timer.cancel();
        }
        // Drops a timeout the timer thread has already posted, so the listener is not called after
        // stop.
        handler.removeMessages(1);
        inTimer = false;
        Log.i("HDPTimer",ErrorLogUtil.newBuilder("stopTimer[")
                .append(id)
                .append("]")
                .toString());
    }

    public interface OnTimerListener {
        void onTimeOut(int id);
    }
}
