/*
 * Writes a geometry as an order byte, a type int, then counts and X, Y double pairs, the layout
 * WKBReader parses. The order byte 0 sends that reader down its big-endian branch, matching
 * DataOutputStream, which writes big-endian.
 */
package IxteRex.SpatialEngine.IO;

import IxteRex.SpatialEngine.Geometries.Coordinate;
import IxteRex.SpatialEngine.Geometries.IGeometry;
import IxteRex.SpatialEngine.Geometries.ILineString;
import IxteRex.SpatialEngine.Geometries.ILinearRing;
import IxteRex.SpatialEngine.Geometries.IPoint;
import IxteRex.SpatialEngine.Geometries.IPolygon;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.List;

// writes well-known binary, big-endian
public class WKBWriter {
	public byte[] write(IGeometry geo) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		try {
			out.writeByte(0);
			if (geo instanceof IPoint) {
				out.writeInt(1);
				write(out, ((IPoint) geo).getCoordinate());
			} else if (geo instanceof IPolygon) {
				IPolygon polygon = (IPolygon) geo;
				out.writeInt(3);
				// The ring count is the holes plus the shell, e.g. 3 for two holes, and comes
				// before the shell's own point count.
				out.writeInt(polygon.getHoles().length + 1);
				write(out, polygon.getShell().getCoordinates());
				for (ILinearRing hole : polygon.getHoles())
					write(out, hole.getCoordinates());
			} else {
				out.writeInt(2);
				write(out, ((ILineString) geo).getCoordinates());
			}
		} catch (IOException e) {
			// Writes to a ByteArrayOutputStream do not fail, but DataOutputStream declares
			// IOException, so it is rethrown unchecked.
			throw new IllegalStateException(e);
		}
		return bytes.toByteArray();
	}

	private void write(DataOutputStream out, List<Coordinate> coordinates) throws IOException {
		out.writeInt(coordinates.size());
		for (Coordinate c : coordinates)
			write(out, c);
	}

	private void write(DataOutputStream out, Coordinate c) throws IOException {
		out.writeDouble(c.X);
		out.writeDouble(c.Y);
	}
}
