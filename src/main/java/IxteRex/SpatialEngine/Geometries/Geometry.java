package IxteRex.SpatialEngine.Geometries;

public abstract class Geometry implements IGeometry {
	protected int _srid = 0;

	// a geometry takes the SRID of the factory that makes it
	protected Geometry(GeometryFactory factory) {
		if (factory != null)
			_srid = factory._srid;
	}
	public int getSRID() {
		return _srid;
	}
	public void setSRID(int srid) {
		_srid = srid;
	}
}
