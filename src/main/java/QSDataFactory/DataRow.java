/*
 * One row of a DataTable, holding values by column position in an array sized to the table's
 * column count when newRow makes it, so a column added later has no slot. Lookups by name use the
 * table's case-insensitive index; an unknown name gives -1 and then
 * ArrayIndexOutOfBoundsException.
 */
package QSDataFactory;

public class DataRow {
	private DataTable _table;
	private Object[] _values;
	private DataRowState _rowState = DataRowState.Detached;

	DataRow(DataTable table) {
		_table = table;
		_values = new Object[table.getColumns().getCount()];
	}
	public DataTable getTable() {
		return _table;
	}
	public DataRowState getRowState() {
		return _rowState;
	}
	void setRowState(DataRowState value) {
		_rowState = value;
	}
	public Object get(int index) {
		return _values[index];
	}
	public Object get(String name) {
		return get(_table.getColumns().indexOf(name));
	}
	public void set(int index, Object value) {
		_values[index] = value;
		// Only Unchanged turns Modified; an Added row stays Added and is still inserted.
		if (_rowState == DataRowState.Unchanged)
			_rowState = DataRowState.Modified;
	}
	public void set(String name, Object value) {
		set(_table.getColumns().indexOf(name), value);
	}
	// an added row leaves its table at once; a stored one is deleted when the changes are written
	public void delete() {
		if (_rowState == DataRowState.Added) {
			_table.getRows().remove(this);
			_rowState = DataRowState.Detached;
		} else if (_rowState != DataRowState.Detached)
			_rowState = DataRowState.Deleted;
	}
}
