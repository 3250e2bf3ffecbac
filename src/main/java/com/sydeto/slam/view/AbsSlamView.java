/*
 * Base for transparent overlay layers over a MapView; it holds the map, a scale and a rotation in
 * degrees, and each transform setter only updates state and requests a redraw.
 */
package com.sydeto.slam.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Matrix;
import android.view.ViewGroup;

import com.sydeto.slam.util.AngleUtils;

import java.lang.ref.WeakReference;

public abstract class AbsSlamView extends ViewGroup {
    protected MapView mapView;
    protected float scale;
    protected float rotation;

    /**
     * The weak reference is read once, so mapView is null if the map was already collected.
     */
    public AbsSlamView(Context context, WeakReference<MapView> mapView) {
        super(context);
        setBackgroundColor(Color.TRANSPARENT);
        // ViewGroup skips onDraw by default; this enables drawing.
        setWillNotDraw(false);
        this.mapView = mapView.get();
        scale = 1.0f;
        rotation = 0.f;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
    }

    public float getScale() {
        return scale;
    }

    public void setMatrix(Matrix matrix) {
        postInvalidate();
    }

    public void setScale(Matrix matrix, float scale) {
        this.scale = scale;
        postInvalidate();
    }

    public void rotate(Matrix matrix, float radians) {
        // Rotation accumulates: two calls with pi/2 give 180 degrees.
        this.rotation += AngleUtils.radiansToDegrees(radians);
        postInvalidate();
    }
}
