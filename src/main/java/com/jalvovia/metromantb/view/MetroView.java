/*
 * Draws overlay marks on a zoomable image. The set methods store the marks in source-image
 * coordinates and invalidate, and onDraw converts each mark to view coordinates on every frame, so
 * the marks follow pan and zoom. Each set method first clears all marks, so only one kind is shown
 * at a time: a route with its transfers, a line's stops, or the search points. focusOn defers
 * centring until onReady when the image has not loaded yet.
 */
package com.jalvovia.metromantb.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * The metro map image with what the screens mark on it, in source-image pixels: a route (its
 * stations joined by a line, its transfers ringed), the stops of a line, and the departure,
 * arrival and via points. Null points are skipped.
 */
public class MetroView extends SubsamplingScaleImageView {
    private final Paint routePaint = paint("#FF6F00", Paint.Style.STROKE);
    private final Paint stopPaint = paint("#1E88E5", Paint.Style.FILL);
    private final Paint depPaint = paint("#43A047", Paint.Style.FILL);
    private final Paint arrPaint = paint("#E53935", Paint.Style.FILL);
    private final Paint viaPaint = paint("#8E24AA", Paint.Style.FILL);

    private List<PointF> route = new ArrayList<>();
    private List<PointF> transfers = new ArrayList<>();
    private List<PointF> stops = new ArrayList<>();
    private PointF departure, arrival, via, pendingFocus;

    public MetroView(Context context) {
        this(context, null);
    }

    public MetroView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private static Paint paint(String color, Paint.Style style) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.parseColor(color));
        paint.setStyle(style);
        // Stroke width matters only for routePaint; the fill paints ignore it.
        paint.setStrokeWidth(8);
        return paint;
    }

    public void setRoute(List<PointF> major, List<PointF> minor) {
        clearMarks();
        // The caller's lists are kept by reference, not copied, so later changes to them show on
        // the next draw.
        route = major;
        transfers = minor;
        invalidate();
    }

    public void setStops(List<PointF> points) {
        clearMarks();
        stops = points;
        invalidate();
    }

    public void setPoints(PointF dep, PointF arr, PointF viaPoint) {
        clearMarks();
        departure = dep;
        arrival = arr;
        via = viaPoint;
        invalidate();
    }

    public void clearRoute() {
        clearMarks();
        invalidate();
    }

    private void clearMarks() {
        // The lists are replaced with new empty ones rather than cleared, so lists handed in by a
        // caller are left untouched.
        route = new ArrayList<>();
        transfers = new ArrayList<>();
        stops = new ArrayList<>();
        departure = arrival = via = null;
    }

    /** Centres the point; kept until the image is ready. */
    public void focusOn(PointF point) {
        // A null point is ignored either way and leaves an earlier pending point in place; before
        // the image is ready, only the latest point is kept.
        if (point != null && !isReady()) {
            pendingFocus = point;
        } else if (point != null) {
            // Takes the larger of the current and the minimum scale, so focusing keeps the user's
            // zoom but never goes below the minimum.
            setScaleAndCenter(Math.max(getScale(), getMinScale()), point);
        }
    }

    @Override
    protected void onReady() {
        super.onReady();
        // With nothing pending this passes null and does nothing.
        focusOn(pendingFocus);
        pendingFocus = null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Before the image is ready the source-to-view mapping is not known, so no marks are
        // drawn.
        if (!isReady()) {
            return;
        }
        PointF previous = null;
        for (PointF point : route) {
            // A null point breaks the line, because a segment needs two neighbouring non-null
            // points: [A, null, B, C] draws only B to C.
            PointF current = point == null ? null : sourceToViewCoord(point);
            if (previous != null && current != null) {
                canvas.drawLine(previous.x, previous.y, current.x, current.y, routePaint);
            }
            previous = current;
        }
        for (PointF point : transfers) {
            // The stroke paint makes these rings around the transfer stations, larger than the
            // other dots.
            drawDot(canvas, point, 18, routePaint);
        }
        for (PointF point : stops) {
            drawDot(canvas, point, 12, stopPaint);
        }
        // Drawn last, so the search points sit on top of the route and the stops. Radii are in
        // view pixels and do not change with zoom.
        drawDot(canvas, departure, 16, depPaint);
        drawDot(canvas, arrival, 16, arrPaint);
        drawDot(canvas, via, 16, viaPaint);
    }

    private void drawDot(Canvas canvas, PointF point, float radius, Paint paint) {
        PointF view = point == null ? null : sourceToViewCoord(point);
        if (view != null) {
            canvas.drawCircle(view.x, view.y, radius, paint);
        }
    }
}
