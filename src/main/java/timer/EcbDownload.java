/*
 * Fetches the ECB eligible-collateral file for a day and turns it into a haircut per ISIN.
 * getLastHaircuts reads the column names from configuration, then calls getHaircuts for today and
 * earlier days until one succeeds. getHaircuts accepts the server only when a presented
 * certificate's SHA-1 matches the configured value, and opens the URL from getUrlForDay. It then
 * parses the gzipped, UTF-16, tab-separated body. The column names live in instance fields, so
 * getHaircuts relies on getLastHaircuts having set them first.
 */
package timer;

import app.Configuration;
import app.Log;

import entity.DownloadResult;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.joda.time.DateTime;
import org.joda.time.Days;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * Downloads the ECB eligible collateral list haircuts
 */
public class EcbDownload
{
	private String isinHeader;
	private String haircutHeader;

	/**
	 * Download eligible collateral list
	 */
	public DownloadResult getLastHaircuts()
	{
		DownloadResult result = new DownloadResult();

		Map<String, Double> haircuts = null;
		DateTime today = new DateTime();
		DateTime current = new DateTime();

		Log.debug("Reading configuration...");
		isinHeader = Configuration.getInstance().getEcbIsinHeader();
		haircutHeader = Configuration.getInstance().getEcbHaircutHeader();

		// maksimalno 5 dana u nazad
		while (Days.daysBetween(current, today).getDays() < 5)
		{
			Log.debug("Trying to download data for " + current);
			haircuts = getHaircuts(current);

			if (haircuts != null)
			{
				Log.debug("Download OK");
				break; // pronasao fajl
			}
			current = current.minusDays(1);
		}

		result.setHaircuts(haircuts);
		result.setDay(current.withTimeAtStartOfDay());

		return result;
	}

	/**
	 * Download haircuts for given day
	 * If data exists returns a map of haircuts, or null
	 */
	public Map<String, Double> getHaircuts(DateTime date)
	{
		// An empty map, not null, is returned when the header lacks either configured column,
		// since every row is then skipped.
		Map<String, Double> haircuts = new HashMap<>();

		try
		{
			// Create a trust manager that accepts only the configured certificate SHA-1
			TrustManager[] trustManagers = new TrustManager[] { new X509TrustManager()
			{

				@Override
				public X509Certificate[] getAcceptedIssuers()
				{
					return null;
				}

				@Override
				public void checkClientTrusted(X509Certificate[] certs, String authType) throws CertificateException
				{
				}

				// Each certificate after the first must have signed the one before it. The first
				// certificate whose SHA-1 equals the configured value, ignoring case, ends the
				// check with success before any later links are examined.
				@Override
				public void checkServerTrusted(X509Certificate[] certs, String authType) throws CertificateException
				{
					boolean isTrusted = false;

					if (certs == null || certs.length == 0)
					{
						throw new CertificateException("No server certificates presented.");
					}

					for (int i = 0; i < certs.length; i++)
					{
						X509Certificate certificate = certs[i];

						if (i > 0)
						{
							try
							{
								certs[i - 1].verify(certificate.getPublicKey());
							}
							catch (GeneralSecurityException e)
							{
								throw new CertificateException("Server certificate chain is not linked.", e);
							}
						}

						String sha1 = getSHA1(certificate);

						Log.debug("  Server Certificate DN: " + certificate.getSubjectDN());
						Log.debug("  Server Certificate SHA-1: " + sha1);
						
						isTrusted = sha1.toUpperCase().equals(Configuration.getInstance().getTrustedCertificateSHA1().toUpperCase());
						
						Log.debug("  Server Certificate isTrusted: " + isTrusted);
						
						if (isTrusted)
						{
							return;
						}
					}
					
					throw new CertificateException("No trusted certificates found.");
				}
			} };

			// Install the certificate-pinning trust manager
			SSLContext sc = SSLContext.getInstance("SSL");
			sc.init(null, trustManagers, new SecureRandom());
			// Sets the factory for every later HttpsURLConnection in the JVM, not just this one.
			HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());

			// get url for date
			URL url = new URL(getUrlForDay(date));
			URLConnection connection = url.openConnection();
			try (BufferedReader in = new BufferedReader(new InputStreamReader(new GZIPInputStream(connection.getInputStream()), "UTF-16")))
			{
				boolean header = true;
				int isinIndex = -1;
				int haircutIndex = -1;
			
				String inputLine;
				while ((inputLine = in.readLine()) != null)
				{
					String[] tokens = inputLine.split("\\t");
					// The first line names the columns; every later line is a data row read at the
					// positions found there.
					if (header)
					{
						isinIndex = find(tokens, isinHeader);
						haircutIndex = find(tokens, haircutHeader);
						header = false;
					}
					else if (isinIndex >= 0 && haircutIndex >= 0)
					{
						// A repeated ISIN keeps the last row's haircut. An unparsable number or a
						// short row throws, and the catch turns the whole day into null, so
						// getLastHaircuts moves to the previous day.
						haircuts.put(tokens[isinIndex], new Double(tokens[haircutIndex]));
					}
				}
			}
		}
		catch (Exception e)
		{
			haircuts = null;
			Log.debug("EcbDownload.getHaircuts", e);
		}

		return haircuts;
	}

	/**
	 * Returns the lowercase hex SHA-1 of the certificate's DER encoding, or the exception message
	 * if hashing fails.
	 */
	private String getSHA1(X509Certificate x509)
	{
		try
		{
			MessageDigest md = MessageDigest.getInstance("SHA-1");
			byte[] der = x509.getEncoded();
			md.update(der);
			byte[] digest = md.digest();
			return hexify(digest);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return e.getMessage();
		}
	}

	/**
	 * Writes each byte as two lowercase hex digits, high nibble first. For example, byte -1 (0xFF)
	 * masks to 0xF0, shifts to 15 and gives "ff", so a 20-byte SHA-1 yields 40 characters.
	 */
	public static String hexify(byte bytes[])
	{

		char[] hexDigits = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };

		StringBuffer buf = new StringBuffer(bytes.length * 2);

		for (int i = 0; i < bytes.length; ++i)
		{
			buf.append(hexDigits[(bytes[i] & 0xf0) >> 4]);
			buf.append(hexDigits[bytes[i] & 0x0f]);
		}

		return buf.toString();
	}

	/**
	 * Simply find position of given string in given array
	 */
	private int find(String[] array, String value)
	{
		int index = 0;

		for (String s : array)
		{
			if (s.equals(value))
			{
				return index;
			}
			index++;
		}

		return -1;
	}

	/**
	 * Get full download url for given day
	 */
	private String getUrlForDay(DateTime date)
	{
		DateTimeFormatter fmt = DateTimeFormat.forPattern(Configuration.getInstance().getEcbDatePattern());

		return String.format(Configuration.getInstance().getEcbDownloadUrl(), fmt.print(date));
	}
}
