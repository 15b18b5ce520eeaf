// SQL Server stand-in for the tests and the example: a JDBC driver for jdbc:sqlserver: URLs that opens the H2
// in-memory database databaseName and rewrites the T-SQL that SqlSDE sends and H2 lacks.
package sqlserver;

import com.microsoft.sqlserver.jdbc.Geometry;

import org.locationtech.jts.io.WKBReader;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SqlServerStandIn implements Driver {
	private static final Set<String> _databases = new HashSet<String>();

	static {
		try {
			DriverManager.registerDriver(new SqlServerStandIn());
		} catch (SQLException e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	/**
	 * The Properties argument, user and password included, is ignored here, whereas the SQL Server
	 * driver uses them to log in.
	 */
	public Connection connect(String url, Properties info) throws SQLException {
		if (!acceptsURL(url))
			return null;
		Matcher m = Pattern.compile("databaseName=(\\w+)").matcher(url);
		String database = m.find() ? m.group(1) : "master";
		Connection h2 = org.h2.Driver.load().connect("jdbc:h2:mem:" + database
				+ ";MODE=MSSQLServer;DATABASE_TO_UPPER=FALSE;CASE_INSENSITIVE_IDENTIFIERS=TRUE;DB_CLOSE_DELAY=-1", new Properties());
		synchronized (_databases) {
			if (_databases.add(database)) {
				// what SQL Server has built in and SqlSDE reads
				Statement st = h2.createStatement();
				st.execute("CREATE SCHEMA sys");
				st.execute("CREATE TABLE sys.spatial_reference_systems (spatial_reference_id int, well_known_text nvarchar(max))");
				st.execute("INSERT INTO sys.spatial_reference_systems VALUES "
						+ "(4326, 'GEOGCS[\"WGS 84\", DATUM[\"World Geodetic System 1984\", ELLIPSOID[\"WGS 84\", 6378137, 298.257223563]], PRIMEM[\"Greenwich\", 0], UNIT[\"Degree\", 0.0174532925199433]]'), "
						+ "(4269, 'GEOGCS[\"NAD83\", DATUM[\"North American Datum 1983\", ELLIPSOID[\"GRS 1980\", 6378137, 298.257222101]], PRIMEM[\"Greenwich\", 0], UNIT[\"Degree\", 0.0174532925199433]]')");
				st.execute("CREATE ALIAS ST FOR 'sqlserver.SqlServerStandIn.st'");
				st.close();
			}
		}
		return (Connection) wrap(h2, Connection.class);
	}

	// a connection or statement whose SQL is rewritten and whose Geometry parameters are bound as their bytes
	private static Object wrap(Object target, Class<?> type) {
		return Proxy.newProxyInstance(SqlServerStandIn.class.getClassLoader(), new Class<?>[] { type }, (proxy, method, args) -> {
			if (method.getName().equals("prepareStatement"))
				args[0] = rewrite((String) args[0]);
			if (args != null && args.length > 1 && args[1] instanceof Geometry)
				args[1] = ((Geometry) args[1]).serialize();
			try {
				Object result = method.invoke(target, args);
				return result instanceof PreparedStatement ? wrap(result, PreparedStatement.class) : result;
			} catch (InvocationTargetException e) {
				throw e.getCause();
			}
		});
	}

	static String rewrite(String sql) {
		if (sql.matches("(?is)\\s*CREATE\\s+TABLE.*"))
			sql = sql.replaceAll("(?i)(\\w\\]?\\s+)geometry\\b", "$1varbinary");
		sql = sql.replaceAll("(?is)IF\\s+EXISTS\\s*\\(.*sys\\.indexes.*\\)\\s*DROP INDEX (\\[\\w+\\]) ON \\[\\w+\\]", "DROP INDEX IF EXISTS $1");
		sql = sql.replaceAll("(?is)CREATE SPATIAL INDEX (.*?\\))\\s*USING.*", "CREATE INDEX $1");
		return Pattern.compile("(\\?|\\[?\\w+\\]?)\\.ST(\\w+)\\(([^()]*)\\)").matcher(sql)
				.replaceAll(r -> "ST('" + r.group(2) + "', " + r.group(1) + (r.group(3).isEmpty() ? "" : ", " + r.group(3)) + ")");
	}

	// X.STName() and X.STName(Y): JTS's predicate of that name on the decoded values, as 1 or 0
	public static int st(String name, byte[] a) throws Exception {
		return call(name, a);
	}
	public static int st(String name, byte[] a, byte[] b) throws Exception {
		return b == null ? 0 : call(name, a, jts(b));
	}
	// X.STRelate(Y, pattern)
	public static int st(String name, byte[] a, byte[] b, String pattern) throws Exception {
		return b == null ? 0 : call(name, a, jts(b), pattern);
	}
	private static int call(String name, byte[] a, Object... args) throws Exception {
		if (a == null)
			return 0;
		Class<?>[] types = new Class<?>[args.length];
		for (int i = 0; i < args.length; i++)
			types[i] = args[i] instanceof String ? String.class : org.locationtech.jts.geom.Geometry.class;
		String method = Character.toLowerCase(name.charAt(0)) + name.substring(1);
		return Boolean.TRUE.equals(org.locationtech.jts.geom.Geometry.class.getMethod(method, types).invoke(jts(a), args)) ? 1 : 0;
	}
	private static org.locationtech.jts.geom.Geometry jts(byte[] value) throws Exception {
		return new WKBReader().read(Geometry.deserialize(value).STAsBinary());
	}

	public boolean acceptsURL(String url) {
		return url.startsWith("jdbc:sqlserver:");
	}
	/**
	 * Returns no properties, unlike the SQL Server driver, which describes its connection
	 * properties.
	 */
	public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
		return new DriverPropertyInfo[0];
	}
	public int getMajorVersion() {
		return 1;
	}
	public int getMinorVersion() {
		return 0;
	}
	public boolean jdbcCompliant() {
		return false;
	}
	/**
	 * Throws, whereas the SQL Server driver returns its logger.
	 */
	public Logger getParentLogger() throws SQLFeatureNotSupportedException {
		throw new SQLFeatureNotSupportedException();
	}
}
