/*
 * Starts the service as the service host does and waits for its timer to finish one import. It
 * then stops the service and checks that the timer thread ends and the database connection is
 * released.
 */
package app;

import static app.StandIns.rows;
import static app.StandIns.sql;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import db.DB;

import java.io.ByteArrayOutputStream;
import java.util.List;

import org.joda.time.DateTime;
import org.junit.jupiter.api.Test;

/** The service start and stop, as the Windows service host calls them. */
public class ServiceTest {

	@Test
	public void timerImportsUntilStopped() throws Exception {
		StandIns.start();
		StandIns.clear();
		sql("insert into sfvp values (1, 'XS0000000001', null, null)");
		// Closed so the timer's import must open its own connection; the wait below takes a null
		// connection plus a logged summary as the end of that import.
		DB.getInstance().close();
		StandIns.list(new DateTime(), "ISIN_CODE\tVALUATION_HAIRCUT", "XS0000000001\t1.5");
		ByteArrayOutputStream log = StandIns.captureLog();

		ApplicationRunner.daemon(new String[] { StandIns.settings.toString() });
		// The import has ended once its summary is logged and the database closed again.
		for (int i = 0; i < 100 && !(log.toString().contains("ECB Import: ") && DB.getInstance().getCon() == null); i++) {
			Thread.sleep(100);
		}
		assertTrue(log.toString().contains("ECB Import: day="));
		assertEquals(List.of("1 XS0000000001 D 1.5000"), rows("select * from sfvp"));

		// java.util.Timer names its thread Timer-n by default, which is how the service's timer
		// thread is found.
		Thread timer = Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer-")).findFirst().get();
		// A fresh instance stops the service that the static daemon call started.
		new ApplicationRunner().stop();
		timer.join(5000);
		assertFalse(timer.isAlive());
		assertNull(DB.getInstance().getCon());
		assertTrue(log.toString().contains("Stopping Windows service"));
	}
}
