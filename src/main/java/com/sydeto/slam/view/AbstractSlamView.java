/*
 * Base class for transparent overlays drawn over a map. It keeps the MapView taken from the weak
 * reference, a scale, and a rotation that builds up over calls; subclasses read these when
 * drawing. The setters request a redraw through postInvalidate, which may be called from any
 * thread. Children are never placed, because onLayout is empty.
 */
package com.sydeto.slam.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Matrix;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;

public abstract class AbstractSlamView extends ViewGroup {
    protected MapView mapView;

    //缩放比例
    protected float scale;
    //旋转角度
    protected float rotation;

    public AbstractSlamView(Context context, WeakReference<MapView> weakMapView) {
        super(context);

        setBackgroundColor(Color.TRANSPARENT);
        // ViewGroup skips onDraw by default; turning this off lets subclasses draw.
        setWillNotDraw(false);

        // The reference is read once here, and the MapView is then held strongly for the life of
        // this view.
        mapView = weakMapView.get();

        scale = 1.0F;
        rotation = 0.0F;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
    }

    public float getScale() {
        return scale;
    }

    public void setMatrix(Matrix mMatrix) {
        postInvalidate();
    }

    public void setScaleAndRotation(Matrix m, float scale, float rotate) {
        this.scale = scale;
        // Rotation adds up the deltas (10 then 5 gives 15), while scale replaces the old value.
        rotation += rotate;
        postInvalidate();
    }

    public void setScale(Matrix m, float scale) {
        this.scale = scale;
        postInvalidate();
    }

    public void addRotation(Matrix m, float rotate) {
        rotation += rotate;
        postInvalidate();
    }

    /**
     * Skips the redraw while the map reports it is sliding.
     */
    public void refreshIfNeeded() {
        if (!mapView.isSlideMoving()) {
            postInvalidate();
        }
    }
}
