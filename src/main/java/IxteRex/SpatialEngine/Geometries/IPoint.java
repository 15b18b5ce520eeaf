/*
 * A geometry holding exactly one coordinate.
 */
package IxteRex.SpatialEngine.Geometries;

public interface IPoint extends IGeometry {
	Coordinate getCoordinate();
}
