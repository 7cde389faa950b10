/*
 * Stand-in for Oracle's JDBC driver: takes the jdbc:oracle:thin:@host:port:sid URL that db.DB
 * builds and hands the connection on to MariaDB Connector/J, with the session in sql_mode=ORACLE,
 * on database sid of the MariaDB server at host:port.
 */
package stubs;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.util.Properties;
import java.util.logging.Logger;

public class OracleDriver implements Driver {

	private static final String PREFIX = "jdbc:oracle:thin:@";

	static {
		try {
			DriverManager.registerDriver(new OracleDriver());
		} catch (SQLException e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	@Override
	public Connection connect(String url, Properties info) throws SQLException {
		if (!acceptsURL(url)) {
			return null;
		}
		String[] hostPortSid = url.substring(PREFIX.length()).split(":");
		Properties mariadb = new Properties();
		mariadb.putAll(info);
		mariadb.setProperty("sessionVariables", "sql_mode=ORACLE");
		return DriverManager.getConnection("jdbc:mariadb://" + hostPortSid[0] + ":" + hostPortSid[1] + "/" + hostPortSid[2], mariadb);
	}

	@Override
	public boolean acceptsURL(String url) {
		return url != null && url.startsWith(PREFIX);
	}

	@Override
	public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
		return new DriverPropertyInfo[0];
	}

	@Override
	public int getMajorVersion() {
		return 1;
	}

	@Override
	public int getMinorVersion() {
		return 0;
	}

	@Override
	public boolean jdbcCompliant() {
		return false;
	}

	@Override
	public Logger getParentLogger() {
		return Logger.getGlobal();
	}
}
