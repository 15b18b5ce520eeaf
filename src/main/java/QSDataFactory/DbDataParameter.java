package QSDataFactory;

public class DbDataParameter {
	private String _parameterName;
	private Object _value;
	private Integer _dbType;

	// dbType: a java.sql.Types code, or null to let the driver choose
	public DbDataParameter(String parameterName, Object value, Integer dbType) {
		_parameterName = parameterName;
		_value = value;
		_dbType = dbType;
	}
	public String getParameterName() {
		return _parameterName;
	}
	public Object getValue() {
		return _value;
	}
	public Integer getDbType() {
		return _dbType;
	}
}
