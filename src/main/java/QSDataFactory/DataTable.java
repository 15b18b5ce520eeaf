/*
 * Columns and rows that Data fills and writes back; PrimaryKey is read only by
 * createTableBySchema.
 */
package QSDataFactory;

public class DataTable {
	public DataColumn[] PrimaryKey = null;
	private DataColumnCollection _columns = new DataColumnCollection();
	private DataRowCollection _rows = new DataRowCollection();

	public DataTable() {
	}
	public DataColumnCollection getColumns() {
		return _columns;
	}
	public DataRowCollection getRows() {
		return _rows;
	}
	public DataRow newRow() {
		return new DataRow(this);
	}
	// deleted rows leave the table, the others are unchanged
	public void acceptChanges() {
		// Walking backwards keeps each removal from shifting rows not yet visited.
		for (int i = _rows.size() - 1; i >= 0; i--)
			if (_rows.get(i).getRowState() == DataRowState.Deleted)
				_rows.remove(i);
			else
				_rows.get(i).setRowState(DataRowState.Unchanged);
	}
	// the same columns, no rows
	public DataTable clone() {
		DataTable table = new DataTable();
		// The copy shares the same DataColumn objects, and PrimaryKey is not carried over.
		table.getColumns().addAll(_columns);
		return table;
	}
}
