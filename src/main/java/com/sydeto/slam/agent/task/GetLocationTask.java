/*
 * Reads the saved points from a map file on disk without touching the robot's live map. run loads
 * the file through CompositeMapHelper, passes the map to the inherited loadLocations, and sets the
 * result of stripExtension on the file name as the map name of every non-null entry. The list then
 * goes to the listener. The listener gets null when the path is empty, the file is missing,
 * loading gives no map, or an exception is thrown before the list is assigned.
 */
package com.sydeto.slam.agent.task;

import android.text.TextUtils;

import com.dorrinia.slamware.robot.CompositeMap;
import com.dorrinia.slamware.sdp.CompositeMapHelper;
import com.sydeto.slam.agent.SlamAgent;
import com.sydeto.slam.agent.listener.OnResultListener;
import com.sydeto.slam.data.LocationBean;
import com.sydeto.slam.util.SlamLogUtils;

import java.io.File;
import java.util.List;

public class GetLocationTask extends AbstractLocationTask {

    private final SlamAgent slamAgent;
    private final String mapFilePath;
    private final OnResultListener<List<LocationBean>> resultListener;

    public GetLocationTask(SlamAgent slamAgent, String mapFilePath, OnResultListener<List<LocationBean>> resultListener) {
        this.slamAgent = slamAgent;
        this.mapFilePath = mapFilePath;
        this.resultListener = resultListener;
    }

    @Override
    public void run() {
        // null stays the result on every early exit, so callers must treat null as "no points".
        List<LocationBean> locationList = null;
        if (!TextUtils.isEmpty(mapFilePath)) {
            try {
                SlamLogUtils.i("getLocation path=" + mapFilePath);
                File mapFile = new File(mapFilePath);
                if (mapFile.exists()) {
                    CompositeMapHelper compositeMapHelper = new CompositeMapHelper();
                    CompositeMap compositeMap = compositeMapHelper.loadFile(mapFilePath);
                    if (compositeMap != null) {
                        locationList = loadLocations(compositeMap);
                        if (locationList != null && !locationList.isEmpty()) {
                            String mapName = stripExtension(mapFile.getName());
                            for (LocationBean item : locationList) {
                                // Entries from loadLocations may be null, so they are skipped
                                // instead of dereferenced.
                                if (item != null) {
                                    item.setMapName(mapName);
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                SlamLogUtils.i("getLocation error=" + e.getMessage());
                // The agent is used only to report the error, so a null agent still lets the file
                // be read.
                if (slamAgent != null) {
                    slamAgent.callbackException(e);
                }
            }
        }
        // This sits outside the try, so the listener also runs after an exception, with null or a
        // list whose map names were only partly set.
        if (resultListener != null) {
            resultListener.onResult(locationList);
        }
    }
}
