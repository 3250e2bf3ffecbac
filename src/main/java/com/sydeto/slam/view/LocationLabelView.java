/*
 * Draws numbered location markers, and optional rectangular areas, over a map widget, and keeps
 * the list of locations that the drawing reads. Callers change the shared Vector through the add,
 * load, remove, rename, update and clear methods. Each method that changes something calls
 * refreshIfNeeded(). onDraw then walks the list: each entry gets a colored pin and its number,
 * then an outline for its area when it has one. All drawn sizes are multiplied by getScale(), and
 * map coordinates pass through the mapView's converters before drawing.
 */
package com.sydeto.slam.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.text.TextPaint;
import android.text.TextUtils;

import com.sydeto.slam.data.LocationBean;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Vector;

@SuppressLint("ViewConstructor")
public class LocationLabelView extends AbstractSlamView {

    /**
     * Shared by every mutator and by the draw pass; drawing follows list order, so later entries
     * paint over earlier ones.
     */
    private final Vector<LocationBean> locations = new Vector<>();
    private final Paint markerPaint;
    private final TextPaint textPaint;
    private final Paint areaPaint;

    /**
     * Colors and widths set here are only defaults; drawLocations and drawArea reset color, stroke
     * width and text size on each draw.
     */
    public LocationLabelView(Context context, WeakReference<MapView> mapViewRef) {
        super(context, mapViewRef);
        markerPaint = new Paint();
        markerPaint.setColor(Color.BLUE);
        markerPaint.setAntiAlias(true);
        markerPaint.setStrokeWidth(1f);
        markerPaint.setStyle(Paint.Style.FILL_AND_STROKE);

        textPaint = new TextPaint();
        textPaint.setColor(Color.BLUE);
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(3f);
        textPaint.setStrokeWidth(1f);

        areaPaint = new Paint();
        areaPaint.setColor(Color.BLUE);
        areaPaint.setAntiAlias(true);
        areaPaint.setStrokeWidth(0.6f);
        areaPaint.setStyle(Paint.Style.STROKE);
    }

