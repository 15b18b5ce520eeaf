/*
 * Runs SQL over one lazily opened JDBC connection and moves rows between result sets and
 * DataTables. Every statement goes through prepare, which swaps the given @name placeholders for ?
 * and binds them; reads fill a DataTable and accept its changes, and batchUpdate writes each row
 * according to its state. A subclass passes the URL in and names the column types.
 */
package QSDataFactory;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

// one database connection; failures surface as unchecked exceptions
public abstract class Data {
	private static final Pattern PARAMETER_REG = Pattern.compile("'[^']*'|@\\w+");
	private String _url;
	private String _user;
	private String _password;
	private Connection _connection = null;

	public Data(String url, String user, String password) {
		_url = url;
		_user = user;
		_password = password;
	}

	// the database's name for a java.sql.Types code
	protected abstract String getTypeName(int dataType);

	public DbDataParameter createParameter(String name, Object value) {
		return new DbDataParameter(name, value, null);
	}
	public DbDataParameter createParameter(String name, Object value, int dbType) {
		return new DbDataParameter(name, value, dbType);
	}

	/**
	 * The result is always true; any SQLException comes out as IllegalStateException, and the try
	 * closes the statement either way.
	 */
	public boolean executeSQL(String sql, DbDataParameter[] ps) {
		try (PreparedStatement st = prepare(sql, ps)) {
			st.execute();
			return true;
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}

	public DataTable getValues(String table) {
		return getValuesEx("select * from " + table);
	}
	public DataTable getValues(String table, String fields, String where) {
		return getValuesEx(Common.format("select {0} from {1} where {2}", fields, table, where));
	}
	public DataTable getValuesEx(String sql) {
		return getValuesEx(sql, null, 0, 0, new DataTable());
	}
	public DataTable getValuesEx(String sql, DbDataParameter[] ps) {
		return getValuesEx(sql, ps, 0, 0, new DataTable());
	}
	public DataTable getValuesEx(String sql, DataTable table) {
		return getValuesEx(sql, null, 0, 0, table);
	}
	// fills the table; with pageSize > 0 only page pageIndex (from 0) of the rows
	public DataTable getValuesEx(String sql, DbDataParameter[] ps, int pageSize, int pageIndex, DataTable table) {
		try (PreparedStatement st = prepare(sql, ps); ResultSet rs = st.executeQuery()) {
			ResultSetMetaData md = rs.getMetaData();
			// Columns come from the result set only when the table has none; a prefilled table
			// keeps its own, and values are then placed by position, so its columns must follow
			// the select's order.
			if (table.getColumns().getCount() == 0)
				for (int i = 1; i <= md.getColumnCount(); i++) {
					DataColumn dc = new DataColumn();
					dc.setColumnName(md.getColumnLabel(i));
					dc.setDataType(md.getColumnType(i));
					table.getColumns().add(dc);
				}
			// The page bound is checked before rs.next(), so no row past the page is fetched: with
			// pageSize 10 and pageIndex 2, rows 0 to 19 are skipped, 20 to 29 kept, and the loop
			// stops at n 30.
			for (int n = 0; (pageSize <= 0 || n < (pageIndex + 1) * pageSize) && rs.next(); n++) {
				if (n < pageIndex * pageSize)
					continue;
				DataRow dr = table.newRow();
				for (int i = 0; i < md.getColumnCount(); i++)
					dr.set(i, rs.getObject(i + 1));
				table.getRows().add(dr);
			}
			// Rows just added are Added, and accepting makes them Unchanged so a later set marks
			// them Modified; changes already pending in a passed-in table are accepted too.
			table.acceptChanges();
			return table;
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}

	// inserts the row's values that are not null
	public boolean insert(DataRow dr, String table) {
		String flds = "", values = "";
		for (DataColumn dc : dr.getTable().getColumns())
			if (dr.get(dc.getColumnName()) != null) {
				flds += ",[" + dc.getColumnName() + "]";
				values += ",@" + dc.getColumnName();
			}
		// substring(1) drops the leading comma, and it throws if every value is null. All columns
		// are passed as parameters, but prepare binds only those named in the SQL.
		return executeSQL(Common.format("insert into {0} ({1}) values ({2})", table, flds.substring(1), values.substring(1)), getParameters(dr));
	}

	// updates the row's values by the table's primary key
	public boolean update(DataRow dr, String table) {
		String key = getPrimaryKey(table), sets = "";
		for (DataColumn dc : dr.getTable().getColumns())
			if (!dc.getColumnName().equalsIgnoreCase(key))
				sets += Common.format(",[{0}]=@{0}", dc.getColumnName());
		return executeSQL(Common.format("update {0} set {1} where [{2}]=@{2}", table, sets.substring(1), key), getParameters(dr));
	}

	// writes the added, modified and deleted rows, then accepts the changes; 0, 0: the driver's batch size and time-out
	public void batchUpdate(DataTable dt, String table, int batchSize, int timeout) {
		for (DataRow dr : dt.getRows())
			if (dr.getRowState() == DataRowState.Added)
				insert(dr, table);
			else if (dr.getRowState() == DataRowState.Modified)
				update(dr, table);
			else if (dr.getRowState() == DataRowState.Deleted)
				executeSQL(Common.format("delete from {0} where [{1}]=@{1}", table, getPrimaryKey(table)), getParameters(dr));
		dt.acceptChanges();
	}

	public void createTableBySchema(String name, DataTable schema) {
		String sql = "CREATE TABLE " + name + " (";
		for (DataColumn dc : schema.getColumns())
			sql += Common.format("[{0}] {1} {2}, ", dc.getColumnName(), getTypeName(dc.getDataType()), dc.getAllowDBNull() ? "NULL" : "NOT NULL");
		// Only the first PrimaryKey column is used, so PrimaryKey must be set and hold at least
		// one column; with OID first, the text ends PRIMARY KEY ([OID])).
		executeSQL(sql + "PRIMARY KEY ([" + schema.PrimaryKey[0].getColumnName() + "]))", null);
	}

	// a table or a view of that name
	public boolean tableExists(String name) {
		DataTable dt = getValuesEx("select count(*) from INFORMATION_SCHEMA.TABLES where UPPER(TABLE_NAME)=UPPER(@name)",
				new DbDataParameter[] { createParameter("@name", name) });
		return ((Number) dt.getRows().get(0).get(0)).intValue() > 0;
	}

	// the largest value of the field plus 1; 1 on an empty table
	public String getMaxID(String table, String field) {
		Object max = getValuesEx(Common.format("select max({0}) from {1}", field, table)).getRows().get(0).get(0);
		return String.valueOf(max == null ? 1 : ((Number) max).intValue() + 1);
	}

	private DbDataParameter[] getParameters(DataRow dr) {
		DataColumnCollection columns = dr.getTable().getColumns();
		DbDataParameter[] ps = new DbDataParameter[columns.getCount()];
		for (int i = 0; i < ps.length; i++)
			ps[i] = createParameter("@" + columns.get(i).getColumnName(), dr.get(i));
		return ps;
	}

	private String getPrimaryKey(String table) {
		// Null catalog and schema leave those unrestricted; the table name must match the stored
		// name, and only the first key column is returned, null when there is none.
		try (ResultSet rs = getConnection().getMetaData().getPrimaryKeys(null, null, table)) {
			return rs.next() ? rs.getString("COLUMN_NAME") : null;
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}

	// turns the @name parameters that are given into ? and binds them by name, in the order they stand
	private PreparedStatement prepare(String sql, DbDataParameter[] ps) throws SQLException {
		List<DbDataParameter> bound = new ArrayList<DbDataParameter>();
		StringBuilder sb = new StringBuilder();
		Matcher m = PARAMETER_REG.matcher(sql);
		// Placeholders are bound in the order they stand in the text, not the array's: set [A]=@A
		// where [ID]=@ID with parameters @ID, @A binds A first, then ID. A name used twice gets
		// two ? and is bound twice; an @name with no parameter stays in the text.
		while (m.find()) {
			DbDataParameter p = null;
			for (int i = 0; ps != null && i < ps.length; i++)
				if (ps[i].getParameterName().equalsIgnoreCase(m.group()))
					p = ps[i];
			if (p != null)
				bound.add(p);
			m.appendReplacement(sb, p == null ? Matcher.quoteReplacement(m.group()) : "?");
		}
		m.appendTail(sb);
		PreparedStatement st = getConnection().prepareStatement(sb.toString());
		for (int i = 0; i < bound.size(); i++)
			if (bound.get(i).getDbType() == null)
				st.setObject(i + 1, bound.get(i).getValue());
			else
				st.setObject(i + 1, bound.get(i).getValue(), bound.get(i).getDbType());
		return st;
	}

	private Connection getConnection() throws SQLException {
		// Opened on the first statement and kept, so every later call shares this connection.
		if (_connection == null)
			_connection = DriverManager.getConnection(_url, _user, _password);
		return _connection;
	}
}
