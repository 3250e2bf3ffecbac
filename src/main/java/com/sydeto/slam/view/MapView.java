/*
 * Hosts a robot map as a stack of child views and keeps one Matrix that maps map pixel coordinates
 * to widget coordinates. Gesture callbacks post-multiply that matrix and push it to the tile view
 * and to every registered layer, while setCentred rebuilds it from scratch to fit the map in the
 * view. Coordinate helpers convert world to pixel through MapGrid and pixel to widget through the
 * matrix or its inverse. Touch routing depends on the relocation, artifact, remove-line and rubber
 * flags, which the public setters change.
 */
package com.sydeto.slam.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dorrinia.slamware.action.Path;
import com.dorrinia.slamware.geometry.Line;
import com.dorrinia.slamware.robot.ArtifactUsage;
import com.dorrinia.slamware.robot.HealthInfo;
import com.dorrinia.slamware.robot.ImpactSensorInfo;
import com.dorrinia.slamware.robot.ImpactSensorValue;
import com.dorrinia.slamware.robot.LaserScan;
import com.dorrinia.slamware.robot.Map;
import com.dorrinia.slamware.robot.Pose;
import com.dorrinia.slamware.robot.SensorType;
import com.sydeto.slam.SlamManager;
import com.sydeto.slam.data.LocationBean;
import com.sydeto.slam.data.MapGrid;
import com.sydeto.slam.data.Rubber;
import com.sydeto.slam.data.SigmoidTable;
import com.sydeto.slam.util.AngleUtils;
import com.sydeto.slam.util.GeometryUtils;
import com.sydeto.slam.util.SlamLogUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MapView extends FrameLayout implements MapGestureDetector.MapGestureListener, View.OnTouchListener {
    /**
     * Upper bound on the cumulative scale; the lower bound lives in minScale, which setCentred
     * resets to a quarter of the fit scale.
     */
    private static final float MAX_SCALE = 400.0F;
    private int viewWidth = 0, viewHeight = 0;
    /**
     * Cumulative zoom: the product of every accepted scale factor since the last setCentred, kept
     * beside the matrix and handed to the layers.
     */
    private float scale = 1.0f;
    private float minScale = 0.1f;
    /**
     * Maps map pixel coordinates to widget coordinates; setCentred replaces it and gestures
     * post-concatenate onto it.
     */
    private Matrix matrix;
    private MapGrid mapData;
    private OnMapListener mapListener;
    /**
     * Layers that get setScale/addRotation updates; slamMapView, rubberView and areaView are not
     * in this list, and slamMapView is given the matrix separately.
     */
    private final ArrayList<AbstractSlamView> mapLayers = new ArrayList<>();

    private SlamMapView slamMapView;
    private VirtualLineView virtualWallView;
    private VirtualLineView forbiddenZoneView;
    private LineView dragLineView;
    private LaserScanView laserScanView;
    private RemainingMileageView remainingMileageView;
    private DeviceView deviceView;
    private HomeDockView homeDockView;
    private LocationLabelView locationLabelView;
    private SensorsView sensorsView;
    private HealthView healthView;
    private RubberView rubberView;
    private AreaView areaView;
    private final MapGestureDetector touchHandler;
    /**
     * Set when map updates pause, so only the next map passed to setMap triggers a re-centre.
     */
    private boolean needCentre = true;
    /**
     * Non-null means touches go to rubberView and modifyMapWidget edits the grid.
     */
    private Rubber rubberMode;
    private boolean relocationPart;
    private boolean removeLineMode;
    private boolean isMoving;
    private ArtifactUsage artifactUsage;
    /**
     * Passed to the gesture detector on each touch, except in remove-line mode where 0 is passed
     * instead.
     */
    private int touchMoveCount = 1;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Grey background with all three channels set to SigmoidTable.MID_VALUE.
        setBackgroundColor(Color.argb(0xFF, SigmoidTable.MID_VALUE, SigmoidTable.MID_VALUE, SigmoidTable.MID_VALUE));
        matrix = new Matrix();
        touchHandler = new MapGestureDetector(this, this);
        mapData = new MapGrid();
        initViews();
        // At construction the width and height are still 0, so this defers the fit to the first
        // global layout; with an empty grid it then stops at the map-width check.
        setCentred();
    }

    private void initViews() {
        // Each child gets only a weak reference back to this view.
        WeakReference<MapView> mapView = new WeakReference<>(this);
        slamMapView = new SlamMapView(getContext(), mapView);
        virtualWallView = new VirtualLineView(getContext(), mapView, 0xffff0000);
        forbiddenZoneView = new VirtualLineView(getContext(), mapView, 0xff00ff00);
        laserScanView = new LaserScanView(getContext(), mapView, 0xffff0000);
        remainingMileageView = new RemainingMileageView(getContext(), mapView, 0xff00ff00);
        deviceView = new DeviceView(getContext(), mapView);
        homeDockView = new HomeDockView(getContext(), mapView);
        locationLabelView = new LocationLabelView(getContext(), mapView);
        sensorsView = new SensorsView(getContext(), mapView);
        healthView = new HealthView(getContext(), mapView);
        rubberView = new RubberView(getContext(), mapView);
        areaView = new AreaView(getContext(), mapView);
        dragLineView = new LineView(getContext(), mapView, 0xff0000ff);

        // Add order sets the z-order: tiles at the bottom, then rubber and area, then the layers
        // in the order they are added, so dragLineView ends up on top.
        addView(slamMapView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(rubberView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(areaView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addMapLayer(virtualWallView);
        addMapLayer(forbiddenZoneView);
        addMapLayer(homeDockView);
        addMapLayer(laserScanView);
        addMapLayer(remainingMileageView);
        addMapLayer(deviceView);
        addMapLayer(locationLabelView);
        addMapLayer(sensorsView);
        addMapLayer(healthView);
        addMapLayer(dragLineView);
        setOnTouchListener(this);
    }

    /**
     * postTranslate applies after the existing scale and rotation, so the offsets are in widget
     * pixels, not map pixels.
     */
    private void translateMap(int offsetX, int offsetY) {
        try {
            matrix.postTranslate(offsetX, offsetY);
            slamMapView.setMatrix(matrix);
            for (AbstractSlamView v : mapLayers) {
                v.setMatrix(matrix);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A step that would push the cumulative scale out of range is dropped whole; e.g. scale 300
     * and factor 1.5 give 450 > 400, so neither scale nor matrix changes. The pivot is the gesture
     * centre in widget coordinates.
     */
    private void scaleMap(float centreX, float centreY, float scaleFactor) {
        float totalScale = scale * scaleFactor;
        if (totalScale > MAX_SCALE || totalScale < minScale) {
            return;
        }
        try {
            scale = totalScale;
            matrix.postScale(scaleFactor, scaleFactor, centreX, centreY);
            slamMapView.setMatrix(matrix);
            for (AbstractSlamView v : mapLayers) {
                v.setScale(matrix, totalScale);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Layers get the incremental angle in degrees through addRotation, so each one accumulates its
     * own rotation.
     */
    private void rotateMap(float centreX, float centreY, float rotateRadians) {
        try {
            float rotateAngle = AngleUtils.radiansToDegrees(rotateRadians);
            matrix.postRotate(rotateAngle, centreX, centreY);
            slamMapView.setMatrix(matrix);
            for (AbstractSlamView v : mapLayers) {
                v.addRotation(matrix, rotateAngle);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rotation is always applied; when the scale is out of range only the scale part is skipped,
     * and layers then get addRotation instead of setScaleAndRotation.
     */
    private void scaleAndRotateMap(float centreX, float centreY, float scaleFactor, float rotateRadians) {
        try {
            float totalScale = scale * scaleFactor;
            boolean ignoreScale = totalScale > MAX_SCALE || totalScale < minScale;
            if (!ignoreScale) {
                scale = totalScale;
                matrix.postScale(scaleFactor, scaleFactor, centreX, centreY);
            }
            float rotateAngle = AngleUtils.radiansToDegrees(rotateRadians);
            matrix.postRotate(rotateAngle, centreX, centreY);
            slamMapView.setMatrix(matrix);
            for (AbstractSlamView v : mapLayers) {
                if (ignoreScale) {
                    v.addRotation(matrix, rotateAngle);
                } else {
                    v.setScaleAndRotation(matrix, totalScale, rotateAngle);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets absolute state: rotation is assigned rather than added. The matrix parameter shadows
     * the field, so the caller must already have stored it in this.matrix, as setCentred does.
     */
    private void applyTransform(Matrix matrix, float scale, float rotation) {
        try {
            this.scale = scale;
            slamMapView.setMatrix(matrix);
            for (AbstractSlamView v : mapLayers) {
                v.setScale(matrix, scale);
                v.rotation = rotation;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Maps widget coordinates back into map pixel coordinates
    private float[] toMapPixelPoints(float x, float y) {
        float[] pts = {x, y};
        return GeometryUtils.invertMapPoints(matrix, pts);
    }

    /**
     * Null and duplicate layers are ignored; each new layer fills the parent and is added above
     * the earlier ones.
     */
    private void addMapLayer(AbstractSlamView mapLayer) {
        if (mapLayer == null) {
            return;
        }
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        if (!mapLayers.contains(mapLayer)) {
            mapLayers.add(mapLayer);
            addView(mapLayer, lp);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Records the spec sizes that setCentred reads; they stay 0 until the first measure pass.
        viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        viewHeight = MeasureSpec.getSize(heightMeasureSpec);
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Parsed as (!relocationPart && artifactUsage == null) || removeLineMode: pan and zoom run
        // only with no relocation and no artifact mode, or in remove-line mode. Otherwise areaView
        // gets the event, with artifactUsage possibly null during relocation.
        if (!relocationPart && artifactUsage == null || removeLineMode) {
            // Rubber editing takes precedence over map gestures.
            if (rubberMode != null) {
                return rubberView.handleTouch(event);
            }
            return touchHandler.onTouchEvent(event, removeLineMode ? 0 : touchMoveCount);
        }
        return areaView.handleTouch(event, artifactUsage);
    }

    @Override
    public void onMapClick(MotionEvent event) {
        // In remove-line mode a tap selects and deletes a line at the tap's widget position and is
        // not forwarded to the listener.
        if (removeLineMode) {
            removeLine(new Point((int) event.getX(), (int) event.getY()));
        } else if (mapListener != null) {
            mapListener.onMapClick(event);
        }
    }

    @Override
    public void onMapMove(int offsetX, int offsetY) {
        translateMap(offsetX, offsetY);
    }

    public void onMapScale(PointF centre, float scaleFactor) {
        scaleMap(centre.x, centre.y, scaleFactor);
    }

    public void onMapRotate(PointF centre, float rotateRadians) {
        rotateMap(centre.x, centre.y, rotateRadians);
    }

    @Override
    public void onMapScaleAndRotate(PointF centre, float scaleFactor, float rotateRadians) {
        scaleAndRotateMap(centre.x, centre.y, scaleFactor, rotateRadians);
    }

    @Override
    public void onMapSlide(boolean move) {
        isMoving = move;
    }

    public void setTouchMoveCount(int count) {
        touchMoveCount = count;
    }

    /**
     * Pausing updates (mapUpdate false) marks the next setMap to re-centre; stopping also halts
     * the tile view and releases the grid data.
     */
    public void setMapUpdate(boolean mapUpdate, boolean mapStop) {
        if (!mapUpdate) {
            needCentre = true;
        }
        slamMapView.setStopped(mapStop);
        if (mapStop && mapData != null) {
            mapData.release();
        }
    }

    /**
     * Each call replaces mapData with a new MapGrid and rebuilds the tiles; null maps are ignored.
     * Centring happens only on the first map after needCentre is set.
     */
    public void setMap(Map map) {
        if (map == null) {
            return;
        }
        mapData = new MapGrid(map);
        slamMapView.buildTiles(mapData);
        if (needCentre) {
            needCentre = false;
            setCentred();
        }
    }

    /**
     * Keeps the same grid instance but empties it, drops the drawn tiles, then re-centres.
     */
    public void clearMap() {
        clearLocationLabel();
        slamMapView.setStopped(true);
        if (mapData != null) {
            mapData.release();
            mapData.reset();
        }
        setCentred();
    }

    public void setRubberMode(Rubber rubber) {
        setRubberMode(rubber, 0);
    }

    /**
     * The one-argument overload passes a width of 0.
     */
    public void setRubberMode(Rubber rubber, int pixelWidth) {
        SlamLogUtils.i("pixelWidth=" + pixelWidth);
        rubberMode = rubber;
        rubberView.setPixelWidth(pixelWidth);
    }

    public void closeRubber() {
        rubberMode = null;
        if (rubberView != null) {
            rubberView.clear();
        }
    }

    /**
     * Leaving relocation mode resets the area overlay.
     */
    public void setRelocationPart(boolean part) {
        relocationPart = part;
        if (!part && areaView != null) {
            areaView.reset();
        }
    }

    /**
     * The area is sent together with the current cumulative scale.
     */
    public void setArea(RectF area) {
        if (areaView != null) {
            areaView.setArea(area, scale);
        }
    }

    /**
     * Rubber edits reach the grid only while rubber mode is on; otherwise the list is ignored.
     */
    public void modifyMapWidget(List<PointF> list) {
        if (rubberMode != null) {
            slamMapView.applyRubber(list, mapData, rubberMode);
        }
    }

    public void resetLine() {
        setLine(null);
    }

    /**
     * Selects the active artifact mode and leaves remove-line mode; passing null hands touches
     * back to the gesture detector.
     */
    public void setLine(ArtifactUsage artifactUsage) {
        this.artifactUsage = artifactUsage;
        removeLineMode = false;
    }

    /**
     * Any non-null usage other than virtual wall goes to forbiddenZoneView; a null usage does
     * nothing.
     */
    public void setLine(ArtifactUsage artifactUsage, com.dorrinia.slamware.geometry.PointF point) {
        if (artifactUsage != null) {
            if (artifactUsage == ArtifactUsage.ArtifactUsageVirtualWall) {
                virtualWallView.setLine(point);
            } else {
                forbiddenZoneView.setLine(point);
            }
        }
    }

    public void setLines(ArtifactUsage artifactUsage, List<Line> list) {
        if (artifactUsage != null) {
            if (artifactUsage == ArtifactUsage.ArtifactUsageVirtualWall) {
                virtualWallView.setLines(list);
            } else {
                forbiddenZoneView.setLines(list);
            }
        }
    }

    /**
     * The async clear is sent only when the local view reports that something was cleared. Every
     * call ends with setLine(null), which leaves both artifact and remove-line modes.
     */
    public void clearLines(ArtifactUsage artifactUsage) {
        if (artifactUsage != null) {
            boolean clear;
            if (artifactUsage == ArtifactUsage.ArtifactUsageVirtualWall) {
                clear = virtualWallView.clearLines();
            } else {
                clear = forbiddenZoneView.clearLines();
            }
            if (clear) {
                SlamManager.getInstance().clearLinesAsync(artifactUsage, null);
            }
        }
        setLine(null);
    }

    /**
     * After this call, taps reach removeLine(Point) through onMapClick, using the usage stored
     * here.
     */
    public void removeLine(ArtifactUsage artifactUsage) {
        this.artifactUsage = artifactUsage;
        removeLineMode = true;
    }

    /**
     * Uses the artifactUsage set by removeLine(ArtifactUsage); an id of -1 means nothing was hit,
     * so no request is sent.
     */
    public void removeLine(Point point) {
        int id = removeLine(artifactUsage, point);
        SlamLogUtils.i("remove lineId=" + id);
        if (id != -1) {
            SlamManager.getInstance().removeLineByIdAsync(artifactUsage, id, null);
        }
    }

    /**
     * Returns -1 when usage is null; the point is in widget coordinates, as taken from the tap
     * event.
     */
    public int removeLine(ArtifactUsage artifactUsage, Point point) {
        if (artifactUsage != null) {
            return artifactUsage == ArtifactUsage.ArtifactUsageVirtualWall ?
                    virtualWallView.selectLineAt(point) : forbiddenZoneView.selectLineAt(point);
        }
        return -1;
    }

    public void setDragLinePointShow(boolean isStartPointShow, boolean isEndPointShow) {
        dragLineView.setEndpointVisibility(isStartPointShow, isEndPointShow);
    }

    public void setDragLine(com.dorrinia.slamware.geometry.PointF widgetPointStart,
            com.dorrinia.slamware.geometry.PointF widgetPointEnd) {
        dragLineView.setPoints(widgetPointStart, widgetPointEnd);
    }

    public void confirmDragLine(ArtifactUsage artifactUsage) {
        dragLineView.setArtifactUsage(artifactUsage);
    }

    public void setPixelWidth(int pixelWidth) {
        SlamLogUtils.i("pixelWidth=" + pixelWidth);
        rubberView.setPixelWidth(pixelWidth);
    }

    public void setLaserScan(LaserScan laser) {
        laserScanView.setLaserScan(laser);
    }

    public void setClickTips(com.dorrinia.slamware.geometry.PointF tips) {
        remainingMileageView.setClickTips(tips);
    }

    public void setRemaining(Path remainingMilestones, Path remainingPath) {
        remainingMileageView.setRemaining(remainingMilestones, remainingPath);
    }

    public void setRobotPose(Pose pose) {
        deviceView.setDevicePose(pose);
    }

    public void setHomePose(Pose pose) {
        homeDockView.setHomePose(pose);
    }

    public void addLocationLabel(LocationBean locationBean) {
        locationLabelView.addLocation(locationBean);
    }

    public void addLocationLabel(boolean clear, List<LocationBean> list) {
        locationLabelView.loadLocations(clear, list);
    }

    public void deleteLocationLabel(String id) {
        locationLabelView.removeLocation(id);
    }

    public void updateLocationLabel(String orgId, String newId) {
        locationLabelView.renameLocation(orgId, newId);
    }

    public void updateLocationLabel(String orgId, LocationBean locationBean) {
        locationLabelView.updateLocation(orgId, locationBean);
    }

    public void clearLocationLabel() {
        locationLabelView.clear();
    }

    public void setSensors(List<ImpactSensorInfo> infoList, HashMap<Integer, ImpactSensorValue> sensorStatus, Pose robotPose) {
        sensorsView.updateSensors(infoList, sensorStatus, robotPose);
    }

    public void setHealth(HealthInfo healthInfo, Pose robotPose) {
        healthView.setHealthInfo(healthInfo, robotPose);
    }

    /**
     * Synchronized. While the size is unknown, it registers a one-shot layout listener that reads
     * the real size, removes itself and retries; if the size is still 0, another listener is
     * registered. Maps narrower than 20 pixels are skipped.
     */
    public synchronized void setCentred() {
        RectF rectF = new RectF();
        if (viewWidth == 0 || viewHeight == 0) {
            getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    try {
                        viewWidth = getWidth();
                        viewHeight = getHeight();
                        if (getViewTreeObserver().isAlive()) {
                            getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }
                        setCentred();
                    } catch (Exception e) {
                        e.printStackTrace();
                        SlamLogUtils.i("setCentred getSize error=" + e.getMessage());
                    }
                }
            });
            return;
        }
        SlamLogUtils.i("setCentred() view width=" + viewWidth + ",height=" + viewHeight + ",scale=" + scale);
        if (mapData != null) {
            int mapWidth = mapData.getSize().getWidth();
            int mapHeight = mapData.getSize().getHeight();
            SlamLogUtils.i("setCentred() map width=" + mapWidth + ",height=" + mapHeight);
            if (mapWidth < 20) {
                return;
            }
            GeometryUtils.fitScaleRect(new RectF(0f, 0f, viewWidth, viewHeight), mapWidth, mapHeight,
                    ImageView.ScaleType.FIT_CENTER, rectF);
            // E.g. in a 1000x500 view, if the fitted rect is 500 wide for a 200x200 map, scale is
            // 2.5, minScale is 0.625 and the translation is ((1000-500)/2, (500-500)/2) = (250,
            // 0).
            scale = rectF.width() / mapWidth;
            minScale = scale / 4f;
            // A new matrix replaces the field, so earlier pan and rotation are discarded, and
            // layers get rotation 0.
            Matrix matrix = this.matrix = new Matrix();
            matrix.postScale(scale, scale);
            matrix.postTranslate((viewWidth - mapWidth * scale) / 2, (viewHeight - mapHeight * scale) / 2);
            applyTransform(matrix, scale, 0f);
        }
    }

    public Point widgetCoordinateToMapPixelCoordinate(float pixelX, float pixelY) {
        float[] f = toMapPixelPoints(pixelX, pixelY);
        // The cast truncates toward zero, so sub-pixel positions are lost.
        return new Point((int) f[0], (int) f[1]);
    }

    public PointF widgetCoordinateToMapPixelCoordinateF(float pixelX, float pixelY) {
        float[] f = toMapPixelPoints(pixelX, pixelY);
        return new PointF(f[0], f[1]);
    }

    public com.dorrinia.slamware.geometry.PointF widgetCoordinateToMapCoordinate(PointF widgetPoint) {
        return widgetCoordinateToMapCoordinate(widgetPoint.x, widgetPoint.y);
    }

    /**
     * Inverse matrix to map pixels, then MapGrid turns the pixels into world coordinates.
     */
    public com.dorrinia.slamware.geometry.PointF widgetCoordinateToMapCoordinate(float pixelX, float pixelY) {
        float[] f = toMapPixelPoints(pixelX, pixelY);
        return mapData.pixelToWorld(new PointF(f[0], f[1]));
    }

    /**
     * World length to pixel length, times zoom; e.g. if 0.5 is 10 pixels and scale is 2, the
     * result is 20. The rotation in the matrix does not affect lengths.
     */
    public float mapDistanceToWidgetDistance(float distance) {
        synchronized (mapData) {
            float pixelLength = mapData.worldToPixelLength(distance);
            return pixelLength * scale;
        }
    }

    public PointF mapCoordinateToWidgetCoordinateF(com.dorrinia.slamware.geometry.PointF mapPoint) {
        return mapCoordinateToWidgetCoordinateF(mapPoint.getX(), mapPoint.getY());
    }

    /**
     * World to map pixel through MapGrid, then the forward matrix to widget coordinates.
     */
    public PointF mapCoordinateToWidgetCoordinateF(float mapX, float mapY) {
        synchronized (mapData) {
            PointF pixel = mapData.worldToPixelF(mapX, mapY);
            return mapPixelCoordinateToMapWidgetCoordinateF(pixel);
        }
    }

    public Point mapCoordinateToWidgetCoordinate(com.dorrinia.slamware.geometry.PointF mapPoint) {
        return mapCoordinateToWidgetCoordinate(mapPoint.getX(), mapPoint.getY());
    }

    /**
     * Truncates the float widget position toward zero.
     */
    public Point mapCoordinateToWidgetCoordinate(float mapX, float mapY) {
        PointF pixel = mapCoordinateToWidgetCoordinateF(mapX, mapY);
        return new Point((int) pixel.x, (int) pixel.y);
    }

    public PointF mapPixelCoordinateToMapWidgetCoordinateF(PointF pixel) {
        float[] pts = new float[]{pixel.x, pixel.y};
        // mapPoints applies the full transform in place, including translation, scale and
        // rotation.
        matrix.mapPoints(pts);
        return new PointF(pts[0], pts[1]);
    }

    public PointF mapCoordinateToMapPixelCoordinateF(com.dorrinia.slamware.geometry.PointF mapPoint) {
        return mapCoordinateToMapPixelCoordinateF(mapPoint.getX(), mapPoint.getY());
    }

    /**
     * Returns null when there is no grid, so callers must check the result.
     */
    public PointF mapCoordinateToMapPixelCoordinateF(float mapX, float mapY) {
        PointF pixel = null;
        if (mapData != null) {
            pixel = mapData.worldToPixelF(mapX, mapY);
        }
        return pixel;
    }

    /**
     * Set by onMapSlide while the gesture detector reports a slide.
     */
    protected boolean isSlideMoving() {
        return isMoving;
    }

    /**
     * Each dispatch method forwards to the listener only when one is set; otherwise the event is
     * dropped.
     */
    protected void dispatchSensorStatus(SensorType sensorType, int sensorValue, boolean sensorStatus) {
        if (mapListener != null) {
            mapListener.onSensorStatus(sensorType, sensorValue, sensorStatus);
        }
    }

    protected void dispatchHealthInfo(int severity, String message) {
        if (mapListener != null) {
            mapListener.onHealthInfo(severity, message);
        }
    }

    /**
     * Empty hook; the flag is ignored here.
     */
    protected void onStopUpdate(boolean stopUpdate) {

    }

    protected void dispatchRelocationArea(RectF area) {
        if (mapListener != null) {
            mapListener.onRelocationArea(area);
        }
    }

    public void setOnMapListener(OnMapListener onMapListener) {
        mapListener = onMapListener;
    }

    /**
     * Callbacks for taps outside remove-line mode, sensor and health reports, and the chosen
     * relocation area.
     */
    public interface OnMapListener {
        void onMapClick(MotionEvent event);

        void onSensorStatus(SensorType sensorType, int sensorValue, boolean sensorStatus);

        void onHealthInfo(int severity, String message);

        void onRelocationArea(RectF area);
    }
}
