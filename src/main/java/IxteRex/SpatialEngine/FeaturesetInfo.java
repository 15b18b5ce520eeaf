/*
 * Describes a feature class for a datasource to create: display name, table, object-id and
 * geometry column names, SRID, map unit, feature type and attribute columns. SRID starts at 0, the
 * map unit at Unknow and the type at Unspecified.
 */
package IxteRex.SpatialEngine;

import IxteRex.SpatialEngine.Geometries.Enum.FeatureTypes;

import QSDataFactory.DataColumnCollection;

public class FeaturesetInfo {
	private String _name = "";
	private String _tableName = "";
	private String _oidField = "";
	private String _geometryField = "";
	private DataColumnCollection _fields = new DataColumnCollection();
	private int _srid = 0;
	private MapUnits _mapUnit = MapUnits.Unknow;
	private FeatureTypes _type = FeatureTypes.Unspecified;

	public String getName() {
		return _name;
	}
	public void setName(String value) {
		_name = value;
	}
	public String getTableName() {
		return _tableName;
	}
	public void setTableName(String value) {
		_tableName = value;
	}
	public String getOIDField() {
		return _oidField;
	}
	public void setOIDField(String value) {
		_oidField = value;
	}
	public String getGeometryField() {
		return _geometryField;
	}
	public void setGeometryField(String value) {
		_geometryField = value;
	}
	/**
	 * Returns the collection itself, so columns are added through it, as the example does.
	 */
	public DataColumnCollection getFields() {
		return _fields;
	}
	public int getSRID() {
		return _srid;
	}
	public void setSRID(int value) {
		_srid = value;
	}
	public MapUnits getMapUnit() {
		return _mapUnit;
	}
	public FeatureTypes getType() {
		return _type;
	}
	public void setType(FeatureTypes value) {
		_type = value;
	}
}
