/*
 * Adding a row marks it Added, whatever its earlier state.
 */
package QSDataFactory;

import java.util.ArrayList;

public class DataRowCollection extends ArrayList<DataRow> {
	public int getCount() {
		return size();
	}
	@Override
	public boolean add(DataRow row) {
		row.setRowState(DataRowState.Added);
		return super.add(row);
	}
}
