/*
 * An axis-aligned box whose constructor takes min X, max X, min Y, max Y rather than two corners;
 * width and height are plain differences.
 */
package IxteRex.SpatialEngine.Geometries;

import java.util.Arrays;

public class Envelope implements IEnvelope {
	private double _minx, _maxx, _miny, _maxy;

	public Envelope(double minx, double maxx, double miny, double maxy) {
		_minx = minx;
		_maxx = maxx;
		_miny = miny;
		_maxy = maxy;
	}
	public Coordinate getMinimum() {
		return new Coordinate(_minx, _miny);
	}
	public Coordinate getMaximum() {
		return new Coordinate(_maxx, _maxy);
	}
	public double getWidth() {
		return _maxx - _minx;
	}
	public double getHeight() {
		return _maxy - _miny;
	}
	public IPolygon toPolygon(int srid) {
		GeometryFactory gf = new GeometryFactory(srid);
		// The ring starts and ends at (minx, miny), five coordinates in all, counter-clockwise
		// when each min is below its max; the polygon has no holes.
		return gf.createPolygon(gf.createLinearRing(Arrays.asList(new Coordinate(_minx, _miny), new Coordinate(_maxx, _miny),
				new Coordinate(_maxx, _maxy), new Coordinate(_minx, _maxy), new Coordinate(_minx, _miny))), null);
	}
}
