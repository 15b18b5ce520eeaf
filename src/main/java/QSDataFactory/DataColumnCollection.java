package QSDataFactory;

import java.util.ArrayList;

// columns are found by name without regard to case, as SQL Server does
public class DataColumnCollection extends ArrayList<DataColumn> {
	public int getCount() {
		return size();
	}
	public int indexOf(String name) {
		for (int i = 0; i < size(); i++)
			if (get(i).getColumnName().equalsIgnoreCase(name))
				return i;
		return -1;
	}
	public DataColumn get(String name) {
		int i = indexOf(name);
		return i < 0 ? null : get(i);
	}
	public boolean contains(String name) {
		return indexOf(name) >= 0;
	}
}
