package com.sydeto.slam;

import static org.junit.Assert.assertEquals;

import android.graphics.RectF;

import com.dorrinia.slamware.discovery.DeviceManager;
import com.dorrinia.slamware.discovery.SimulatedRobot;
import com.dorrinia.slamware.geometry.PointF;
import com.dorrinia.slamware.geometry.Size;
import com.dorrinia.slamware.robot.Map;
import com.sydeto.slam.agent.listener.OnChargeListener;
import com.sydeto.slam.agent.listener.OnFinishListener;
import com.sydeto.slam.agent.listener.OnNavigateListener;
import com.sydeto.slam.agent.listener.OnObstacleListener;
import com.sydeto.slam.agent.listener.OnResultListener;
import com.sydeto.slam.agent.listener.OnSystemStopListener;

import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowSystemProperties;

import java.time.Duration;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Test rig: SlamManager behind the chassis check on a fresh simulated robot, a map with a wall,
 * and a listener that queues results.
 */
class RobotRig<T> extends LinkedBlockingQueue<T> implements OnResultListener<T>, OnFinishListener<T>,
        OnNavigateListener, OnChargeListener, OnObstacleListener, OnSystemStopListener {
    static final SlamManager slam = SlamManager.getInstance();

    /**
     * Connects at fast speeds; each port is a robot of its own.
     */
    static SimulatedRobot connect(int port) throws Exception {
        ShadowSystemProperties.override("ro.sys.version", "acmeai");
        assertEquals(0, slam.connect("127.0.0.1", port, "5"));
        slam.setRotateSpeed("20");
        return (SimulatedRobot) DeviceManager.connect("127.0.0.1", port);
    }

    /**
     * 20 m square centred on 0,0 at 0.05 m: free, but for a wall filling x from 2 m to 3 m.
     */
    static Map wallMap() {
        byte[] data = new byte[400 * 400];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) (i % 400 >= 240 && i % 400 < 260 ? -128 : 127);
        }
        return new Map(new RectF(-10, -10, 10, 10), new PointF(0.05f, 0.05f), new Size(400, 400), data);
    }

    /**
     * The next result, waiting up to 10 s; the Android clock the move tasks poll by is moved on
     * meanwhile.
     */
    T next() throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            T result = poll(20, TimeUnit.MILLISECONDS);
            if (result != null) {
                return result;
            }
            ShadowSystemClock.advanceBy(Duration.ofMillis(100));
        }
        return null;
    }

    @Override
    public void onResult(T result) {
        add(result);
    }

    @Override
    public void onFinish(T result) {
        add(result);
    }

    @Override
    public void onError() {
    }

    @Override
    public void onObstacle(boolean hasObstacle) {
        result(hasObstacle);
    }

    @Override
    public void onSystemStop(boolean isSystemStop) {
        result(isSystemStop);
    }

    @SuppressWarnings("unchecked")
    private void result(boolean success) {
        add((T) Boolean.valueOf(success));
    }

    @Override
    public void onNavigateResult(boolean isSuccess) {
        result(isSuccess);
    }

    @Override
    public void onChargeResult(boolean isSuccess) {
        result(isSuccess);
    }

    @Override
    public void onNavigateStartTry() {
    }

    @Override
    public void onNavigateObstacleRemind() {
    }

    @Override
    public void onNavigateRelocateBegin() {
    }

    @Override
    public void onNavigateRelocateEnd(boolean isRelocateSuccess) {
    }

    @Override
    public void onChargeStartTry() {
    }

    @Override
    public void onChargeObstacleRemind() {
    }

    @Override
    public void onChargeRelocateBegin() {
    }

    @Override
    public void onChargeRelocateEnd(boolean isRelocateSuccess) {
    }
}
