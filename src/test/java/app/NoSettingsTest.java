/*
 * Points Configuration at a settings file that does not exist. The captured log then shows that
 * neither the standalone import nor the service gets past loading its settings.
 */
package app;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;

import org.junit.jupiter.api.Test;

/** Settings that fail to load stop both the standalone import and the service's timer. */
public class NoSettingsTest {

	@Test
	public void noImportWithoutSettingsFile() throws Exception {
		ByteArrayOutputStream log = StandIns.captureLog();
		Configuration.configFile = "missing.properties";
		ApplicationRunner.main(new String[0]);

		assertTrue(log.toString().contains("No configuration file found."));
		assertFalse(log.toString().contains("ECB Import started"));
	}

	@Test
	public void serviceStartsNoTimerWithoutSettingsFile() {
		ByteArrayOutputStream log = StandIns.captureLog();
		// The service takes its settings path as its first argument instead of reading
		// Configuration.configFile.
		ApplicationRunner.daemon(new String[] { "missing.properties" });

		assertTrue(log.toString().contains("No timers started due to errors"));
		assertFalse(log.toString().contains("Starting timer"));
	}
}
