/*
 * Sends a MessageBean or PackageBean over MainConnect repeatedly on a java.util.Timer until a
 * matching reply arrives or the retries run out. Each send records the frame's RSCTL in the static
 * rsctl field. onReply, called when a reply comes in, compares the reply's swapped RSCTL against
 * rsctl and sets the shared isReply flag, which the timer task reads on its next tick. startPak
 * needs an initialized connection, and it always stops any earlier send first. PackageBean sends
 * move frame by frame on each reply and restart the whole package when a frame exhausts its sends.
 */
package com.solnorix.etcobureader.jlobu.connect;

import com.solnorix.etcobureader.jlobu.message.MessageBean;
import com.solnorix.etcobureader.jlobu.message.PackageBean;
import com.solnorix.etcobureader.jlobu.service.OBUManager;
import com.solnorix.etcobureader.jlobu.util.EncodingUtil;
import com.solnorix.etcobureader.jlobu.util.Lg;

import java.util.Timer;
import java.util.TimerTask;

public class SendPack {

    private final String TAG = SendPack.class.getSimpleName();
    /**
     * Created lazily on the first getInstance call and shared afterwards.
     */
    private static SendPack instance;
    private Timer timer = null;
    private TimerTask task = null;
    /**
     * The object currently being sent. Timer tasks cast it to their own type, and it is set to
     * null when sending finishes or fails.
     */
    private Object currentPack = null;

    /**
     * Repeat interval in milliseconds. It is kept after startPak and reused by restart.
     */
    private long period = 1000;
    private long delayed = 0;

    /**
     * Set by onReply and cleared by clear() and after a PackageBean moves to its next frame. The
     * timer thread reads it on each tick.
     */
    private static boolean isReply = false;

    /**
     * 当前发送的编号
     */
    private String lastRsctl = "A0";

    public static void setRsctl(String rsctl) {
    }

    public static String getRsctl() {
        // Returns the RSCTL of the most recently sent frame, or "" after stop.
        return SendPack.rsctl;
    }

    private static String rsctl = "";

    private SendPack() {
    }

    public static SendPack getInstance() {
        if (instance == null) {
            instance = new SendPack();
        }
        return instance;
    }

    /**
     * 如果指定的间断时间<1，则使用500毫秒
     */
    public void startPak(final Object message, long time) throws Exception {
        // Returns without scheduling anything when the connection is not initialized. This check
        // runs before the null check, so a null message is silently ignored in that case.
        if (!MainConnect.getInstance().isQppInitialized()) {
            Lg.e(TAG, "The Connection not started.");
            return;
        }
        if (message == null) {
            throw new NullPointerException("This message is null.");
        }
        // Cancels any running send and clears rsctl and isReply, so a late reply to the previous
        // frame cannot count for this one.
        stop();
        // time 不能小于1
        if (time < 1) {
            // For example, a time of 0 gives a 500 ms period and 1200 gives 1200 ms. The value
            // stays in the field for later restarts.
            this.period = 500;
        } else {
            this.period = time;
        }
        this.currentPack = message;
        // The task class is chosen by runtime type. Any other type throws after stop, so nothing
        // is left scheduled.
        if (message instanceof MessageBean) {
            task = new MyMessageTask();
        } else if (message instanceof PackageBean) {
            task = new MyPackTask();
        } else {
            throw new Exception("Invalid message type.The message must one of MessageBean or PackageBean");
        }
        // A new Timer is needed because a cancelled java.util.Timer cannot schedule more tasks.
        timer = new Timer();
        // 任务尚未调度时才安排执行
        if (task.scheduledExecutionTime() < 1) {
            //触发表连接单独的定时器
            if(MainConnect.getInstance().isConnectTy)
            {
                // With isConnectTy the first send waits 500 ms and then repeats every 800 ms,
                // ignoring period.
                timer.schedule(task, 500, 800);
            }
            else
            {
                // Otherwise the first send happens immediately and then repeats every period
                // milliseconds.
                timer.schedule(task, 0, period);
            }

        }
    }

    /**
     * Reschedules currentPack with a fresh task and Timer, always sending at once with the stored
     * period and without the isConnectTy timing. Callers run stop() first, so task is null here
     * unless currentPack has a known type.
     */
    private void restart() {
        if (currentPack instanceof MessageBean) {
            task = new MyMessageTask();
        } else if (currentPack instanceof PackageBean) {
            task = new MyPackTask();
        }
        if (task != null) {
            timer = new Timer();
            if (task.scheduledExecutionTime() < 1) {
                timer.schedule(task, 0, period);
            }
        } else {
            Lg.e(TAG, "The currentpak maybe invalid.");
        }
    }

    /**
     * Can be called from inside a running timer task. Cancelling the timer there makes that run
     * the last one.
     */
    public void stop() {
        clear();
        if (task != null) {
            task.cancel();
        }
        task = null;
        if (timer != null) {
            // 取消掉定时器
            timer.cancel();
            timer.purge();
        }
        timer = null;
    }

