/*
 * Runs the ECB import either once as a standalone program (main) or as a repeating timer task for
 * a Windows service (daemon), and stop ends the service. Both entry points first call
 * Configuration.getInstance(), which returns null when the properties file could not be loaded. In
 * that case nothing runs. The timer and task are kept in static fields so that stop can cancel the
 * same timer that daemon started.
 */
package app;

import db.DB;

import java.util.Timer;
import java.util.TimerTask;

import timer.ECBImport;
import timer.ECBImportTask;

/**
 * 
 * ECBImport v1.0.2.6
 * 
 */
public class ApplicationRunner {

	public static final String version = "1.0.2.6";

	private static boolean isLinux = false;

	private static TimerTask ecbImportTask;

	private static Timer ecbTimer;

	/** Standalone application start */
	public static void main(String[] args) throws InterruptedException {
		Log.print("Starting ECBImport v" + version + " as standalone aplication.");

		// The import is skipped if the configuration fails to load or the database fails to open,
		// but the log is still written and flushed.
		if (Configuration.getInstance() != null) {
			if (DB.getInstance().open()) {
				ECBImport.getInstance().downloadAndImport();
				DB.getInstance().close();
			}
		}
		Log.print("Exiting application");
		Log.flush();
	}

	/** Windows Service start */
	public static void daemon(String args[]) {
		Log.print("Starting ECBImport v" + version + " as Windows service");
		isLinux = false;

		// The path must be set before the first getInstance call, because the singleton reads
		// configFile only once, when it is created.
		if (args.length > 0) {
			Configuration.configFile = args[0];
			Log.print("Configuration file: " + Configuration.configFile);
		}
		if (Configuration.getInstance() != null) {
			Log.print("Starting timer");
			ecbImportTask = new ECBImportTask();
			// The first run starts 100 ms after scheduling, and later runs repeat every 86,400,000
			// ms.
			ecbTimer = new Timer();
			// Na vsaka 24 ure ponovi
			ecbTimer.schedule(ecbImportTask, 100, 24 * 3600 * 1000);
		} else {
			Log.print("No timers started due to errors");
		}
	}

	/** Method on service stop */
	public void stop() {
		Log.print("Stopping " + (isLinux ? "Linux daemon" : "Windows service"));
		// The timer exists only when the configuration loaded, since daemon creates it only in
		// that case.
		if (Configuration.getInstance() != null) {
			ecbTimer.cancel();
		}
		if (DB.getInstance() != null) {
			DB.getInstance().close();
		}
		Log.flush();
	}
}
