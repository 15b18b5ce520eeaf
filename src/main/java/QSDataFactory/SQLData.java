/*
 * Builds a jdbc:sqlserver URL from server and database for Data, and maps java.sql.Types codes to
 * SQL Server column types for createTableBySchema; unmapped codes, NVARCHAR among them, become
 * nvarchar(max).
 */
package QSDataFactory;

import java.sql.Types;

// SQL Server: its URL and its type names
public class SQLData extends Data {
	public SQLData(String server, String database, String user, String password) {
		super(Common.format("jdbc:sqlserver://{0};databaseName={1}", server, database), user, password);
	}

	protected String getTypeName(int dataType) {
		switch (dataType) {
			case Types.INTEGER:
				return "int";
			case Types.DOUBLE:
			case Types.FLOAT:
				return "float";
			case microsoft.sql.Types.GEOMETRY:
				return "geometry";
			default:
				return "nvarchar(max)";
		}
	}
}
