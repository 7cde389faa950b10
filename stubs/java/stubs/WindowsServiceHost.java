/*
 * Stand-in for the Windows service host: starts the service with ApplicationRunner.daemon(args)
 * and stops it with ApplicationRunner.stop() when the process is asked to end.
 */
package stubs;

import app.ApplicationRunner;

public class WindowsServiceHost {

	public static void main(String[] args) {
		Runtime.getRuntime().addShutdownHook(new Thread(() -> new ApplicationRunner().stop()));
		ApplicationRunner.daemon(args);
	}
}
