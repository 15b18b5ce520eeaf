/*
 * Tests FeatureClassSqlSDE: inserting through cursors, attribute and spatial queries, reading
 * geometries back, editing and deleting through a query cursor, failed writes, deletion by OID and
 * the spatial index. Each test opens its own database through DatasourceSqlSDETest.open and builds
 * classes with its helpers. The helpers insert, query and read turn features into NAME:OID
 * strings, so results compare as lists. All geometries use SRID 4326, the SRID the test classes
 * are created with.
 */
package IxteRex.SqlSDE;

import static org.junit.Assert.*;

import IxteRex.SpatialEngine.FeaturesetInfo;
import IxteRex.SpatialEngine.Geometries.Coordinate;
import IxteRex.SpatialEngine.Geometries.Enum.FeatureTypes;
import IxteRex.SpatialEngine.Geometries.Envelope;
import IxteRex.SpatialEngine.Geometries.GeometryFactory;
import IxteRex.SpatialEngine.Geometries.IEnvelope;
import IxteRex.SpatialEngine.Geometries.IGeometry;
import IxteRex.SpatialEngine.Geometries.ILineString;
import IxteRex.SpatialEngine.Geometries.ILinearRing;
import IxteRex.SpatialEngine.Geometries.IPoint;
import IxteRex.SpatialEngine.Geometries.IPolygon;
import IxteRex.SpatialEngine.IDatasource;
import IxteRex.SpatialEngine.IFeature;
import IxteRex.SpatialEngine.IFeatureClass;
import IxteRex.SpatialEngine.IFeatureCursor;
import IxteRex.SpatialEngine.QueryParameter;
import IxteRex.SpatialEngine.SpatialRelEnum;