    /**
     * Any exception inside the loop ends drawing for the rest of the list in this frame; the
     * exception is printed and not rethrown.
     */
    private void drawLocations(Canvas canvas) {
        if (locations == null || locations.isEmpty())
            return;

        try {
            markerPaint.setStrokeWidth(1 * getScale());
            textPaint.setStrokeWidth(1 * getScale());
            for (LocationBean location : locations) {
                if (location == null) {
                    continue;
                }
                String locationNumber = location.getLocationNumber();
                // Entries with an empty number get no pin or label, but drawArea below still runs
                // for them.
                if (!TextUtils.isEmpty(locationNumber)) {
                    setPaintColor(location.getType());
                    PointF mapUI = super.mapView.mapCoordinateToWidgetCoordinateF(location.getX(), location.getY());
                    float x = mapUI.x;
                    float y = mapUI.y;
                    // The pin is a triangle with its tip on the location and its base 2.6 units
                    // above it, plus a circle on the base; for example, with scale 2 the base sits
                    // at y - 5.2, the half-width is 1.6 and the circle radius is 2.4.
                    float topY = y - 2.6f * getScale();
                    Path path = new Path();
                    path.moveTo(x, y);
                    path.lineTo(x + 0.8f * getScale(), topY);
                    path.lineTo(x - 0.8f * getScale(), topY);
                    path.close();
                    canvas.drawPath(path, markerPaint);
                    canvas.drawCircle(x, topY, 1.2f * getScale(), markerPaint);

                    Rect rect = new Rect();
                    // Text size is set before measuring so that the bounds match the size used for
                    // drawing.
                    textPaint.setTextSize(3 * getScale());
                    textPaint.getTextBounds(locationNumber, 0, locationNumber.length(), rect);
                    // Subtracting half the measured width centers the number on x; the baseline
                    // sits 2.8 scaled units above the circle's center.
                    canvas.drawText(locationNumber, x - rect.width() / 2.F, topY - 2.8000002f * getScale(), textPaint);
                }
                drawArea(canvas, location);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Outlines an area only for type 2 (yellow) or a nonzero sensor status (green); type 2 wins
     * when both apply.
     */
    private void drawArea(Canvas canvas, LocationBean location) {
        boolean isRelocationAreaRepresent = location.getType() == 2; //是否是重定位区域
        boolean isSensorAreaRepresent = location.getSensorStatus() != 0; //是否是传感器区域
        if (!isRelocationAreaRepresent && !isSensorAreaRepresent) {
            return;
        }
        float startX = location.getStartX();
        float endX = location.getEndX();
        // A start or end X of exactly zero means no area is set, so nothing is drawn.
        if (startX == 0 || endX == 0)
            return;

        float startY = location.getStartY();
        float endY = location.getEndY();
        float leftTopX, leftTopY, leftBottomX, leftBottomY, rightTopX, rightTopY, rightBottomX, rightBottomY;
        // Each of the four branches orders the two opposite corners into a closed loop. Example:
        // start (5,2), end (1,4) gives (1,4), (1,2), (5,2), (5,4). Start (1,4), end (5,2) gives
        // (1,2), (1,4), (5,4), (5,2). Either way, the path traces the rectangle's outline,
        // whichever corner the area began from.
        if (endX < startX) {
            leftTopX = endX;
            if (endY > startY) {//右下
                leftTopY = endY;

                leftBottomX = endX;
                leftBottomY = startY;

                rightBottomX = startX;
                rightBottomY = startY;

                rightTopX = startX;
                rightTopY = endY;
            } else { //右上
                leftTopY = startY;

                leftBottomX = endX;
                leftBottomY = endY;

                rightBottomX = startX;
                rightBottomY = endY;

                rightTopX = startX;
                rightTopY = startY;
            }
        } else {
            leftTopX = startX;
            if (endY > startY) {//左下
                leftTopY = startY;

                leftBottomX = startX;
                leftBottomY = endY;

                rightBottomX = endX;
                rightBottomY = endY;

                rightTopX = endX;
                rightTopY = startY;
            } else { //左上
                leftTopY = endY;

                leftBottomX = startX;
                leftBottomY = startY;

                rightBottomX = endX;
                rightBottomY = startY;

                rightTopX = endX;
                rightTopY = endY;
            }
        }
        areaPaint.setColor(isRelocationAreaRepresent ? Color.YELLOW : Color.GREEN);
        areaPaint.setStrokeWidth(0.6f * getScale());
        // The corners are converted with the integer converter, unlike the float one used for
        // pins, so the corners may not line up exactly with the pin positions.
        Point widgetLeftTop = super.mapView.mapCoordinateToWidgetCoordinate(leftTopX, leftTopY);
        Point widgetLeftBottom = super.mapView.mapCoordinateToWidgetCoordinate(leftBottomX, leftBottomY);
        Point widgetRightBottom = super.mapView.mapCoordinateToWidgetCoordinate(rightBottomX, rightBottomY);
        Point widgetRightTop = super.mapView.mapCoordinateToWidgetCoordinate(rightTopX, rightTopY);
        Path path = new Path();
        path.moveTo(widgetLeftTop.x, widgetLeftTop.y);
        path.lineTo(widgetLeftBottom.x, widgetLeftBottom.y);
        path.lineTo(widgetRightBottom.x, widgetRightBottom.y);
        path.lineTo(widgetRightTop.x, widgetRightTop.y);
        path.close();
        canvas.drawPath(path, areaPaint);
    }

    /**
     * Maps type 1 to cyan, 2 to yellow, 3 to green and any other value to blue, and applies it to
     * both the pin and the label.
     */
    private void setPaintColor(int type) {
        int color;
        switch (type) {
            case 1:
                color = Color.CYAN;
                break;
            case 2:
                color = Color.YELLOW;
                break;
            case 3:
                color = Color.GREEN;
                break;
            default:
                color = Color.BLUE;
                break;
        }
        markerPaint.setColor(color);
        textPaint.setColor(color);
    }

    @Override
    @SuppressLint("DrawAllocation")
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawLocations(canvas);
    }

    /**
     * Null is ignored; duplicates are not checked, so the same number can appear twice and be
     * drawn twice.
     */
    public void addLocation(LocationBean location) {
        if (location != null) {
            locations.add(location);
            refreshIfNeeded();
        }
    }

    /**
     * With isClear false the new entries are appended to the current ones; refreshIfNeeded() runs
     * even when nothing changed.
     */
    public void loadLocations(boolean isClear, List<LocationBean> locations) {
        if (isClear)
            this.locations.clear();
        if (locations != null && !locations.isEmpty())
            this.locations.addAll(locations);
        refreshIfNeeded();
    }

    /**
     * Only the first entry whose number matches is removed; a null number matches entries with a
     * null number.
     */
    public void removeLocation(String locationNumber) {
        if (locations == null || locations.isEmpty())
            return;
        boolean isRefresh = false;
        try {
            for (LocationBean l : locations) {
                if (TextUtils.equals(l.getLocationNumber(), locationNumber)) {
                    isRefresh = true;
                    // The break right after remove stops the for-each from taking another step
                    // over the changed Vector.
                    locations.remove(l);
                    break;
                }
            }
            if (isRefresh) {
                refreshIfNeeded();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 重命名位置信息
     */
    public void renameLocation(String locationNumberOld, String locationNumberNew) {
        // Only the first matching entry is renamed, and no check is made that the new number is
        // not already used.
        if (locations == null || locations.isEmpty())
            return;
        boolean isRefresh = false;
        try {
            for (LocationBean l : locations) {
                if (TextUtils.equals(l.getLocationNumber(), locationNumberOld)) {
                    isRefresh = true;
                    l.setLocationNumber(locationNumberNew);
                    break;
                }
            }
            if (isRefresh) {
                refreshIfNeeded();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 更新位置信息
     */
    public void updateLocation(String locationNumberOld, LocationBean location) {
        if (location == null)
            return;
        if (locations == null || locations.isEmpty())
            return;
        boolean isRefresh = false;
        try {
            // Copies each field into the existing object instead of replacing it, so the entry
            // keeps its place in the list; only the first match is changed, and nothing happens
            // when no entry has the old number.
            for (LocationBean l : locations) {
                if (TextUtils.equals(locationNumberOld, l.getLocationNumber())) {
                    isRefresh = true;
                    l.setLocationNumber(location.getLocationNumber());
                    l.setX(location.getX());
                    l.setY(location.getY());
                    l.setYaw(location.getYaw());
                    l.setType(location.getType());
                    l.setSensorStatus(location.getSensorStatus());
                    l.setStartX(location.getStartX());
                    l.setStartY(location.getStartY());
                    l.setEndX(location.getEndX());
                    l.setEndY(location.getEndY());
                    break;
                }
            }
            if (isRefresh) {
                refreshIfNeeded();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * refreshIfNeeded() is called only when there was something to remove.
     */
    public void clear() {
        if (locations != null && !locations.isEmpty()) {
            locations.clear();
            refreshIfNeeded();
        }
    }

}
