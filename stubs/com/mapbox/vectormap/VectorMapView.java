/* Stand-in for the offline vector map SDK's map view (the mapbox:// styles of OfflineMapAddon; the
 * SDK is not served and its tiles cannot be fetched here): a view that takes a style URL, keeps the
 * markers, lines and camera it is given and draws the markers and lines on a plain background,
 * projected with Web Mercator; no tiles are drawn. The style "loads" on the main thread after the
 * call returns. A touch on a drawn marker (or tapMarker) goes to the marker click listener. An info
 * window is a child view placed above its marker; a tap on it goes to the info window click
 * listener. Camera moves take effect at once. */
package com.mapbox.vectormap;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class VectorMapView extends FrameLayout {

    private static final String TAG = "VectorMapView";
    private static final String STYLE_SCHEME = "mapbox://styles/";
    private static final float MARKER_DOT_RADIUS = 12;
    private static final float TOUCH_SLOP = 48;

    public interface OnStyleLoadedListener {
        void onStyleLoaded(VectorMapView map);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(MapMarker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(MapMarker marker);
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<MapMarker> markers = new ArrayList<>();
    private final List<MapLine> lines = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String styleUrl;
    private CameraPosition camera = new CameraPosition(new GeoPoint(0, 0), 1);
    private OnMarkerClickListener markerClickListener;
    private OnInfoWindowClickListener infoWindowClickListener;
    private MapMarker infoWindowMarker;
    private View infoWindowView;

    public VectorMapView(Context context) {
        this(context, null);
    }

    public VectorMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        setBackgroundColor(Color.rgb(0xEE, 0xEA, 0xDF));
    }

    /** A URL without the mapbox://styles/ scheme fails to load: the listener is not called. */
    public void loadStyle(final String url, final OnStyleLoadedListener listener) {
        styleUrl = url;
        if (url == null || !url.startsWith(STYLE_SCHEME) || url.length() == STYLE_SCHEME.length()) {
            Log.w(TAG, "style not loaded, bad URL: " + url);
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (url.equals(styleUrl)) {
                    listener.onStyleLoaded(VectorMapView.this);
                }
            }
        });
    }

    public String getStyleUrl() {
        return styleUrl;
    }

    public MapMarker addMarker(MapMarker marker) {
        markers.add(marker);
        invalidate();
        return marker;
    }

    public MapLine addLine(MapLine line) {
        lines.add(line);
        invalidate();
        return line;
    }

    /** Also closes the info window. */
    public void clearMarkers() {
        markers.clear();
        hideInfoWindow();
        invalidate();
    }

    public void clearLines() {
        lines.clear();
        invalidate();
    }

    public List<MapMarker> getMarkers() {
        return Collections.unmodifiableList(markers);
    }

    public List<MapLine> getLines() {
        return Collections.unmodifiableList(lines);
    }

    public void animateCamera(CameraUpdate update) {
        camera = update.resolve(camera, getWidth(), getHeight());
        requestLayout();
        invalidate();
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        infoWindowClickListener = listener;
    }

    /** What a user's tap on the marker does. */
    public boolean tapMarker(MapMarker marker) {
        return markerClickListener != null && markerClickListener.onMarkerClick(marker);
    }

    /** Shows the view as the marker's info window, in place of any other one. */
    public void showInfoWindow(final MapMarker marker, View view) {
        hideInfoWindow();
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        infoWindowMarker = marker;
        infoWindowView = view;
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (infoWindowClickListener != null) {
                    infoWindowClickListener.onInfoWindowClick(marker);
                }
            }
        });
        addView(view, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void hideInfoWindow() {
        if (infoWindowView != null) {
            removeView(infoWindowView);
        }
        infoWindowView = null;
        infoWindowMarker = null;
    }

    public MapMarker getInfoWindowMarker() {
        return infoWindowMarker;
    }

    public View getInfoWindowView() {
        return infoWindowView;
    }

    /** Screen pixels of a point for the current camera and size. */
    public PointF toScreen(GeoPoint point) {
        double scale = Mercator.TILE_SIZE * Math.pow(2, camera.zoom);
        float x = (float) ((Mercator.worldX(point.longitude) - Mercator.worldX(camera.target.longitude)) * scale + getWidth() / 2.0);
        float y = (float) ((Mercator.worldY(point.latitude) - Mercator.worldY(camera.target.latitude)) * scale + getHeight() / 2.0);
        return new PointF(x, y);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (infoWindowView != null && infoWindowMarker != null) {
            PointF at = toScreen(infoWindowMarker.getPosition());
            int w = infoWindowView.getMeasuredWidth();
            int h = infoWindowView.getMeasuredHeight();
            int lift = infoWindowMarker.getIcon() != null ? infoWindowMarker.getIcon().getHeight() : (int) (2 * MARKER_DOT_RADIUS);
            int x = (int) at.x - w / 2;
            int y = (int) at.y - lift - h;
            infoWindowView.layout(x, y, x + w, y + h);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setStyle(Paint.Style.STROKE);
        for (MapLine line : lines) {
            Path path = new Path();
            for (int i = 0; i < line.getPoints().size(); i++) {
                PointF p = toScreen(line.getPoints().get(i));
                if (i == 0) {
                    path.moveTo(p.x, p.y);
                } else {
                    path.lineTo(p.x, p.y);
                }
            }
            paint.setColor(line.getColor());
            paint.setStrokeWidth(line.getWidth());
            canvas.drawPath(path, paint);
        }
        paint.setStyle(Paint.Style.FILL);
        for (MapMarker marker : markers) {
            PointF p = toScreen(marker.getPosition());
            if (marker.getIcon() != null) {
                canvas.drawBitmap(marker.getIcon(), p.x - marker.getIcon().getWidth() / 2f,
                        p.y - marker.getIcon().getHeight(), paint);
            } else {
                paint.setColor(Color.rgb(0xD3, 0x2F, 0x2F));
                canvas.drawCircle(p.x, p.y, MARKER_DOT_RADIUS, paint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            MapMarker touched = markerAt(event.getX(), event.getY());
            if (touched != null) {
                return tapMarker(touched);
            }
        }
        return event.getAction() == MotionEvent.ACTION_DOWN || super.onTouchEvent(event);
    }

    private MapMarker markerAt(float x, float y) {
        // the topmost (last drawn) marker wins
        for (int i = markers.size() - 1; i >= 0; i--) {
            MapMarker marker = markers.get(i);
            PointF p = toScreen(marker.getPosition());
            float centerY = marker.getIcon() != null ? p.y - marker.getIcon().getHeight() / 2f : p.y;
            if (Math.abs(x - p.x) <= TOUCH_SLOP && Math.abs(y - centerY) <= TOUCH_SLOP) {
                return marker;
            }
        }
        return null;
    }
}
