/*
 * Holds the application settings, read once from a Java properties file and handed to the rest of
 * the program through getters. getInstance lazily creates the single instance and runs
 * loadConfiguration. If loading fails, the instance is discarded, so the caller gets null and the
 * next call tries the file again. Loading can first redirect System.out and System.err to log
 * files that are opened for appending, so every later log line goes to them. Database keys missing
 * from the file leave their fields null, while download settings fall back to built-in defaults.
 */
package app;

import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.Properties;

/**
 * Together with properties file configuration holder
 * 
 */
public class Configuration {

	/**
	 * The path is relative to the working directory unless it is absolute; daemon replaces it with
	 * its first argument.
	 */
	public static String configFile = "ecbimport.properties";
	private static Configuration uniqueInstance;

	/**
	 * Holds the raw properties from the most recent load attempt.
	 */
	private Properties config = null;

	private String oracleHost;
	private String oraclePort;
	private String oracleSchema;
	private String oracleUsername;
	private String oraclePassword;

	private String ecbDownloadUrl;
	private String ecbDatePattern;
	private String ecbIsinHeader;
	private String ecbHaircutHeader;

	/**
	 * Always overwritten during a successful load, either by the property value or by this same
	 * default.
	 */
	private String trustedCertificateSHA1 = "765d912b1ff447edd33da5224ea1d8af2877dc3a";

	private boolean debugLog;

	// Stdout and stderr files
	private String outputLog = "ecbimport.log";
	/**
	 * The streams are redirected only when the output_log or error_log key is present, and these
	 * fields are then overwritten with the configured names.
	 */
	private String errorLog = "ecbimport_error.log";

	public boolean isDebugLog() {
		return debugLog;
	}

	public void setDebugLog(boolean debugLog) {
		this.debugLog = debugLog;
	}

	public String getOracleHost() {
		return oracleHost;
	}

	public void setOracleHost(String oracleHost) {
		this.oracleHost = oracleHost;
	}

	public String getOraclePort() {
		return oraclePort;
	}

	public void setOraclePort(String oraclePort) {
		this.oraclePort = oraclePort;
	}

	public String getOracleSchema() {
		return oracleSchema;
	}

	public void setOracleSchema(String oracleSchema) {
		this.oracleSchema = oracleSchema;
	}

	public String getOracleUsername() {
		return oracleUsername;
	}

	public void setOracleUsername(String oracleUsername) {
		this.oracleUsername = oracleUsername;
	}

	public String getOraclePassword() {
		return oraclePassword;
	}

	public void setOraclePassword(String oraclePassword) {
		this.oraclePassword = oraclePassword;
	}

	public String getEcbDownloadUrl() {
		return ecbDownloadUrl;
	}

	public void setEcbDownloadUrl(String ecbDownloadUrl) {
		this.ecbDownloadUrl = ecbDownloadUrl;
	}

	public String getEcbDatePattern() {
		return ecbDatePattern;
	}

	public void setEcbDatePattern(String ecbDatePattern) {
		this.ecbDatePattern = ecbDatePattern;
	}

	public String getEcbIsinHeader() {
		return ecbIsinHeader;
	}

	public void setEcbIsinHeader(String ecbIsinHeader) {
		this.ecbIsinHeader = ecbIsinHeader;
	}

	public String getEcbHaircutHeader() {
		return ecbHaircutHeader;
	}

	public void setEcbHaircutHeader(String ecbHaircutHeader) {
		this.ecbHaircutHeader = ecbHaircutHeader;
	}

	public String getTrustedCertificateSHA1() {
		return trustedCertificateSHA1;
	}

	public void setTrustedCertificateSHA1(String trustedCertificateSHA1) {
		this.trustedCertificateSHA1 = trustedCertificateSHA1;
	}

	private Configuration() {
	}
	/**
	 * A failed load leaves uniqueInstance null, so each later call re-reads the file instead of
	 * caching the failure.
	 */
	public static Configuration getInstance() {
		if (uniqueInstance == null) {
			uniqueInstance = new Configuration();
			if (!uniqueInstance.loadConfiguration()) {
				uniqueInstance = null;
			}
		}
		return uniqueInstance;
	}

