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
    private static final int ROUTE_COLOR = Color.parseColor("#FF6F00");
    private static final int STOP_COLOR = Color.parseColor("#1E88E5");
    private static final int DEP_COLOR = Color.parseColor("#43A047");
    private static final int ARR_COLOR = Color.parseColor("#E53935");
    private static final int VIA_COLOR = Color.parseColor("#8E24AA");

    private List<PointF> route = new ArrayList<>();
    private List<PointF> transfers = new ArrayList<>();
    private List<PointF> stops = new ArrayList<>();
    private PointF departure, arrival, via;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MetroView(Context context) {
        this(context, null);
    }

    public MetroView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRoute(List<PointF> major, List<PointF> minor) {
        clearMarks();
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
        route = new ArrayList<>();
        transfers = new ArrayList<>();
        stops = new ArrayList<>();
        departure = arrival = via = null;
    }

    /** Centres the point; kept until the image is ready. */
    public void focusOn(PointF point) {
        if (point != null) {
            setScaleAndCenter(Math.max(getScale(), getMinScale()), point);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!isReady()) {
            return;
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(8);
        paint.setColor(ROUTE_COLOR);
        PointF previous = null;
        for (PointF point : route) {
            PointF current = point == null ? null : sourceToViewCoord(point);
            if (previous != null && current != null) {
                canvas.drawLine(previous.x, previous.y, current.x, current.y, paint);
            }
            previous = current;
        }
        for (PointF point : transfers) {
            drawDot(canvas, point, ROUTE_COLOR, 18, Paint.Style.STROKE);
        }
        for (PointF point : stops) {
            drawDot(canvas, point, STOP_COLOR, 12, Paint.Style.FILL);
        }
        drawDot(canvas, departure, DEP_COLOR, 16, Paint.Style.FILL);
        drawDot(canvas, arrival, ARR_COLOR, 16, Paint.Style.FILL);
        drawDot(canvas, via, VIA_COLOR, 16, Paint.Style.FILL);
    }

    private void drawDot(Canvas canvas, PointF point, int color, float radius, Paint.Style style) {
        if (point == null) {
            return;
        }
        PointF view = sourceToViewCoord(point);
        if (view != null) {
            paint.setStyle(style);
            paint.setColor(color);
            canvas.drawCircle(view.x, view.y, radius, paint);
        }
    }
}
