// The host's part, through the engine's interfaces: opens a SqlSDE datasource, makes the register,
// creates a feature class and lists the classes. Run on the SQL Server stand-in in stubs/ (see README.md).
import IxteRex.SpatialEngine.DatasourceConnectionInfo;
import IxteRex.SpatialEngine.FeaturesetInfo;
import IxteRex.SpatialEngine.Geometries.Enum.FeatureTypes;
import IxteRex.SpatialEngine.IDatasource;
import IxteRex.SpatialEngine.IDatasourceFactory;
import IxteRex.SqlSDE.DatasourceFactorySqlSDE;

import QSDataFactory.DataColumn;

public class SqlSDEExample {
	public static void main(String[] args) throws Exception {
		IDatasourceFactory factory = new DatasourceFactorySqlSDE();
		DatasourceConnectionInfo info = new DatasourceConnectionInfo();
		info.setServer("localhost");
		info.setDatabase("example");
		IDatasource ds = factory.openDatasource(info);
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
		fi.getFields().add(field("GEOM", microsoft.sql.Types.GEOMETRY));
		System.out.println("created: " + ds.create(fi).getName());

		for (int i = 0; i < ds.getDatasetCount(); i++)
			System.out.println("feature class " + i + ": " + ds.get(i).getName() + " " + ds.get(i).getFeatureType());
		ds.disconnect();
	}

	private static DataColumn field(String name, int dataType) {
		DataColumn dc = new DataColumn();
		dc.setColumnName(name);
		dc.setDataType(dataType);
		return dc;
	}
}
