/*
 * Loads a map file into the robot and places the robot on it. run turns localization and map
 * updating off, reads the file and pulls its points through loadLocations. It works out the home
 * pose from the dock point given by getDockLocation, installs the map at the chosen pose, then
 * turns localization back on with map updating left off. Sleeps of 1 s and 3 s separate these
 * steps, so the thread is blocked for at least four seconds. The sensor areas are then sent to the
 * agent; onFinish follows, after a relocalization when a dock point exists and the robot reports
 * docking. Failures end in onError instead.
 */
package com.sydeto.slam.agent.task;

import android.graphics.RectF;
import android.text.TextUtils;

import com.dorrinia.slamware.action.ActionStatus;
import com.dorrinia.slamware.action.IMoveAction;
import com.dorrinia.slamware.robot.CompositeMap;
import com.dorrinia.slamware.robot.Pose;
import com.dorrinia.slamware.sdp.CompositeMapHelper;
import com.sydeto.slam.agent.PoseUtils;
import com.sydeto.slam.agent.SlamAgent;
import com.sydeto.slam.agent.listener.OnFinishListener;
import com.sydeto.slam.data.LocationBean;
import com.sydeto.slam.util.SlamLogUtils;

import java.util.ArrayList;
import java.util.List;

public class LoadMapTask extends AbstractLocationTask {

    private final SlamAgent slamAgent;
    private final Pose pose;
    private final float chassisRadius;
    private final String filePath;
    private final OnFinishListener<List<LocationBean>> resultListener;

    public LoadMapTask(
            SlamAgent slamAgent,
            String filePath,
            Pose pose,
            float chassisRadius,
            OnFinishListener<List<LocationBean>> resultListener) {
        this.slamAgent = slamAgent;
        this.filePath = filePath;
        this.pose = pose;
        this.chassisRadius = chassisRadius;
        this.resultListener = resultListener;
    }


    /**
     * Chooses the start pose and, as a side effect, sets the agent's home pose. With a dock point,
     * home is the dock's x, y and yaw. The dock's startX supplies the chassis radius and type 1
     * asks for a reset, the same fields SaveMapTask.createHomeBean fills. If the caller gave no
     * pose, the start pose is the agent's reported home pose moved by PoseUtils.offsetPose with
     * that radius, or with this task's chassisRadius when the stored radius is 0. Without a dock
     * point, one new Pose instance serves as both home and default start pose.
     */
    private Pose resolveHomePose(Pose originPose, LocationBean chargePile) {
        Pose poseCopy = new Pose();
        if (chargePile != null) {
            SlamLogUtils.i("loadMap has charge pile");
            poseCopy.setX(chargePile.getX());
            poseCopy.setY(chargePile.getY());
            poseCopy.setYaw(chargePile.getYaw());
            float chassisRadius = chargePile.getStartX();
            SlamLogUtils.i("loadMap chassisRadius=" + chassisRadius);
            boolean isResetHomePose = chargePile.getType() == 1;
            SlamLogUtils.i("loadMap charge pile isResetHomePose=" + isResetHomePose);
            slamAgent.setHomePose(poseCopy, isResetHomePose);
            Pose homePoseCopy = slamAgent.getHomePose();
            if (homePoseCopy != null) {
                SlamLogUtils.i("loadMap homePose x=" + homePoseCopy.getX()
                        + ",y=" + homePoseCopy.getY()
                        + ",yaw=" + homePoseCopy.getYaw());
                if (originPose == null) {
                    if (chassisRadius == 0) {
                        chassisRadius = this.chassisRadius;
                    }
                    originPose = PoseUtils.offsetPose(homePoseCopy, chassisRadius);
                }
            }
        } else {
            SlamLogUtils.i("loadMap no charge pile");
            if (originPose == null) {
                originPose = poseCopy;
            }
            slamAgent.setHomePose(poseCopy, false);
        }
        // Still null only when a dock point exists, no pose was given and the agent returned no
        // home pose; the default Pose keeps setCompositeMap and setPose from getting null.
        if (originPose == null) {
            originPose = new Pose();
        }
        return originPose;
    }

