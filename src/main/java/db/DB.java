/*
 * Keeps one process-wide JDBC connection behind a lazily created single instance. open builds a
 * jdbc:oracle:thin URL from the Configuration settings and connects only while no connection is
 * held. getCon hands out the current connection, which is null before a successful open and after
 * close. close releases it, so the next open reconnects.
 */
package db;

import app.Configuration;
import app.Log;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

/**
 * Holds the connection to the Oracle database.
 * 
 */
public class DB {

	private static DB uniqueInstance;

	private Connection con;

	private DB() {
	}

	public static DB getInstance() {
		if (uniqueInstance == null) {
			uniqueInstance = new DB();
		}
		return uniqueInstance;
	}

	/**
	 * Connects with the configured Oracle settings, unless already connected.
	 * 
	 * @return true if connected.
	 */
	public boolean open() {
		if (con == null) {
			Configuration config = Configuration.getInstance();
			String url = "jdbc:oracle:thin:@" + config.getOracleHost() + ":" + config.getOraclePort() + ":" + config.getOracleSchema();
			try {
				// Any failure is only logged, so con stays null and open returns false for the
				// caller to check.
				con = DriverManager.getConnection(url, config.getOracleUsername(), config.getOraclePassword());
			} catch (Exception e) {
				Log.print("DB.open", e);
			}
		}
		return con != null;
	}

	public Connection getCon() {
		return con;
	}

	public void close() {
		if (con != null) {
			try {
				con.close();
			} catch (SQLException e) {
				Log.print("DB.close", e);
			}
			// Cleared even when close throws, so a later open always builds a fresh connection.
			con = null;
		}
	}
}
