/*
 * Keeps an occupancy map as a pixel grid plus the world-space rectangle it covers, and converts
 * between world and pixel coordinates. A loaded Map goes into a PixelBuffer. If the stored area
 * already contains the new one, rows are overwritten in place. Otherwise the area grows, a larger
 * buffer is made, old pixels are copied across and the new rows are written. Conversions read the
 * shared origin, resolution and dimension, so they reflect whatever loadMap last set. loadMap,
 * writePixels and release synchronize on the instance.
 */
package com.sydeto.slam.data;

import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

import com.dorrinia.slamware.geometry.Size;
import com.dorrinia.slamware.robot.Map;
import com.sydeto.slam.util.MapConverter;
import com.sydeto.slam.util.SlamLogUtils;

/**
 * <pre>
 *     desc  : 地图
 * </pre>
 */
public final class MapGrid {

    /**
     * map position and size.
     */
    private RectF mapArea;
    /**
     * map resolution.
     */
    private PointF resolution;
    /**
     * origin point.
     */
    private PointF origin;
    /**
     * map size.
     */
    private Size dimension;

    /**
     * Pixel storage sized to dimension; when the area grows it is replaced by a new buffer, not
     * resized.
     */
    private PixelBuffer pixelBuffer;
    //地图（机器上下载的地图
    private Map map;

    /**
     * The map's data array as returned by Map.getData. paintAt edits it and hands it back with
     * setData.
     */
    private byte[] rawData;

    public MapGrid() {
        initDefaults();
    }

    /**
     * A null map leaves every field null. Since mapArea starts null, loadMap takes the expansion
     * branch and replaces the buffer made here.
     */
    public MapGrid(Map map){
        if(map != null){
            this.map = map;
            rawData = map.getData();
            resolution = new PointF(0.5f, 0.5f);
            origin = new PointF();
            dimension = new Size();
            pixelBuffer = new PixelBuffer(map.getDimension().getWidth(), map.getDimension().getHeight());
            loadMap(map);
        }
    }

    /**
     * 初始化
     */
    private void initDefaults() {
        resolution = new PointF(0.5f, 0.5f);
        // default values before getting map from server app
        origin = new PointF();
        dimension = new Size(160, 160);
        pixelBuffer = new PixelBuffer(1, 1);
    }

