/*
 * A line string serving as a polygon's shell or hole ring.
 */
package IxteRex.SpatialEngine.Geometries;

public interface ILinearRing extends ILineString {
}
