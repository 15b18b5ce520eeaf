/*
 * Parses one geometry from a byte array: an order byte, a type int, then counts and X, Y double
 * pairs. Geometries are built through the given factory, so all but rings carry its SRID.
 */
package IxteRex.SpatialEngine.IO;

import IxteRex.SpatialEngine.Geometries.Coordinate;
import IxteRex.SpatialEngine.Geometries.GeometryFactory;
import IxteRex.SpatialEngine.Geometries.IGeometry;
import IxteRex.SpatialEngine.Geometries.ILinearRing;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

// reads well-known binary points, line strings and polygons through a factory
public class WKBReader {
	private GeometryFactory _factory;

	public WKBReader(GeometryFactory factory) {
		_factory = factory;
	}

	public IGeometry read(byte[] wkb) {
		ByteBuffer buffer = ByteBuffer.wrap(wkb);
		// 1 selects little-endian, any other byte big-endian, and the choice governs every later
		// read.
		buffer.order(buffer.get() == 1 ? ByteOrder.LITTLE_ENDIAN : ByteOrder.BIG_ENDIAN);
		int type = buffer.getInt();
		if (type == 1)
			return _factory.createPoint(new Coordinate(buffer.getDouble(), buffer.getDouble()));
		if (type == 2)
			return _factory.createLineString(read(buffer));
		// Codes other than 1 and 2 fall through to this polygon layout: a ring count, then each
		// ring's points.
		ILinearRing[] rings = new ILinearRing[buffer.getInt()];
		for (int i = 0; i < rings.length; i++)
			rings[i] = _factory.createLinearRing(read(buffer));
		// rings[0] is the shell and the rest are holes, none for a single ring; a count of 0
		// throws ArrayIndexOutOfBoundsException.
		return _factory.createPolygon(rings[0], Arrays.copyOfRange(rings, 1, rings.length));
	}

	private List<Coordinate> read(ByteBuffer buffer) {
		List<Coordinate> coordinates = new ArrayList<Coordinate>();
		for (int n = buffer.getInt(); n > 0; n--)
			coordinates.add(new Coordinate(buffer.getDouble(), buffer.getDouble()));
		return coordinates;
	}
}
