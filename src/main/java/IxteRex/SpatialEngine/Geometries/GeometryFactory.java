/*
 * Builds geometries that take this factory's SRID, 0 from the no-argument constructor;
 * createLinearRing passes no factory, so its rings start with SRID 0.
 */
package IxteRex.SpatialEngine.Geometries;

import java.util.List;

public class GeometryFactory {
	protected int _srid = 0;

	public GeometryFactory() {
	}
	public GeometryFactory(int srid) {
		_srid = srid;
	}
	public IPoint createPoint(Coordinate coordinate) {
		return new Point(coordinate, this);
	}
	public ILineString createLineString(List<Coordinate> coordinates) {
		return new LineString(coordinates, this);
	}
	public ILinearRing createLinearRing(List<Coordinate> coordinates) {
		return new LinearRing(coordinates);
	}
	public IPolygon createPolygon(ILinearRing shell, ILinearRing[] holes) {
		return new Polygon(shell, holes, this);
	}
}
