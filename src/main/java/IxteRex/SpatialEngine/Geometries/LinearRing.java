/*
 * A line string built without a factory, so its SRID starts at 0.
 */
package IxteRex.SpatialEngine.Geometries;

import java.util.List;

public class LinearRing extends LineString implements ILinearRing {
	public LinearRing(List<Coordinate> coordinates) {
		super(coordinates, null);
	}
}
