package app;

import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * A logging class for the application.
 * 
 */
public class Log {

	private static SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss.SSS");
	/**
	 * These stay null until configuration opens log files. flush skips null streams.
	 */
	public static PrintStream out;
	public static PrintStream err;

	/**
	 * Prints the message to System.out and log file
	 * 
	 * @param message
	 */
	public static void print(String message) {
		print("INFO :", message);
	}

	/**
	 * Prints the string to System.out and log file if in debug mode
	 * 
	 * @param message
	 */
	public static void debug(String message) {
		// The debug flag comes from debug_log in the configuration.
		if (Configuration.getInstance().isDebugLog()) {
			print("DEBUG:", message);
		}
	}

	/**
	 * Prints the string to System.out and log file also with StackTrace if in debug mode
	 * 
	 * @param message
	 */
	public static void debug(String message, Exception e) {
		if (Configuration.getInstance().isDebugLog()) {
			print("DEBUG:", message);
			if (e != null) {
				// The stack trace goes to System.err, which is the error_log file once configured.
				e.printStackTrace();
			}
		}
	}

	/**
	 * Prints the exception and the exception message to System.out and log file also with StackTrace if in debug mode
	 * 
	 * @param e
	 */
	public static void print(Exception e) {
		if (e != null) {
			print("ERROR:", e.getClass().getName() + ": " + getExceptionMsg(e));
			if (Configuration.getInstance().isDebugLog()) {
				e.printStackTrace();
			}
		} else {
			print("ERROR: null");
		}
	}

	private static String getExceptionMsg(Exception e) {
		// A null message falls back to the class name, for example "java.io.IOException:
		// java.io.IOException".
		return e.getMessage() != null ? e.getMessage().trim() : e.getClass().getName();
	}

	/**
	 * Prints the exception, a message and the exception message to System.out and log file also with StackTrace if in debug mode
	 * 
	 * @param e
	 */
	public static void print(String message, Exception e) {
		if (e != null) {
			// The caller's message travels in the type prefix, giving "time: ERROR: message;
			// Class: text".
			print("ERROR: " + message + "; ", e.getClass().getName() + ": " + getExceptionMsg(e));
			if (Configuration.getInstance().isDebugLog()) {
				e.printStackTrace();
			}
		} else {
			print("ERROR: " + message + "; " + "null");
		}
	}

	/**
	 * Prints the message to System.out and log file
	 * 
	 * @param type
	 * @param message
	 */
	private static synchronized void print(String type, String message) {
		// Every level goes to System.out, which is the output_log stream once configured. Flushing
		// after each line keeps the file current if the process stops.
		System.out.println(dateFormat.format(new Date()) + ": " + type + " " + message);
		flush();
	}

	/**
	 * Flushes output and error streams
	 */
	public static void flush() {
		if (out != null) {
			out.flush();
		}
		if (err != null) {
			err.flush();
		}
	}

}
