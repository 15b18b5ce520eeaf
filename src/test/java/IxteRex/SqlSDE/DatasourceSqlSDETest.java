/*
 * Tests DatasourceSqlSDE: each test opens its own named database, usually runs SDE_REGISTER.sql to
 * make the register table, then creates feature classes and checks listing, lookup, deletion, view
 * creation, name checks, SQL execution and the list of spatial reference systems. Class names are
 * looked up without regard to case, while field names come back upper-cased. The helpers open,
 * info and create are also used by FeatureClassSqlSDETest.
 */
package IxteRex.SqlSDE;

import static org.junit.Assert.*;

import IxteRex.SpatialEngine.DatasourceConnectionInfo;
import IxteRex.SpatialEngine.FeaturesetInfo;
import IxteRex.SpatialEngine.Geometries.Enum.FeatureTypes;
import IxteRex.SpatialEngine.IDatasource;
import IxteRex.SpatialEngine.IFeatureClass;
import IxteRex.SpatialEngine.SridInfo;

import QSDataFactory.DataColumn;
import QSDataFactory.DbDataParameter;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class DatasourceSqlSDETest {
	/**
	 * With withRegister the register script runs before connect and executeSQL must return 1 for
	 * it, so connect then finds the register table; getSrids is tested with false, as it needs no
	 * register.
	 */
	static IDatasource open(String database, boolean withRegister) throws Exception {
		DatasourceConnectionInfo info = new DatasourceConnectionInfo();
		info.setServer("localhost");
		info.setDatabase(database);
		IDatasource ds = new DatasourceFactorySqlSDE().openDatasource(info);
		if (withRegister)
			assertEquals(1, ds.executeSQL(new String(DatasourceSqlSDE.class.getResourceAsStream("SDE_REGISTER.sql").readAllBytes(), "UTF-8")));
		ds.connect();
		return ds;
	}

	/**
	 * OID field oid, geometry field geom and SRID 4326; a field named geom gets the SQL Server
	 * geometry type and every other one NVARCHAR. The names are given lower-case and create
	 * upper-cases them, as the OID and GEOM checks show.
	 */
	static FeaturesetInfo info(String name, String tableName, FeatureTypes type, String... fields) {
		FeaturesetInfo fi = new FeaturesetInfo();
		fi.setName(name);
		fi.setTableName(tableName);
		fi.setOIDField("oid");
		fi.setGeometryField("geom");
		fi.setSRID(4326);
		fi.setType(type);
		for (String f : fields) {
			DataColumn dc = new DataColumn();
			dc.setColumnName(f);
			dc.setDataType(f.equals("geom") ? microsoft.sql.Types.GEOMETRY : java.sql.Types.NVARCHAR);
			fi.getFields().add(dc);
		}
		return fi;
	}

	static IFeatureClass create(IDatasource ds, String name, FeatureTypes type) {
		// The table is the upper-cased name plus _T, so Cities gives CITIES_T; with the OID column
		// that create adds, the class has three columns.
		return ds.create(info(name, name.toUpperCase() + "_T", type, "name", "geom"));
	}

	@Test
	public void connectListsAndDisconnects() throws Exception {
		IDatasource ds = open("list", true);
		create(ds, "Cities", FeatureTypes.Point);
		create(ds, "Roads", FeatureTypes.Line);
		DatasourceConnectionInfo info = new DatasourceConnectionInfo();
		info.setServer("localhost");
		info.setDatabase("list");
		info.setIsAutoConnect(true);
		IDatasource other = new DatasourceFactorySqlSDE().openDatasource(info);
		// other connects by itself through isAutoConnect and lists the two classes made through ds
		// without a call to connect.
		assertEquals(2, (int) other.getDatasetCount());
		assertEquals("Cities", other.get(0).getName());
		// Lookup by class name ignores case.
		assertEquals(FeatureTypes.Line, other.get("rOADS").getFeatureType());
		// Column names are stored upper-cased and the column lookup ignores case.
		assertEquals("NAME", other.get(1).getColumns().get("name").getColumnName());
		// An index past the end and an unknown name both give null rather than an exception.
		assertNull(other.get(2));
		assertNull(other.get("Rivers"));
		assertTrue(other.disconnect());
		// disconnect empties the list, yet openFeatureClass still reads one class by name, and
		// connect lists both again.
		assertEquals(0, (int) other.getDatasetCount());
		assertNotNull(other.openFeatureClass("Cities"));
		assertTrue(other.connect());
		assertEquals(2, (int) other.getDatasetCount());
	}

	@Test
	public void createMakesTableAndRegistersIt() throws Exception {
		IDatasource ds = open("create", true);
		IFeatureClass fc = create(ds, "Cities", FeatureTypes.Point);
		assertEquals("OID", fc.getOIDField());
		assertEquals("GEOM", fc.getGeometryField());
		assertEquals(4326, fc.getSRID());
		assertEquals(3, fc.getColumns().getCount());
		assertSame(fc, ds.get("cities"));
		// create gives null for a table name already taken (CITIES_T) or one that is not a plain
		// SQL name (1bad); neither attempt registers anything, so the count stays 1.
		assertNull(ds.create(info("cities_t", "CITIES_T", FeatureTypes.Point, "geom")));
		assertNull(ds.create(info("Bad", "1bad", FeatureTypes.Point, "geom")));
		assertEquals(1, (int) ds.getDatasetCount());
		try {
			// A name of 129 characters overflows the register's name column and surfaces as
			// IllegalStateException; the table name LONG_T is still reported free afterwards.
			ds.create(info("N".repeat(129), "LONG_T", FeatureTypes.Point, "geom"));
			fail("a name longer than the register's column");
		} catch (IllegalStateException e) {
		}
		assertTrue(ds.isVaildName("Long", "LONG_T"));
	}

	@Test
	public void deleteByNameAndIndex() throws Exception {
		IDatasource ds = open("delete", true);
		create(ds, "Cities", FeatureTypes.Point);
		create(ds, "Roads", FeatureTypes.Line);
		create(ds, "Parks", FeatureTypes.Polygon);
		// After Roads goes the list is Cities, Parks, so index 1 is Parks; deleting Roads again or
		// index 5 gives false.
		assertTrue(ds.delete("roads"));
		assertTrue(ds.delete(1));
		assertFalse(ds.delete("Roads"));
		assertFalse(ds.delete(5));
		// Both names and both tables are free again, so delete drops the table as well as the
		// register row, and reconnecting lists only Cities.
		assertTrue(ds.isVaildName("Roads", "ROADS_T"));
		assertTrue(ds.isVaildName("Parks", "PARKS_T"));
		assertTrue(ds.connect());
		assertEquals(1, (int) ds.getDatasetCount());
		assertEquals("Cities", ds.get(0).getName());
	}

	@Test
	public void openFeatureClassWithoutConnecting() throws Exception {
		create(open("openone", true), "Cities", FeatureTypes.Point);
		DatasourceConnectionInfo info = new DatasourceConnectionInfo();
		info.setServer("localhost");
		info.setDatabase("openone");
		IDatasource ds = new DatasourceFactorySqlSDE().openDatasource(info);
		// openFeatureClass reads the register without connect and does not add the class to the
		// list, so the count stays 0.
		IFeatureClass fc = ds.openFeatureClass("Cities");
		assertEquals("CITIES_T", ((FeatureClassSqlSDE) fc).getTableName());
		assertEquals(3, fc.getColumns().getCount());
		assertNull(ds.openFeatureClass("Rivers"));
		assertEquals(0, (int) ds.getDatasetCount());
	}

	@Test
	public void executeSQLBindsNamedParameters() throws Exception {
		IDatasource ds = open("execute", true);
		create(ds, "Cities", FeatureTypes.Point);
		// Parameters bind by name, so their order in the array need not follow the SQL.
		DbDataParameter[] ps = { ds.createParameter("@old", "Cities"), ds.createParameter("@new", "Towns") };
		assertEquals(1, ds.executeSQL("update SDE_REGISTER set DATASETNAME=@new where DATASETNAME=@old", ps));
		// Failing SQL returns -1 rather than throwing.
		assertEquals(-1, ds.executeSQL("update NO_SUCH_TABLE set A=1"));
		// connect reloads the list from the register, so the renamed class is now found as Towns.
		ds.connect();
		assertNull(ds.get("Cities"));
		assertNotNull(ds.get("Towns"));
	}

	@Test
	public void isVaildNameChecksNameAndTable() throws Exception {
		IDatasource ds = open("names", true);
		create(ds, "Cities", FeatureTypes.Point);
		// true needs a free name, a free table name and a plain table name: cities is taken
		// without regard to case, SDE_REGISTER already exists, and two words is not a plain name.
		assertTrue(ds.isVaildName("Roads", "ROADS"));
		assertFalse(ds.isVaildName("cities", "OTHER"));
		assertFalse(ds.isVaildName("Other", "sde_register"));
		assertFalse(ds.isVaildName("Other", "two words"));
	}

	@Test
	public void createWithOIDListedOrGeometryLeftOut() throws Exception {
		IDatasource ds = open("createfields", true);
		// Whether oid is listed among the fields or geom is left out, create ends with an INTEGER
		// OID, NAME and GEOM, and the first insert gets OID 1.
		IFeatureClass listed = ds.create(info("Listed", "LISTED", FeatureTypes.Point, "oid", "name", "geom"));
		IFeatureClass noGeometry = ds.create(info("NoGeometry", "NOGEOMETRY", FeatureTypes.Point, "name"));
		for (IFeatureClass fc : new IFeatureClass[] { listed, noGeometry }) {
			assertEquals(3, fc.getColumns().getCount());
			assertEquals(java.sql.Types.INTEGER, fc.getColumns().get("OID").getDataType());
			assertTrue(fc.getColumns().contains("GEOM"));
			FeatureClassSqlSDETest.insert(fc.insert(), "A", FeatureClassSqlSDETest.point(1, 1));
			assertEquals(Arrays.asList("A:1"), FeatureClassSqlSDETest.query(fc, FeatureClassSqlSDETest.box(0, 0, 2, 2)));
		}
	}

	@Test
	public void createViewOnTableNamedOtherwise() throws Exception {
		IDatasource ds = open("views", true);
		IFeatureClass cities = ds.create(info("Cities", "CITIES_T", FeatureTypes.Point, "name", "kind", "geom"));
		FeatureClassSqlSDETest.insert(cities.insert(), "A", FeatureClassSqlSDETest.point(1, 1), "B", FeatureClassSqlSDETest.point(5, 5));
		// A view with no field list and no filter takes all four columns: OID, NAME, KIND and
		// GEOM.
		assertEquals(4, ds.createView(cities, "ALL_V", null, null).getColumns().getCount());
		// Given only name, the view still has three columns, and the filter drops B.
		IFeatureClass some = ds.createView(cities, "SOME_V", new String[] { "name" }, "NAME <> 'B'");
		assertEquals(Arrays.asList("A:1"), FeatureClassSqlSDETest.query(some, null));
		assertTrue(ds.connect());
		assertEquals(3, (int) ds.getDatasetCount());
		// After connect the two views are listed with the table, three in all, and are marked as
		// views.
		assertTrue(ds.get("some_v").getIsFeatureClassView());
		assertEquals(3, ds.get("some_v").getColumns().getCount());
		try {
			// A view on a view, or a view whose name is taken without regard to case, ends in
			// NullPointerException rather than a null result.
			ds.createView(ds.get("SOME_V"), "V2", null, null);
			fail("a view on a view");
		} catch (NullPointerException e) {
		}
		try {
			ds.createView(cities, "all_v", null, null);
			fail("a name already taken");
		} catch (NullPointerException e) {
		}
		// fields registered in lower case, as another client may write them
		ds.executeSQL("CREATE TABLE TOWNS (oid int NOT NULL PRIMARY KEY, geom geometry NULL, name nvarchar(20) NULL)");
		ds.executeSQL("insert into SDE_REGISTER values (9, 'Towns', 'TOWNS', 'oid', 'geom', 4326, '', 0, 1, 0, 0, 0, 0, '')");
		ds.connect();
		assertEquals(3, ds.createView(ds.get("Towns"), "TOWNS_V", null, null).getColumns().getCount());
	}

	@Test
	public void getSridsNamesEachSystem() throws Exception {
		// Two systems come back, 4326 before 4269, each with an ID and a name.
		List<SridInfo> srids = open("srids", false).getSrids();
		assertEquals(2, srids.size());
		assertEquals("4326 WGS 84", srids.get(0).getSRID() + " " + srids.get(0).getName());
		assertEquals("4269 NAD83", srids.get(1).getSRID() + " " + srids.get(1).getName());
	}
}
