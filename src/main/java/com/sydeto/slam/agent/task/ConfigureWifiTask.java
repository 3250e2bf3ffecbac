/*
 * Runnable that passes a network name and password to the SlamAgent's configureNetwork, with 1 as
 * the first argument, and reports the boolean outcome to the optional listener; a null agent
 * reports false.
 */
package com.sydeto.slam.agent.task;

import com.sydeto.slam.agent.SlamAgent;
import com.sydeto.slam.agent.listener.OnResultListener;

import java.util.HashMap;

public class ConfigureWifiTask implements Runnable {
    private final SlamAgent slamAgent;
    private final String wifiName;
    private final String wifiPwd;
    private final OnResultListener<Boolean> listener;

    public ConfigureWifiTask(SlamAgent slamAgent, String wifiName, String wifiPwd, OnResultListener<Boolean> listener) {
        this.slamAgent = slamAgent;
        this.wifiName = wifiName;
        this.wifiPwd = wifiPwd;
        this.listener = listener;
    }

    @Override
    public void run() {
        boolean isSuccess = false;
        if (slamAgent != null) {
            // The option keys are "ssid" and "password", and null values are stored as given,
            // since HashMap allows them.
            HashMap<String, String> options = new HashMap<>();
            options.put("ssid", wifiName);
            options.put("password", wifiPwd);
            isSuccess = slamAgent.configureNetwork(1, options);
        }
        if (listener != null) {
            listener.onResult(isSuccess);
        }
    }
}
