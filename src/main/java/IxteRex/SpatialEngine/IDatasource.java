/*
 * Declares what a spatial datasource offers: connecting and disconnecting, listing feature classes
 * and opening them by index or name, creating tables and views, deleting, checking new names,
 * listing spatial reference systems and running SQL with named parameters.
 */
package IxteRex.SpatialEngine;

import QSDataFactory.DbDataParameter;

import java.util.List;

public interface IDatasource {
	List<SridInfo> getSrids();
	IFeatureClass get(int index);
	IFeatureClass get(String name);
	Boolean isVaildName(String name, String tableName);
	Integer getDatasetCount();
	IFeatureClass create(FeaturesetInfo info);
	IFeatureClass createView(IFeatureClass sourceFeatureClass, String viewName, String[] flds, String whereString);
	Boolean connect();
	Boolean disconnect();
	Boolean delete(String name);
	Boolean delete(int index);
	IFeatureClass openFeatureClass(String name);
	DbDataParameter createParameter(String name, Object value);
	int executeSQL(String sql);
	int executeSQL(String sql, DbDataParameter[] ps);
}
