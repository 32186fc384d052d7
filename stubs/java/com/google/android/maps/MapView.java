// Stand-in for Google Maps v1's MapView (com.google.android.maps): a ViewGroup holding the overlay
// list, centre and zoom (Web Mercator, 256-pixel world at zoom 0). No tiles are drawn: overlays
// draw over a blank map, a drag pans it, a tap goes to the overlays, and child views placed with
// MapView.LayoutParams sit at their GeoPoint.
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * setBuiltInZoomControls only stores its flag and no zoom buttons appear, unlike Maps v1, which
 * shows on-screen zoom controls; a drag pans the map but no touch changes the zoom, which moves
 * here through MapController.setZoom.
 */
public class MapView extends ViewGroup {
	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private final MapController controller = new MapController(this);
	GeoPoint center = new GeoPoint(0, 0);
	int zoom = 1;
	boolean builtInZoomControls;
	private float lastX, lastY;
	private boolean moved;

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	public MapController getController() {
		return controller;
	}

	public GeoPoint getMapCenter() {
		return center;
	}

	public void setBuiltInZoomControls(boolean on) {
		builtInZoomControls = on;
	}

	private double worldSize() {
		return 256.0 * (1L << zoom);
	}

	private static double mercatorY(int latE6) {
		double lat = Math.toRadians(latE6 / 1E6);
		return 0.5 - Math.log(Math.tan(Math.PI / 4 + lat / 2)) / (2 * Math.PI);
	}

	/** Screen position of a point on this map. */
	Point toPixels(GeoPoint p) {
		double w = worldSize();
		double dx = (p.getLongitudeE6() - center.getLongitudeE6()) / 1E6 / 360.0 * w;
		double dy = (mercatorY(p.getLatitudeE6()) - mercatorY(center.getLatitudeE6())) * w;
		return new Point((int) Math.round(getWidth() / 2.0 + dx), (int) Math.round(getHeight() / 2.0 + dy));
	}

	/** Map point shown at a screen position. */
	GeoPoint fromPixels(float x, float y) {
		double w = worldSize();
		double lon = center.getLongitudeE6() / 1E6 + (x - getWidth() / 2.0) / w * 360.0;
		double my = mercatorY(center.getLatitudeE6()) + (y - getHeight() / 2.0) / w;
		double lat = Math.toDegrees(2 * Math.atan(Math.exp((0.5 - my) * 2 * Math.PI)) - Math.PI / 2);
		lon = ((lon + 540.0) % 360.0) - 180.0;
		lat = Math.max(-85.0, Math.min(85.0, lat));
		return new GeoPoint((int) Math.round(lat * 1E6), (int) Math.round(lon * 1E6));
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		for (int i = overlays.size() - 1; i >= 0; i--)
			if (overlays.get(i).onTouchEvent(event, this))
				return true;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastX = event.getX();
			lastY = event.getY();
			moved = false;
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = event.getX() - lastX, dy = event.getY() - lastY;
			if (moved || Math.abs(dx) + Math.abs(dy) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
				moved = true;
				center = fromPixels(getWidth() / 2f - dx, getHeight() / 2f - dy);
				lastX = event.getX();
				lastY = event.getY();
				requestLayout();
				invalidate();
			}
			break;
		case MotionEvent.ACTION_UP:
			if (!moved) {
				GeoPoint point = fromPixels(event.getX(), event.getY());
				for (int i = overlays.size() - 1; i >= 0; i--)
					if (overlays.get(i).onTap(point, this))
						break;
			}
			break;
		}
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		for (Overlay overlay : new ArrayList<Overlay>(overlays)) {
			overlay.draw(canvas, this, true);
			overlay.draw(canvas, this, false);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		measureChildren(widthMeasureSpec, heightMeasureSpec);
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE)
				continue;
			int w = child.getMeasuredWidth(), h = child.getMeasuredHeight();
			if (!(child.getLayoutParams() instanceof LayoutParams)) {
				child.layout(0, 0, w, h);
				continue;
			}
			LayoutParams lp = (LayoutParams) child.getLayoutParams();
			int x = lp.x, y = lp.y;
			if (lp.point != null) {
				Point p = toPixels(lp.point);
				x += p.x;
				y += p.y;
			}
			int hg = lp.alignment & Gravity.HORIZONTAL_GRAVITY_MASK, vg = lp.alignment & Gravity.VERTICAL_GRAVITY_MASK;
			if (hg == Gravity.CENTER_HORIZONTAL)
				x -= w / 2;
			else if (hg == Gravity.RIGHT)
				x -= w;
			if (vg == Gravity.CENTER_VERTICAL)
				y -= h / 2;
			else if (vg == Gravity.BOTTOM)
				y -= h;
			child.layout(x, y, x + w, y + h);
		}
	}

	/** Places a child view at a screen position, or at a GeoPoint plus an offset. */
	public static class LayoutParams extends ViewGroup.LayoutParams {
		public static final int BOTTOM_CENTER = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;

		public GeoPoint point;
		public int x;
		public int y;
		public int alignment;

		public LayoutParams(int width, int height, int x, int y, int alignment) {
			this(width, height, null, x, y, alignment);
		}

		public LayoutParams(int width, int height, GeoPoint point, int x, int y, int alignment) {
			super(width, height);
			this.point = point;
			this.x = x;
			this.y = y;
			this.alignment = alignment;
		}
	}
}
