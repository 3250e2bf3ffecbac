/*
 * Generic callback that delivers either a finished result or a bare error signal.
 */
package com.sydeto.slam.agent.listener;

public interface OnFinishListener<T> {
    void onFinish(T result);
    void onError();
}
