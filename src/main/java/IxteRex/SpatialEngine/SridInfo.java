/*
 * A read-only pairing of a spatial reference id with its name.
 */
package IxteRex.SpatialEngine;

public class SridInfo {
	private int _srid;
	private String _name;

	public SridInfo(int srid, String name) {
		_srid = srid;
		_name = name;
	}
	public int getSRID() {
		return _srid;
	}
	public String getName() {
		return _name;
	}
}
