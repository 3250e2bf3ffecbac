/*
 * Callback that is handed an exception object so it can be reported elsewhere.
 */
package com.sydeto.slam.agent.listener;

public interface OnSlamExceptionListener {
    void onSlamException(Exception exception);
}
