package app;

import static app.StandIns.captureLog;
import static app.StandIns.list;
import static app.StandIns.rows;
import static app.StandIns.sql;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dao.SfvpKnjDAO;

import db.DB;

import entity.SfvpKnj;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.joda.time.DateTime;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The standalone import, as ApplicationRunner.main runs it, against the stand-ins. */
public class ImportTest {

	private static final String HEADER = "ISIN_CODE\tTYPE\tVALUATION_HAIRCUT";
	/**
	 * Read once, so list file names and expected day strings in every test come from the same
	 * instant.
	 */
	private static final DateTime TODAY = new DateTime();

	private ByteArrayOutputStream log;

	@BeforeAll
	public static void startStandIns() throws Exception {
		StandIns.start();
	}

	@BeforeEach
	public void clear() throws Exception {
		StandIns.clear();
		log = captureLog();
	}

	/**
	 * The greedy leading .* with (?s) spans all log lines, so the group keeps the last "ECB
	 * Import: " line up to its line end; without any such line the whole log comes back. The reset
	 * lets a second call in one test see only its own run.
	 */
	private String importSummary() throws Exception {
		ApplicationRunner.main(new String[0]);
		String summary = log.toString().replaceAll("(?s).*(ECB Import: [^\\r\\n]*).*", "$1");
		log.reset();
		return summary;
	}

	@Test
	public void importsTheListOfTheDay() throws Exception {
		sql("insert into sfvp values (1, 'XS0000000001', 'D', 1.5)", "insert into sfvp values (2, 'XS0000000002', 'D', 2)",
				"insert into sfvp values (3, 'XS0000000003', 'D', 3)");
		list(TODAY, HEADER, "XS0000000001\tA\t1.3", "XS0000000002\tB\t2", "XS9999999999\tC\t5");
		String day = TODAY.toString("dd.MM.yyyy");

		// The unchanged row 2 is not saved; row 3 has left the list.
		assertEquals("ECB Import: day=" + day + ", downloaded=3, SFVP updated=2, SFVPKNJ updated=0, SFVPKNJ inserted=2", importSummary());
		// Row 1 changes from 1.5 to 1.3 and row 3 is cleared to N, which gives SFVP updated=2. Row
		// 2 stays 2 and is not saved. XS9999999999 has no sfvp row and is skipped.
		assertEquals(List.of("1 XS0000000001 D 1.3000", "2 XS0000000002 D 2.0000", "3 XS0000000003 N null"),
				rows("select * from sfvp order by sfvp"));
		// Only sfvp rows found in the list get an sfvpknj row, dated at midnight of the list's
		// day.
		assertEquals(List.of("1 XS0000000001 D 1.3000 " + TODAY.toString("yyyy-MM-dd 00:00:00"), "2 XS0000000002 D 2.0000 " + TODAY.toString("yyyy-MM-dd 00:00:00")),
				rows("select sfvp, isin, ecb_eligible_dn, haircut, dan from sfvpknj order by sfvp"));

		// Same list again: nothing differs, and the rows of the day already exist, so nothing is
		// written.
		assertEquals("ECB Import: day=" + day + ", downloaded=3, SFVP updated=0, SFVPKNJ updated=0, SFVPKNJ inserted=0", importSummary());
	}

	@Test
	public void updatesTheSfvpknjRowOfTheDayInsteadOfInsertingAgain() throws Exception {
		sql("insert into sfvp values (1, 'XS0000000001', 'D', 1.5)");
		list(TODAY, HEADER, "XS0000000001\tA\t1.5");
		assertTrue(importSummary().endsWith("SFVP updated=0, SFVPKNJ updated=0, SFVPKNJ inserted=1"));

		list(TODAY, HEADER, "XS0000000001\tA\t2.5");
		// The haircut change to 2.5 updates sfvp and rewrites the existing sfvpknj row of the day,
		// so there is still one row.
		assertTrue(importSummary().endsWith("SFVP updated=1, SFVPKNJ updated=1, SFVPKNJ inserted=0"));
		assertEquals(List.of("1 2.5000"), rows("select sfvp, haircut from sfvpknj"));
	}

	@Test
	public void closesTheStatementsOfAnInsert() throws Exception {
		DB.getInstance().open();
		Connection con = DB.getInstance().getCon();
		List<Statement> statements = new ArrayList<Statement>();
		// The proxy passes every call to the real connection and records each Statement it
		// returns, so the test can see what save creates.
		Connection tracked = (Connection) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { Connection.class },
				(proxy, method, args) -> {
					Object result = method.invoke(con, args);
					if (result instanceof Statement) {
						statements.add((Statement) result);
					}
					return result;
				});
		SfvpKnj sfvpknj = new SfvpKnj();
		sfvpknj.setSfvp(1);
		sfvpknj.setHaircut(1.5);
		sfvpknj.setDan(new Date());

		new SfvpKnjDAO(tracked).save(sfvpknj);
		// Saving this entity creates two statements through the connection, and both must be
		// closed once save returns.
		assertEquals(2, statements.size());
		for (Statement statement : statements) {
			assertTrue(statement.isClosed());
		}
	}

	@Test
	public void fallsBackToTheNewestEarlierList() throws Exception {
		sql("insert into sfvp values (1, 'XS0000000001', null, null)");
		list(TODAY.minusDays(3), HEADER, "XS0000000001\tA\t4");
		// No list for today: the download has to step back through earlier days.
		list(TODAY.minusDays(4), HEADER, "XS0000000001\tA\t5");

		// The three-day-old list is found before the four-day-old one, so its haircut 4 is stored,
		// not 5.
		assertTrue(importSummary().startsWith("ECB Import: day=" + TODAY.minusDays(3).toString("dd.MM.yyyy") + ", downloaded=1, SFVP updated=1"));
		assertEquals(List.of("1 XS0000000001 D 4.0000"), rows("select * from sfvp"));
	}

	@Test
	public void noImportWhenTheDatabaseCannotBeOpened() throws Exception {
		String password = Configuration.getInstance().getOraclePassword();
		// open reuses a held connection, so it is closed first to make the next open really
		// connect with the wrong password.
		DB.getInstance().close();
		Configuration.getInstance().setOraclePassword("wrong");
		try {
			ApplicationRunner.main(new String[0]);
		} finally {
			// Restored in finally so later tests can still connect.
			Configuration.getInstance().setOraclePassword(password);
		}
		assertTrue(log.toString().contains("ERROR: DB.open;"));
		assertFalse(log.toString().contains("ECB Import started"));
	}
}
