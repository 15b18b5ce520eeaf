/*
 * A polygon as one outer shell ring plus an array of hole rings.
 */
package IxteRex.SpatialEngine.Geometries;

public interface IPolygon extends IGeometry {
	ILinearRing getShell();
	ILinearRing[] getHoles();
}
