/*
 * Holds one coordinate by reference; its envelope is a zero-size box whose minimum and maximum are
 * that same point.
 */
package IxteRex.SpatialEngine.Geometries;

public class Point extends Geometry implements IPoint {
	private Coordinate _coordinate;

	public Point(Coordinate coordinate, GeometryFactory factory) {
		super(factory);
		_coordinate = coordinate;
	}
	public Coordinate getCoordinate() {
		return _coordinate;
	}
	public IEnvelope getEnvelope() {
		return new Envelope(_coordinate.X, _coordinate.X, _coordinate.Y, _coordinate.Y);
	}
}
