package app;

import com.sun.net.httpserver.HttpsServer;

import db.DB;

import java.io.ByteArrayOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintStream;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPOutputStream;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;

import stubs.EcbSite;

/**
 * Test fixture: the ECB site stand-in over a folder of its own, a copy of ecbimport.properties
 * pointing at it, the database stand-in, and the log.
 */
public class StandIns {

	public static Path lists;
	public static Path settings;

	/** Starts the ECB site and writes the settings that the program loads from now on. */
	public static void start() throws Exception {
		lists = Files.createTempDirectory("ecb");
		HttpsServer site = EcbSite.start(lists, 0);
		settings = Files.createTempFile("ecbimport", ".properties");
		Files.writeString(settings, Files.readString(Paths.get("ecbimport.properties"))
				.replace("localhost:8443", "localhost:" + site.getAddress().getPort()));
		Configuration.configFile = settings.toString();
	}

	/** Empties the tables and the list folder. */
	public static void clear() throws Exception {
		sql("delete from sfvpknj", "delete from sfvp");
		for (Path file : Files.list(lists).toArray(Path[]::new)) {
			Files.delete(file);
		}
	}

	/** Puts the list of the day into the ECB site: a gzip of UTF-16 tab-separated lines. */
	public static void list(DateTime day, String... lines) throws Exception {
		Path file = lists.resolve("ea_all_" + DateTimeFormat.forPattern("yyMMdd").print(day) + ".txt.gz");
		try (Writer out = new OutputStreamWriter(new GZIPOutputStream(Files.newOutputStream(file)), StandardCharsets.UTF_16)) {
			out.write(String.join("\n", lines) + "\n");
		}
	}

	public static void sql(String... statements) throws Exception {
		DB.getInstance().open();
		try (Statement s = DB.getInstance().getCon().createStatement()) {
			for (String statement : statements) {
				s.execute(statement);
			}
		}
	}

	/** The rows of the query, columns joined by spaces. */
	public static List<String> rows(String query) throws Exception {
		DB.getInstance().open();
		List<String> rows = new ArrayList<String>();
		try (Statement s = DB.getInstance().getCon().createStatement(); ResultSet rs = s.executeQuery(query)) {
			while (rs.next()) {
				List<String> columns = new ArrayList<String>();
				for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
					columns.add(rs.getString(i));
				}
				rows.add(String.join(" ", columns));
			}
		}
		return rows;
	}

	/** Sends what the program logs from now on to the returned buffer. */
	public static ByteArrayOutputStream captureLog() {
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		System.setOut(new PrintStream(log, true));
		return log;
	}
}
