/*
 * Box corners and size, and conversion to a polygon in a given SRID.
 */
package IxteRex.SpatialEngine.Geometries;

public interface IEnvelope {
	Coordinate getMinimum();
	Coordinate getMaximum();
	double getWidth();
	double getHeight();
	IPolygon toPolygon(int srid);
}
