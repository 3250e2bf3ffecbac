/*
 * Plain mutable holder with one getter and one setter per field and no checks. A new instance has
 * zero numbers and null strings. The tests save these beans with a map file and load them back
 * with number, English name, x and yaw unchanged. They also drive the robot to a bean's x, y and
 * yaw. When locations are requested from a file, mapName is filled from the file name without its
 * extension.
 */
package com.sydeto.slam.data;

/**
 * A named location on a map. Map files keep it as a pose with tags; type 1 sets the robot's pose on
 * arrival and type 2 relocates around the start/end area.
 */
public class LocationBean {
    /**
     * Position in the same frame as the robot's Pose. After navigating to a bean with x 1 and y
     * -1, the robot's pose reads x 1 and y -1.
     */
    private float x;
    private float y;
    /**
     * Heading used on arrival, in the same units as Pose yaw: a bean with yaw 1.5 leaves the robot
     * at yaw 1.5.
     */
    private float yaw;
    /**
     * Set when locations are read from a map file: floor.stcm gives floor.
     */
    private String mapName;
    /**
     * Kept as text, so "1" and "10" are distinct keys. It round-trips through a save and load
     * unchanged.
     */
    private String locationNumber;
    private String locationNameChina;
    private String locationNameEnglish;
    private String content;
    /**
     * A yaw of 0 on a type 1 target is still applied; it is not treated as unset.
     */
    private int type;
    private int sensorStatus;
    /**
     * Corners of the start/end area; they are only stored here, with no check that start is below
     * end.
     */
    private float startX;
    private float startY;
    private float endX;
    private float endY;
    private long time;

    public float getX() {
        return x;
    }

    public void setX(float x) {
        this.x = x;
    }

    public float getY() {
        return y;
    }

    public void setY(float y) {
        this.y = y;
    }

    public float getYaw() {
        return yaw;
    }

    public void setYaw(float yaw) {
        this.yaw = yaw;
    }

    public String getMapName() {
        return mapName;
    }

    public void setMapName(String mapName) {
        this.mapName = mapName;
    }

    public String getLocationNumber() {
        return locationNumber;
    }

    public void setLocationNumber(String locationNumber) {
        this.locationNumber = locationNumber;
    }

    public String getLocationNameChina() {
        return locationNameChina;
    }

    public void setLocationNameChina(String locationNameChina) {
        this.locationNameChina = locationNameChina;
    }

    public String getLocationNameEnglish() {
        return locationNameEnglish;
    }

    public void setLocationNameEnglish(String locationNameEnglish) {
        this.locationNameEnglish = locationNameEnglish;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getSensorStatus() {
        return sensorStatus;
    }

    public void setSensorStatus(int sensorStatus) {
        this.sensorStatus = sensorStatus;
    }

    public float getStartX() {
        return startX;
    }

    public void setStartX(float startX) {
        this.startX = startX;
    }

    public float getStartY() {
        return startY;
    }

    public void setStartY(float startY) {
        this.startY = startY;
    }

    public float getEndX() {
        return endX;
    }

    public void setEndX(float endX) {
        this.endX = endX;
    }

    public float getEndY() {
        return endY;
    }

    public void setEndY(float endY) {
        this.endY = endY;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
