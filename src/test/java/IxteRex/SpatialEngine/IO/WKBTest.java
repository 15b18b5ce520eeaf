/*
 * Round-trips a point, a line string and a polygon with a hole between the engine's WKB writer and
 * reader and JTS. The bytes the engine writes must parse in JTS to the expected WKT, and the bytes
 * JTS writes back in 2D little-endian form must read into a geometry that writes the same bytes
 * again and carries the factory's SRID 3857.
 */
package IxteRex.SpatialEngine.IO;

import static org.junit.Assert.*;

import IxteRex.SpatialEngine.Geometries.Coordinate;
import IxteRex.SpatialEngine.Geometries.Envelope;
import IxteRex.SpatialEngine.Geometries.GeometryFactory;
import IxteRex.SpatialEngine.Geometries.IGeometry;
import IxteRex.SpatialEngine.Geometries.ILinearRing;

import java.util.Arrays;

import org.junit.Test;
import org.locationtech.jts.io.ByteOrderValues;
import org.locationtech.jts.io.WKTWriter;

public class WKBTest {
	@Test
	public void writesAndReadsEachType() throws Exception {
		GeometryFactory gf = new GeometryFactory(3857);
		// The hole's ring comes from a polygon made with SRID 0; only the SRID of the read-back
		// geometry is checked.
		ILinearRing hole = new Envelope(2, 4, 2, 4).toPolygon(0).getShell();
		IGeometry[] geos = { gf.createPoint(new Coordinate(1, 2)),
				gf.createLineString(Arrays.asList(new Coordinate(0, 0), new Coordinate(5, 5.5))),
				gf.createPolygon(new Envelope(0, 10, 0, 10).toPolygon(0).getShell(), new ILinearRing[] { hole }) };
		String[] wkt = { "POINT (1 2)", "LINESTRING (0 0, 5 5.5)", "POLYGON ((0 0, 10 0, 10 10, 0 10, 0 0), (2 2, 4 2, 4 4, 2 4, 2 2))" };
		for (int i = 0; i < geos.length; i++) {
			byte[] wkb = new WKBWriter().write(geos[i]);
			org.locationtech.jts.geom.Geometry jts = new org.locationtech.jts.io.WKBReader().read(wkb);
			assertEquals(wkt[i], new WKTWriter().write(jts));
			IGeometry back = new WKBReader(gf).read(new org.locationtech.jts.io.WKBWriter(2, ByteOrderValues.LITTLE_ENDIAN).write(jts));
			assertArrayEquals(wkb, new WKBWriter().write(back));
			assertEquals(3857, back.getSRID());
		}
	}
}