	/**
	 * Load configuration from configFile.
	 * Fields that are not in configFile keep or get their default values.
	 * 
	 * @return true if read was succesful.
	 */
	private boolean loadConfiguration() {
		boolean result = false;

		config = new Properties();
		try {
			// Try-with-resources closes the file before any key is examined, including when
			// parsing throws.
			try (FileInputStream in = new FileInputStream(configFile)) {
				config.load(in);
			}

			if (config.getProperty("output_log") != null) {
				outputLog = config.getProperty("output_log");
				// Appending keeps the output of earlier runs. The buffer reaches disk because
				// Log.print calls flush after each line.
				Log.out = new PrintStream(new BufferedOutputStream(new FileOutputStream(outputLog, true)));
				System.setOut(Log.out);
				Log.print("Output Log File: " + outputLog);
			}

			if (config.getProperty("error_log") != null) {
				errorLog = config.getProperty("error_log");
				Log.err = new PrintStream(new BufferedOutputStream(new FileOutputStream(errorLog, true)));
				System.setErr(Log.err);
				Log.print("Error Log File: " + errorLog);
			}

			// These lines are logged after any redirection, so they already land in the configured
			// output file.
			Log.print("Starting ECB Import v" + ApplicationRunner.version);
			Log.print("Reading configuration file " + configFile);
			if (config.getProperty("oracle_host") != null) {
				setOracleHost(config.getProperty("oracle_host"));
			}
			if (config.getProperty("oracle_port") != null) {
				setOraclePort(config.getProperty("oracle_port"));
			}
			if (config.getProperty("oracle_schema") != null) {
				setOracleSchema(config.getProperty("oracle_schema"));
			}
			if (config.getProperty("oracle_username") != null) {
				setOracleUsername(config.getProperty("oracle_username"));
			}
			if (config.getProperty("oracle_password") != null) {
				setOraclePassword(config.getProperty("oracle_password"));
			}

			// Unlike the database keys, each download setting always ends up with a value, either
			// from the file or from a built-in default.
			if (config.getProperty("ecb.download.url") != null) {
				setEcbDownloadUrl(config.getProperty("ecb.download.url"));
			} else {
				setEcbDownloadUrl("http://www.ecb.europa.eu/paym/coll/assets/html/dla/EA/ea_all_%s.txt.gz");
			}

			if (config.getProperty("ecb.download.datePattern") != null) {
				setEcbDatePattern(config.getProperty("ecb.download.datePattern"));
			} else {
				setEcbDatePattern("yyMMdd");
			}

			if (config.getProperty("ecb.download.isinHeader") != null) {
				setEcbIsinHeader(config.getProperty("ecb.download.isinHeader"));
			} else {
				setEcbIsinHeader("ISIN_CODE");
			}

			if (config.getProperty("ecb.download.haircutHeader") != null) {
				setEcbHaircutHeader(config.getProperty("ecb.download.haircutHeader"));
			} else {
				setEcbHaircutHeader("VALUATION_HAIRCUT");
			}

			if (config.getProperty("ecb.download.certificate.sha1") != null) {
				setTrustedCertificateSHA1(config.getProperty("ecb.download.certificate.sha1"));
			} else {
				setTrustedCertificateSHA1("765d912b1ff447edd33da5224ea1d8af2877dc3a");
			}

			if (config.getProperty("debug_log") != null) {
				// The value is uppercased first, so "yes", "Y", "ja" or "J" all enable debug
				// logging, while "no" or an empty value disables it.
				String debuglog = config.getProperty("debug_log").toUpperCase();
				setDebugLog(debuglog.startsWith("Y") || debuglog.startsWith("J"));
				if (isDebugLog()) {
					Log.print("DebugLog enabled");
				}
			}

			result = true;
		} catch (java.lang.NumberFormatException nfe) {
			Log.print(nfe);
			Log.print("The configuration file is invalid.");
		} catch (FileNotFoundException fnf) {
			// Also raised when an output or error log file cannot be opened. The result stays
			// false, so getInstance returns null.
			Log.print(fnf);
			Log.print("No configuration file found. ");
		} catch (Exception e) {
			// Any other failure, such as a read error or a malformed escape in the file, also
			// leaves the result false.
			Log.print("Configuration.loadConfiguration", e);
		}

		return result;
	}

}
