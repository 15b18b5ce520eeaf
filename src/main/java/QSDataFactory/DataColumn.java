/*
 * A column's name, java.sql.Types code and nullability; a new column is NVARCHAR and nullable,
 * which SQLData types as nvarchar(max).
 */
package QSDataFactory;

public class DataColumn {
	private String _columnName = "";
	private int _dataType = java.sql.Types.NVARCHAR;
	private boolean _allowDBNull = true;

	public String getColumnName() {
		return _columnName;
	}
	public void setColumnName(String value) {
		_columnName = value;
	}
	// a java.sql.Types code
	public int getDataType() {
		return _dataType;
	}
	public void setDataType(int value) {
		_dataType = value;
	}
	public boolean getAllowDBNull() {
		return _allowDBNull;
	}
	public void setAllowDBNull(boolean value) {
		_allowDBNull = value;
	}
}
