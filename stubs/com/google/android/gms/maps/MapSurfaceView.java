/* Stand-in for the Google Maps SDK (Play services cannot run here): the view of the map. It draws
 * a plain background (light for the normal type, dark green for satellite), the lines and the
 * markers, and hosts the open info window above its marker. No tiles are drawn. */
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;

import java.util.List;

final class MapSurfaceView extends FrameLayout {

    private static final int NORMAL_BACKGROUND = 0xFFF2EFE9;
    private static final int SATELLITE_BACKGROUND = 0xFF2F4A32;
    private static final int DEFAULT_MARKER_COLOR = 0xFFD32F2F;

    private GoogleMap map;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private final float density;
    /** Holds the info window and takes every touch on it, as a drawn window would. */
    private final FrameLayout infoWindowFrame;

    MapSurfaceView(Context context) {
        super(context);
        density = context.getResources().getDisplayMetrics().density;
        setWillNotDraw(false);
        setClickable(true);
        infoWindowFrame = new FrameLayout(context) {
            @Override
            public boolean onInterceptTouchEvent(MotionEvent event) {
                return true;
            }
        };
        infoWindowFrame.setClickable(true);
        infoWindowFrame.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                map.tapInfoWindow();
            }
        });
        infoWindowFrame.setVisibility(GONE);
        addView(infoWindowFrame, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    void setMap(GoogleMap map) {
        this.map = map;
    }

    float tilePx() {
        return MapProjection.TILE_DP * density;
    }

    boolean hasSize() {
        return getWidth() > 0 && getHeight() > 0;
    }

    void onMapChanged() {
        invalidate();
        requestLayout();
    }

    View buildTitleWindow(String title) {
        TextView view = new TextView(getContext());
        int padding = (int) (8 * density);
        view.setPadding(padding, padding, padding, padding);
        view.setBackgroundColor(Color.WHITE);
        view.setTextColor(Color.BLACK);
        view.setText(title);
        return view;
    }

    void showInfoWindow(View view) {
        if (view.getParent() != infoWindowFrame) {
            infoWindowFrame.removeAllViews();
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            infoWindowFrame.addView(view, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
        infoWindowFrame.setVisibility(VISIBLE);
        onMapChanged();
    }

    void hideInfoWindow() {
        infoWindowFrame.removeAllViews();
        infoWindowFrame.setVisibility(GONE);
    }

    View getInfoWindowContent() {
        return infoWindowFrame.getChildCount() > 0 ? infoWindowFrame.getChildAt(0) : null;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (map != null && w > 0 && h > 0) {
            map.onSurfaceSized();
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        Marker marker = map != null ? map.getInfoWindowMarker() : null;
        if (marker != null && infoWindowFrame.getVisibility() == VISIBLE && markerRect(marker, rect)) {
            int width = infoWindowFrame.getMeasuredWidth();
            int height = infoWindowFrame.getMeasuredHeight();
            int windowLeft = (int) (rect.centerX() - width / 2f);
            int windowTop = (int) (rect.top - height);
            infoWindowFrame.layout(windowLeft, windowTop, windowLeft + width, windowTop + height);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (map == null) {
            return;
        }
        canvas.drawColor(map.getMapType() == GoogleMap.MAP_TYPE_SATELLITE ? SATELLITE_BACKGROUND : NORMAL_BACKGROUND);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        for (Polyline polyline : map.getPolylines()) {
            List<LatLng> points = polyline.getPoints();
            Path path = new Path();
            for (int i = 0; i < points.size(); i++) {
                float[] p = toScreen(points.get(i));
                if (i == 0) {
                    path.moveTo(p[0], p[1]);
                } else {
                    path.lineTo(p[0], p[1]);
                }
            }
            paint.setColor(polyline.getColor());
            paint.setStrokeWidth(polyline.getWidth());
            canvas.drawPath(path, paint);
        }
        paint.setStyle(Paint.Style.FILL);
        for (Marker marker : map.getMarkers()) {
            if (!markerRect(marker, rect)) {
                continue;
            }
            Bitmap bitmap = marker.getIcon() != null ? marker.getIcon().toBitmap(getContext()) : null;
            if (bitmap != null) {
                canvas.drawBitmap(bitmap, null, rect, paint);
            } else {
                paint.setColor(DEFAULT_MARKER_COLOR);
                // A marker without an icon is drawn as a filled red circle, 16 dp across (see
                // markerRect), unlike the Maps SDK, which draws its default pin image.
                canvas.drawOval(rect, paint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only a lifted finger is handled, as a tap at that point. Drags and pinches neither pan
        // nor zoom the camera in this stub, unlike the Maps SDK, whose gestures move the camera by
        // default.
        if (map != null && event.getAction() == MotionEvent.ACTION_UP) {
            List<Marker> markers = map.getMarkers();
            // The last marker is drawn on top, so it is hit first.
            for (int i = markers.size() - 1; i >= 0; i--) {
                if (markerRect(markers.get(i), rect) && rect.contains(event.getX(), event.getY())) {
                    map.tapMarker(markers.get(i));
                    performClick();
                    return true;
                }
            }
            map.tapMap();
            performClick();
            return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    /** Where a marker is drawn: its image centred on the point, with its bottom on it. */
    private boolean markerRect(Marker marker, RectF out) {
        if (marker.getPosition() == null) {
            return false;
        }
        float[] p = toScreen(marker.getPosition());
        Bitmap bitmap = marker.getIcon() != null ? marker.getIcon().toBitmap(getContext()) : null;
        float width = bitmap != null ? bitmap.getWidth() : 16 * density;
        float height = bitmap != null ? bitmap.getHeight() : 16 * density;
        out.set(p[0] - width / 2, p[1] - height, p[0] + width / 2, p[1]);
        return true;
    }

    private float[] toScreen(LatLng point) {
        CameraPosition camera = map.getCameraPosition();
        double world = MapProjection.worldSize(camera.zoom, tilePx());
        double x = MapProjection.dx(MapProjection.x(camera.target.longitude), MapProjection.x(point.longitude)) * world;
        double y = (MapProjection.y(point.latitude) - MapProjection.y(camera.target.latitude)) * world;
        return new float[] {(float) (getWidth() / 2.0 + x), (float) (getHeight() / 2.0 + y)};
    }
}
