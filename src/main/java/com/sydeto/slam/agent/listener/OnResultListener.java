/*
 * Generic callback delivering one result of type T, which the tasks here use for their outcomes.
 */
package com.sydeto.slam.agent.listener;

public interface OnResultListener<T> {
    void onResult(T result);
}
