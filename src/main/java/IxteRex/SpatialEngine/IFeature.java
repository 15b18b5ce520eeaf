/*
 * One feature: an attribute row plus a geometry and an OID, with values read and written by field
 * name.
 */
package IxteRex.SpatialEngine;

import IxteRex.SpatialEngine.Geometries.IGeometry;

import QSDataFactory.DataRow;

public interface IFeature {
	DataRow getDataRow();
	IGeometry getGeometry();
	void setGeometry(IGeometry geo);
	void delete();
	Object getValue(String fldName);
	void setValue(String fldName, Object value);
	int getOID();
}