import QSDataFactory.DbDataParameter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class FeatureClassSqlSDETest {
	private static final GeometryFactory GF = new GeometryFactory(4326);

	static IPoint point(double x, double y) {
		return GF.createPoint(new Coordinate(x, y));
	}

	/**
	 * Envelope takes minx, maxx, miny, maxy, so the arguments are reordered here.
	 */
	static IPolygon box(double minx, double miny, double maxx, double maxy) {
		return new Envelope(minx, maxx, miny, maxy).toPolygon(4326);
	}

	// a feature for each name and geometry, then saved
	static void insert(IFeatureCursor cursor, Object... namesAndGeometries) {
		// Arguments come in name, geometry pairs; a null geometry leaves the feature without one,
		// and update after the loop writes what the cursor holds.
		for (int i = 0; i < namesAndGeometries.length; i += 2) {
			IFeature f = cursor.createFeature();
			f.setValue("NAME", namesAndGeometries[i]);
			if (namesAndGeometries[i + 1] != null)
				f.setGeometry((IGeometry) namesAndGeometries[i + 1]);
			cursor.insertFeature(f);
		}
		cursor.update();
	}

	// NAME:OID of each feature, by OID
	static List<String> query(IFeatureClass fc, Object spatialQueryObject) {
		QueryParameter qp = new QueryParameter();
		qp.setSpatialQueryObject(spatialQueryObject);
		// Ordering by OID fixes the list order; a null spatial object means no spatial filter.
		qp.setOrderBy("OID");
		return read(fc.query(qp));
	}

	static List<String> read(IFeatureCursor cursor) {
		List<String> found = new ArrayList<String>();
		// nextFeature returns null after the last feature.
		for (IFeature f = cursor.nextFeature(); f != null; f = cursor.nextFeature())
			found.add(f.getValue("NAME") + ":" + f.getOID());
		return found;
	}

	static IFeatureClass cities(IDatasource ds) {
		IFeatureClass fc = DatasourceSqlSDETest.create(ds, "Cities", FeatureTypes.Point);
		insert(fc.insert(), "A", point(1, 1), "B", point(5, 5), "C", point(9, 9));
		return fc;
	}

	@Test
	public void insertGivesOIDsAndWritesExtent() throws Exception {
		IDatasource ds = DatasourceSqlSDETest.open("insert", true);
		IFeatureClass fc = DatasourceSqlSDETest.create(ds, "Cities", FeatureTypes.Point);
		// The feature without a geometry is not in the query result, and B follows A with OID 2.
		insert(fc.insert(), "A", point(1, 2), "none", null, "B", point(5, 3));
		// insert can take a field list; C still gets the next OID, 3.
		insert(fc.insert("name"), "C", point(-2, 8));
		assertEquals(Arrays.asList("A:1", "B:2", "C:3"), query(fc, null));
		ds.connect();
		// The extent, read after connect reloads the register, spans every point inserted by both
		// cursors: x from -2 to 5, y from 2 to 8.
		IEnvelope env = ((FeatureClassSqlSDE) ds.get("Cities")).getEnvelope();
		assertEquals("-2.0 2.0 5.0 8.0", env.getMinimum().X + " " + env.getMinimum().Y + " " + env.getMaximum().X + " " + env.getMaximum().Y);
	}

	@Test
	public void queryFiltersSelectsOrdersAndPages() throws Exception {
		IDatasource ds = DatasourceSqlSDETest.open("attributes", true);
		IFeatureClass fc = ds.create(DatasourceSqlSDETest.info("Cities", "CITIES_T", FeatureTypes.Point, "name", "kind", "geom"));
		insert(fc.insert(), "A", point(1, 1), "B", point(2, 2), "C", point(3, 3), "D", point(4, 4), "E", point(5, 5));
		QueryParameter qp = new QueryParameter();
		// @skip binds to D and drops it; NAME desc orders the rest E, C, B, A, and page 1 of size
		// 2 is B, A.
		qp.setAttributeFilter("NAME <> @skip");
		qp.setDbDataParameters(new DbDataParameter[] { ds.createParameter("@skip", "D") });
		qp.setResultFields(new String[] { "name" });
		qp.setOrderBy("NAME desc");
		qp.setPageSize(2);
		qp.setPageIndex(1);
		IFeatureCursor cursor = fc.query(qp);
		// The cursor holds three of the table's four columns, not all of them.
		assertEquals(3, ((FeatureCursorSqlSDE) cursor).getColumns().getCount());
		assertEquals(Arrays.asList("B:2", "A:1"), read(cursor));
		// A filter on a field the table lacks throws IllegalStateException when query runs.
		qp.setAttributeFilter("NOPE = 1");
		try {
			fc.query(qp);
			fail("a filter on a missing field");
		} catch (IllegalStateException e) {
		}
	}

	@Test
	public void spatialQueryOnPointsAndPolygons() throws Exception {
		IDatasource ds = DatasourceSqlSDETest.open("spatial", true);
		IFeatureClass cities = cities(ds);
		// An Envelope from 0 to 6 holds the points at 1 and 5 but not 9; an IPolygon works as the
		// spatial object too.
		assertEquals(Arrays.asList("A:1", "B:2"), query(cities, new Envelope(0, 6, 0, 6)));
		assertEquals(Arrays.asList("C:3"), query(cities, box(8, 8, 10, 10)));
		IFeatureClass parks = DatasourceSqlSDETest.create(ds, "Parks", FeatureTypes.Polygon);
		insert(parks.insert(), "P", box(0, 0, 2, 2), "Q", box(10, 10, 12, 12));
		// With the default Intersects relation, the envelope 1 to 3 meets only P (0 to 2), and the
		// box 11 to 20 meets only Q (10 to 12).
		assertEquals(Arrays.asList("P:1"), query(parks, new Envelope(1, 3, 1, 3)));
		assertEquals(Arrays.asList("Q:2"), query(parks, box(11, 11, 20, 20)));
		QueryParameter qp = new QueryParameter();
		qp.setSpatialQueryObject(box(1, 1, 3, 3));
		// In the pattern T******** the interiors must meet, which P's box 0 to 2 does with 1 to 3
		// and Q's box does not.
		qp.setSpatialRel(SpatialRelEnum.SpatialRelRelation);
		qp.setSpatialRelDescription("T********");
		assertEquals(Arrays.asList("P:1"), read(parks.query(qp)));
	}

	@Test
	public void readsOIDValuesAndGeometries() throws Exception {
		IDatasource ds = DatasourceSqlSDETest.open("read", true);
		IFeatureClass roads = DatasourceSqlSDETest.create(ds, "Roads", FeatureTypes.Line);
		insert(roads.insert(), "R", GF.createLineString(Arrays.asList(new Coordinate(0, 0), new Coordinate(5, 5), new Coordinate(10, 0))));
		// query(null) takes no QueryParameter and returns every feature; the line keeps its three
		// vertices and the SRID 4326.
		ILineString line = (ILineString) roads.query(null).nextFeature().getGeometry();
		assertEquals("0.0 0.0,5.0 5.0,10.0 0.0,", text(line));
		assertEquals(4326, line.getSRID());

		IFeatureClass parks = DatasourceSqlSDETest.create(ds, "Parks", FeatureTypes.Polygon);
		ILinearRing hole = box(2, 2, 4, 4).getShell();
		insert(parks.insert(), "P", GF.createPolygon(box(0, 0, 10, 10).getShell(), new ILinearRing[] { hole }));
		IFeatureCursor cursor = parks.query(null);
		// The cursor ends after the one polygon, and reset starts it over from the first feature.
		cursor.nextFeature();
		assertNull(cursor.nextFeature());
		cursor.reset();
		IFeature f = cursor.nextFeature();
		IPolygon polygon = (IPolygon) f.getGeometry();
		assertEquals(1, f.getOID());
		// getValue finds the field without regard to case.
		assertEquals("P", f.getValue("name"));
		assertEquals("0.0 0.0,10.0 0.0,10.0 10.0,0.0 10.0,0.0 0.0,", text(polygon.getShell()));
		assertEquals(text(hole), text(polygon.getHoles()[0]));
		assertEquals(4326, polygon.getSRID());

		IPoint pt = (IPoint) cities(ds).query(null).nextFeature().getGeometry();
		assertEquals("1.0 1.0 4326", pt.getCoordinate().X + " " + pt.getCoordinate().Y + " " + pt.getSRID());
	}

	/**
	 * Each coordinate as x y followed by a comma, including after the last one.
	 */
	static String text(ILineString line) {
		String s = "";
		for (Coordinate c : line.getCoordinates())
			s += c.X + " " + c.Y + ",";
		return s;
	}

	@Test
	public void editAndDeleteFromQueryCursor() throws Exception {
		IFeatureClass fc = cities(DatasourceSqlSDETest.open("edit", true));
		IFeatureCursor cursor = fc.query(null);
		// Changes and deletes on features read from a query cursor are written by update: A
		// becomes Z, and B, OID 2, is removed.
		cursor.nextFeature().setValue("NAME", "Z");
		cursor.nextFeature().delete();
		cursor.update();
		assertEquals(Arrays.asList("Z:1", "C:3"), query(fc, null));
	}

	@Test
	public void updateReportsAFailedWrite() throws Exception {
		IDatasource ds = DatasourceSqlSDETest.open("failedwrite", true);
		FeaturesetInfo fi = DatasourceSqlSDETest.info("Cities", "CITIES_T", FeatureTypes.Point, "name", "pop", "geom");
		// POP is made INTEGER, so the text many cannot be stored in it.
		fi.getFields().get("pop").setDataType(java.sql.Types.INTEGER);
		IFeatureClass fc = ds.create(fi);
		IFeatureCursor inserting = fc.insert();
		IFeature f = inserting.createFeature();
		f.setValue("POP", "many");
		f.setGeometry(point(1, 1));
		inserting.insertFeature(f);
		// A second cursor stores A, so a stored row exists to edit while the first cursor's
		// feature is still unwritten.
		insert(fc.insert(), "A", point(2, 2));
		IFeatureCursor editing = fc.query(null);
		editing.nextFeature().setValue("POP", "many");
		// update throws IllegalStateException both for a failed insert and for a failed edit.
		for (IFeatureCursor cursor : new IFeatureCursor[] { inserting, editing })
			try {
				cursor.update();
				fail("text in a number field");
			} catch (IllegalStateException e) {
			}
		// the spatial index dropped for the insert is built again
		assertEquals(1, ds.executeSQL("DROP INDEX Spatial_Cities_Index"));
	}

	@Test
	public void deleteFeaturesByOID() throws Exception {
		IDatasource ds = DatasourceSqlSDETest.open("deletefeatures", true);
		IFeatureClass fc = cities(ds);
		insert(fc.insert(), "D", point(2, 2));
		// deleteFeatures takes OIDs: 2 removes B, then 1 and 4 remove A and D, leaving C.
		assertTrue(fc.deleteFeatures(new int[] { 2 }));
		assertTrue(fc.deleteFeatures(new int[] { 1, 4 }));
		assertEquals(Arrays.asList("C:3"), query(fc, null));
	}

	@Test
	public void spatialIndexOnOnePoint() throws Exception {
		IDatasource ds = DatasourceSqlSDETest.open("index", true);
		FeatureClassSqlSDE fc = (FeatureClassSqlSDE) DatasourceSqlSDETest.create(ds, "Cities", FeatureTypes.Point);
		insert(fc.insert(), "A", point(3, 3));
		// A second drop must not fail when no index exists, and the index rebuilt with default
		// settings still answers the envelope query.
		fc.dropSpatialIndex();
		fc.dropSpatialIndex();
		fc.buildSpatialIndex(new SpatialIndexInfo());
		assertEquals(Arrays.asList("A:1"), query(fc, new Envelope(2, 4, 2, 4)));
	}
}
