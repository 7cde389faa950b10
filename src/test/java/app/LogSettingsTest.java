package app;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;

import org.junit.jupiter.api.Test;

/** output_log and error_log append the log and the stack traces to files; debug_log=J.. adds DEBUG lines. */
public class LogSettingsTest {

	@Test
	public void appendsToTheConfiguredLogFilesWithDebugLines() throws Exception {
		StandIns.start();
		Path out = StandIns.lists.resolve("out.log");
		Path err = StandIns.lists.resolve("err.log");
		Files.writeString(out, "earlier line\n");
		Files.writeString(StandIns.settings, "debug_log=ja\noutput_log=" + out + "\nerror_log=" + err + "\n", StandardOpenOption.APPEND);

		// No list is served, so each day's download fails with a stack trace.
		ApplicationRunner.main(new String[0]);

		String log = Files.readString(out);
		assertTrue(log.startsWith("earlier line\n"));
		assertTrue(log.contains("DEBUG: EcbDownload.getHaircuts"));
		assertTrue(log.contains("ECB Import: "));
		assertTrue(Files.readString(err).contains("java.io.FileNotFoundException"));
	}
}
