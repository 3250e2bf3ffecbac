/*
 * Writes the robot's current map to a file together with a list of points. run takes the live map
 * from the agent and adds the home pose as one more point. It encodes every point as a tagged pose
 * in a new "map_point_add" layer appended to the map's layers, then saves the map with
 * CompositeMapHelper. Success means saveFile returned an empty or null message. A null agent, an
 * empty folder, no live map or an exception gives false.
 */
package com.sydeto.slam.agent.task;

import android.text.TextUtils;

import com.dorrinia.slamware.robot.CompositeMap;
import com.dorrinia.slamware.robot.CompositePose;
import com.dorrinia.slamware.robot.MapLayer;
import com.dorrinia.slamware.robot.Pose;
import com.dorrinia.slamware.robot.PoseMap;
import com.dorrinia.slamware.sdp.CompositeMapHelper;
import com.sydeto.slam.agent.SlamAgent;
import com.sydeto.slam.agent.listener.OnResultListener;
import com.sydeto.slam.data.LocationBean;
import com.sydeto.slam.util.SlamLogUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SaveMapTask extends AbstractLocationTask {
    private final boolean isResetHomePose;
    private final float chassisRadius;
    private final String fileFolder;
    private final String fileName;
    private final OnResultListener<Boolean> resultListener;
    private final SlamAgent slamAgent;
    /**
     * The constructor copies the caller's list, sharing the beans, so adding to or removing from
     * the caller's list later does not change the save. buildMapLayers adds the home entry to this
     * copy.
     */
    private List<LocationBean> locationList;


    public SaveMapTask(SlamAgent slamAgent,
                       String fileFolder,
                       String fileName,
                       boolean isResetHomePose,
                       List<LocationBean> locationList,
                       float chassisRadius,
                       OnResultListener<Boolean> resultListener) {
        this.slamAgent = slamAgent;
        this.fileFolder = fileFolder;
        this.fileName = fileName;
        this.isResetHomePose = isResetHomePose;
        this.chassisRadius = chassisRadius;
        this.resultListener = resultListener;
        this.locationList = new ArrayList<>();
        if (locationList != null && !locationList.isEmpty()) {
            this.locationList.addAll(locationList);
        }
        SlamLogUtils.i("saveMap add locationSize=" + this.locationList.size());
    }

    private ArrayList<MapLayer> buildMapLayers(CompositeMap compositeMap) {
        if (locationList == null) {
            locationList = new ArrayList<>();
        }
        // slamAgent is used without a null check; run calls this only after checking it.
        LocationBean chargePile = createHomeBean(slamAgent.getHomePose());
        if (chargePile != null) {
            locationList.add(chargePile);
        }
        PoseMap poseMap = new PoseMap();
        poseMap.setUsage("map_point_add");
        poseMap.setPoses(buildPoseMap());
        ArrayList<MapLayer> layers = compositeMap.getMaps();
        // The point layer goes after the layers already in the map, and this list is what run
        // passes to setMaps.
        layers.add(poseMap);
        return layers;
    }

    /**
     * Fills a point from the pose: x, y and yaw, the chassis radius in startX, and type 1 only
     * when the home pose should be reset. LoadMapTask.resolveHomePose reads startX and type back
     * from the dock point. A null pose gives null, so no home entry is written.
     */
    private LocationBean createHomeBean(Pose pose) {
        if (pose != null) {
            LocationBean bean = new LocationBean();
            bean.setLocationNumber("-101");
            bean.setX(pose.getX());
            bean.setY(pose.getY());
            bean.setYaw(pose.getYaw());
            bean.setStartX(chassisRadius);
            if (isResetHomePose) {
                bean.setType(1);
            }
            return bean;
        }
        return null;
    }

    /**
     * Each non-null point becomes a CompositePose keyed "key"+i and named "point"+i, where i is
     * its list index, so skipped nulls leave gaps in the numbering.
     */
    private HashMap<String, CompositePose> buildPoseMap() {
        HashMap<String, CompositePose> locations = new HashMap<>();
        if (locationList != null && !locationList.isEmpty()) {
            int size = locationList.size();
            for (int i = 0; i < size; i++) {
                LocationBean bean = locationList.get(i);
                if(bean == null)continue;
                String locationNum = bean.getLocationNumber();
                SlamLogUtils.i("saveMap locationNum=" + locationNum);
                CompositePose compositePose = new CompositePose();
                compositePose.setName("point" + i);
                // The index cast to char is the flag; index 3 gives flag value 3.
                compositePose.setFlags((char) i);
                Pose pose = new Pose(bean.getX(), bean.getY(), 0f, bean.getYaw(), 0f, 0f);
                compositePose.setPose(pose);
                ArrayList<String> tagList = new ArrayList<>();
                // The tags keep a fixed order: map name, location number, the two names, content,
                // type, sensor status, startX, startY, endX, endY, time. Anything that reads the
                // tags back relies on this order.
                tagList.add(bean.getMapName());
                tagList.add(locationNum);
                tagList.add(bean.getLocationNameChina());
                tagList.add(bean.getLocationNameEnglish());
                tagList.add(bean.getContent());
                tagList.add(String.valueOf(bean.getType()));
                tagList.add(String.valueOf(bean.getSensorStatus()));
                tagList.add(String.valueOf(bean.getStartX()));
                tagList.add(String.valueOf(bean.getStartY()));
                tagList.add(String.valueOf(bean.getEndX()));
                tagList.add(String.valueOf(bean.getEndY()));
                tagList.add(String.valueOf(bean.getTime()));
                compositePose.setTags(tagList);
                locations.put("key" + i, compositePose);
            }
        }
        return locations;
    }

    @Override
    public void run() {
        boolean isSuccess = false;
        if (slamAgent != null && !TextUtils.isEmpty(fileFolder)) {
            try {
                File dirFile = new File(fileFolder);
                if (!dirFile.exists()) {
                    // The result of mkdirs is ignored; the outcome is judged only from saveFile.
                    dirFile.mkdirs();
                }
                CompositeMapHelper compositeMapHelper = new CompositeMapHelper();
                CompositeMap compositeMap = slamAgent.getCompositeMap();
                if (compositeMap != null) {
                    compositeMap.setMaps(buildMapLayers(compositeMap));
                    // Folder "/data/maps" and name "home" give "/data/maps/home". A null fileName
                    // makes concat throw NullPointerException, which the catch turns into false.
                    String path = fileFolder.concat(File.separator).concat(fileName);
                    SlamLogUtils.i("saveMap path=" + path);
                    String msg = compositeMapHelper.saveFile(path, compositeMap);
                    SlamLogUtils.i("saveMap msg=" + msg);
                    // Any non-empty message counts as failure and is only logged.
                    if(TextUtils.isEmpty(msg)){
                        isSuccess = true;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                SlamLogUtils.i("saveMap error=" + e.getMessage());
                slamAgent.callbackException(e);
            }
        }
        if (resultListener != null) {
            resultListener.onResult(isSuccess);
        }
    }
}
