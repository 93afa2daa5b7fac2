package net.jalsavo.jitt.custom.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.location.Location;

import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.mylocation.MyLocationNewOverlay;

/**
 * The user's position on the map screen, from the GPS and network providers, drawn as a blue dot
 * with a white rim (and the accuracy circle when that is enabled).
 */
public class JittMyLocationNewOverlay extends MyLocationNewOverlay {

	private static final int DOT_COLOR = Color.parseColor("#1E88E5");
	private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Point point = new Point();
	private final float radius;

	public JittMyLocationNewOverlay(Context context, MapView mapView) {
		super(context, mapView);
		radius = 7 * context.getResources().getDisplayMetrics().density;
	}

	@Override
	protected void drawMyLocation(Canvas canvas, MapView mapView, Location lastFix) {
		mapView.getProjection().toPixels(new GeoPoint(lastFix), point);
		if (isDrawAccuracyEnabled()) {
			float accuracy = mapView.getProjection().metersToPixels(lastFix.getAccuracy());
			dotPaint.setColor(DOT_COLOR);
			dotPaint.setAlpha(40);
			canvas.drawCircle(point.x, point.y, accuracy, dotPaint);
		}
		dotPaint.setColor(Color.WHITE);
		canvas.drawCircle(point.x, point.y, radius + 2, dotPaint);
		dotPaint.setColor(DOT_COLOR);
		canvas.drawCircle(point.x, point.y, radius, dotPaint);
	}
}
