/*
 * A shell with holes; a null hole array becomes an empty one, so getHoles returns an array, and
 * the envelope is the shell's alone.
 */
package IxteRex.SpatialEngine.Geometries;

public class Polygon extends Geometry implements IPolygon {
	private ILinearRing _shell;
	private ILinearRing[] _holes;

	public Polygon(ILinearRing shell, ILinearRing[] holes, GeometryFactory factory) {
		super(factory);
		_shell = shell;
		_holes = holes == null ? new ILinearRing[0] : holes;
	}
	public ILinearRing getShell() {
		return _shell;
	}
	public ILinearRing[] getHoles() {
		return _holes;
	}
	public IEnvelope getEnvelope() {
		return _shell.getEnvelope();
	}
}
