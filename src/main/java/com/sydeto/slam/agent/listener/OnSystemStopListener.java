/*
 * Callback that reports a boolean system-stop state to whoever registered for it.
 */
package com.sydeto.slam.agent.listener;

public interface OnSystemStopListener {
    void onSystemStop(boolean isSystemStop);
}
