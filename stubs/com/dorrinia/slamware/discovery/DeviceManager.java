package com.dorrinia.slamware.discovery;

import com.dorrinia.slamware.AbstractSlamwarePlatform;

import java.net.ConnectException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.HashMap;

/**
 * Stand-in for the robot vendor's SDK class of this name. No robot is on the network here: a
 * loopback host reaches a SimulatedRobot, one per host:port, kept across reconnects; any other
 * host is unreachable.
 */
public class DeviceManager {
    private static final HashMap<String, SimulatedRobot> robots = new HashMap<>();

    public static synchronized AbstractSlamwarePlatform connect(String host, int port) throws ConnectException {
        try {
            if (!InetAddress.getByName(host).isLoopbackAddress()) {
                throw new ConnectException("no robot at " + host + ":" + port);
            }
        } catch (UnknownHostException e) {
            throw new ConnectException("unknown host " + host);
        }
        String key = host + ":" + port;
        SimulatedRobot robot = robots.get(key);
        if (robot == null) {
            robot = new SimulatedRobot(key);
            robots.put(key, robot);
        }
        return robot;
    }
}
