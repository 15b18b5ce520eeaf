/*
 * A mutable pair of double X and Y, in public fields.
 */
package IxteRex.SpatialEngine.Geometries;

public class Coordinate {
	public double X;
	public double Y;

	public Coordinate(double x, double y) {
		X = x;
		Y = y;
	}
}
