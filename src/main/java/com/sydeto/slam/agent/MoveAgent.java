/*
 * Base for movement tasks driven by messages on a dedicated HandlerThread. startAction posts
 * MSG_START, which calls onStart on that thread. startPolling posts MSG_POLLING, whose handler
 * reads the agent's action status, dispatches to checkRunning, checkPathPlan or onActionEnd, and
 * reposts itself after 300 ms. MSG_RESEND is passed to onResendTick. The isCancelled flag is set
 * by stopMove and release and cleared by startPolling, and while it is set a poll discards its
 * result. release quits the thread, so a later startAction reports failure through onMoveFinished.
 */
package com.sydeto.slam.agent;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;

import com.dorrinia.slamware.action.ActionStatus;
import com.sydeto.slam.util.SlamLogUtils;

public abstract class MoveAgent {

    protected final static int MSG_START = 1;
    protected final static int MSG_POLLING = 2;
    protected final static int MSG_RESEND = 3;

    protected SlamAgent agent;
    /**
     * Set by release; once it is set, an exception during a poll no longer reports failure through
     * onMoveFinished.
     */
    protected boolean isDestroyed;
    protected int slamType;
    /**
     * handleStatus checks this both before acting on a status and before reposting the next poll,
     * so a stop issued from inside a callback ends the chain.
     */
    private boolean isCancelled;
    protected HandlerThread moveThread;
    protected MoveHandler moveHandler;

    /**
     * 初始化,启动移动线程
     *
     * @param agent
     */
    public MoveAgent(SlamAgent agent, int slamType) {
        this.agent = agent;
        this.slamType = slamType;
        // Every message handled by MoveHandler runs on this thread, not on the caller's.
        moveThread = new HandlerThread("MOVE_THREAD");
        moveThread.start();
        moveHandler = new MoveHandler(moveThread.getLooper());
    }

    private void cancelPendingMessages() {
        isCancelled = true;
        if (moveThread != null && moveHandler != null) {
            // A null token removes every pending MSG_START, MSG_POLLING and MSG_RESEND message at
            // once.
            moveHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * 资源回收
     */
    protected void release() {
        // 标识对象销毁
        isDestroyed = true;
        cancelPendingMessages();
        if (moveThread != null) {
            // moveHandler stays non-null, but with moveThread null, startAction takes its failure
            // branch and cancelPendingMessages skips removal.
            moveThread.quit();
            moveThread = null;
        }
    }

    protected void startAction() {
        if (moveThread != null && moveHandler != null) {
            moveHandler.sendEmptyMessage(MSG_START);
        } else {
            onMoveFinished(false);
        }
    }

    /**
     * 停止移动
     */
    protected void stopMove() {
        isCancelled = true;
        if (agent != null) {
            agent.cancelMove();
        }
        cancelPendingMessages();
    }

    /**
     * 开启检查行动状态定时
     */
    protected void startPolling() {
        isCancelled = false;
        if (moveHandler != null) {
            // Removing first keeps a single poll chain, so a repeated startPolling call does not
            // double the polling rate.
            moveHandler.removeMessages(MSG_POLLING);
            moveHandler.sendEmptyMessage(MSG_POLLING);
        }
    }

    protected abstract void onStart();

    /**
     * 动作运行中检查
     *
     * @return true 终止运行状态检查
     */
    protected abstract boolean checkRunning();

    /**
     * 检查路径规划是否成功
     */
    protected abstract void checkPathPlan();

    /**
     * 动作结束或失败
     */
    protected abstract void onActionEnd(boolean isSuccess);

    protected abstract void onResendTick();

    /**
     * 移动结束
     *
     * @param isSuccess
     */
    protected abstract void onMoveFinished(boolean isSuccess);

    protected class MoveHandler extends Handler {

        private MoveHandler(Looper looper) {
            super(looper);
        }

        /**
         * 检查移动状态
         */
        private void handleStatus() {
            if (agent == null) {
                onMoveFinished(false);
                return;
            }
            try {
                ActionStatus status = agent.getActionStatus();
                SlamLogUtils.i("status=" + status);
                // 任务被取消
                if (isCancelled) {
                    return;
                }
                // A null status counts as a failed action, but unlike ERROR it does not cancel the
                // move.
                if (status == null) {
                    onActionEnd(false);
                    return;
                }
                if (status == ActionStatus.ERROR) {
                    // 动作状态错误，停止运动
                    agent.cancelMove();
                    onActionEnd(false);
                    return;
                }
                if (status == ActionStatus.FINISHED) {
                    // 动作结束，正常结束
                    onActionEnd(true);
                    return;
                }
                if (status == ActionStatus.RUNNING) {
                    // 动作正常运行
                    if (MoveAgent.this.checkRunning()) {
                        // 返回true终止运行状态检查
                        return;
                    }
                    // 检查路径规划失败
                    MoveAgent.this.checkPathPlan();
                }
                // Statuses other than ERROR, FINISHED and RUNNING also reach this point and simply
                // keep polling.
                if (!isCancelled) {
                    // 继续定时检查，除非动作结束
                    // 如果检查状态中有定位操作调用了结束方法，则直接返回，避免重新启动
                    sendEmptyMessageDelayed(MSG_POLLING, 300);
                }
            } catch (Exception e) {
                // An exception ends the poll chain; a task not yet finished reports failure.
                e.printStackTrace();
                if (!isDestroyed) {
                    onMoveFinished(false);
                }
            }
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            // Unknown message codes are ignored.
            switch (msg.what) {
                case MSG_START:
                    // 开始新一轮运动
                    onStart();
                    break;
                case MSG_POLLING:
                    handleStatus();
                    break;
                case MSG_RESEND:
                    onResendTick();
                    break;
            }
        }
    }
}
