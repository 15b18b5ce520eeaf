// The host's part, through the engine's interfaces: opens a SqlSDE datasource, makes the register,
// creates a feature class, lists the classes, inserts features and queries them. Run on the SQL Server stand-in in stubs/ (see README.md).
import IxteRex.SpatialEngine.DatasourceConnectionInfo;
import IxteRex.SpatialEngine.FeaturesetInfo;
import IxteRex.SpatialEngine.Geometries.Coordinate;
import IxteRex.SpatialEngine.Geometries.Enum.FeatureTypes;
import IxteRex.SpatialEngine.Geometries.Envelope;
import IxteRex.SpatialEngine.Geometries.GeometryFactory;
import IxteRex.SpatialEngine.Geometries.IPoint;
import IxteRex.SpatialEngine.IDatasource;
import IxteRex.SpatialEngine.IDatasourceFactory;
import IxteRex.SpatialEngine.IFeature;
import IxteRex.SpatialEngine.IFeatureClass;
import IxteRex.SpatialEngine.IFeatureCursor;
import IxteRex.SpatialEngine.QueryParameter;
import IxteRex.SqlSDE.DatasourceFactorySqlSDE;

import QSDataFactory.DataColumn;
import QSDataFactory.DbDataParameter;

/**
 * Runs every step in one main, each needing the ones before it: the feature class must exist
 * before its insert cursor, and its rows before the two queries.
 */
public class SqlSDEExample {
	public static void main(String[] args) throws Exception {
		IDatasourceFactory factory = new DatasourceFactorySqlSDE();
		DatasourceConnectionInfo info = new DatasourceConnectionInfo();
		info.setServer("localhost");
		info.setDatabase("example");
		IDatasource ds = factory.openDatasource(info);
		// The script is looked up beside the factory class, in its IxteRex/SqlSDE package, read
		// whole, decoded as UTF-8 and run in one executeSQL call.
		ds.executeSQL(new String(factory.getClass().getResourceAsStream("SDE_REGISTER.sql").readAllBytes(), "UTF-8"));
		System.out.println("connected: " + ds.connect());

		FeaturesetInfo fi = new FeaturesetInfo();
		fi.setName("Cities");
		fi.setTableName("CITIES");
		fi.setOIDField("OID");
		fi.setGeometryField("GEOM");
		fi.setSRID(4326);
		fi.setType(FeatureTypes.Point);
		fi.getFields().add(field("NAME", java.sql.Types.NVARCHAR));
		// GEOM is listed among the fields as well as named the geometry field; its code is the SQL
		// Server driver's GEOMETRY type, which SQLData turns into geometry.
		fi.getFields().add(field("GEOM", microsoft.sql.Types.GEOMETRY));
		IFeatureClass cities = ds.create(fi);
		// create runs a second time with the same info, and its result is printed beside the first
		// class's name.
		System.out.println("created: " + cities.getName() + "; again: " + ds.create(fi));
		for (int i = 0; i < ds.getDatasetCount(); i++)
			System.out.println("feature class " + i + ": " + ds.get(i).getName() + " " + ds.get(i).getFeatureType());

		GeometryFactory gf = new GeometryFactory(4326);
		IFeatureCursor cursor = cities.insert();
		// Each row is name, X, Y; the decimal literals box to Double, which the casts below need,
		// whereas 12 in place of 12.5 would box to Integer and throw ClassCastException.
		Object[][] rows = { { "Lyon", 4.84, 45.76 }, { "Paris", 2.35, 48.86 }, { "Rome", 12.5, 41.9 } };
		for (Object[] row : rows) {
			IFeature f = cursor.createFeature();
			f.setValue("NAME", row[0]);
			f.setGeometry(gf.createPoint(new Coordinate((Double) row[1], (Double) row[2])));
			cursor.insertFeature(f);
		}
		cursor.update();

		QueryParameter byName = new QueryParameter();
		byName.setAttributeFilter("NAME <> @name");
		byName.setDbDataParameters(new DbDataParameter[] { ds.createParameter("@name", "Rome") });
		byName.setOrderBy("NAME");
		print("NAME <> 'Rome':", cities.query(byName));
		QueryParameter inFrance = new QueryParameter();
		// Arguments are min X, max X, min Y, max Y: the box spans X -5 to 8 and Y 42 to 51, which
		// holds Lyon and Paris but not Rome at X 12.5.
		inFrance.setSpatialQueryObject(new Envelope(-5, 8, 42, 51));
		print("in (-5 42, 8 51):", cities.query(inFrance));
		ds.disconnect();
	}

	private static void print(String title, IFeatureCursor cursor) {
		System.out.println(title);
		// The loop ends when nextFeature returns null; the IPoint cast suits only point feature
		// classes.
		for (IFeature f = cursor.nextFeature(); f != null; f = cursor.nextFeature()) {
			Coordinate c = ((IPoint) f.getGeometry()).getCoordinate();
			System.out.println("  " + f.getOID() + " " + f.getValue("NAME") + " (" + c.X + " " + c.Y + ")");
		}
	}

	private static DataColumn field(String name, int dataType) {
		DataColumn dc = new DataColumn();
		dc.setColumnName(name);
		dc.setDataType(dataType);
		return dc;
	}
}
