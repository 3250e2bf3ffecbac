/*
 * Runnable that loads every listed map file and collects each file's locations through the
 * inherited loadLocations. It stamps those locations with the file's base name and hands the
 * combined list to the listener. Files that do not exist or fail to load are skipped. An exception
 * stops the loop and goes to the agent's callbackException when there is an agent; the listener
 * still receives whatever was gathered up to that point.
 */
package com.sydeto.slam.agent.task;

import com.dorrinia.slamware.robot.CompositeMap;
import com.dorrinia.slamware.sdp.CompositeMapHelper;
import com.sydeto.slam.agent.SlamAgent;
import com.sydeto.slam.agent.listener.OnResultListener;
import com.sydeto.slam.data.LocationBean;
import com.sydeto.slam.util.SlamLogUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class GetAllLocationsTask extends AbstractLocationTask {
    private final SlamAgent slamAgent;
    private final List<String> mapFilePaths;
    private final OnResultListener<List<LocationBean>> listener;

    public GetAllLocationsTask(SlamAgent slamAgent, List<String> mapFilePaths, OnResultListener<List<LocationBean>> listener) {
        this.slamAgent = slamAgent;
        this.mapFilePaths = mapFilePaths;
        this.listener = listener;
    }

    @Override
    public void run() {
        // Stays null when the path list is null or empty, so the listener can receive null instead
        // of an empty list.
        List<LocationBean> locationBeans = null;
        if (mapFilePaths != null && !mapFilePaths.isEmpty()) {
            try {
                CompositeMapHelper compositeMapHelper = new CompositeMapHelper();
                locationBeans = new ArrayList<>();
                for (String path : mapFilePaths) {
                    SlamLogUtils.i("getAllLocation path=" + path);
                    File file = new File(path);
                    if (!file.exists()) {
                        continue;
                    }
                    CompositeMap compositeMap = compositeMapHelper.loadFile(path);
                    if (compositeMap == null) {
                        continue;
                    }
                    // Each call resets the inherited dockLocation, and -101 entries are left out
                    // of the returned list, so they never reach the combined result.
                    List<LocationBean> locationBeanList = loadLocations(compositeMap);
                    if (locationBeanList != null && !locationBeanList.isEmpty()) {
                        // the map name is the file name without its extension
                        String mapName = stripExtension(file.getName());
                        for (LocationBean locationBean : locationBeanList) {
                            if (locationBean != null) {
                                // This replaces any map name read from the pose's first tag; for
                                // example, "/maps/hall.map" gives "hall".
                                locationBean.setMapName(mapName);
                            }
                        }
                        locationBeans.addAll(locationBeanList);
                    }
                }
            } catch (Exception exception) {
                exception.printStackTrace();
                SlamLogUtils.i("getAllLocation error=" + exception.getMessage());
                if (slamAgent != null) {
                    slamAgent.callbackException(exception);
                }
            }
        }
        if (listener != null) {
            listener.onResult(locationBeans);
        }
    }
}
