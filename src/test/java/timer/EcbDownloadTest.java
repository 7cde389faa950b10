package timer;

import static app.StandIns.list;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import app.Configuration;
import app.StandIns;

import entity.DownloadResult;

import java.util.Map;

import org.joda.time.DateTime;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The download of the ECB list from the ECB site stand-in. */
public class EcbDownloadTest {

	@BeforeAll
	public static void startStandIns() throws Exception {
		StandIns.start();
	}

	@Test
	public void findsTheColumnsByTheConfiguredHeadersInAnyOrder() throws Exception {
		Configuration.getInstance().setEcbIsinHeader("ISIN");
		Configuration.getInstance().setEcbHaircutHeader("HAIRCUT");
		// ISIN_CODE holds the decoy XS0000000009, so the ISIN column must be picked by an exact
		// header match, not by a prefix or by position.
		list(new DateTime(), "HAIRCUT\tISIN_CODE\tISIN", "2.5\tXS0000000009\tXS0000000001", "7\tXS0000000009\tXS0000000002");

		DownloadResult result = new EcbDownload().getLastHaircuts();
		// Values are parsed as doubles, so "7" arrives as 7.0.
		assertEquals(Map.of("XS0000000001", 2.5, "XS0000000002", 7.0), result.getHaircuts());
		// The day of the list, at midnight: sfvpknj rows of the day are stored and looked up by it.
		assertEquals(new DateTime().withTimeAtStartOfDay(), result.getDay());
	}

	@Test
	public void trustsOnlyTheServerWithTheConfiguredCertificate() throws Exception {
		list(new DateTime(), "ISIN_CODE\tVALUATION_HAIRCUT", "XS0000000001\t1.5");
		String trusted = Configuration.getInstance().getTrustedCertificateSHA1();
		Configuration.getInstance().setTrustedCertificateSHA1("0000000000000000000000000000000000000000");
		try {
			assertNull(new EcbDownload().getLastHaircuts().getHaircuts());
		} finally {
			// Restored in finally so the other test in this class still reaches the site.
			Configuration.getInstance().setTrustedCertificateSHA1(trusted);
		}
	}
}
