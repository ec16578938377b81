// Stand-in for the MapABC map SDK (com.mapabc.mapapi): only what the app calls.
// No route server: a plain route is laid from the two points (bus 0, drive 10, walk 23).
package com.mapabc.mapapi;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class Route {
	static final int BUS = 0, DRIVE = 10, WALK = 23;

	public static class FromAndTo {
		final GeoPoint from, to;

		public FromAndTo(GeoPoint from, GeoPoint to) {
			this.from = from;
			this.to = to;
		}
	}

	/** turning points, start first, end last */
	final List<GeoPoint> points = new ArrayList<GeoPoint>();
	/** [0] total "5.5千米\n10分钟\n", [1..n] "步行(起点——终点)" */
	private final List<String> steps = new ArrayList<String>();
	private String overview;

	/** @deprecated kept as the app calls it */
	@Deprecated
	public static List<Route> calculateRoute(Context context, FromAndTo ft, int mode) {
		GeoPoint a = ft.from, b = ft.to;
		if (a == null || b == null)
			throw new IllegalArgumentException("no start or end");
		Route r = new Route();
		double km;
		int minutes;
		// Lengths and times here come only from the great-circle distance and fixed speeds: walk
		// 5, drive 30 and bus 20 km/h. The MapABC SDK instead gets routes from its route service.
		if (mode == WALK) {
			km = distanceKm(a, b);
			r.points.add(a);
			r.points.add(b);
			r.steps.add(String.format(Locale.CHINA, "步行%.1f千米(起点——终点)", km));
			minutes = minutes(km, 5);
			r.overview = String.format(Locale.CHINA, "步行约%.1f千米，约%d分钟", km, minutes);
		} else if (mode == DRIVE) {
			// along the streets: first east/west, then north/south
			GeoPoint corner = new GeoPoint(a.getLatitudeE6(), b.getLongitudeE6());
			double k1 = distanceKm(a, corner), k2 = distanceKm(corner, b);
			km = k1 + k2;
			r.points.add(a);
			r.points.add(corner);
			r.points.add(b);
			r.steps.add(String.format(Locale.CHINA, "驾车向%s行驶%.1f千米(起点——路口)",
					b.getLongitudeE6() >= a.getLongitudeE6() ? "东" : "西", k1));
			r.steps.add(String.format(Locale.CHINA, "驾车向%s行驶%.1f千米(路口——终点)",
					b.getLatitudeE6() >= a.getLatitudeE6() ? "北" : "南", k2));
			minutes = minutes(km, 30);
			r.overview = String.format(Locale.CHINA, "驾车约%.1f千米，约%d分钟", km, minutes);
		} else if (mode == BUS) {
			// walk a tenth of the way to a stop, ride, walk the last tenth
			km = distanceKm(a, b);
			GeoPoint s1 = between(a, b, 0.1), s2 = between(a, b, 0.9);
			r.points.add(a);
			r.points.add(s1);
			r.points.add(s2);
			r.points.add(b);
			r.steps.add(String.format(Locale.CHINA, "步行%.1f千米(起点——起点附近站)", km * 0.1));
			r.steps.add(String.format(Locale.CHINA, "乘公交%.1f千米(起点附近站——终点附近站)", km * 0.8));
			r.steps.add(String.format(Locale.CHINA, "步行%.1f千米(终点附近站——终点)", km * 0.1));
			minutes = minutes(km * 0.2, 5) + minutes(km * 0.8, 20);
			r.overview = String.format(Locale.CHINA, "公交约%.1f千米，约%d分钟", km, minutes);
		} else {
			throw new IllegalArgumentException("unknown route mode " + mode);
		}
		r.steps.add(0, String.format(Locale.CHINA, "%.1f千米\n%d分钟\n", km, minutes));
		List<Route> list = new ArrayList<Route>();
		list.add(r);
		return list;
	}

	public String getOverview() {
		return overview;
	}

	public int getStepCount() {
		return steps.size();
	}

	public String getStepedDescription(int index) {
		return steps.get(index);
	}

	private static GeoPoint between(GeoPoint a, GeoPoint b, double f) {
		return new GeoPoint((int) (a.getLatitudeE6() + (b.getLatitudeE6() - a.getLatitudeE6()) * f),
				(int) (a.getLongitudeE6() + (b.getLongitudeE6() - a.getLongitudeE6()) * f));
	}

	private static int minutes(double km, double kmPerHour) {
		return (int) Math.ceil(km / kmPerHour * 60);
	}

	/** great-circle distance */
	static double distanceKm(GeoPoint a, GeoPoint b) {
		double la1 = Math.toRadians(a.getLatitudeE6() / 1E6), la2 = Math.toRadians(b.getLatitudeE6() / 1E6);
		double dLa = la2 - la1, dLo = Math.toRadians((b.getLongitudeE6() - a.getLongitudeE6()) / 1E6);
		double h = Math.sin(dLa / 2) * Math.sin(dLa / 2) + Math.cos(la1) * Math.cos(la2) * Math.sin(dLo / 2) * Math.sin(dLo / 2);
		return 2 * 6371.0 * Math.asin(Math.min(1, Math.sqrt(h)));
	}
}
