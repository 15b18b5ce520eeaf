/*
 * Holds what a datasource factory needs to open a connection: server and database name, optional
 * user and password, an alias and whether to connect automatically. Server, database and alias
 * start as empty strings, user and password as null, auto-connect as false.
 */
package IxteRex.SpatialEngine;

public class DatasourceConnectionInfo {
	private String _server = "";
	private String _database = "";
	private String _user = null;
	private String _password = null;
	private String _alias = "";
	private boolean _isAutoConnect = false;

	public String getServer() {
		return _server;
	}
	public void setServer(String value) {
		_server = value;
	}
	public String getDatabase() {
		return _database;
	}
	public void setDatabase(String value) {
		_database = value;
	}
	public String getUser() {
		return _user;
	}
	public void setUser(String value) {
		_user = value;
	}
	public String getPassword() {
		return _password;
	}
	public void setPassword(String value) {
		_password = value;
	}
	public String getAlias() {
		return _alias;
	}
	public boolean getIsAutoConnect() {
		return _isAutoConnect;
	}
	public void setIsAutoConnect(boolean value) {
		_isAutoConnect = value;
	}
}
