package IxteRex.SqlSDE;

import IxteRex.SpatialEngine.DatasourceConnectionInfo;
import IxteRex.SpatialEngine.IDatasource;
import IxteRex.SpatialEngine.IDatasourceFactory;

// the start: the engine opens SqlSDE datasources through this factory
public class DatasourceFactorySqlSDE implements IDatasourceFactory {
	public IDatasource openDatasource(DatasourceConnectionInfo info) {
		return new DatasourceSqlSDE(this, info);
	}
}
