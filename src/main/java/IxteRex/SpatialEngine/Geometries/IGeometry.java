/*
 * Common to geometries: a settable SRID and a bounding envelope.
 */
package IxteRex.SpatialEngine.Geometries;

public interface IGeometry {
	int getSRID();
	void setSRID(int srid);
	IEnvelope getEnvelope();
}
