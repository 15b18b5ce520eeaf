/*
 * Keeps the caller's list by reference and works out the envelope afresh on each call from the
 * smallest and largest X and Y.
 */
package IxteRex.SpatialEngine.Geometries;

import java.util.List;

public class LineString extends Geometry implements ILineString {
	private List<Coordinate> _coordinates;

	public LineString(List<Coordinate> coordinates, GeometryFactory factory) {
		super(factory);
		_coordinates = coordinates;
	}
	public List<Coordinate> getCoordinates() {
		return _coordinates;
	}
	public IEnvelope getEnvelope() {
		// The maxima start at -Double.MAX_VALUE because Double.MIN_VALUE is the smallest positive
		// double; an empty list leaves this inverted box as the result.
		double minx = Double.MAX_VALUE, maxx = -Double.MAX_VALUE, miny = Double.MAX_VALUE, maxy = -Double.MAX_VALUE;
		for (Coordinate c : _coordinates) {
			minx = Math.min(minx, c.X);
			maxx = Math.max(maxx, c.X);
			miny = Math.min(miny, c.Y);
			maxy = Math.max(maxy, c.Y);
		}
		return new Envelope(minx, maxx, miny, maxy);
	}
}