    /**
     * Copies map rows bottom-up: source row y lands in pixel row bottom - y - 1, so row 0 fills
     * the lowest row of the target rectangle. This matches the flipped y axis of worldToPixel.
     */
    private synchronized void loadMap(final Map map) {
        if (map == null) {
            return;
        }
        //机器上要更新的地图范围 即 地图左下角的x,y点,相对于原点，单位米
        RectF updateArea = map.getMapArea();

        // When the new area fits inside the current one, only resolution is refreshed. Origin,
        // dimension and the buffer are kept, and the rows go straight into existing pixels.
        if (mapArea != null && mapArea.contains(updateArea)) {
            //如果上次更新的地图包含这次要更新的地图，不需要重新创建地图,这次要更新的分辨率
            resolution = MapConverter.toPointF(map.getResolution());
            //地图要更新的范围相对于上次更新的地图，x,y轴要移动的像素 单位米 即 ： (x1-x2, y1-y2) / resolution
            Rect mapPixelArea = worldToPixelRect(updateArea);
            Point updateSize = MapConverter.toPoint(map.getDimension());
            //机器上返回的地图数据
            byte[] newMapData = map.getData();
            byte[] dest = new byte[map.getDimension().getWidth()];
            Rect rect = new Rect();
            try {
                // Example: an update 3 rows high with mapPixelArea.bottom 50 writes source rows 0,
                // 1, 2 into pixel rows 49, 48, 47. Each row is the map's width in bytes. The try
                // wraps the whole loop, so a failing copy stops all remaining rows.
                for (int y = 0; y < updateSize.y; ++y) {
                    // left,top相对于bitmap textureView左上角的坐标
                    //x坐标，是以左下角位原点，故将mapPixelArea.top向上移动一个单位,y坐标相应向下移动一个单位
                    rect.set(mapPixelArea.left, mapPixelArea.bottom - y - 1, mapPixelArea.left + updateSize.x,
                            mapPixelArea.bottom - y - 1 + 1);
                    System.arraycopy(newMapData, dest.length*y, dest, 0, dest.length);
                    pixelBuffer.copyData(rect, dest);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // expand map and copy existent data
            //扩大地图，拷贝已有数据，将原地图centerUpdate（上次地图，现在地图）
            RectF oldMapArea = mapArea;
            mapArea = expandArea(mapArea, updateArea);
            // set settings
            //设置更新地图的分辨率
            resolution = MapConverter.toPointF(map.getResolution());
            // Origin, resolution and dimension are set before any worldToPixelRect call below.
            // That way the old and new areas are converted into the new, larger grid's pixel
            // coordinates. Example: an 8 by 8 area at resolution 0.05 gives a 160 by 160
            // dimension.
            origin = new PointF(mapArea.left, mapArea.top);
            dimension = new Size(Math.round(mapArea.width() / resolution.x),
                    Math.round(mapArea.height() / resolution.y));
            // copy pixel buffer data,
            Rect mapPixelArea = worldToPixelRect(mapArea);
            PixelBuffer newMapDataStore = new PixelBuffer(mapPixelArea.width(), mapPixelArea.height());
            // On the first load there is no old area, so no old pixels are copied.
            if (oldMapArea != null) {
                Rect newCopyArea = worldToPixelRect(oldMapArea);
                newMapDataStore.copyData(newCopyArea, pixelBuffer.getData());
            }
            pixelBuffer = newMapDataStore;
            byte[] mapRawData = map.getData();
            Rect updateMapPixelArea = worldToPixelRect(updateArea);
            byte[] dest = new byte[map.getDimension().getWidth()];
            Rect rect = new Rect();
            Point updateSize = MapConverter.toPoint(map.getDimension());
            try {
                for (int y = 0; y < updateSize.y; ++y) {
                    // left,top相对于bitmap textureView左上角的坐标
                    rect.set(updateMapPixelArea.left, updateMapPixelArea.bottom - y - 1,
                            updateMapPixelArea.left + updateSize.x, updateMapPixelArea.bottom - y - 1 + 1);
                    System.arraycopy(mapRawData, map.getDimension().getWidth()*y, dest, 0, map.getDimension().getWidth());
                    pixelBuffer.copyData(rect, dest);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the union of the two areas, pushed out by 8 on each side where the new area passes
     * the old edge. A null mapArea returns the new area unchanged. Example: old (0,0,10,10) and
     * new (-2,0,10,12) give (-10,0,10,20).
     */
    private RectF expandArea(RectF mapArea, RectF area) {
        if (mapArea == null) {
            return area;
        }
        int resizeStep = 8;
        // centerUpdate map on the updated part
        float left = Math.min(mapArea.left, area.left);
        float top = Math.min(mapArea.top, area.top);
        float right = Math.max(mapArea.right, area.right);
        float bottom = Math.max(mapArea.bottom, area.bottom);
        if (area.left < mapArea.left) {
            left -= resizeStep;
        }
        if (area.top < mapArea.top) {
            top -= resizeStep;
        }
        if (area.right > mapArea.right) {
            right += resizeStep;
        }
        if (area.bottom > mapArea.bottom) {
            bottom += resizeStep;
        }
        return new RectF(left, top, right, bottom);
    }


    /**
     * Writes only when the whole area lies within 0..width and 0..height of the current dimension.
     * A null area, or one partly outside, is ignored without notice.
     */
    public synchronized void writePixels(Rect area, byte[] buffer) {
        if (area == null) {
            return;
        }
        int width = dimension.getWidth();
        int height = dimension.getHeight();
        if (area.left < 0 || area.top < 0 || area.right > width || area.bottom > height) {
            return;
        }
        pixelBuffer.writePixels(area, buffer);
    }

    /**
     * Finds a cell by dividing the distance from the map area's left and top edges by 0.05, then
     * indexing row-major with the current width. If that cell differs from the rubber's color, it
     * stores the color and hands the array back to the map. Returns true only when a cell changed.
     * Indices past the array end are skipped, and the pixel buffer is not touched.
     */
    public boolean paintAt(float x, float y, Rubber rubber) {
        int i =(int) (Math.abs(x - mapArea.left) / 0.05);
        int j = (int) (Math.abs(y - mapArea.top) / 0.05);
        int index = j*dimension.getWidth()+i;
        boolean isUpdate = false;
        if(index>=0){
            try{
                if(index< rawData.length){
                    int mapValue = rawData[index];
                    byte colorValue = pixelBuffer.getColor(rubber);
                    SlamLogUtils.i("byte raw map index="+index+",color="+mapValue+",rubber color="+colorValue);
                    if(mapValue != colorValue){
                        rawData[index] = colorValue;
                        map.setData(rawData);
                        isUpdate = true;
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        return isUpdate;
    }


    /**
     * Returns false for coordinates outside the current dimension instead of delegating.
     */
    public boolean paintPixel(int x, int y, Rubber rubber) {
        if (x < 0 || y < 0 || x >= dimension.getWidth() || y >= dimension.getHeight()) {
            return false;
        }
        return pixelBuffer.paintPixel(x, y, rubber);
    }


    public Map getMap() {
        return map;
    }

    /**
     * Frees the buffer and drops the map, its data and its area. Resolution, origin and dimension
     * keep their values.
     */
    public synchronized void release() {
        if(pixelBuffer!=null){
            pixelBuffer.release();
        }
        mapArea = null;
        map = null;
        rawData = null;
    }

    /**
     * Restores the default resolution, origin, dimension and a 1 by 1 buffer, but leaves mapArea,
     * map and rawData as they were.
     */
    public void reset() {
        initDefaults();
    }

    /**
     * Inverse of worldToPixelF: pixel y counts down from the top, so it is subtracted from the
     * height before scaling. Example: origin (0,0), resolution 0.05, height 160 maps pixel (0,160)
     * to world (0,0).
     */
    public final com.dorrinia.slamware.geometry.PointF pixelToWorld(final PointF pos) {
        // flip y axis (upside down origin)
        final PointF newPos = new PointF(pos.x * resolution.x, (dimension.getHeight() - pos.y) * resolution.y);

        return new com.dorrinia.slamware.geometry.PointF(origin.x + newPos.x, origin.y + newPos.y);
    }

    public final com.dorrinia.slamware.geometry.PointF pixelToWorldXY(final float x, final float y) {
        // flip y axis (upside down origin)
        final PointF newPos = new PointF(x * resolution.x, (dimension.getHeight() - y) * resolution.y);

        return new com.dorrinia.slamware.geometry.PointF(origin.x + newPos.x, origin.y + newPos.y);
    }

    public final PointF worldToPixelF(final float x, final float y) {
        float x1 = (x - origin.x) / resolution.x;
        float y1 = dimension.getHeight() - (y - origin.y) / resolution.y;
        return new PointF(x1, y1);
    }

    /**
     * Rounds each axis separately. Since y counts down from the top row, a world y equal to
     * origin.y gives a pixel y equal to the height.
     */
    public final Point worldToPixel(final float x, final float y) {
        int x1 = Math.round((x - origin.x) / resolution.x);
        int y1 = dimension.getHeight() - Math.round((y - origin.y) / resolution.y);
        return new Point(x1, y1);
    }

    /**
     * Uses only the x resolution.
     */
    public final float worldToPixelLength(final float length) {
        return length / resolution.x;
    }

    /**
     * The world rectangle's bottom holds the larger y, so it becomes the pixel top. Example:
     * origin (0,0), resolution 0.05, height 160 turns world (0,0,8,8) into Rect(0,0,160,160).
     */
    public final Rect worldToPixelRect(final RectF rect) {

        Point leftBottom = this.worldToPixel(rect.left, rect.bottom);
        Point rightTop = this.worldToPixel(rect.right, rect.top);

        return new Rect(leftBottom.x, leftBottom.y, rightTop.x, rightTop.y);
    }

    /**
     * 获得地图的尺寸，像素块个数
     */
    public Size getSize() {
        return dimension;
    }
}