    private void clear() {
        rsctl = "";
        isReply = false;
    }

    /**
     * Ends the send on a matching reply or after MAX_TIMES sends. Otherwise it sends the whole
     * frame and counts it. With the limit of 3, ticks at 0, period and 2×period send, and the
     * fourth tick stops.
     */
    private class MyMessageTask extends TimerTask {

        @Override
        public void run() {
            final MessageBean mb = (MessageBean) currentPack;
            if (isReply) {
                currentPack = null;
                stop();
            } else if (mb.isMAX()) {
                currentPack = null;
                stop();
            } else {
                MainConnect.getInstance().sendQpp(EncodingUtil.hex2byte2(mb.toString()));
                rsctl = mb.getRSCTL();
                lastRsctl = mb.getRSCTL();
                mb.addCount();
            }
        }
    }

    /**
     * 发送业务的数据包
     */
    private class MyPackTask extends TimerTask {

        @Override
        public void run() {
            final PackageBean pb = (PackageBean) currentPack;
            if (isReply) {
                if (!pb.hasNext()) {
                    currentPack = null;
                    stop();
                    return;
                }
                if (!pb.next()) {
                    currentPack = null;
                    stop();
                    return;
                }
                isReply = false;
            } else {
                // 如果不是回复，而且发送次数已经到达最大的时候，就直接返回
                if (pb.isMAX()) {
                    // 重试次数用尽，标记连接异常
                    if (pb.isOperationMax()){
                        currentPack = null;
                        stop();
                        MainConnect.getInstance().isQppInitialized();
                        OBUManager.connectStatus = 2;
                    }
                    else{
                        stop();
                        pb.reset();
                        pb.countOpera();
                        restart();
                    }


                    // Returns so this tick sends nothing, because the restarted timer already
                    // sends at time 0.
                    return;
                }

            }
            // Any exception while building or sending aborts the whole package, not just this
            // frame.
            try {
                MainConnect.getInstance().sendQpp(EncodingUtil.hex2byte2(pb.getMessage(pb.getCurrentPak())));
                rsctl = pb.getItem(pb.getCurrentPak()).getRSCTL();
                lastRsctl = pb.getItem(pb.getCurrentPak()).getRSCTL();
                pb.addCount();
            } catch (Exception e) {
                e.printStackTrace();
                Lg.e(TAG, "业务发送异常,已停止");
                currentPack = null;
                stop();
            }
        }
    }

    /**
     * Timer task that ignores replies and only resends the current PackageBean frame, with the
     * same exhaustion handling as MyPackTask.
     */
    private class resendTask extends TimerTask {
        @Override
        public void run() {
            final PackageBean pb = (PackageBean) currentPack;
            // 如果发送次数已经到达最大的时候，就直接返回
            if (pb.isMAX()) {
                // 重试次数用尽，标记连接异常
                if (pb.isOperationMax()){
                    currentPack = null;
                    stop();
                    MainConnect.getInstance().isQppInitialized();
                    OBUManager.connectStatus = 2;
                }
                else{
                    stop();
                    pb.reset();
                    pb.countOpera();
                    restart();
                }


                return;
            }
            try {
                MainConnect.getInstance().sendQpp(EncodingUtil.hex2byte2(pb.getMessage(pb.getCurrentPak())));
                rsctl = pb.getItem(pb.getCurrentPak()).getRSCTL();
                lastRsctl = pb.getItem(pb.getCurrentPak()).getRSCTL();
                pb.addCount();
            } catch (Exception e) {
                e.printStackTrace();
                Lg.e(TAG, "业务发送异常,已停止");
                currentPack = null;
                stop();
            }
        }
    }

    public void onReply(String rsctlBak) {
        // Callers pass the reply's swapped RSCTL. A reply RSCTL of "3A" becomes "A3" and matches a
        // sent "A3". A non-matching reply sets false, overwriting an earlier true.
        isReply = rsctl.equalsIgnoreCase(rsctlBak);
    }

    public int getLastRsctl() {
        // Drops the first character and parses the rest as decimal, so "A5" gives 5. A non-numeric
        // remainder throws NumberFormatException.
        String str = lastRsctl.substring(1);
        int nrsctl = Integer.parseInt(str);
        return nrsctl;
    }

    public void setLastRsctl(String lastRsctl) {
        this.lastRsctl = lastRsctl;
    }

    /**
     * 消息重发的间隔 默认 1000
     *
     * @param period
     */
    public void setPeriod(long period) {
        this.period = period;
    }

    public long getPeriod() {
        return this.period;
    }

    /**
     * 设置延迟值 默认 0
     *
     * @param delayed
     */
    public void setDelayed(long delayed) {
        this.delayed = delayed;
    }

    public long getDelayed() {
        return this.delayed;
    }

}