    /**
     * Keeps the entries whose sensorStatus, startX and endX are all nonzero and gives them to the
     * agent. A null or empty input sends null, while a non-empty input with no match sends an
     * empty list.
     */
    private void updateSensorArea(List<LocationBean> locationList) {
        List<LocationBean> sensorAreaList = null;
        if (locationList != null && !locationList.isEmpty()) {
            sensorAreaList = new ArrayList<>();
            for (LocationBean item : locationList) {
                if (item.getSensorStatus() != 0 && item.getStartX() != 0 && item.getEndX() != 0) {
                    sensorAreaList.add(item);
                }
            }
        }
        if (slamAgent != null) {
            slamAgent.setSensorArea(sensorAreaList);
        }
    }


    /**
     * Asks the agent to relocalize inside a square around the pose, then polls the action status
     * every 300 ms until it is null, FINISHED or ERROR. There is no timeout, so any other status
     * keeps the thread waiting. notifyFinish runs in every case, including a null pose, a null
     * agent or an exception.
     */
    private void recoverLocation(Pose pose, List<LocationBean> locationList) {
        if (pose != null && slamAgent != null) {
            float r = 0.6f;
            try {
                // Top is y + r and bottom is y - r; pose (2, 3) with r 0.6 gives left 1.4, top
                // 3.6, right 2.6, bottom 2.4.
                RectF rectF = new RectF(pose.getX() - r, pose.getY() + r, pose.getX() + r, pose.getY() - r);
                IMoveAction action = slamAgent.recoverLocationByCustom(rectF, false);
                if (action != null) {
                    while (true) {
                        ActionStatus status = slamAgent.getActionStatus();
                        SlamLogUtils.i("status=" + status);
                        if (status == null || status == ActionStatus.FINISHED) {
                            break;
                        }
                        if (status == ActionStatus.ERROR) {
                            break;
                        }
                        Thread.sleep(300);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        notifyFinish(locationList);
    }

    private void notifyFinish(List<LocationBean> locationList) {
        if (resultListener != null) {
            resultListener.onFinish(locationList);
        }
    }

    @Override
    public void run() {
        if (slamAgent != null && !TextUtils.isEmpty(filePath)) {
            try {
                // Both switches are off before the map is replaced; after setPose only
                // localization is switched back on.
                slamAgent.setMapLocalization(false);
                slamAgent.setMapUpdate(false);
                CompositeMapHelper compositeMapHelper = new CompositeMapHelper();
                SlamLogUtils.i("loadMap filePath=" + filePath);
                CompositeMap compositeMap = compositeMapHelper.loadFile(filePath);
                if (compositeMap != null) {
                    List<LocationBean> locationList = loadLocations(compositeMap);
                    LocationBean chargePile = getDockLocation();
                    Pose originPose = resolveHomePose(pose, chargePile);
                    slamAgent.setCompositeMap(compositeMap, originPose);
                    slamAgent.setPose(originPose);
                    Thread.sleep(1000);
                    slamAgent.setMapLocalization(true);
                    slamAgent.setMapUpdate(false);
                    Thread.sleep(3000);
                    updateSensorArea(locationList);
                    // The returns keep onError below from also firing after a finish callback.
                    if (chargePile != null && slamAgent.isDockingStatus()) {
                        recoverLocation(originPose, locationList);
                        return;
                    }
                    notifyFinish(locationList);
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
                SlamLogUtils.i("loadMap error=" + e.getMessage());
                slamAgent.callbackException(e);
            }
        }
        // Reached on a null agent, an empty path, a file that loads to null, or an exception.
        if (resultListener != null) {
            resultListener.onError();
        }
    }
}
