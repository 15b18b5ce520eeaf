/*
 * Opens a datasource for the given connection settings.
 */
package IxteRex.SpatialEngine;

public interface IDatasourceFactory {
	IDatasource openDatasource(DatasourceConnectionInfo info);
}
