/*
 * A geometry made of an ordered list of coordinates.
 */
package IxteRex.SpatialEngine.Geometries;

import java.util.List;

public interface ILineString extends IGeometry {
	List<Coordinate> getCoordinates();
}
