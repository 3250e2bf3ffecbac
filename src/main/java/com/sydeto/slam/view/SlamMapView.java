/*
 * Shows a MapGrid as bitmap tiles of up to 200 by 200 pixels and applies eraser edits to that
 * grid. buildTiles cuts the grid into tiles under lock. onDraw draws each tile, also under lock,
 * through its own placement matrix followed by the view matrix set by setMatrix. applyRubber maps
 * widget points to grid pixels and paints them with the Rubber, then rebuilds all tiles on the
 * main thread and hands the edited map to SlamManager. setStopped(true) stops drawing and empties
 * the tiles until the next buildTiles. applyRubber synchronizes on the view itself, which is a
 * different monitor from lock.
 */
package com.sydeto.slam.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.dorrinia.slamware.robot.Pose;
import com.sydeto.slam.SlamManager;
import com.sydeto.slam.data.MapGrid;
import com.sydeto.slam.data.Rubber;
import com.sydeto.slam.data.Snapshot;
import com.sydeto.slam.util.BitmapUtils;
import com.sydeto.slam.util.MatrixUtils;
import com.sydeto.slam.util.SlamLogUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("ViewConstructor")
public final class SlamMapView extends View {

    /**
     * Guards replacing and iterating tiles in buildTiles and drawTiles, and replacing matrix in
     * setMatrix.
     */
    private final Object lock = new Object();

    private final MapView mapView;

    /**
     * buildTiles swaps in a fresh list each time rather than editing this one.
     */
    private ArrayList<Snapshot> tiles;

    private final Paint paint;

    /**
     * Transform from map pixels to widget coordinates, applied after each tile's own placement.
     */
    private Matrix matrix = new Matrix();

    /**
     * While true, onDraw draws nothing; buildTiles sets it back to false.
     */
    private boolean stopped;

    public SlamMapView(Context context, WeakReference<MapView> mapView) {
        super(context);
        this.mapView = mapView.get();
        this.tiles = new ArrayList<>();
        this.setBackgroundColor(Color.TRANSPARENT);
        this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        paint = new Paint();
        paint.setDither(false);
    }

    private void drawTiles(Canvas canvas, Paint paint) {
        if (tiles == null || tiles.isEmpty()) {
            return;
        }
        synchronized (lock) {
            // Local matrix reused across tiles; this.matrix below refers to the view's field.
            final Matrix matrix = new Matrix();
            try {
                for (Snapshot tile : tiles) {
                    if (tile == null) {
                        continue;
                    }
                    matrix.reset();
                    final Bitmap bitmap = tile.getBitmap();
                    final RectF src = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
                    final RectF dst = new RectF(tile.getArea());
                    // Maps the bitmap's bounds onto the tile's area in map pixels. Tile bitmaps
                    // are built at their area's size, so this is a plain translation; for example,
                    // the tile at column 1, row 0 moves by 200 to area (200, 0, 400, 200).
                    MatrixUtils.rectToRect(src, dst, matrix);
                    matrix.postConcat(this.matrix);
                    canvas.drawBitmap(bitmap, matrix, paint);
                    // If stopping happens during a draw, the tile just drawn has its bitmap
                    // recycled and the remaining tiles are skipped.
                    if (stopped) {
                        bitmap.recycle();
                        break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void refreshMapCache(final MapGrid mapDataCache) {
        // buildTiles always runs on the main thread: directly when already there, otherwise posted
        // to a main-looper handler.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            buildTiles(mapDataCache);
        } else {
            Handler mainHandler = new Handler(Looper.getMainLooper());
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    buildTiles(mapDataCache);
                }
            });
        }
    }

    private void setMap(final MapGrid mapDataCache) {
        // The pose is read before the map is replaced and written back after it.
        final Pose pose = SlamManager.getInstance().getPose();
        boolean isSuccess = SlamManager.getInstance().setMap(mapDataCache.getMap());
        SlamManager.getInstance().setPose(pose);
        SlamLogUtils.i("map rubber set isSuccess=" + isSuccess);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (stopped) {
            return;
        }
        canvas.save();
        drawTiles(canvas, paint);
        canvas.restore();
    }

    public void setStopped(boolean stopped) {
        this.stopped = stopped;
        if (stopped) {
            if (tiles != null && !tiles.isEmpty()) {
                this.tiles.clear();
            }
        }
    }

    public void buildTiles(final MapGrid mapDataCache) {
        this.stopped = false;
        final int mw = mapDataCache.getSize().getWidth();
        final int mh = mapDataCache.getSize().getHeight();
        final int tileWidth = 200, tileHeight = 200;
        // Example: a 450 by 300 map gives 3 columns and 2 rows, so six tiles. The last column
        // spans 400 to 450 and the bottom row spans 200 to 300.
        final int columns = (int) Math.ceil(mw / (double) tileWidth);
        final int rows = (int) Math.ceil(mh / (double) tileHeight);
        synchronized (lock) {
            tiles = new ArrayList<>(columns * rows);
            for (int i = 0; i < columns; i++) {
                final int left = tileWidth * i, right = left + tileWidth;
                int r = right > mw ? mw : right;
                for (int j = 0; j < rows; j++) {
                    final int top = tileHeight * j, bottom = top + tileHeight;
                    int b = bottom > mh ? mh : bottom;
                    final Rect src = new Rect(left, top, r, b);
                    // One byte per map pixel, filled by writePixels and turned into a bitmap of
                    // the clipped tile size.
                    final byte[] frame = new byte[src.width() * src.height()];
                    mapDataCache.writePixels(src, frame);
                    final Snapshot tile = Snapshot.defaultCopy();
                    tile.setArea(src);
                    tile.setBitmap(BitmapUtils.toBitmap(frame, src.width(), src.height()));
                    // Tiles are added column by column, each column from top to bottom.
                    tiles.add(tile);
                }
            }
        }
        // No redraw is requested here while the map is sliding; setMatrix posts one whenever it is
        // called.
        if (!mapView.isSlideMoving()) {
            this.postInvalidate();
        }
    }

    public void setMatrix(Matrix matrix) {
        synchronized (lock) {
            this.matrix = matrix;
            this.postInvalidate();
        }
    }

    /**
     * Points arrive in widget coordinates; the method is synchronized on this view, not on lock.
     */
    public synchronized void applyRubber(List<PointF> pointFList, final MapGrid mapDataCache, Rubber rubber) {
        if (pointFList == null || pointFList.isEmpty()) {
            return;
        }
        boolean isHasUpdate = false;
        try {
            for (PointF point : pointFList) {
                final android.graphics.PointF mapPoint = mapView.widgetCoordinateToMapPixelCoordinateF(point.x, point.y);
                // Points are truncated to whole map pixels. Only pixels that paintPixel reports as
                // changed are also painted at the world position of that pixel's centre (a point on
                // a cell edge would land in the neighbouring cell).
                boolean isUpdate = mapDataCache.paintPixel((int) mapPoint.x, (int) mapPoint.y, rubber);
                if (isUpdate) {
                    isHasUpdate = true;
                    final com.dorrinia.slamware.geometry.PointF wp = mapDataCache.pixelToWorldXY((int) mapPoint.x + 0.5f, (int) mapPoint.y + 0.5f);
                    mapDataCache.paintAt(wp.getX(), wp.getY(), rubber);
                }
            }
            // The rebuild and setMap run once per batch and only when at least one pixel changed;
            // the rebuild redoes every tile.
            if (isHasUpdate) {
                refreshMapCache(mapDataCache);
                setMap(mapDataCache);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
