/*
 * A feature class's schema (name, SRID, map unit, geometry and OID fields, columns, feature type,
 * view flag) and its operations: insert cursors, queries, and deletion by object ids.
 */
package IxteRex.SpatialEngine;

import IxteRex.SpatialEngine.Geometries.Enum.FeatureTypes;

import QSDataFactory.DataColumnCollection;

public interface IFeatureClass {
	String getName();
	int getSRID();
	MapUnits getMapUnit();
	String getGeometryField();
	DataColumnCollection getColumns();
	String getOIDField();
	boolean isOIDField(String fld);
	boolean isGeometryField(String fld);
	FeatureTypes getFeatureType();
	boolean getIsFeatureClassView();
	IFeatureCursor insert();
	IFeatureCursor insert(String flds);
	IFeatureCursor query(QueryParameter param);
	boolean deleteFeatures(int[] oids);
}
