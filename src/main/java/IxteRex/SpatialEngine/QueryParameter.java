/*
 * Holds the settings of one feature-class query: an attribute filter and the named parameters it
 * uses, the fields to return, a spatial object with its relation, the order and the paging. Each
 * setter only stores its value and nothing is checked here, so a bad filter or field name shows up
 * only when a query runs it. A fresh instance filters nothing by attribute and uses Intersects as
 * the relation.
 */
package IxteRex.SpatialEngine;

import QSDataFactory.DbDataParameter;

public class QueryParameter {
	private String _attributeFilter = "";
	private DbDataParameter[] _dbDataParameters = null;
	private String[] _resultFields = null;
	private boolean _isOnlyAttributeTable = false;
	private Object _spatialQueryObject = null;
	private SpatialRelEnum _spatialRel = SpatialRelEnum.SpatialRelIntersects;
	private String _spatialRelDescription = "";
	private double _buffer = 0;
	private String _orderBy = "";
	/**
	 * With a page size of 2 and page index 1, rows sorted E, C, B, A give B and A, as
	 * FeatureClassSqlSDETest checks.
	 */
	private int _pageSize = 0;
	private int _pageIndex = 0;

	public String getAttributeFilter() {
		return _attributeFilter;
	}
	public void setAttributeFilter(String value) {
		_attributeFilter = value;
	}
	public DbDataParameter[] getDbDataParameters() {
		return _dbDataParameters;
	}
	public void setDbDataParameters(DbDataParameter[] value) {
		_dbDataParameters = value;
	}
	public String[] getResultFields() {
		return _resultFields;
	}
	public void setResultFields(String[] value) {
		_resultFields = value;
	}
	public boolean getIsOnlyAttributeTable() {
		return _isOnlyAttributeTable;
	}
	// an IGeometry or an IEnvelope
	public Object getSpatialQueryObject() {
		return _spatialQueryObject;
	}
	public void setSpatialQueryObject(Object value) {
		_spatialQueryObject = value;
	}
	public SpatialRelEnum getSpatialRel() {
		return _spatialRel;
	}
	public void setSpatialRel(SpatialRelEnum value) {
		_spatialRel = value;
	}
	// the DE-9IM pattern of SpatialRelRelation, such as "T********"
	public String getSpatialRelDescription() {
		return _spatialRelDescription;
	}
	public void setSpatialRelDescription(String value) {
		_spatialRelDescription = value;
	}
	public double getBuffer() {
		return _buffer;
	}
	public String getOrderBy() {
		return _orderBy;
	}
	public void setOrderBy(String value) {
		_orderBy = value;
	}
	public int getPageSize() {
		return _pageSize;
	}
	public void setPageSize(int value) {
		_pageSize = value;
	}
	// pages count from 0
	public int getPageIndex() {
		return _pageIndex;
	}
	public void setPageIndex(int value) {
		_pageIndex = value;
	}
}
