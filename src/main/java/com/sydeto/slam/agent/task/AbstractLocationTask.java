/*
 * Base for runnable tasks that turn a composite map's saved poses into LocationBean objects.
 * loadLocations picks the map layer whose usage is "map_point_add" and hands it to parseLocations.
 * parseLocations orders the poses by their flags through sortPoses and fills each bean from the
 * pose coordinates and its positional tags. The bean numbered -101 is not returned but kept in the
 * dockLocation field, which loadLocations clears on every call, so getDockLocation must be read
 * after a load and before the next one.
 */
package com.sydeto.slam.agent.task;

import android.text.TextUtils;

import com.dorrinia.slamware.robot.CompositeMap;
import com.dorrinia.slamware.robot.CompositePose;
import com.dorrinia.slamware.robot.MapLayer;
import com.dorrinia.slamware.robot.Pose;
import com.dorrinia.slamware.robot.PoseMap;
import com.sydeto.slam.data.LocationBean;
import com.sydeto.slam.util.SlamLogUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class AbstractLocationTask implements Runnable {
    /**
     * Written by parseLocations and cleared to null at the start of each loadLocations call;
     * getDockLocation only reads it.
     */
    private LocationBean dockLocation;

    /**
     * Builds beans in ascending flag order and returns an empty list, never null, when the map has
     * no poses; a pose whose tags give no location number is dropped.
     */
    private List<LocationBean> parseLocations(PoseMap poseMap) {
        List<LocationBean> locationBeans = new ArrayList<>();
        List<Map.Entry<String, CompositePose>> compositePoseList = sortPoses(poseMap);
        if (compositePoseList == null || compositePoseList.isEmpty()) {
            return locationBeans;
        }
        for (Map.Entry<String, CompositePose> compositePoseEntry : compositePoseList) {
            CompositePose compositePose = compositePoseEntry.getValue();
            if (compositePose == null) {
                continue;
            }
            LocationBean locationBean = new LocationBean();
            SlamLogUtils.i("compositePose name=" + compositePose.getName());

            // A null pose leaves x, y and yaw at the bean's defaults, but its tags are still read.
            Pose pose = compositePose.getPose();
            if (pose != null) {
                locationBean.setX(pose.getX());
                locationBean.setY(pose.getY());
                locationBean.setYaw(pose.getYaw());
            }

            // the tags hold the location fields in a fixed order
            ArrayList<String> tagStrings = compositePose.getTags();
            if (tagStrings != null && !tagStrings.isEmpty()) {
                int tagCount = tagStrings.size();
                for (int tagNum = 0; tagNum < tagCount; tagNum++) {
                    String tagString = tagStrings.get(tagNum);
                    // Indices past 11 match no case and are ignored, and a shorter list leaves the
                    // later fields unset; for example, two tags set only the map name and the
                    // location number.
                    switch (tagNum) {
                        case 0:
                            locationBean.setMapName(tagString);
                            break;
                        case 1:
                            locationBean.setLocationNumber(tagString);
                            break;
                        case 2:
                            locationBean.setLocationNameChina(tagString);
                            break;
                        case 3:
                            locationBean.setLocationNameEnglish(tagString);
                            break;
                        case 4:
                            locationBean.setContent(tagString);
                            break;
                        case 5:
                            // Type and sensor status both go through parseType, so a tag that is
                            // not plain digits becomes 0.
                            locationBean.setType(parseType(tagString));
                            break;
                        case 6:
                            locationBean.setSensorStatus(parseType(tagString));
                            break;
                        case 7:
                            // Coordinates that fail to parse fall back to 0 instead of aborting
                            // the whole list.
                            locationBean.setStartX(parseFloatValue(tagString));
                            break;
                        case 8:
                            locationBean.setStartY(parseFloatValue(tagString));
                            break;
                        case 9:
                            locationBean.setEndX(parseFloatValue(tagString));
                            break;
                        case 10:
                            locationBean.setEndY(parseFloatValue(tagString));
                            break;
                        case 11:
                            locationBean.setTime(parseTime(tagString));
                            break;
                    }
                }
            }

            String locationNumber = locationBean.getLocationNumber();
            SlamLogUtils.i("number=" + locationNumber);
            // Poses without a number, including any with fewer than two tags, are skipped and
            // cannot become the dock location either.
            if (TextUtils.isEmpty(locationNumber)) {
                continue;
            }
            // location number -101 is kept apart from the returned list
            if (TextUtils.equals(locationNumber, "-101")) {
                // If several poses carry -101, the one later in flag order overwrites the earlier.
                dockLocation = locationBean;
            } else {
                locationBeans.add(locationBean);
            }
        }
        return locationBeans;
    }

    /**
     * Copies the pose table's entries into a list sorted by CompositePose flags, ascending;
     * returns null when the map or its pose table is null, which parseLocations treats as empty.
     */
    private List<Map.Entry<String, CompositePose>> sortPoses(PoseMap poseMap) {
        List<Map.Entry<String, CompositePose>> compositePoseList = null;
        if (poseMap != null) {
            HashMap<String, CompositePose> poses = poseMap.getPoses();
            if (poses != null) {
                compositePoseList = new ArrayList<>(poses.entrySet());
                if (!compositePoseList.isEmpty()) {
                    Collections.sort(compositePoseList, new Comparator<Map.Entry<String, CompositePose>>() {
                        @Override
                        public int compare(Map.Entry<String, CompositePose> first, Map.Entry<String, CompositePose> second) {
                            // Null entries or values compare equal to anything, so the sort never
                            // dereferences them.
                            if (first == null || second == null) {
                                return 0;
                            }
                            CompositePose firstPose = first.getValue();
                            CompositePose secondPose = second.getValue();
                            if (firstPose == null || secondPose == null) {
                                return 0;
                            }
                            // Integer.compare avoids the overflow that subtracting two large flag
                            // values could cause.
                            return Integer.compare(firstPose.getFlags(), secondPose.getFlags());
                        }

                    });
                }
            }
        }
        return compositePoseList;
    }

    /**
     * Accepts only plain digit strings: "12" gives 12, while "", "-3" or "1.5" give 0 because
     * isDigitsOnly rejects the sign and the dot.
     */
    private int parseType(String typeString) {
        if (TextUtils.isEmpty(typeString) || !TextUtils.isDigitsOnly(typeString)) {
            return 0;
        } else {
            return Integer.parseInt(typeString);
        }
    }
    /**
     * Returns 0 for empty or unparsable text; for example, "2.5" gives 2.5f and "abc" gives 0
     * after printing the stack trace.
     */
    private float parseFloatValue(String floatString) {
        if (TextUtils.isEmpty(floatString)) {
            return 0;
        } else {
            try {
                return Float.parseFloat(floatString);
            } catch (Exception exception) {
                exception.printStackTrace();
                return 0;
            }
        }
    }

    /**
     * Same fallback for the tag at index 11: any text that Long.parseLong rejects becomes 0.
     */
    private long parseTime(String timeString) {
        if (TextUtils.isEmpty(timeString)) {
            return 0;
        } else {
            try {
                return Long.parseLong(timeString);
            } catch (Exception exception) {
                exception.printStackTrace();
                return 0;
            }
        }
    }

    /**
     * Returns null when the map is null, has no layers, or has no layer with usage
     * "map_point_add"; if several such layers exist, the last one parsed replaces the earlier
     * result. dockLocation is cleared first so a map without a -101 pose does not keep a previous
     * map's value.
     */
    protected List<LocationBean> loadLocations(CompositeMap compositeMap) {
        List<LocationBean> locationBeans = null;
        dockLocation = null;
        if (compositeMap != null) {
            ArrayList<MapLayer> mapLayers = compositeMap.getMaps();
            if (mapLayers != null && !mapLayers.isEmpty()) {
                for (MapLayer mapLayer : mapLayers) {
                    if (mapLayer == null) {
                        continue;
                    }
                    String usage = mapLayer.getUsage();
                    SlamLogUtils.i("usage=" + usage);
                    if (TextUtils.equals(usage, "map_point_add") && mapLayer instanceof PoseMap) {
                        locationBeans = parseLocations((PoseMap) mapLayer);
                    }
                }
            }
        }
        return locationBeans;
    }

    /**
     * Reflects only the most recent loadLocations call and is null when that map had no -101 pose.
     */
    protected LocationBean getDockLocation() {
        return dockLocation;
    }

    /**
     * Cuts at the last dot: "floor.v2.map" gives "floor.v2", a name with no dot is returned
     * unchanged, and ".map" gives an empty string. name must not be null.
     */
    protected String stripExtension(String name) {
        int dotIndex = name.lastIndexOf(".");
        if (dotIndex < 0) {
            return name;
        }
        return name.substring(0, dotIndex);
    }
}
